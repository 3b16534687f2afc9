/*
 * Shows the terms layout as a plain activity with no other behaviour.
 */
package com.brivavik.activities;

import android.app.Activity;
import android.os.Bundle;

import com.brivavik.R;

public class TermsTab extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms);
	}

}
