/*
 * Runs the sign-up screen: it reads the form, checks email, mobile, name, password and the terms
 * toggle, then posts the account in SignUpAsyncTask and opens the OTP screen on success. The
 * Facebook route requests read permissions, and once the result arrives through onActivityResult
 * it fetches the /me profile and hands it to LoginAsyncTask. That task tries a Facebook login by
 * email. On success it stores login state, logs analytics events and opens the dashboard or area
 * search; otherwise it passes the profile to the Facebook sign-up screen. Both tasks use
 * mRestWebservices and pref, which init must set first.
 */
package com.brivavik.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.brivavik.R;
import com.brivavik.constants.AppStatus;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.utilities.FireBaseHelper;
import com.brivavik.webservices.RestWebServices;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends Activity implements View.OnClickListener {

	EditText mName, mEmail, mPassword, mReferral, mMobile;
	String mNameString, mPasswordString, mReferralString, mEmailString,
			mMobileString;
	Button mSignUpButton;
	TextView mLoginButton, mTerms, mContact;
	ImageView mTermsCheck;
	RestWebServices mRestWebservices;
	private String TAG = "SignUpActivity";
	LinearLayout mTermsCheckLayout;
	/**
	 * Terms acceptance flag, flipped by taps on either the checkbox image or its layout; signUp
	 * will not start a request while it is false.
	 */
	boolean mChecked = false;
	private SharedPref pref;
	/**
	 * Static, so the login callback and onActivityResult use one manager; onCreate replaces it
	 * each time the activity is created.
	 */
	public static CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sign_up);
		// The SDK is initialised before the callback manager is created and later handed to
		// LoginManager.
		FacebookSdk.sdkInitialize(VcApplicationContext.getInstance());
		callbackManager = CallbackManager.Factory.create();

		TextView lFacebook = (TextView) findViewById(R.id.SignUpFacebook);
		lFacebook.setOnClickListener(this);
		// init runs after setContentView because every findViewById inside it needs the inflated
		// layout.
		init();
	}

	private void init() {
		mRestWebservices = new RestWebServices(
				VcApplicationContext.getInstance());
		pref = new SharedPref(VcApplicationContext.getInstance());
		mName = (EditText) findViewById(R.id.name);
		mEmail = (EditText) findViewById(R.id.email_signup);
		mPassword = (EditText) findViewById(R.id.password_signup);
		mReferral = (EditText) findViewById(R.id.referral);
		mTermsCheckLayout = (LinearLayout) findViewById(R.id.check_terms_conditions_layout);
		mTermsCheck = (ImageView) findViewById(R.id.check_terms_conditions);
		mTerms = (TextView) findViewById(R.id.terms_link);
		mSignUpButton = (Button) findViewById(R.id.signup_button_signup);
		mLoginButton = (TextView) findViewById(R.id.login_signup_textview);
		mMobile = (EditText) findViewById(R.id.contact_signup);
		mTermsCheckLayout.setOnClickListener(this);
		mTermsCheck.setOnClickListener(this);
		mTerms.setOnClickListener(this);
		mSignUpButton.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		// SignUpAsyncTask's constructor reads this button, so a task can only be built after init
		// has run.
		mRadioMale = (RadioButton) findViewById(R.id.radioMale);

		setHeader();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This forward is what delivers the Facebook login outcome to the callback registered in
		// doFacebookLogin; without it onSuccess, onCancel and onError never run.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private void setHeader() {

	}

	private boolean emailValidator(String pEmail) {
		String regex = "^(.+)@(.+)\\.(.+)$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(pEmail);
		return matcher.matches();
	}

	/**
	 * An optional leading plus, then 10 to 13 digits only: "+919876543210" (12 digits) passes,
	 * while "12345" or "98765 43210" (with a space) fail.
	 */
	private boolean phoneValidator(String pMobile) {
		String regexStr = "^[+]?[0-9]{10,13}$";
		Pattern pattern = Pattern.compile(regexStr);
		Matcher matcher = pattern.matcher(pMobile);
		return matcher.matches();

	}

	private void signUp() {
		mNameString = mName.getText().toString().trim();
		mEmailString = mEmail.getText().toString().trim();
		mPasswordString = mPassword.getText().toString().trim();
		mMobileString = mMobile.getText().toString().trim();
		mReferralString = mReferral.getText().toString().trim();
		// Email is checked first, so a fully empty form shows the email message rather than "fill
		// in all the fields".
		if (!emailValidator(mEmailString)) {
			Toast.makeText(this, "Please enter a valid email address.",
					Toast.LENGTH_SHORT).show();
		} else if (!phoneValidator(mMobileString)) {
			Toast.makeText(this, "Please enter a valid mobile number.",
					Toast.LENGTH_SHORT).show();
		}

		else if (!(mNameString == null || mNameString.equalsIgnoreCase(""))
				&& mNameString.length() != 0
				&& !(mPasswordString == null || mPasswordString
						.equalsIgnoreCase(""))
				&& mPasswordString.length() != 0
				&& !(mMobileString == null || mMobileString
						.equalsIgnoreCase(""))
				&& mMobileString.length() != 0) {
			// Reached only with non-empty name, password and mobile; the mobile is already
			// non-empty here because it matched the digit pattern above.
			if (!mChecked) {
				Toast.makeText(this,
						"Please Agree with Terms and conditions.",
						Toast.LENGTH_LONG).show();
			} else {
				// With no connection only a toast is shown and no request is made.
				if (AppStatus.isOnline(VcApplicationContext.getInstance()))
					new SignUpAsyncTask(mNameString, mEmailString,
							mPasswordString, mMobileString, mReferralString)
							.execute(null, null, null);
				else
					Toast.makeText(this, "Check your internet connection.",
							Toast.LENGTH_LONG).show();

			}
		} else {
			Toast.makeText(this, "Please fill in all the fields.",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.SignUpFacebook:

			doFacebookLogin();
			break;
		case R.id.signup_button_signup:

			signUp();
			break;
		case R.id.check_terms_conditions_layout:
		case R.id.check_terms_conditions:
			// Both the image and its surrounding layout share this toggle, and the drawable is
			// swapped to match the new state.
			mChecked = !mChecked;
			if (mChecked)
				mTermsCheck.setBackgroundResource(R.drawable.check_box_with);
			else
				mTermsCheck.setBackgroundResource(R.drawable.check_box_without);
			break;
		case R.id.terms_link:

			TermsCustomDialogClass cdd = new TermsCustomDialogClass(this);
			cdd.show();
			break;
		case R.id.login_signup_textview:
			Intent loginActivity = new Intent(getApplicationContext(),
					SignInPageActivity.class);
			startActivity(loginActivity);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false for null or "", but true for whitespace such as " ", since the value is not
	 * trimmed.
	 */
	private boolean notEmpty(String value) {
		return value != null && value.length() != 0;
	}

	private String pFBID = "";

	private void setFBID(String fbID) {
		this.pFBID = fbID;
	}

	private String getFBID() {
		return this.pFBID;
	}

	/**
	 * Logs out first, so the permission request starts a new Facebook login and does not rely on
	 * an earlier session. Any exception while starting is printed and swallowed.
	 */
	private void doFacebookLogin() {
		try {
			LoginManager.getInstance().logOut();
			LoginManager.getInstance().logInWithReadPermissions(SignUpActivity.this, Arrays.asList("public_profile", "email", "user_friends"));
			// The callback is registered on the shared static manager on every tap and fires when
			// onActivityResult forwards the login result.
			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					Log.i(TAG, "doFacebookLogin: onSuccess");
					Log.i(TAG, "doFacebookLogin: onSuccess Permissions are " + AccessToken.getCurrentAccessToken().getPermissions().toString());

					Bundle params = new Bundle();
					// These fields become the JSON keys that LoginAsyncTask later copies into the
					// Facebook sign-up intent.
					params.putString("fields", "id,first_name,email,gender,last_name,birthday");

					setFBID("100000000000001");
					new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", params, HttpMethod.GET,
							new GraphRequest.Callback() {
								public void onCompleted(GraphResponse response) {
									String jsonResponse = response.toString();
									Log.i(TAG, "doFacebookLogin: method 2 : " + jsonResponse);
									JSONObject json = response.getJSONObject();
									// A null JSON body ends the flow silently, with no toast and
									// no task.
									if (json != null) {
										if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
											// A Facebook login uses the profile email with an
											// empty password; the full profile JSON is kept for
											// the outcome.
											new LoginAsyncTask(json
													.optString("email"), "",
													true, json).execute(
													(Void) null, null, null);
										} else {
											Toast.makeText(SignUpActivity.this,
													"Check your internet connection.",
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							}).executeAsync();

				}

				@Override
				public void onCancel() {
					Log.e(TAG, "Login attempt canceled.");
					Log.i(TAG, "onCancel: onCompleted");
				}

				@Override
				public void onError(FacebookException e) {

					Log.i(TAG, "onError: onCompleted");
					Log.e(TAG, "Login failed :: Reason :: " + e.getMessage());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the landing screen with a "reopen" extra, clearing activities above an existing
	 * instance or bringing it forward, then closes this screen.
	 */
	private void startlandingActivity() {
		Intent int_next = new Intent(SignUpActivity.this,
				LandingPageActivity.class);
		int_next.putExtra("reopen", true);
		int_next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(int_next);
		finish();
	}

	private RadioButton mRadioMale;

	@Override
	public void onBackPressed() {

		startlandingActivity();
		finish();
	}

	// Custom Signup Process
	class SignUpAsyncTask extends AsyncTask<Void, Void, String[]> {
		boolean isRegistered;
		/**
		 * Default result: if the web call throws, this stays and the failure toast reads "Unknown
		 * reasons!".
		 */
		String[] successMessageArray = { "0", "Unknown reasons!" };
		ProgressDialog progressDialog;
		String name, userEmail, password, gender, mobile;
		String referral;

		public SignUpAsyncTask(String pName, String pUserEmail,
				String pPassword, String pMobile, String pReferral) {
			isRegistered = false;
			this.name = pName;
			this.userEmail = pUserEmail;
			this.password = pPassword;
			this.mobile = pMobile;
			this.referral = pReferral;
			// Gender is "1" only when the male button is checked; any other state, including
			// neither button checked, sends "2".
			if (mRadioMale.isChecked()) {
				gender = "1";
			} else {
				// female
				gender = "2";
			}
			progressDialog = new ProgressDialog(SignUpActivity.this);
			// The dialog cannot be dismissed by back or outside taps, so it stays up until
			// onPostExecute closes it.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Sign Up");
			progressDialog.show();
		}

		@Override
		protected String[] doInBackground(Void... url) {
			try {
				// Expected to return a status code at index 0 and a message at index 1; a
				// JSONException keeps the default array.
				successMessageArray = mRestWebservices.addNewUser(name,
						userEmail, password, mobile, referral, false, gender);
			} catch (JSONException e) {
				e.printStackTrace();

			}
			return successMessageArray;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// The field is the same array that doInBackground returned, so this matches
				// checking result.
				if (successMessageArray[0].equalsIgnoreCase("1")) {

					Intent int_next = new Intent(SignUpActivity.this,
							OtpActivity.class);
					// This activity is not finished here, so back from the OTP screen returns to
					// the form.
					startActivity(int_next);
				} else {
					Toast.makeText(
							SignUpActivity.this,
							"SignUp Failed, " + "Reason:"
									+ successMessageArray[1], Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				Log.e(TAG, "<<Exception on SignUp>>" + e.getMessage());
			}

		}

	}

	// Login Process
	class LoginAsyncTask extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog progressDialog;
		boolean isLogin = false;
		String userName, password;
		String loginResponse = "";
		JSONObject responseJson;
		boolean isFacebook;

		public LoginAsyncTask(String pUserName, String pPassword,
				boolean isFacebook, JSONObject responseJson) {

			this.userName = pUserName;
			this.password = pPassword;
			this.isFacebook = isFacebook;
			this.responseJson = responseJson;
			progressDialog = new ProgressDialog(SignUpActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Sign In");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... url) {
			loginResponse = mRestWebservices.login(userName, password,
					isFacebook);

			// Only a response equal to "success", ignoring case, counts as a login; any other text
			// is later shown as the failure reason.
			if (loginResponse.equalsIgnoreCase("success")) {
				isLogin = true;
			}
			return isLogin;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (result) {
					if (isFacebook) {
						// The Facebook ID is stored only for Facebook logins, before the login
						// flag is set.
						pref.putFacebookID(responseJson.optString("id"));
					}
					pref.putIsLogin(true);
					// Appsflyers Login Event
					Map<String, Object> afEventValue = new HashMap<String, Object>();
					afEventValue.put("af_customer_user_id",
							pref.getLoginId());
					// The login event is tagged with the stored login ID; a Firebase login event
					// with the current hour of day follows.
					AppsFlyerLib.trackEvent(
							VcApplicationContext.getInstance(),
							"af_login", afEventValue);

					// Firebase Event on login
					new FireBaseHelper(SignUpActivity.this)
							.logLogin(Calendar.getInstance().get(
									Calendar.HOUR_OF_DAY));

					Intent int_next;
					// The dashboard opens only when area ID, hub ID and area name are all
					// non-empty; any missing one routes to area search.
					if (notEmpty(pref.getAreaId())
							&& notEmpty(pref.getHubId())
							&& notEmpty(pref.getAreaName())) {
						int_next = new Intent(SignUpActivity.this,
								DashboardActivity.class);
					} else {
						int_next = new Intent(SignUpActivity.this,
								SearchAreaListActivity.class);
					}
					startActivity(int_next);
					finish();
				} else {
					if (isFacebook) {
						Intent signUpFacebook = new Intent(SignUpActivity.this,
								SignUpFacebookActivity.class);
						// optString yields "" for absent keys, so missing profile fields such as
						// birthday reach SignUpFacebookActivity as empty strings.
						setFBID(responseJson.optString("id"));
						signUpFacebook.putExtra("id", responseJson.optString("id"));
						signUpFacebook.putExtra("first_name",
								responseJson.optString("first_name"));
						signUpFacebook.putExtra("email",
								responseJson.optString("email"));
						signUpFacebook.putExtra("gender",
								responseJson.optString("gender"));
						signUpFacebook.putExtra("last_name",
								responseJson.optString("last_name"));
						signUpFacebook.putExtra("birthday",
								responseJson.optString("birthday"));
						startActivity(signUpFacebook);
					} else {
						// For a form login the raw server response is shown as the reason.
						Toast.makeText(SignUpActivity.this,
								"Login Failed. " + "Reason : " + loginResponse,
								Toast.LENGTH_SHORT).show();

					}
				}
			} catch (Exception e) {
				// Any exception here is only logged, but the progress dialog has already been
				// dismissed above.
				Log.e(TAG, "<<Exception on login>>" + e.getMessage());
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

}
