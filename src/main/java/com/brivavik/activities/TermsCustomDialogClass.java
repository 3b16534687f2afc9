package com.brivavik.activities;

import android.app.Activity;
import android.app.Dialog;

import com.brivavik.R;

/**
 * The terms and conditions over the sign-up screen; back or a tap outside closes it.
 */
public class TermsCustomDialogClass extends Dialog {

	public TermsCustomDialogClass(Activity activity) {
		super(activity);
		setTitle("Terms and Conditions");
		setContentView(R.layout.terms);
		setCanceledOnTouchOutside(true);
	}
}
