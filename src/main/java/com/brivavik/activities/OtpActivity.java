package com.brivavik.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.brivavik.R;
import com.brivavik.constants.AppStatus;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.utilities.FireBaseHelper;
import com.brivavik.webservices.RestWebServices;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Confirms a new account with the code the backend sent to the user's mobile. The account is the
 * one addNewUser stored as the login id; SignUpFacebookActivity also passes "facebook_id".
 */
public class OtpActivity extends Activity implements View.OnClickListener {

	private EditText mOtp;
	private SharedPref pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_otp);
		pref = new SharedPref(VcApplicationContext.getInstance());
		mOtp = (EditText) findViewById(R.id.otpCode);
		findViewById(R.id.otpSubmit).setOnClickListener(this);
		findViewById(R.id.otpResend).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String otp = mOtp.getText().toString().trim();
		boolean resend = v.getId() == R.id.otpResend;
		if (!resend && otp.length() == 0) {
			Toast.makeText(this, "Please enter the OTP.", Toast.LENGTH_SHORT).show();
		} else if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
			new OtpAsyncTask(resend ? null : otp).execute((Void) null);
		} else {
			Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_SHORT).show();
		}
	}

	private void signedIn() {
		String fbId = getIntent().getStringExtra("facebook_id");
		if (fbId != null) {
			pref.putFacebookID(fbId);
		}
		// checkOTP has stored the user and its id; a new account has no area yet, so the area
		// settings are cleared as sign in does for such a user, and the area search comes next.
		pref.putAreaId(null);
		pref.putHubId(null);
		pref.putAreaName(null);
		pref.putCityName(null);
		pref.putCityId(null);
		pref.putIsLogin(true);

		Map<String, Object> afEventValue = new HashMap<String, Object>();
		afEventValue.put("af_customer_user_id", pref.getLoginId());
		AppsFlyerLib.trackEvent(VcApplicationContext.getInstance(), "af_login", afEventValue);
		new FireBaseHelper(this).logLogin(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

		Intent next = new Intent(this, SearchAreaListActivity.class);
		next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(next);
		finish();
	}

	/** Checks the code, or with a null code asks for a new one. */
	class OtpAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String otp;
		ProgressDialog progressDialog = new ProgressDialog(OtpActivity.this);

		OtpAsyncTask(String pOtp) {
			otp = pOtp;
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(otp == null ? "Sending OTP" : "Verifying OTP");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			RestWebServices rest = new RestWebServices(VcApplicationContext.getInstance());
			try {
				return otp == null ? rest.resendOTP() : rest.checkOTP(otp);
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (otp == null) {
				Toast.makeText(OtpActivity.this, result ? "A new OTP has been sent to your mobile number."
						: "Could not send the OTP. Please try again.", Toast.LENGTH_SHORT).show();
			} else if (result) {
				signedIn();
			} else {
				Toast.makeText(OtpActivity.this, "Invalid OTP. Please try again.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
