/*
 * Checks the mobile number's form and the connection, then asks the backend in a background task
 * to send a new password. A non-empty reply counts as done and closes the screen; an empty one
 * keeps it open with a message so another number can be tried.
 */
package com.brivavik.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.brivavik.R;
import com.brivavik.constants.AppStatus;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.webservices.RestWebServices;

/**
 * Asks for the registered mobile number; the backend sends a new password to it.
 */
public class ForgotPassword extends Activity implements View.OnClickListener {

	/**
	 * Read and trimmed on each submit.
	 */
	private EditText mMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forgot_password);
		mMobile = (EditText) findViewById(R.id.forgotMobile);
		findViewById(R.id.forgotSubmit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String mobile = mMobile.getText().toString().trim();
		// Same rule as sign in: optional leading '+', then 10 to 13 digits
		if (!mobile.matches("^[+]?[0-9]{10,13}$")) {
			Toast.makeText(this, "Please enter a valid Mobile number", Toast.LENGTH_SHORT).show();
		} else if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
			new ForgotPasswordAsyncTask(mobile).execute((Void) null);
		} else {
			Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_SHORT).show();
		}
	}

	class ForgotPasswordAsyncTask extends AsyncTask<Void, Void, String> {
		String mobile;
		ProgressDialog progressDialog = new ProgressDialog(ForgotPassword.this);

		ForgotPasswordAsyncTask(String pMobile) {
			mobile = pMobile;
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Please wait");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Empty when the number is not registered or the request failed
			return new RestWebServices(VcApplicationContext.getInstance()).forgotPassword(mobile);
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// Any non-empty reply is success; its content is not used.
			if (result.length() > 0) {
				Toast.makeText(ForgotPassword.this, "A new password has been sent to your mobile number.", Toast.LENGTH_LONG).show();
				// Closes only on success, back to the screen that opened this one.
				finish();
			} else {
				Toast.makeText(ForgotPassword.this, "This mobile number is not registered with us.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
