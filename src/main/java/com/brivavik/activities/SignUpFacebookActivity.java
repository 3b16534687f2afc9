/*
 * Fills the name from the first and last name extras and the email from the email extra, then
 * checks email, mobile, name, terms and connection in that order, showing the first failing
 * message. A background task registers the user through addNewUser with an empty password; the
 * reply's first item is the status and the second the reason. On status "1" OtpActivity opens with
 * the Facebook id, otherwise the reason is shown.
 */
package com.brivavik.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.brivavik.R;
import com.brivavik.constants.AppStatus;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.webservices.RestWebServices;

/**
 * Sign up for a Facebook account whose email is not registered: the profile extras (id,
 * first_name, last_name, email, gender) are filled in and the user adds mobile and referral.
 */
public class SignUpFacebookActivity extends Activity implements View.OnClickListener {

	private EditText mName, mEmail, mMobile, mReferral;
	private CheckBox mTerms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sign_up_facebook);
		mName = (EditText) findViewById(R.id.fbName);
		mEmail = (EditText) findViewById(R.id.fbEmail);
		mMobile = (EditText) findViewById(R.id.fbMobile);
		mReferral = (EditText) findViewById(R.id.fbReferral);
		mTerms = (CheckBox) findViewById(R.id.fbTerms);
		findViewById(R.id.fbTermsLink).setOnClickListener(this);
		findViewById(R.id.fbSignUp).setOnClickListener(this);
		Intent in = getIntent();
		// trim drops the joining space when one part is empty, so a first name alone shows without
		// a trailing space.
		mName.setText((in.getStringExtra("first_name") + " " + in.getStringExtra("last_name")).trim());
		mEmail.setText(in.getStringExtra("email"));
	}

	@Override
	public void onClick(View v) {
		// The terms link only opens the dialog and skips validation.
		if (v.getId() == R.id.fbTermsLink) {
			new TermsCustomDialogClass(this).show();
			return;
		}
		String name = mName.getText().toString().trim();
		String email = mEmail.getText().toString().trim();
		String mobile = mMobile.getText().toString().trim();
		// The same checks and messages as SignUpActivity; a Facebook account has no password.
		if (!email.matches("^(.+)@(.+)\\.(.+)$")) {
			Toast.makeText(this, "Please enter a valid email address.", Toast.LENGTH_SHORT).show();
		} else if (!mobile.matches("^[+]?[0-9]{10,13}$")) {
			Toast.makeText(this, "Please enter a valid mobile number.", Toast.LENGTH_SHORT).show();
		} else if (name.length() == 0) {
			Toast.makeText(this, "Please fill in all the fields.", Toast.LENGTH_LONG).show();
		} else if (!mTerms.isChecked()) {
			Toast.makeText(this, "Please Agree with Terms and conditions.", Toast.LENGTH_LONG).show();
		} else if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
			// The referral is optional and may be sent empty.
			new SignUpAsyncTask(name, email, mobile, mReferral.getText().toString().trim()).execute((Void) null);
		} else {
			Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_LONG).show();
		}
	}

	class SignUpAsyncTask extends AsyncTask<Void, Void, String[]> {
		String name, email, mobile, referral;
		ProgressDialog progressDialog = new ProgressDialog(SignUpFacebookActivity.this);

		SignUpAsyncTask(String pName, String pEmail, String pMobile, String pReferral) {
			name = pName;
			email = pEmail;
			mobile = pMobile;
			referral = pReferral;
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Sign Up");
			progressDialog.show();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// Gender as SignUpActivity sends it: "1" male, "2" female
			String gender = "male".equalsIgnoreCase(getIntent().getStringExtra("gender")) ? "1" : "2";
			try {
				return new RestWebServices(VcApplicationContext.getInstance())
						.addNewUser(name, email, "", mobile, referral, true, gender);
			} catch (Exception e) {
				// Keeps the reply's shape, status then reason, so onPostExecute reads both the
				// same way.
				return new String[] {"0", "Unknown reasons!"};
			}
		}

		@Override
		protected void onPostExecute(String[] result) {
			progressDialog.dismiss();
			// Only "1" is success; this screen is not finished, so back from the OTP screen
			// returns here.
			if ("1".equals(result[0])) {
				Intent otp = new Intent(SignUpFacebookActivity.this, OtpActivity.class);
				// The profile's "id" goes on as facebook_id, which OtpActivity stores once the
				// code is verified.
				otp.putExtra("facebook_id", getIntent().getStringExtra("id"));
				startActivity(otp);
			} else {
				Toast.makeText(SignUpFacebookActivity.this, "SignUp Failed, Reason:" + result[1], Toast.LENGTH_SHORT).show();
			}
		}
	}
}
