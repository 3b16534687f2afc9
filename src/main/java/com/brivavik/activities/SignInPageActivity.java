/*
 * Sign-in screen that accepts a mobile number and password, or a Facebook login, and checks them
 * against the backend through RestWebServices. On creation it resets the stored area, city and hub
 * IDs and removes the stored user, so each visit starts signed out. Both paths end in
 * LoginAsyncTask. The form passes the number and password, while Facebook passes the email from a
 * Graph "/me" request together with the profile JSON. A successful login is recorded in SharedPref
 * and analytics and opens the dashboard or the area search. A failed Facebook login opens the
 * Facebook sign-up screen with the profile instead, and Back always goes to the landing screen.
 */
package com.brivavik.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.brivavik.database.VcDatabaseQuery;
import com.brivavik.utilities.FireBaseHelper;
import com.brivavik.webservices.RestWebServices;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SignInPageActivity extends Activity  implements View.OnClickListener{
    VcDatabaseQuery mDBQuery;

    public static final String TAG = "Login";

    TextView mForgotPassImageView;
    EditText mEmailEditText, mPasswordEditText;
    RestWebServices mRestWebservices;
    String mEmailString, mPasswordString;
    SharedPref pref;
    Button mLoginButton, mSignUpButton;
    TextView mForgotPassword;
    /**
     * Shared with the Facebook LoginManager and recreated in every onCreate; onActivityResult
     * feeds results into it so the registered FacebookCallback can fire.
     */
    public static CallbackManager callbackManager;
    private EditText mPassword;
    private boolean isLogin =  false;
    /**
     * Facebook user ID, written from the login callback and again when an unregistered Facebook
     * account is sent to sign-up.
     */
    private String pFBID = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The SDK is initialized before the layout is set and before the CallbackManager is
        // created below.
        FacebookSdk.sdkInitialize(VcApplicationContext.getInstance());

        setContentView(R.layout.activity_sign_in_page);
        mRestWebservices = new RestWebServices(VcApplicationContext.getInstance());
        pref = new SharedPref(VcApplicationContext.getInstance());
        callbackManager = CallbackManager.Factory.create();


        // Clears any earlier area, city and hub choice; the success branch of LoginAsyncTask reads
        // these preferences to choose the next screen.
        pref.putAreaId("-1");
        pref.putCityId("-1");
        pref.putHubId("-1");
        mDBQuery =new VcDatabaseQuery();
        // Drops the locally stored user so a new login does not mix with old account data.
        mDBQuery.removeUser();
        mEmailEditText = (EditText) findViewById(R.id.email_signin);
        mPasswordEditText = (EditText) findViewById(R.id.password_signin);
        mForgotPassImageView = (TextView) findViewById(R.id.forgot_password_image);
        mLoginButton = (Button) findViewById(R.id.login_button);
        mSignUpButton = (Button) findViewById(R.id.signup_button);
        mForgotPassImageView.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mSignUpButton.setOnClickListener(this);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.otf");

        mLoginButton.setTypeface(tf);
        TextView lFacebook = (TextView) findViewById(R.id.SignInFacebook);
        lFacebook.setOnClickListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook login result never reaches callbackManager and the
        // onSuccess, onCancel and onError callbacks are never called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Null or "" give false; the value is not trimmed, so " " counts as non-empty.
     */
    private boolean notEmpty(String value) {
        return value != null && value.length() != 0;
    }

    // Validates a mobile number: optional leading '+', then 10 to 13 digits
    private boolean phoneValidator(String pMobile)
    {
        // Example: "+919876543210" has a '+' and 12 digits and matches; "98765" is too short, and
        // spaces or dashes make any number fail.
        String regex ="^[+]?[0-9]{10,13}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(pMobile);
        return matcher.matches();
    }
    private void loginClick()
    {
        // Both values are trimmed, so input made only of whitespace is reported as blank below.
        mEmailString = mEmailEditText.getText().toString().trim();
        mPasswordString = mPasswordEditText.getText().toString().trim();

        if ((mEmailString == null || mEmailString.equalsIgnoreCase("") || mEmailString.length() == 0)
                || (mPasswordString == null || mPasswordString.equalsIgnoreCase("") || mPasswordString.length() == 0)) {
            Toast.makeText(SignInPageActivity.this, "Mobile Number/Password is blank.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The text of the email field must pass as a mobile number before any network call is
        // made.
        if(!phoneValidator(mEmailString))
        {
            Toast.makeText(SignInPageActivity.this, "Please enter a valid Mobile number", Toast.LENGTH_SHORT).show();
        }
        else {
            if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
                // Form login: isFacebook is false and no profile JSON is passed; the null
                // arguments to execute are ignored by doInBackground.
                new LoginAsyncTask(mEmailString,mPasswordString,false,null).execute(null,null,null);
            } else {
                Toast.makeText(SignInPageActivity.this, "Check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.login_button:
                loginClick();
                break;
            case R.id.forgot_password_image: {
                Intent forgotPassIntent = new Intent(SignInPageActivity.this, ForgotPassword.class);
                startActivity(forgotPassIntent);
                break;
            }
            case R.id.SignInFacebook:
                doFacebookLogin();
                break;

            case R.id.signup_button: {
                Intent signup_activity = new Intent(SignInPageActivity.this, SignUpActivity.class);
                startActivity(signup_activity);
                break;
            }
        }
    }
    private void setFBID(String fbID)
    {
        this.pFBID = fbID;
    }
    private String getFBID()
    {
       return this.pFBID;
    }

    private void doFacebookLogin()
    {
        try
        {
            // Logging out first keeps an earlier Facebook session from carrying over into this
            // attempt.
            LoginManager.getInstance().logOut();

            LoginManager.getInstance().logInWithReadPermissions(
                    this,
                    Arrays.asList("public_profile","email","user_friends"));


            // The result of logInWithReadPermissions arrives through onActivityResult, then
            // callbackManager, then this callback.
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.i(TAG, "doFacebookLogin: onSuccess");
                            Log.i(TAG, "doFacebookLogin: onSuccess Permissions are " + AccessToken.getCurrentAccessToken().getPermissions().toString());
                            Bundle b = new Bundle();
                            // These field names are the same keys later read with optString and
                            // passed as extras to SignUpFacebookActivity.
                            b.putString("fields", "id,first_name,email,gender,last_name,birthday");

                            pFBID = "100000000000001";
                            GraphRequest request = new GraphRequest(
                                    AccessToken.getCurrentAccessToken(),
                                    "/me",

                                    b,
                                    HttpMethod.GET,
                                    new GraphRequest.Callback() {
                                        public void onCompleted(GraphResponse response) {
                                            String jsonResponse = response.toString();
                                            Log.i(TAG, "doFacebookLogin: method 2 : " + jsonResponse);

                                            // getJSONObject gives null when the Graph request
                                            // fails; in that case nothing further happens and no
                                            // message is shown.
                                            JSONObject responseJson = response.getJSONObject();

                                            if(responseJson != null)
                                            {
                                                if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
                                                    // Facebook login uses the profile email as the user
                                                    // name with an empty password; optString yields ""
                                                    // if the email field is absent.
                                                    new LoginAsyncTask(responseJson.optString("email"),"",true,responseJson).execute(null,null,null);
                                                } else {
                                                    Toast.makeText(SignInPageActivity.this, "Check your internet connection.", Toast.LENGTH_SHORT).show();
                                                }

                                            }
                                        }
                                    }
                            );
                            request.executeAsync();
                        }

                        @Override
                        public void onCancel() {
                            // Cancel and error are only logged, so the user stays on this screen
                            // without a message.
                            Log.e(TAG, "Login attempt canceled.");
                            Log.i(TAG, "onCancel: onCompleted");

                        }

                        @Override
                        public void onError(FacebookException e) {
                            Log.i(TAG, "onError: onCompleted");
                            Log.e(TAG, "Login failed :: Reason :: " + e.getMessage());
                        }
                    });

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Runs one login request off the main thread behind a non-cancelable progress dialog, then on
     * the main thread either completes sign-in and navigates or reports the failure. For Facebook
     * logins it keeps the profile JSON so the failure branch can prefill sign-up.
     */
    class LoginAsyncTask extends AsyncTask<Void, Void, Boolean> {

        String loginResponse = "";
        String userName,password;
        boolean isLogin, isFacebook;
        ProgressDialog progressDialog;
        JSONObject responseJson;

        public LoginAsyncTask(String pUserName, String pPassword,boolean isFacebook,JSONObject responseJson) {
            // This task's own flag, not the activity field of the same name; it becomes true only
            // when the server reply equals "success", ignoring case.
            isLogin = false;
            userName = pUserName;
            password = pPassword;
            this.isFacebook = isFacebook;
            this.responseJson = responseJson;
            // The dialog cannot be dismissed by Back or an outside touch, so the user cannot act
            // while the request runs.
            progressDialog = new ProgressDialog(SignInPageActivity.this);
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

            // Any reply other than "success" counts as failure, and its text is shown later as the
            // reason for a form login.
            loginResponse = mRestWebservices.login(userName, password, isFacebook);
            if (loginResponse.equalsIgnoreCase("success")) {

                isLogin = true;
            }
            return isLogin;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try
            {
                // Dismissed first so the dialog is closed on every outcome that reaches this
                // point, and nulled so it is not dismissed twice.
                if(progressDialog !=null)
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (result) {
                    if(isFacebook)
                    {
                        // Only Facebook logins carry a profile, so the ID is stored just for them.
                        pref.putFacebookID(responseJson.optString("id"));
                    }




                    pref.putIsLogin(true);

                    Map<String, Object> afEventValue = new HashMap<String, Object>();
                    // The stored login ID is sent to AppsFlyer as the customer user ID with the
                    // "af_login" event.
                    afEventValue.put("af_customer_user_id", pref.getLoginId());
                    AppsFlyerLib.trackEvent(VcApplicationContext.getInstance(), "af_login", afEventValue);


                    FireBaseHelper lFirebase = new FireBaseHelper(SignInPageActivity.this);
                    Calendar c = Calendar.getInstance();
                    // HOUR_OF_DAY is 0 to 23, so a login at 9:30 pm logs 21.
                    int timeOfDay = c.get(Calendar.HOUR_OF_DAY);
                    lFirebase.logLogin(timeOfDay);


                    Intent int_next;

                    // Dashboard when area ID, hub ID and area name are all non-empty; otherwise
                    // the user must pick an area first.
                    if (notEmpty(pref.getAreaId()) && notEmpty(pref.getHubId()) && notEmpty(pref.getAreaName())) {
                        int_next = new Intent(SignInPageActivity.this, DashboardActivity.class);

                    } else {
                        int_next = new Intent(SignInPageActivity.this, SearchAreaListActivity.class);

                    }
                    startActivity(int_next);
                    // Finishing removes the sign-in screen so Back from the next screen does not
                    // return here.
                    finish();

                } else {

                    if(isFacebook)
                    {
                        // Facebook account not registered yet: continue with sign-up using the profile data
                        Intent signUpFacebook = new Intent(SignInPageActivity.this,SignUpFacebookActivity.class);
                        // The sign-up screen starts without finishing this one, so Back from
                        // sign-up returns to sign-in.
                        setFBID(responseJson.optString("id"));
                        signUpFacebook.putExtra("id", responseJson.optString("id"));
                        signUpFacebook.putExtra("first_name", responseJson.optString("first_name"));
                        signUpFacebook.putExtra("email", responseJson.optString("email"));
                        signUpFacebook.putExtra("gender", responseJson.optString("gender"));
                        signUpFacebook.putExtra("last_name", responseJson.optString("last_name"));
                        signUpFacebook.putExtra("birthday", responseJson.optString("birthday"));
                        startActivity(signUpFacebook);
                    }
                    else
                    {
                        // For a form login the server reply itself is appended as the reason, for
                        // example "Login Failed. Reason : Invalid password".
                        Toast.makeText(SignInPageActivity.this, "Login Failed. Reason : " + loginResponse, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            catch(Exception e)
            {
                // Only the message is logged; the user sees no error, and the dialog stays open
                // only if the failure happened before it was dismissed.
                Log.e(TAG,"<<Exception on login>>"+e.getMessage());
            }
        }
    }
    private void startlandingActivity()
    {
    Intent landing = new Intent(SignInPageActivity.this,LandingPageActivity.class);
    // The "reopen" extra set to true is passed for the landing screen to read.
    landing.putExtra("reopen",true);
    // CLEAR_TOP with REORDER_TO_FRONT targets an existing landing instance in the task rather than
    // stacking a new one on top of this screen.
    landing.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(landing);
    finish();
    }
    @Override
    public void onBackPressed()
    {
       // Back never uses the default behavior; it always leaves through the landing screen and
       // closes sign-in.
       startlandingActivity();
    finish();
    }
}
