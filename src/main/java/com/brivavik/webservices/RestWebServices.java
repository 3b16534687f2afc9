/*
 * Wraps the calls of a remote REST service for a booking app: each public method builds one
 * request, runs it on a new HttpClient, and turns the JSON reply into strings, arrays, Bundles or
 * model objects. Most requests are GETs to one endpoint that picks its action from a "method"
 * parameter. Login, signup, password change and the two payment calls send a form-encoded POST
 * body instead. Replies are read as text by getHttpResponseStructure, and most carry a
 * "responsedata" object whose "success" value "1" marks success. The login id, area, hub and city
 * ids kept in SharedPref fill many requests and are written back after login, signup and OTP
 * checks. Some calls also write users, areas, states and cities into the local database through
 * VcDatabaseQuery, and most methods catch their failures and return the default value they started
 * with.
 */
package com.brivavik.webservices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.brivavik.R;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.database.VcDatabaseQuery;
import com.brivavik.database.VcTableList;
import com.brivavik.dbmodel.AreaModel;
import com.brivavik.dbmodel.CityModel;
import com.brivavik.dbmodel.StateModel;
import com.brivavik.dbmodel.UserModel;
import com.brivavik.model.BookingListModel;
import com.brivavik.model.ServiceModel;
import com.brivavik.model.UserAddressModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RestWebServices {

	/**
	 * Log tag for most log lines in this class; a few lines use their own tag strings
	 * ("addNewuser", "feedback String", "Debug").
	 */
	private static final String TAG = "RestWebServices";

	/**
	 * Base address for every request. FILE_UPLOAD_URL and URL are built by appending paths to it,
	 * and the payment calls append their own API paths to it at the point of use.
	 */
	private static final String URL_PAY = "https://beauty-booking.example/";
	private static final String FILE_UPLOAD_URL = URL_PAY+ "app/public/upload.php";
	/**
	 * Single service endpoint for almost every call. The action is chosen by the "method" query or
	 * body parameter, whose value comes from the METHOD_ constants below.
	 */
	private static final String URL = URL_PAY+"app/public/b2b/wsdl/rest";
	/**
	 * Each METHOD_ constant is the action name the server expects after "method=". The public ones
	 * are also visible to other classes, and the private ones are used only inside this class.
	 */
	private static final String METHOD_GET_AREA = "getAreasByCityId";
	private static final String METHOD_GET_ALL_AREAS = "getAllAreas";
	private static final String METHOD_GET_ALL_CITIES = "getAllCities";
	private static final String METHOD_GET_ALL_STATES = "getAllStates";
	private static final String METHOD_FETCH_BOOKING_LIST = "MyBookings";
	private static final String METHOD_ADD_BOOKING = "addNewBooking";
	private static final String METHOD_CONFIRM_BOOKING = "confirmBooking";
	private static final String METHOD_EDIT_BOOKING = "editBooking";
	private static final String METHOD_CHECK_OTP = "checkOtp";
	private static final String METHOD_CHECK_EXISTING_EMAIL = "checkExistingEmail";
	private static final String METHOD_GET_START_END_TIME = "getStartAndEndTime";
	private static final String METHOD_RESEND_OTP = "resendOtp";
	private static final String METHOD_LOGIN = "isLogin";
	/**
	 * The constant carries a second parameter after an ampersand, so appending it after "method="
	 * yields two query parameters: the method name and appType=android.
	 */
	private static final String METHOD_GET_CONFIGURATION = "getConfiguration&appType=android";
	private static final String METHOD_SIGNUP = "addNewUser";
	private static final String METHOD_GET_LAST_ADDRESS = "getLastAddressesByUserId";
	private static final String METHOD_GET_ALL_ADDRESSES = "getAllAddresses";
	private static final String METHOD_CHECK_COUPONS = "checkCoupon";
	private static final String METHOD_GET_OFFERS = "getOfferBanners";
	private static final String METHOD_GET_DISCOUNT_DETAILS = "getUserDiscountDetails";
	private static final String METHOD_GET_DISCOUNT_EDIT = "getUserDiscountRecalculated";
	private static final String METHOD_GET_ALL_SERVICE_TYPES = "getAllServiceTypes";
	private static final String METHOD_SUBMIT_FEEDBACK = "postBookingRating";
	private static final String METHOD_IS_FEEDBACK = "isFeedBackGivenByUserId";
	private static final String METHOD_GET_SERVICE_TYPEIMAGES = "getServiceTypeImages";
	private static final String METHOD_GET_SERVICE_TYPES = "getServiceTypes";
	private static final String METHOD_GET_SERVICE_TYPES_NEW = "getServiceTypesByAreaId";
	public static final String METHOD_CATEGORIES = "getServicesByHubId";
	private static final String METHOD_FORGOT_PASSWORD = "forgotPassword";
	private static final String METHOD_CHANGE_PASSWORD = "changePassword";
	private static final String METHOD_UPDATE_USER = "updateUser";
	private static final String METHOD_CANCEL_BOOKING = "cancelBooking";
	private static final String METHOD_GET_ACTIVE_BOOKING = "getActiveBookingsByUserId";
	private static final String METHOD_GET_HISTORY_BOOKING = "getHistoryBookingsByUserId";
	private static final String METHOD_ADD_ADDRESS = "addAddress";
	private static final String METHOD_UPDATE_ADDRESS = "updateAddress";
	private static final String METHOD_REMOVE_ADDRESS = "removeAddress";
	public static final String METHOD_GET_AVAILABLE_REEDEMEBALE_POINTS = "getEasyRewardzPointsDetails";
	public static final String METHOD_BLOCK_LOYALTY_POINTS = "easyRewardzCheckRedemptionPointsAction";
	public static final String METHOD_RELEASE_LOYALTY_POINTS = "easyRewardzReleaseRedemptionPointsAction";
	public static final String METHOD_RESEND_LOYALTY_POINTS = "easyRewardzResendOtpAction";
	public static final String METHOD_SUBMITOTP_LOYALTY_POINTS = "easyRewardzConfirmOtpAction";
	public static final String METHOD_GET_AVAILABLE_POINTS = "getEasyRewardzAvailablePointsAction";
	/**
	 * Used like the METHOD_ constants as a "method" value, even though its name lacks that prefix.
	 */
	private static final String UPDATE_DEVICE_TOKEN = "updateDeviceToken";
	/**
	 * Gates most Log calls in this class. It starts true and nothing in this class assigns it, and
	 * several log lines, such as the full reply body and the unencoded booking data, are written
	 * without checking it.
	 */
	private boolean mLoggerFlag = true;
	/**
	 * Local database helper that stores the user after login or OTP check and receives the area,
	 * state and city rows from the refresh methods.
	 */
	private VcDatabaseQuery mDBQuery;
	/**
	 * Holds the dialog created by the latest showAlertDialog call so the OK button listener can
	 * dismiss it.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * HTTP status 200. Any other status is treated as no answer: the reply is not parsed and the
	 * method returns its default.
	 */
	private final int SUCCESS_RESPONSE = 200;

	/**
	 * Preferences wrapper that supplies the login id, area id, hub id and device token to
	 * requests, and receives the login and location values after login, signup or OTP check.
	 */
	SharedPref pref;

	/**
	 * Builds the preferences wrapper on VcApplicationContext's instance and creates one database
	 * helper. Both are kept for the object's lifetime and shared by every call made through this
	 * instance.
	 */
	public RestWebServices(Context pContext)
	{
		pref = new SharedPref(VcApplicationContext.getInstance());
		mDBQuery = new VcDatabaseQuery();
	}

	// Escapes single quotes so a value can be placed inside a quoted SQL literal
	private static String sqlEscape(String value)
	{
		// Doubles each single quote so the value stays one SQL string literal. For example, Mary's
		// Rd becomes Mary''s Rd, which SQL reads back as Mary's Rd inside the quotes. The value
		// must not be null, because replace is called on it directly.
		return value.replace("'", "''");
	}

	// Encodes a value for use as a single query string parameter
	private static String urlEncode(String value)
	{
		try {
			// String.valueOf turns a null argument into the text null, so a missing value is sent
			// as those four letters rather than failing. UTF-8 form encoding turns a space into +
			// and an ampersand into %26, so "a b&c" becomes "a+b%26c" and cannot break the
			// parameter list.
			return URLEncoder.encode(String.valueOf(value), "utf-8");
		} catch (UnsupportedEncodingException e) {
			// The Java platform always supports UTF-8, so this fallback to the raw text is not
			// reached in practice.
			return String.valueOf(value);
		}
	}

	// A form body for a POST: passwords and the merchant key go there, not into URLs that logs record
	private static StringEntity formBody(String body) throws UnsupportedEncodingException {
		// The body is stored as UTF-8 bytes exactly as given, so callers must pass text that is
		// already form-encoded; formBody does no encoding itself.
		StringEntity entity = new StringEntity(body, "UTF-8");
		// The form content type tells the server to parse the body as name=value pairs, the same
		// way it reads query parameters on the GET calls.
		entity.setContentType("application/x-www-form-urlencoded");
		return entity;
	}

	/**
	 * Reads the whole reply body as UTF-8 text when the status is 200 and returns null for any
	 * other status. Callers check the status before calling, so in practice the second check
	 * passes and the text goes on to a JSONTokener.
	 */
	public String getHttpResponseStructure(HttpResponse pHttpResponseObj) 
	{
		String lResponseString = null;
		if (pHttpResponseObj.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) 
		{
			Reader inputStreamReaderObj = null;
			try 
			{
				// The entity stream is wrapped once in a buffered UTF-8 reader, and the loop below
				// reads it to the end.
				inputStreamReaderObj = new BufferedReader(new InputStreamReader(pHttpResponseObj.getEntity().getContent(), "UTF-8"));
			} 
			catch (UnsupportedEncodingException e) 
			{
				if (mLoggerFlag)
					Log.e(TAG, e.getMessage());
			} catch (IllegalStateException e) 
			{
				if (mLoggerFlag)
					Log.e(TAG, e.getMessage());
			} catch (IOException e) 
			{
				if (mLoggerFlag)
					Log.e(TAG, e.getMessage());
			}
			// Chunk size in characters for each read call. It does not limit the body length,
			// because the builder grows as chunks are added.
			final int l_charArr = 1000;
			StringBuilder httpResponseDataBuilder = new StringBuilder();
			char[] buf = new char[l_charArr];
			// l starts at 0 so the first pass appends nothing. After that, each pass appends the
			// chars read by the previous pass. For a 2500-char body the reads return 1000, 1000,
			// 500 and then -1, and the loop ends after the 500 chars are appended.
			int l = 0;
			while (l >= 0) {
				httpResponseDataBuilder.append(buf, 0, l);
				try {
					l = inputStreamReaderObj.read(buf);
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException mid-stream ends the loop, and the chars read up to that point
					// are still returned as the body.
					l = -1;
				}
			}
			lResponseString = httpResponseDataBuilder.toString();
			// The full reply text is logged on every call, whether or not mLoggerFlag is set.
			Log.i("RestWebServices", "Rest webservice :: "+httpResponseDataBuilder.toString());
		}
		return lResponseString;
	}

	/**
	 * Returns "success" when parseIsLoginValid accepts the reply, the server's message otherwise,
	 * "Login Failed" when the request fails or the status is not 200, and "No Reason" when the
	 * reply cannot be parsed.
	 */
	public String login(String pEmail, String pPassword, boolean isFacebook) {
		String isLoginString = "Login Failed";

		// The boolean goes to the server as text: "1" for true and "0" for false.
		String sFacebook = "0";
		if (isFacebook)
		{
			sFacebook = "1";
		}

		// Each user-supplied value and the device token are form-encoded separately, so characters
		// such as & or + in a password cannot split or change the parameters.
		String requestBody = "method=" + METHOD_LOGIN
				+"&contact=" + urlEncode(pEmail)
				+ "&password=" + urlEncode(pPassword)
				+ "&isFacebook=" + sFacebook
				+ "&udeviceid=" + urlEncode(pref.getGCMToken())
				+ "&udevicetype=" + "android";

		// Only the method and the contact are logged; the password and device token in the body
		// are left out of the log line.
		if (mLoggerFlag)
			Log.i(TAG, " Request URL:: " + URL + "?" + "method=" + METHOD_LOGIN + "&contact=" + pEmail);
		HttpClient client = new DefaultHttpClient();
		// sslClient builds the client that is actually used. If it returns null, execute throws,
		// and the catch below leaves the result at "Login Failed".
		client = sslClient(client);
		try {
			HttpPost httpPost = new HttpPost(URL);
			httpPost.setEntity(formBody(requestBody));
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				isLoginString = parseIsLoginValid(response);
			}
		} catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return isLoginString;
	}

	/**
	 * Parses a login reply and, on success, stores the user id, the user row and the user's
	 * location. Success means messageCode is "1", or the message equals "Email Exists" ignoring
	 * case. Any other reply returns the server's message.
	 */
	public String parseIsLoginValid(HttpResponse pResponse)
	{
		String loginString = "No Reason";
		String serverResponse = getHttpResponseStructure(pResponse);
		JSONTokener tokener = new JSONTokener(serverResponse);

		try
		{
			JSONObject jsonObject = new JSONObject(tokener);
			JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
			// optString returns "" for a missing key instead of throwing. So a reply without
			// messageCode or message falls through to the failure branch and returns "".
			String statusCode = responseDataJson.optString("messageCode");
			String messageFacebook = responseDataJson.optString("message");
			if (mLoggerFlag)
				Log.i(TAG, " Status Code :: " + statusCode);
			// optJSONObject returns null when "data" is absent or is not an object. In that case
			// UserModel receives null.
			JSONObject jsonObjectResponse = responseDataJson.optJSONObject("data");
			if ("1".equalsIgnoreCase(statusCode) ||
					"Email Exists".equalsIgnoreCase(messageFacebook))
			{
				UserModel lObjUserModel = new UserModel(jsonObjectResponse);
				// The login id is saved before the database insert, so it stays in preferences
				// even if the insert throws and the method then returns "No Reason".
				pref.putLoginId(lObjUserModel.getID());
				mDBQuery.insertUser(lObjUserModel);

				// The location is copied only when area id, hub id and area name are all non-null.
				// City id and city name are copied alongside without their own check.
				if(lObjUserModel.getArea_id() != null && lObjUserModel.getHub_id() != null && lObjUserModel.getArea_name() != null) {
					pref.putAreaId(lObjUserModel.getArea_id());
					pref.putHubId(lObjUserModel.getHub_id());
					pref.putAreaName(lObjUserModel.getArea_name());
					pref.putCityId(lObjUserModel.getCity_id());
					pref.putCityName(lObjUserModel.getCity_name());
				}
				else {
					// Without a full location, all five values are cleared to null, so an area
					// saved for a previous user is not kept for this one.
					pref.putAreaId(null);
					pref.putHubId(null);
					pref.putAreaName(null);
					pref.putCityName(null);
					pref.putCityId(null);
				}

				loginString = "success";
			}
			else
			{
				// On failure the server's message is returned as the reason. This is "" when the
				// reply has no message field.
				loginString = messageFacebook;
			}
		}
		catch (JSONException e)
		{
		}
		catch (Exception e)
		{
		}
		// loginString is set to "success" only as the last step of the success branch, so any
		// exception before that leaves "No Reason".
		return loginString;
	}

	/**
	 * Builds the signup payload as one JSON object. org.json drops a key whose value is null, so a
	 * null argument leaves that field out of the request instead of sending it.
	 */
	private String createSignUpString(String pName, String pEmail, String pPassword, String pMobile, String pRefName, boolean isFacebook, String pGender) throws JSONException 
	{
		JSONObject lJSONObject = new JSONObject();
		lJSONObject.put("uname", pName);
		lJSONObject.put("useremail", pEmail);
		lJSONObject.put("password", pPassword);
		lJSONObject.put("contact", pMobile);
		lJSONObject.put("refname", pRefName);
		lJSONObject.put("gender", pGender);
		lJSONObject.put("udeviceid", pref.getGCMToken());
		lJSONObject.put("udevicetype", "android");
		// The isFacebook flag is sent as the text "1" or "0", the same form login uses.
		if (isFacebook)
		{
			lJSONObject.put("isFacebook", "1");
		}
		else
		{
			lJSONObject.put("isFacebook", "0");
		}
		return lJSONObject.toString();		
	}

	/**
	 * Returns a two-element array: the server's success flag, then the new user id on success or
	 * the server's "msg" on failure. It starts as "0" and "Unknown reason!". A JSONException from
	 * building the payload is thrown to the caller before any request is made.
	 */
	public String[] addNewUser(String pName, String pEmail, String pPassword, String pMobile, String pRefName, boolean isFacebook, String pGender) throws JSONException {
		String[] successMessageArray = new String[2];
		successMessageArray[0] = "0";
		successMessageArray[1] = "Unknown reason!";
		String lData = createSignUpString(pName, pEmail, pPassword, pMobile, pRefName, isFacebook, pGender);
		String requestBody = null;
		try {
			// The whole JSON payload is encoded as one "data" parameter inside the POST body, so
			// its quotes and braces survive form parsing.
			requestBody = "method=" + METHOD_SIGNUP +"&data=" + URLEncoder.encode(lData, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Only the method name is logged, so the password inside the data parameter stays out of
		// the log.
		Log.i("addNewuser", URL + "?" + "method=" + METHOD_SIGNUP);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpPost httpPost = new HttpPost(URL);
			httpPost.setEntity(formBody(requestBody));
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				String serverResponse = getHttpResponseStructure(response);
				JSONTokener tokener = new JSONTokener(serverResponse);
				try {
					JSONObject jsonObject = new JSONObject(tokener);
					JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
					String statusCode = responseDataJson.getString("success");
					// getString throws when "success" is missing. The catch then leaves both
					// default slots, so the caller still sees "0".
					successMessageArray[0] = responseDataJson.getString("success");
					if (mLoggerFlag)
						Log.i(TAG, " Status Code :: " + statusCode);
					// On success the new id is also saved as the login id. checkOTP and resendOTP
					// read that id from preferences, so signup must complete before they are
					// called.
					if ("1".equalsIgnoreCase(statusCode)) {
						successMessageArray[1] = responseDataJson.optString("userid");
						UserModel lObjUserModel = new UserModel();
						lObjUserModel.setEmail(pEmail);
						lObjUserModel.setID(responseDataJson.getString("userid"));
						lObjUserModel.setName(pName);
						lObjUserModel.setNumber(pMobile);
						lObjUserModel.setProfileImagePath("");
						lObjUserModel.setReferralName(pRefName);
						pref.putLoginId(responseDataJson.getString("userid"));
					}
					else
						successMessageArray[1] = responseDataJson.optString("msg");
				} catch (JSONException e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				} catch (Exception e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				}
			}
		} catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return successMessageArray;
	}

	/**
	 * Builds the new-address payload. The user id comes from the stored login id, so a user must
	 * be logged in or signed up first.
	 */
	private String createAddressData(String state, String city, String area, String landmark, String address) throws JSONException 
	{
		JSONObject lJSONObject = new JSONObject();
		lJSONObject.put("user_id", pref.getLoginId());
		lJSONObject.put("state", state);
		lJSONObject.put("city", city);
		lJSONObject.put("area", area);
		lJSONObject.put("landmark", landmark);
		lJSONObject.put("address", address);
		return lJSONObject.toString();		
	}

	/**
	 * Builds the address update payload. Unlike createAddressData, the user id is passed in by the
	 * caller, and only landmark and address are sent as changeable fields.
	 */
	private String createUpdateAddressData(String landmark, String address, String userAddressId, String userId) throws JSONException
	{
		JSONObject lJSONObject = new JSONObject();
		lJSONObject.put("user_id", userId);
		lJSONObject.put("user_address_id", userAddressId);
		lJSONObject.put("landmark", landmark);
		lJSONObject.put("address", address);

		return lJSONObject.toString();
	}

	/**
	 * Returns the server's "success" and "result" values as two strings, starting from "0" and
	 * "Unknown Error". Every exception after the payload is built is swallowed without logging, so
	 * the caller sees only that default.
	 */
	public String[] addAddress(String state, String city, String area, String landmark, String address) throws JSONException {
		String[] successResult = new String[2];
		successResult[0] = "0";
		successResult[1] = "Unknown Error";
		String lData = createAddressData(state, city, area, landmark, address);
		String requestURL = null;
		try {
			// The JSON payload goes into the query string as one encoded "data" parameter.
			requestURL = URL + "?" + "method=" + METHOD_ADD_ADDRESS +"&data=" + URLEncoder.encode(lData, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Log.i("addNewuser", requestURL);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				String serverResponse = getHttpResponseStructure(response);
				JSONTokener tokener = new JSONTokener(serverResponse);
				try {
					JSONObject jsonObject = new JSONObject(tokener);
					JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
					String statusCode = responseDataJson.getString("success");
					successResult[0] = statusCode;
					// getString also accepts a number or boolean and returns its text, so a
					// numeric result such as a new address id arrives as a string.
					successResult[1] = responseDataJson.getString("result");
					if (mLoggerFlag)
						Log.i(TAG, " Status Code :: " + statusCode);
				} catch (JSONException e) {
				} catch (Exception e) {
				}
			}
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}
		return successResult;
	}

	/**
	 * Turns a reply into a list of addresses. The list is empty when the status is not "1". The
	 * "result" array is read before the status check, so a reply without it throws and returns an
	 * empty list.
	 */
	private ArrayList<UserAddressModel> parseAllAddresses(HttpResponse pResponse) 
	{
		ArrayList<UserAddressModel> mUserAddress = new ArrayList<UserAddressModel>();
		String serverResponse = getHttpResponseStructure(pResponse);
		JSONTokener tokener = new JSONTokener(serverResponse);
		try 
		{
			JSONObject jsonObject = new JSONObject(tokener);
			JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
			String statusCode = responseDataJson.getString("success");
			if (mLoggerFlag)
				Log.i(TAG, " Status Code :: " + statusCode);
			
			JSONArray jsonArrayResponse = responseDataJson.getJSONArray("result");
			if (mLoggerFlag)
				Log.i(TAG, " CommonResponse get Address:: " + jsonArrayResponse.toString());
			if("1".equalsIgnoreCase(statusCode))
			{
				// Models are added one by one into the list that is returned, so if the third
				// element fails to parse, the first two are still returned.
				for(int i = 0; i < jsonArrayResponse.length(); i++)
				{
					UserAddressModel addressValue = new UserAddressModel(jsonArrayResponse.getJSONObject(i));
					mUserAddress.add(addressValue);
				}
			}
		} 
		catch (JSONException e) 
		{
		} 
		catch (Exception e) 
		{
		}
		return mUserAddress;
	}

	/**
	 * Fetches every address of the stored login id. The id is appended to the URL without
	 * encoding, and any failure yields an empty list.
	 */
	public ArrayList<UserAddressModel> getAllAddresses() throws JSONException 
	{
		ArrayList<UserAddressModel> mUserAddress = new ArrayList<UserAddressModel>();
		String requestURL = URL + "?" + "method=" + METHOD_GET_ALL_ADDRESSES +"&userid=" + pref.getLoginId();
		if (mLoggerFlag)
			Log.i(TAG, " Request URL:: " + requestURL);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try 
		{
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) 
			{
				mUserAddress = parseAllAddresses(response);
			}
		} catch (IllegalArgumentException e) 
		{
		}
		catch (Exception e) 
		{
		}
		return mUserAddress;
	}

	/**
	 * Parses one address from a "result" object. It returns an empty UserAddressModel when the
	 * status is not "1" or any step throws, so callers get an object rather than null.
	 */
	private UserAddressModel parseLastAddress(HttpResponse pResponse) {
		UserAddressModel addressValue = new UserAddressModel();
		ArrayList<UserAddressModel> mUserAddress = new ArrayList<UserAddressModel>();
		String serverResponse = getHttpResponseStructure(pResponse);
		JSONTokener tokener = new JSONTokener(serverResponse);
		try {
			JSONObject jsonObject = new JSONObject(tokener);
			JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
			String statusCode = responseDataJson.getString("success");
			if (mLoggerFlag)
				Log.i(TAG, " Status Code :: " + statusCode);
			JSONObject jsonObjectResponse = responseDataJson.getJSONObject("result");
			if (mLoggerFlag)
				Log.i(TAG, " CommonResponse get Address:: " + jsonObjectResponse.toString());
			if("1".equalsIgnoreCase(statusCode)) {
				addressValue = new UserAddressModel(jsonObjectResponse);
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		return addressValue;
	}

	/**
	 * Fetches the most recent address for the stored login id. It returns an empty model when the
	 * request fails or the status is not 200.
	 */
	public UserAddressModel getLastAddress() throws JSONException {
		UserAddressModel lLastAddress = new UserAddressModel();
		String requestURL = URL + "?" + "method=" + METHOD_GET_LAST_ADDRESS +"&userid=" + pref.getLoginId();
		if (mLoggerFlag)
			Log.i(TAG, " Request URL:: " + requestURL);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				lLastAddress = parseLastAddress(response);
			}
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}
		return lLastAddress;
	}

	// Builds a new client sharing the connection manager and parameters of the given one
	private HttpClient sslClient(HttpClient client) 
	{
		// The passed client only supplies its connection manager and parameters; a second
		// DefaultHttpClient is built on them and returned. On any exception null is returned, the
		// caller's execute then throws, and the caller falls back to its default result.
		try
		{
			ClientConnectionManager ccm = client.getConnectionManager();
			ccm.getSchemeRegistry();
			return new DefaultHttpClient(ccm, client.getParams());

		} catch (Exception ex) {
			return null;
		}
	}


	/**
	 * Shows a dialog with one OK button. A non-null status, including Boolean.FALSE, adds the
	 * launcher icon, and only null omits it. Android dialogs must be created and shown on the UI
	 * thread, unlike the network calls in this class.
	 */
	public void showAlertDialog(Context context, String title, String message,
								Boolean status) {
		mAlertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		mAlertDialog.setTitle(title);

		// Setting Dialog Message
		mAlertDialog.setMessage(message);

		// Setting alert dialog icon
		if (status != null) {
			mAlertDialog.setIcon(R.drawable.ic_launcher);
		}

		// Setting OK Button
		mAlertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The listener dismisses whatever dialog the field holds when OK is pressed, which
				// is the dialog most recently created by this method.
				mAlertDialog.dismiss();
			}
		});

		// Showing Alert Message
		mAlertDialog.show();
	}

	/**
	 * Fetches the booking list for the given user id, not the stored one. Bookings are read from
	 * the "DATA" array. Any exception returns the bookings gathered so far instead of throwing.
	 */
	public Vector<BookingListModel> getBookingList(String userID) {

		Vector<BookingListModel> bookingHistoryVector = new Vector<BookingListModel>();

		String requestURL = URL + "?" + "method=" + METHOD_FETCH_BOOKING_LIST +"&userid=" + userID;

		if (mLoggerFlag)
			Log.i(TAG, " Request URL fetchBookingHistory :: " + requestURL);

		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);

		try {
			HttpGet httpGet = new HttpGet(requestURL);

			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				if (mLoggerFlag)
					Log.i(TAG, "RESPONSE CODE :: " + SUCCESS_RESPONSE);

				String serverResponse = getHttpResponseStructure(response);

				JSONTokener tokener = new JSONTokener(serverResponse);
				JSONObject jsonObject = new JSONObject(tokener);
				JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
				String statusCode = responseDataJson.getString("success");
				// The array is read before the status is checked, so a failure reply without
				// "DATA" throws and returns the empty vector.
				JSONArray lJsonResponseArray = responseDataJson.getJSONArray("DATA");
				if(statusCode.equalsIgnoreCase("1"))
				{
					for(int i = 0; i < lJsonResponseArray.length(); i++)
					{
						BookingListModel bookingHistoryModel = new BookingListModel();
						JSONObject lJSONObject = lJsonResponseArray.optJSONObject(i);
						// Parsing stops at the first element that is not a JSON object. For
						// elements [obj, obj, "x", obj], the vector returned holds two bookings.
						if (lJSONObject == null) {
							return bookingHistoryVector;
						}
						// Each getString throws when its key is missing. The catch below then
						// returns the bookings added before that element.
						bookingHistoryModel.setBookingID(lJSONObject.getString("booking_id"));
						bookingHistoryModel.setBookedTime(lJSONObject.getString("BookTime"));
						bookingHistoryModel.setBookedDate(lJSONObject.getString("date"));
						bookingHistoryModel.setPrice(lJSONObject.getString("totalamount"));
						bookingHistoryModel.setFacilityName(lJSONObject.getString("ServiceTypeNames"));
						bookingHistoryModel.setServiceTypeIDs(lJSONObject.getString("ServiceTypeIDs"));
						bookingHistoryModel.setServiceTypePersons(lJSONObject.getString("ServiceTypePersons"));
						bookingHistoryVector.add(bookingHistoryModel);
					}
				}
				else
				{
					if (mLoggerFlag)
						Log.i(TAG,"Booking History :: " + "Status fail :: Code :::::::: " + statusCode);
				}
			}
		} catch (IllegalArgumentException e) {
			return bookingHistoryVector;
		} catch (Exception e) {
			return bookingHistoryVector;
		}
		return bookingHistoryVector;
	}

	/**
	 * Returns the two discount values "first_booking" and "referral" for the stored login id
	 * through parseDiscounts. Both stay "" when the request or parse fails.
	 */
	public String[] getUserDiscountDetails() {
		String[] discounts = {"", ""};
		String requestURL = URL + "?" + "method=" +	METHOD_GET_DISCOUNT_DETAILS +"&userid=" + pref.getLoginId();
		if (mLoggerFlag)
			Log.i(TAG, " Request URL:: " + requestURL);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				discounts = parseDiscounts(response);
			}
		} catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return discounts;
	}

	/**
	 * Asks the server to check a coupon against a bill. The Bundle always has "success" and
	 * "error". When the coupon is accepted it also has "coupon_amount" and "coupon_id". The Bundle
	 * starts as failed with a generic error so that every early return still carries a message.
	 */
	public Bundle checkCoupon(String couponText, String billAmount, String booking_id, ArrayList<ServiceModel> serviceList) {
		Bundle b = new Bundle();
		b.putString("error", "Something went wrong...");
		b.putBoolean("success", false);
		String requestURL;
		JSONObject dataObject = new JSONObject();
		try {
			dataObject.put("coupon_code", couponText);
			dataObject.put("bill_amount", billAmount);
			dataObject.put("user_id", pref.getLoginId());
			dataObject.put("booking_id", booking_id);
			JSONArray lJsonArray = new JSONArray();
			// A null service list is sent as an empty "services" array. Each service is serialized
			// by its own makeJSON method.
			if(serviceList != null)
			{
				for(ServiceModel service : serviceList)
				{
					lJsonArray.put(service.makeJSON());
				}
			}
			dataObject.put("services", lJsonArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			requestURL = URL + "?" + "method=" + METHOD_CHECK_COUPONS + "&data=" +
					URLEncoder.encode(dataObject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if (mLoggerFlag)
				Log.i(TAG, "Invalid Request URL : " + e.getMessage());
			// If encoding fails, the default failure Bundle is returned and no request is sent.
			return b;
		}
		if (mLoggerFlag)
			Log.i(TAG, " Request URL:: " + requestURL);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				// The parsed Bundle replaces the default only on HTTP 200; any other status keeps
				// the generic failure.
				b = parseCouponResponse(response);
			}
		} catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return b;
	}

	/**
	 * Sends the current device token with the stored login id. The returned Bundle always has
	 * "success" true, whether or not the request went through, so callers cannot use it to detect
	 * failure.
	 */
	public Bundle updateDeviceToken() {
		Bundle b = new Bundle();
		b.putBoolean("success", true);
		String requestURL;
		JSONObject dataObject = new JSONObject();
		try {
			dataObject.put("udeviceid", pref.getGCMToken());
			dataObject.put("udevicetype", "android");
			dataObject.put("user_id", pref.getLoginId());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			requestURL = URL + "?" + "method=" + UPDATE_DEVICE_TOKEN + "&data=" +
					URLEncoder.encode(dataObject.toString(), "utf-8");


		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if (mLoggerFlag)
				Log.i(TAG, "Invalid Request URL : " + e.getMessage());
			return b;
		}
		if (mLoggerFlag)
			Log.i(TAG, " Request URL:: " + requestURL);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			// The reply is neither read nor checked. The call is fire-and-forget.
			client.execute(httpGet);
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return b;
	}

	/**
	 * Builds the coupon Bundle. On success the amount is taken from "msg", together with
	 * "coupon_id". On failure "msg" becomes the error text. "success" is written last, so it
	 * always matches the outcome.
	 */
	private Bundle parseCouponResponse(HttpResponse pResponse) {
		Bundle b = new Bundle();
		String CouponAmount;
		String error = "Something went wrong.";
		boolean isResponse = false;
		b.putString("error", error);
		String serverResponse = getHttpResponseStructure(pResponse);
		JSONTokener tokener = new JSONTokener(serverResponse);
		try {
			JSONObject jsonObject = new JSONObject(tokener);
			JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
			String statusCode = responseDataJson.getString("success");

			if (mLoggerFlag)
				Log.i(TAG, " Status Code :: " + statusCode);
			if ("1".equalsIgnoreCase(statusCode)) {
				isResponse = true;
				CouponAmount = responseDataJson.getString("msg");
				// The amount is stored before coupon_id is read. A reply without coupon_id
				// therefore gives a Bundle that has "coupon_amount" but "success" false.
				b.putString("coupon_amount", CouponAmount);
				b.putString("coupon_id", responseDataJson.getString("coupon_id"));
			}
			else {
				isResponse = false;
				error = responseDataJson.getString("msg");
				b.putString("error", error);
			}
		} catch (JSONException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
			// On a parse error, "error" keeps "Something went wrong." from the start of the
			// method, which differs from the default text used by checkCoupon.
			isResponse = false;
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
			isResponse = false;
		}
		b.putBoolean("success", isResponse);
		return b;
	}


	/**
	 * Asks for discounts recalculated for an existing booking. This call uses the parameter names
	 * user_id and booking_id, while getUserDiscountDetails uses userid. Neither value is encoded.
	 */
	public String[] getUserDiscountEdit(String bookingID) {
		String[] discounts = {"", ""};
		String requestURL = URL + "?" + "method=" + METHOD_GET_DISCOUNT_EDIT + "&user_id="	+ pref.getLoginId() +
				"&booking_id="+bookingID;
		if (mLoggerFlag)
			Log.i(TAG, " Request URL:: " + requestURL);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				discounts = parseDiscounts(response);
			}
		} catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return discounts;
	}

	/**
	 * Returns {first_booking, referral} from the reply's "result" object when "success" is "1",
	 * and {"", ""} otherwise.
	 */
	public String[] parseDiscounts(HttpResponse pResponse) {
		String[] discounts = {"", ""};
		String serverResponse = getHttpResponseStructure(pResponse);
		JSONTokener tokener = new JSONTokener(serverResponse);
		try {
			JSONObject jsonObject = new JSONObject(tokener);
			JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
			String statusCode = responseDataJson.getString("success");
			if (mLoggerFlag)
				Log.i(TAG, " Status Code :: " + statusCode);
			// "result" is read before the status check, so a failure reply without it throws and
			// returns both slots empty.
			JSONObject jsonObjectResponse = responseDataJson.getJSONObject("result");
			if ("1".equalsIgnoreCase(statusCode)) {
				discounts[0] = jsonObjectResponse.getString("first_booking");
				// If first_booking is present but referral is missing, slot 0 is filled and slot 1
				// stays "".
				discounts[1] = jsonObjectResponse.getString("referral");
			}
		} catch (JSONException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return discounts;
	}

	/**
	 * Builds one ServiceModel per element of "result" when "success" is "1". Elements parsed
	 * before a failing one stay in the returned list.
	 */
	public ArrayList<ServiceModel> parseAllServiceTypes(HttpResponse pResponse) {
		ArrayList<ServiceModel> lServiceModelList = new ArrayList<ServiceModel>();
		String serverResponse = getHttpResponseStructure(pResponse);
		JSONTokener tokener = new JSONTokener(serverResponse);
		try {
			JSONObject jsonObject = new JSONObject(tokener);
			JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
			String statusCode = responseDataJson.getString("success");
			if (mLoggerFlag)
				Log.i(TAG, " Status Code :: " + statusCode);
			JSONArray jsonArrayResponse = responseDataJson.getJSONArray("result");
			if ("1".equalsIgnoreCase(statusCode)) {
				for(int i = 0; i < jsonArrayResponse.length(); i++)
				{
					ServiceModel lServiceModel = new ServiceModel(jsonArrayResponse.getJSONObject(i));
					lServiceModelList.add(lServiceModel);
				}
			}
		} catch (JSONException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return lServiceModelList;
	}

	/**
	 * Fetches every service type without parameters. It returns an empty list when the status is
	 * not 200 or the request fails.
	 */
	public ArrayList<ServiceModel> getAllServiceTypes() {
		ArrayList<ServiceModel> lServiceModelList = new ArrayList<ServiceModel>();
		String requestURL = URL + "?" + "method=" + METHOD_GET_ALL_SERVICE_TYPES;
		if (mLoggerFlag)
			Log.i(TAG, " Request URL:: " + requestURL);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				lServiceModelList = parseAllServiceTypes(response);
			}
		} catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return lServiceModelList;
	}

	/**
	 * Same parsing as parseAllServiceTypes: "result" is read before the status check, and a
	 * partial list survives an element that fails to parse.
	 */
	public ArrayList<ServiceModel> parseServiceTypes(HttpResponse pResponse) {
		ArrayList<ServiceModel> lServiceModelList = new ArrayList<ServiceModel>();
		String serverResponse = getHttpResponseStructure(pResponse);
		JSONTokener tokener = new JSONTokener(serverResponse);
		try {
			JSONObject jsonObject = new JSONObject(tokener);
			JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
			String statusCode = responseDataJson.getString("success");
			if (mLoggerFlag)
				Log.i(TAG, " Status Code :: " + statusCode);
			JSONArray jsonArrayResponse = responseDataJson.getJSONArray("result");
			if ("1".equalsIgnoreCase(statusCode)) {
				for(int i = 0; i < jsonArrayResponse.length(); i++)
				{
					ServiceModel lServiceModel = new ServiceModel(jsonArrayResponse.getJSONObject(i));
					lServiceModelList.add(lServiceModel);
				}
			}
		} catch (JSONException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return lServiceModelList;
	}

	/**
	 * Fetches service types for the stored area id and the given service id. Both are appended
	 * without encoding, and an unset area id is sent as the text null.
	 */
	public ArrayList<ServiceModel> getServiceTypes(String serviceId) {
		ArrayList<ServiceModel> lServiceModelList = new ArrayList<ServiceModel>();
		String requestURL = URL + "?" + "method=" + METHOD_GET_SERVICE_TYPES_NEW + "&area_id=" + pref.getAreaId() + "&service_id=" + serviceId;
		if (mLoggerFlag)
			Log.i(TAG, " Request URL:: " + requestURL);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				lServiceModelList = parseServiceTypes(response);
			}
		} catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return lServiceModelList;
	}

	/**
	 * The reply is read with parseDiscounts, so only the "first_booking" and "referral" fields of
	 * its result object are returned, in that order, and {"", ""} otherwise.
	 */
	public String[] getServiceTypeImages(String serviceId) {
		String[] discounts = {"", ""};
		String requestURL = URL + "?" + "method=" + METHOD_GET_SERVICE_TYPEIMAGES + "&serviceid="	+ serviceId;
		if (mLoggerFlag)
			Log.i(TAG, " Request URL:: " + requestURL);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				discounts = parseDiscounts(response);
			}
		} catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return discounts;
	}

	/**
	 * Builds the password change payload with keys userid, old and new. A JSON error only prints a
	 * stack trace, and the object built so far is returned.
	 */
	private String createChangePassArray(String userid, String pOld, String pNew) {
		JSONObject lJSONObject = new JSONObject();
		try {
			lJSONObject.put("userid", userid);
			lJSONObject.put("old", pOld);
			lJSONObject.put("new", pNew);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lJSONObject.toString();
	}

	/**
	 * True only when "success" is "1" and "result" is true. getBoolean accepts a JSON boolean or
	 * the text true/false. It reads "result" before the status check, so a reply without "result"
	 * throws and returns false.
	 */
	public boolean verifyChangePassword(HttpResponse pResponse) {
		boolean isChanged = false;
		String serverResponse = getHttpResponseStructure(pResponse);
		JSONTokener tokener = new JSONTokener(serverResponse);
		try {
			JSONObject jsonObject = new JSONObject(tokener);
			JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
			String statusCode = responseDataJson.getString("success");
			if (mLoggerFlag)
				Log.i(TAG, " Status Code :: " + statusCode);
			boolean result = responseDataJson.getBoolean("result");
			if ("1".equalsIgnoreCase(statusCode)) {
				isChanged = result;							
			}
		} catch (JSONException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return isChanged;
	}

	/**
	 * Sends the change-password request as a POST body, so both passwords stay out of the URL. It
	 * returns false on any request, status or parse failure.
	 */
	public boolean changePassword(String userid, String pOldPass, String pNewPass) {
		String data = createChangePassArray(userid, pOldPass, pNewPass);
		String requestBody = null;
		try {
			requestBody = "method=" + METHOD_CHANGE_PASSWORD +"&data=" + URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		if (mLoggerFlag)
			Log.i(TAG, " Request URL:: " + URL + "?" + "method=" + METHOD_CHANGE_PASSWORD);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		boolean isResponse = false;
		try {
			HttpPost httpPost = new HttpPost(URL);
			httpPost.setEntity(formBody(requestBody));
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				isResponse = verifyChangePassword(response);
			}
		} catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return isResponse;
	}

	/**
	 * Returns the server's "result" text when "success" is "1", and "" otherwise. The caller
	 * receives it as a user id.
	 */
	public String verifyForgotPassword(HttpResponse pResponse) {
		String userID = "";
		String serverResponse = getHttpResponseStructure(pResponse);
		JSONTokener tokener = new JSONTokener(serverResponse);
		try {
			JSONObject jsonObject = new JSONObject(tokener);
			JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
			String statusCode = responseDataJson.getString("success");
			if (mLoggerFlag)
				Log.i(TAG, " Status Code :: " + statusCode);
			if ("1".equalsIgnoreCase(statusCode)) {
				userID = responseDataJson.getString("result");							
			}
		} catch (JSONException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return userID;
	}

	/**
	 * The contact is form-encoded before it is appended. The result is verifyForgotPassword's id,
	 * or "" when the request fails.
	 */
	public String forgotPassword(String pContact) {
		String userID = "";
		String requestURL = URL + "?" + "method=" + METHOD_FORGOT_PASSWORD +"&contact=" + urlEncode(pContact);
		if (mLoggerFlag)
			Log.i(TAG, " Request URL:: " + requestURL);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				userID = verifyForgotPassword(response);
			}
		} catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return userID;
	}

	/**
	 * Builds the profile update payload. The user id comes from the stored login id, and the image
	 * value is sent as given by the caller.
	 */
	private String createUpdateUserArray(String pName, String pDOB, String pImageURL, String pEmail) {
		JSONObject lJSONObject = new JSONObject();
		try {
			lJSONObject.put("user_id", pref.getLoginId());
			lJSONObject.put("uname", pName);
			lJSONObject.put("dob", pDOB);
			lJSONObject.put("image", pImageURL);
			lJSONObject.put("useremail", pEmail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lJSONObject.toString();
	}

	/**
	 * True when "success" is "1". Because "userid" is read with getString first, a reply without
	 * it throws and returns false even when "success" is "1".
	 */
	public boolean confirmUpdateUser(HttpResponse pResponse) {
		boolean isChanged = false;
		String serverResponse = getHttpResponseStructure(pResponse);
		JSONTokener tokener = new JSONTokener(serverResponse);
		try {
			JSONObject jsonObject = new JSONObject(tokener);
			JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
			String statusCode = responseDataJson.getString("success");
			if (mLoggerFlag)
				Log.i(TAG, " Status Code :: " + statusCode);
			String userID = responseDataJson.getString("userid");
			if ("1".equalsIgnoreCase(statusCode))
			{
				isChanged = true;
			}
			else
			{
				isChanged = false;
			}
		} catch (JSONException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return isChanged;
	}

	/**
	 * Sends the profile update as a GET with the encoded JSON in "data". It returns false on any
	 * failure.
	 */
	public boolean updateUser(String pName, String pDOB, String pImageURL, String pEmail) {
		String data = createUpdateUserArray(pName, pDOB, pImageURL, pEmail);
		String requestURL = null;
		try {
			requestURL = URL + "?" + "method=" + METHOD_UPDATE_USER +"&data=" + URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		if (mLoggerFlag)
			Log.i(TAG, " Request URL:: " + requestURL);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		boolean isResponse = false;
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				isResponse = confirmUpdateUser(response);
			}
		} catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return isResponse;
	}

	/**
	 * Uploads the file as a multipart part named "file" and returns {"1", data} when the reply
	 * reports success, and {"0", ""} otherwise. The reply is parsed whatever the HTTP status.
	 * Every exception is caught here, so the declared IOException does not reach callers.
	 */
	public String[] updateProfilePic(File file) throws IOException{

		String[] resultArray = {"0", ""};
		try {
			// A plain client is used here, without sslClient.
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(FILE_UPLOAD_URL);
			FileBody bin1 = new FileBody(file);
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("file", bin1);
			post.setEntity(reqEntity);
			HttpResponse response = client.execute(post);
			final HttpEntity httpEntity = response.getEntity();
			final String responseString = EntityUtils.toString(httpEntity);
			try
			{
				JSONObject object = new JSONObject(responseString);
				// JSON keys are case-sensitive, and this reply is read from "responseData" with a
				// capital D, unlike the "responsedata" key the other parsers use.
				JSONObject responseDataJson = object.getJSONObject("responseData");
				String status = responseDataJson.getString("success");
				if("1".equalsIgnoreCase(status))
				{
					resultArray[0] = responseDataJson.getString("success");
					resultArray[1] = responseDataJson.getString("data");
				}
			} catch (JSONException ex) {
				if (mLoggerFlag)
					Log.e(TAG, ex.getMessage());
			}
			catch (Exception e)
			{
				if (mLoggerFlag)
					Log.e(TAG, e.getMessage());
			}
		} catch (Exception ex) {
			Log.e("Debug", "error: " + ex.getMessage(), ex);
		}
		return resultArray;
	}


	/**
	 * Builds the new booking payload. User, area and hub ids come from preferences rather than
	 * from the parameters. convience_fee is sent as a JSON boolean, and the remaining values are
	 * sent as given.
	 */
	private String createAddBookingJSON(String addressID, String areaID, String bookingDate, String bookingTime, String firstBooking, boolean convienceFee, String referral, String note, String numStaff, ArrayList<ServiceModel> serviceList, String pay, String coupon_id, String coupon_amount, String categoryId, String txnId, String staffId, String isOtpConfirmed, String easyRewardTransactionId, String easyRewardzOtp) {
		JSONObject lJSONObject = new JSONObject();
		try {
			lJSONObject.put("user_id", pref.getLoginId());
			lJSONObject.put("address_id", addressID);
			lJSONObject.put("area_id", pref.getAreaId());
			lJSONObject.put("hub_id", pref.getHubId());
			lJSONObject.put("booking_date", bookingDate);
			lJSONObject.put("booking_time", bookingTime);
			lJSONObject.put("first_booking", firstBooking);
			lJSONObject.put("referral", referral);
			lJSONObject.put("convience_fee", convienceFee);
			lJSONObject.put("note", note);
			lJSONObject.put("num_staff", numStaff);
			lJSONObject.put("pay", pay);
			lJSONObject.put("coupon_id", coupon_id);
			lJSONObject.put("coupon_amount", coupon_amount);
			lJSONObject.put("category_id", categoryId);
			lJSONObject.put("txnId", txnId);
			lJSONObject.put("staffId", staffId);
			// The OTP confirmation flag, transaction id and OTP are added only when isOtpConfirmed
			// equals "1" ignoring case. A null or any other value leaves all three keys out.
			if (isOtpConfirmed != null && isOtpConfirmed.equalsIgnoreCase("1")) {
				lJSONObject.put("isOtpConfirmed", isOtpConfirmed);
				lJSONObject.put("easyRewardzTransactionId", easyRewardTransactionId);
				lJSONObject.put("easyRewardzOtp", easyRewardzOtp);
			}

			JSONArray lJsonArray = new JSONArray();
			// A null service list becomes an empty "services" array, the same as in checkCoupon.
			if(serviceList != null)
			{
				for(ServiceModel service : serviceList)
				{
					lJsonArray.put(service.makeJSON());
				}
			}
			lJSONObject.put("services", lJsonArray);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lJSONObject.toString();
	}

	/**
	 * Builds the payment confirmation payload. The payment status is sent twice, under "success"
	 * and under "payment_status". The device is fixed as "Android".
	 */
	private String createConfirmBooingJSON(String paymentMode, String paymentId, String paymentStatus, String bookingId, String failureResponse, String failureCode) {
		JSONObject lJSONObject = new JSONObject();
		try {
			lJSONObject.put("user_id", pref.getLoginId());
			lJSONObject.put("payment_mode", paymentMode);
			lJSONObject.put("payment_id", paymentId);
			lJSONObject.put("success", paymentStatus);
			lJSONObject.put("payment_status", paymentStatus);
			lJSONObject.put("booking_id", bookingId);
			lJSONObject.put("failure_code", failureCode);
			lJSONObject.put("failure_response", failureResponse);
			lJSONObject.put("device", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lJSONObject.toString();		
	}

	/**
	 * Returns {success, result} from "responsedata". "result" is read with getString before either
	 * slot is set, so a reply without it returns {"0", ""} even when "success" is present.
	 */
	public String[] confirmBookingAdded(HttpResponse pResponse) {
		String[] successResultArray = {"0", ""};
		String serverResponse = getHttpResponseStructure(pResponse);
		JSONTokener tokener = new JSONTokener(serverResponse);
		try {
			JSONObject jsonObject = new JSONObject(tokener);
			JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
			String statusCode = responseDataJson.getString("success");
			if (mLoggerFlag)
				Log.i(TAG, " Status Code :: " + statusCode);
			String failRes = responseDataJson.getString("result");
			successResultArray[0] = responseDataJson.getString("success");
			successResultArray[1] = responseDataJson.getString("result");
		} catch (JSONException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return successResultArray;
	}

	/**
	 * Confirms a booking's payment and returns {success, msg}. Unlike the other parsers, this
	 * reply is read from the top-level object, not from "responsedata". {"0", ""} stays when the
	 * request, status or parse fails.
	 */
	public String[] confirmBooking(String paymentMode, String paymentId, String paymentStatus, String bookingId, String failureResponse, String failureCode) {
		String data = createConfirmBooingJSON(paymentMode, paymentId, paymentStatus, bookingId, failureResponse, failureCode);
		String[] successResultArray = {"0", ""};
		String requestURL = null;
		try {
		requestURL = URL + "?" + "method=" + METHOD_CONFIRM_BOOKING +"&data=" + URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

			if (mLoggerFlag)
				Log.i(TAG, " Request URL:: " + requestURL);
			// The unencoded payload is logged even when mLoggerFlag is off.
			Log.i(TAG, " Request URL Params unencoded:: " + data);

		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {

				String serverResponse = getHttpResponseStructure(response);
				JSONTokener tokener = new JSONTokener(serverResponse);

				try {
					JSONObject jsonObject = new JSONObject(tokener);

					successResultArray[0] = jsonObject.getString("success");

					successResultArray[1] = jsonObject.getString("msg");

				} catch (JSONException e) {
					// Only JSONException is caught here; other exceptions reach the outer catch.
					// Either way the default pair is returned.
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return successResultArray;
	}

	/**
	 * Sends a new booking to the server and returns its success flag and result.
	 */
	public String[] addBooking(String addressID, String areaID, String bookingDate, String bookingTime, String firstBooking, boolean convienceFee, String referral, String note, String numStaff, ArrayList<ServiceModel> serviceList, String pay, String coupon_id, String coupon_amount, String categoryId, String txnId, String staffId, String isOtpConfirmed, String easyRewardTransactionId, String easyRewardzOtp) {
		// The payload goes out in the query string as one encoded "data" parameter, and the reply
		// is read by confirmBookingAdded.
		String data = createAddBookingJSON(addressID, areaID, bookingDate, bookingTime, firstBooking, convienceFee, referral, note, numStaff, serviceList, pay, coupon_id, coupon_amount, categoryId, txnId, staffId, isOtpConfirmed, easyRewardTransactionId, easyRewardzOtp);
		String[] successResultArray = {"0", ""};
		String requestURL = null;
		try {
			requestURL = URL + "?" + "method=" + METHOD_ADD_BOOKING +"&data=" + URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

			if (mLoggerFlag)
				Log.i(TAG, " Request URL:: " + requestURL);
			Log.i(TAG, " Request URL Params unencoded:: " + data);


		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				// The parsed pair replaces the default only on HTTP 200; any other status returns
				// {"0", ""}.
				successResultArray = confirmBookingAdded(response);
			}
		} catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return successResultArray;
	}

	/**
	 * Builds the edit payload the same way as createAddBookingJSON, with the booking id added. The
	 * convenience fee and OTP keys are not included.
	 */
	private String createEditBookingJSON(String booingID, String addressID, String areaID, String bookingDate,
			String bookingTime, String firstBooking, String referral, String note, String numStaff, ArrayList<ServiceModel> serviceList, String pay, String coupon_id, String coupon_amount) {
		JSONObject lJSONObject = new JSONObject();
		try {
			lJSONObject.put("booking_id", booingID);
			lJSONObject.put("user_id", pref.getLoginId());
			lJSONObject.put("address_id", addressID);
			lJSONObject.put("area_id", pref.getAreaId());
			lJSONObject.put("hub_id", pref.getHubId());
			lJSONObject.put("booking_date", bookingDate);
			lJSONObject.put("booking_time", bookingTime);
			lJSONObject.put("first_booking", firstBooking);
			lJSONObject.put("referral", referral);
			lJSONObject.put("note", note);
			lJSONObject.put("num_staff", numStaff);
			lJSONObject.put("pay", pay);
			lJSONObject.put("coupon_id", coupon_id);
			lJSONObject.put("coupon_amount", coupon_amount);
			JSONArray lJsonArray = new JSONArray();
			if(serviceList != null)
			{
				for(ServiceModel service : serviceList)
				{
					lJsonArray.put(service.makeJSON());
				}
			}
			lJSONObject.put("services", lJsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lJSONObject.toString();
	}

	/**
	 * Returns {success, result}. "result" is read before either slot is set, so a reply without it
	 * keeps both defaults, "0" and "Unknown Reasons".
	 */
	public String[] confirmBookingEdit(HttpResponse pResponse) {
		String[] successResultArray = {"0", "Unknown Reasons"};
		String serverResponse = getHttpResponseStructure(pResponse);
		JSONTokener tokener = new JSONTokener(serverResponse);
		try {
			JSONObject jsonObject = new JSONObject(tokener);
			JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
			String statusCode = responseDataJson.getString("success");
			if (mLoggerFlag)
				Log.i(TAG, " Status Code :: " + statusCode);
			String bookingID = responseDataJson.getString("result");
			successResultArray[0] = responseDataJson.getString("success");
			successResultArray[1] = responseDataJson.getString("result");
			if ("1".equalsIgnoreCase(statusCode)) {
				if (bookingID.equalsIgnoreCase("true")) {

				}
			}
		} catch (JSONException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return successResultArray;
	}

	/**
	 * Parses the response of the Paytm checksum generation request.
	 */
	public String[] confirmGenerateChecksum(HttpResponse pResponse) {
		// "data" is read before either slot is set, so a reply missing it keeps both defaults and
		// callers see "0".
		String[] successResultArray = {"0", "Unknown Reasons"};
		String serverResponse = getHttpResponseStructure(pResponse);
		JSONTokener tokener = new JSONTokener(serverResponse);
		try {
			JSONObject jsonObject = new JSONObject(tokener);
			JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
			String statusCode = responseDataJson.getString("success");
			if (mLoggerFlag)
				Log.i(TAG, " Status Code :: " + statusCode);
			String checksumHash = responseDataJson.getString("data");
			successResultArray[0] = responseDataJson.getString("success");
			successResultArray[1] = responseDataJson.getString("data");
		} catch (JSONException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return successResultArray;
	}

	/**
	 * Parses the response of the Paytm transaction status request.
	 */
	public String[] confirmPaytmTransactionStatus(HttpResponse pResponse) {
		// Same rule as the checksum parser: the pair is {success, data}, and a reply without
		// "data" keeps the defaults "0" and "Unknown Reasons".
		String[] successResultArray = {"0", "Unknown Reasons"};
		String serverResponse = getHttpResponseStructure(pResponse);
		JSONTokener tokener = new JSONTokener(serverResponse);
		try {
			JSONObject jsonObject = new JSONObject(tokener);
			JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
			String statusCode = responseDataJson.getString("success");
			if (mLoggerFlag)
				Log.i(TAG, " Status Code :: " + statusCode);
			String transactionStatus = responseDataJson.getString("data");
			successResultArray[0] = responseDataJson.getString("success");
			successResultArray[1] = responseDataJson.getString("data");
		} catch (JSONException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return successResultArray;
	}

	/**
	 * Sends a booking edit and returns confirmBookingEdit's pair, or {"0", "Unknown reasons!"}
	 * when the request fails or the status is not 200.
	 */
	public String[] editBooking(String bookingID, String addressID, String areaID, String bookingDate, String bookingTime, String firstBooking, String referral, String note, String numStaff, ArrayList<ServiceModel> serviceList, String pay, String coupon_id, String coupon_amount) {
		String data = createEditBookingJSON(bookingID, addressID, areaID, bookingDate, bookingTime, firstBooking, referral, note, numStaff, serviceList, pay, coupon_id, coupon_amount);
		String[] successResultArray = {"0", "Unknown reasons!"};
		String requestURL = null;
		try {
			requestURL = URL + "?" + "method=" + METHOD_EDIT_BOOKING +"&data=" + URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (mLoggerFlag)
			Log.i(TAG, " Request URL:: " + requestURL);
		Log.i(TAG, " Request URL Params unencoded:: " + data);

		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				successResultArray = confirmBookingEdit(response);
			}
		} catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return successResultArray;
	}


	/**
	 * Reads the payment fields from the map by fixed keys and posts them as a form body. It
	 * returns confirmGenerateChecksum's {success, data} pair. A key missing from the map is sent
	 * as the text null through urlEncode.
	 */
	public String[] generatePaytmChecksum(Map<String, String> paramMap) {
		String merchantId = paramMap.get("MID");
		String orderId = paramMap.get("ORDER_ID");
		String customerId = paramMap.get("CUST_ID");
		String industryTypeId = paramMap.get("INDUSTRY_TYPE_ID");
		String channelId = paramMap.get("CHANNEL_ID");
		String transactionAmt = paramMap.get("TXN_AMOUNT");
		String website = paramMap.get("WEBSITE");
		String callbackURL = paramMap.get("CALLBACK_URL");
		String testMode = paramMap.get("TEST_MODE");
		String paytmMerchantKey = paramMap.get("PAYTM_MERCHANT_KEY");
		String[] successResultArray = new String[2];
		successResultArray[0] = "0";
		successResultArray[1] = "Unknown reasons!";
		String requestBody = "merchantId=" + urlEncode(merchantId) +
				"&orderId=" + urlEncode(orderId) +
				"&customerId=" + urlEncode(customerId) +
				"&industryTypeId=" + urlEncode(industryTypeId) +
				"&channelId=" + urlEncode(channelId) +
				"&transactionAmt=" + urlEncode(transactionAmt) +
				"&website=" + urlEncode(website) +
				"&callbackURL=" + urlEncode(callbackURL) +
				"&testMode=" + urlEncode(testMode) +
				"&paytmMerchantKey=" + urlEncode(paytmMerchantKey);

		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			// This call posts to a path under the base address, not to the shared service
			// endpoint, and sends no "method" parameter.
			HttpPost httpPost = new HttpPost(URL_PAY + "api/v1/getpaytmchecksum");
			httpPost.setEntity(formBody(requestBody));
			Log.d(TAG, "Error");
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				successResultArray = confirmGenerateChecksum(response);
			}
		} catch (IllegalArgumentException e) {
			// Failures here are logged at debug level without checking mLoggerFlag, and the
			// default pair is returned.
			Log.d(TAG, "Error"+e.toString());
		} catch (Exception e) {
			Log.d(TAG, "Error"+e.toString());
		}
		return successResultArray;
	}

	/**
	 * Posts the merchant id, order id, test mode and merchant key as a form body, and returns
	 * {success, data} from confirmPaytmTransactionStatus. It returns {"0", "Unknown reasons!"} on
	 * failure.
	 */
	public String[] getPaytmTransactionStatus(Map<String, String> paramMap) {
		String merchantId = paramMap.get("MID");
		String orderId = paramMap.get("ORDER_ID");
		String testMode = paramMap.get("TEST_MODE");
		String paytmMerchantKey = paramMap.get("PAYTM_MERCHANT_KEY");
		String[] successResultArray = {"0", "Unknown reasons!"};
		String requestBody = "merchantId=" + urlEncode(merchantId) +
				"&orderId=" + urlEncode(orderId) +
				"&testMode=" + urlEncode(testMode) +
				"&paytmMerchantKey=" + urlEncode(paytmMerchantKey);

		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpPost httpPost = new HttpPost(URL_PAY + "api/v1/gettransactionstatus");
			httpPost.setEntity(formBody(requestBody));
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				successResultArray = confirmPaytmTransactionStatus(response);
			}
		} catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return successResultArray;
	}

	/**
	 * Builds the cancel payload with keys bookingid and reason.
	 */
	private String createCancelBookingJSON(String bookingID, String reason) 
	{
		JSONObject lJSONObject = new JSONObject();
		try {
			lJSONObject.put("bookingid", bookingID);
			lJSONObject.put("reason", reason);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lJSONObject.toString();
	}

	/**
	 * Cancels a booking with an empty reason. It returns true only when "success" is "1" and
	 * "bookingDetails" equals "true" ignoring case. "bookingDetails" is read first, so a reply
	 * without it returns false.
	 */
	public boolean cancelBooking(String bookingID) {
		boolean isResponse = false;
		String data = createCancelBookingJSON(bookingID, "");
		String requestURL = null;
		try {
			requestURL = URL + "?" + "method=" + METHOD_CANCEL_BOOKING +"&data=" + URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (mLoggerFlag)
			Log.i(TAG, " Request URL:: " + requestURL);
		if (mLoggerFlag)
			Log.i(TAG, " Request URL Params unencoded:: " + data);

		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				String serverResponse = getHttpResponseStructure(response);
				JSONTokener tokener = new JSONTokener(serverResponse);
				JSONObject jsonObject = new JSONObject(tokener);
				JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
				String statusCode = responseDataJson.getString("success");
				if (mLoggerFlag)
					Log.i(TAG, " Status Code :: " + statusCode);
				String result = responseDataJson.getString("bookingDetails");
				if ("1".equalsIgnoreCase(statusCode)) {
					if (result.equalsIgnoreCase("true")) {
						isResponse = true;
					}
				}
			}
		} catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return isResponse;
	}

	/**
	 * Fetches active bookings for the stored login id from the "bookingDetails" array. It also
	 * reads "status" and "BookingStatus". Like getBookingList, it stops at the first non-object
	 * element and returns partial results on any exception.
	 */
	public Vector<BookingListModel> getActiveBooking() {

		Vector<BookingListModel> bookingHistoryVector = new Vector<BookingListModel>();
		String requestURL = URL + "?" + "method=" + METHOD_GET_ACTIVE_BOOKING +"&userid=" + pref.getLoginId();
		if (mLoggerFlag)
			Log.i(TAG, " Request URL fetchBookingHistory :: " + requestURL);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);

		try {
			HttpGet httpGet = new HttpGet(requestURL);

			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				if (mLoggerFlag)
					Log.i(TAG, "RESPONSE CODE :: " + SUCCESS_RESPONSE);
				String serverResponse = getHttpResponseStructure(response);
				JSONTokener tokener = new JSONTokener(serverResponse);
				JSONObject jsonObject = new JSONObject(tokener);
				JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
				String statusCode = responseDataJson.getString("success");
				// The array is read before the status check, so a failure reply without
				// "bookingDetails" throws and returns an empty vector.
				JSONArray lJsonResponseArray = responseDataJson.getJSONArray("bookingDetails");
				if(statusCode.equalsIgnoreCase("1"))
				{
					for(int i = 0; i < lJsonResponseArray.length(); i++)
					{
						BookingListModel bookingHistoryModel = new BookingListModel();
						JSONObject lJSONObject = lJsonResponseArray.optJSONObject(i);
						if (lJSONObject == null) {
							return bookingHistoryVector;
						}
						bookingHistoryModel.setBookingID(lJSONObject.getString("booking_id"));
						bookingHistoryModel.setBookedTime(lJSONObject.getString("BookTime"));
						bookingHistoryModel.setBookedDate(lJSONObject.getString("date"));
						bookingHistoryModel.setStatus(lJSONObject.getString("status"));
						bookingHistoryModel.setPrice(lJSONObject.getString("totalamount"));
						bookingHistoryModel.setBookingStatus(lJSONObject.getString("BookingStatus"));
						bookingHistoryModel.setFacilityName(lJSONObject.getString("ServiceTypeNames"));
						bookingHistoryModel.setServiceTypeIDs(lJSONObject.getString("ServiceTypeIDs"));
						bookingHistoryModel.setServiceTypePersons(lJSONObject.getString("ServiceTypePersons"));

						bookingHistoryVector.add(bookingHistoryModel);
					}
				}
				else
				{
					if (mLoggerFlag)
						Log.i(TAG,"Booking Active :: " + "Status fail :: Code :::::::: " + statusCode);
				}
			}
		} catch (IllegalArgumentException e) {
			return bookingHistoryVector;
		} catch (Exception e) {
			return bookingHistoryVector;
		}
		return bookingHistoryVector;	
	}

	/**
	 * Fetches past bookings the same way as getActiveBooking, but does not read
	 * ServiceTypePersons, so that field is left unset on these models.
	 */
	public Vector<BookingListModel> getHistoryBooking() {

		Vector<BookingListModel> bookingHistoryVector = new Vector<BookingListModel>();
		String requestURL = URL + "?" + "method=" + METHOD_GET_HISTORY_BOOKING +"&userid=" + pref.getLoginId();
		if (mLoggerFlag)
			Log.i(TAG, " Request URL fetchBookingHistory :: " + requestURL);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);

			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				if (mLoggerFlag)
					Log.i(TAG, "RESPONSE CODE :: " + SUCCESS_RESPONSE);
				String serverResponse = getHttpResponseStructure(response);
				JSONTokener tokener = new JSONTokener(serverResponse);
				JSONObject jsonObject = new JSONObject(tokener);
				JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
				String statusCode = responseDataJson.getString("success");
				JSONArray lJsonResponseArray = responseDataJson.getJSONArray("bookingDetails");
				if(statusCode.equalsIgnoreCase("1"))
				{
					for(int i = 0; i < lJsonResponseArray.length(); i++)
					{
						BookingListModel bookingHistoryModel = new BookingListModel();
						JSONObject lJSONObject = lJsonResponseArray.optJSONObject(i);
						if (lJSONObject == null) {
							return bookingHistoryVector;
						}
						bookingHistoryModel.setBookingID(lJSONObject.getString("booking_id"));
						bookingHistoryModel.setBookedTime(lJSONObject.getString("BookTime"));
						bookingHistoryModel.setBookedDate(lJSONObject.getString("date"));
						bookingHistoryModel.setBookingStatus(lJSONObject.getString("BookingStatus"));
						bookingHistoryModel.setStatus(lJSONObject.getString("status"));
						bookingHistoryModel.setPrice(lJSONObject.getString("totalamount"));
						bookingHistoryModel.setFacilityName(lJSONObject.getString("ServiceTypeNames"));
						bookingHistoryModel.setServiceTypeIDs(lJSONObject.getString("ServiceTypeIDs"));
						bookingHistoryVector.add(bookingHistoryModel);
					}
				}
				else
				{
					if (mLoggerFlag)
						Log.i(TAG,"Booking History :: " + "Status fail :: Code :::::::: " + statusCode);
				}
			}
		} catch (IllegalArgumentException e) {
			return bookingHistoryVector;
		} catch (Exception e) {
			return bookingHistoryVector;
		}
		return bookingHistoryVector;	
	}

	/**
	 * Returns the service's start and end time strings, or {"0", "0"} when the request or parse
	 * fails.
	 */
	public String[] getStartEndTime() {
		String[] startEndTime = {"0", "0"};
		String requestURL = URL + "?" + "method=" + METHOD_GET_START_END_TIME;
		if (mLoggerFlag)
			Log.i(TAG, " Request URL:: " + requestURL);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				startEndTime = parseStartEndTime(response);
			}
		} catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return startEndTime;
	}

	/**
	 * Fills both slots only when "success" is "1". If "endtime" is missing, slot 0 already holds
	 * the start time and slot 1 stays "0".
	 */
	public String[] parseStartEndTime(HttpResponse pResponse) {
		String[] startEndTime = {"0", "0"};
		String serverResponse = getHttpResponseStructure(pResponse);
		JSONTokener tokener = new JSONTokener(serverResponse);
		try {
			JSONObject jsonObject = new JSONObject(tokener);
			JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
			String statusCode = responseDataJson.getString("success");
			if (mLoggerFlag)
				Log.i(TAG, " Status Code :: " + statusCode);
			if ("1".equalsIgnoreCase(statusCode)) {
				startEndTime[0] = responseDataJson.getString("starttime");
				startEndTime[1] = responseDataJson.getString("endtime");			
			}
		} catch (JSONException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return startEndTime;
	}

	/**
	 * Fetches the areas of one city. The city id is appended without encoding, and any failure
	 * returns an empty vector without logging.
	 */
	public Vector<AreaModel> getAreaList(String CityID) 
	{
		Vector<AreaModel> lObjAreaModelVector = new Vector<AreaModel>();
		String requestURL = URL + "?" + "method=" + METHOD_GET_AREA +"&cityid=" + CityID;
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try 
		{
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) 
			{
				lObjAreaModelVector = parseAreaList(response);
			}
		} 
		catch (IllegalArgumentException e) 
		{
		}
		catch (Exception e) 
		{
		}
		return lObjAreaModelVector;
	}

	private Vector<CityModel> parseCityList(HttpResponse pResponse) 
	{
		Vector<CityModel> lObjCityModelVector = new Vector<CityModel>();
		String serverResponse = getHttpResponseStructure(pResponse);
		JSONTokener tokener = new JSONTokener(serverResponse);
		try 
		{
			// The outer object is discarded after "responsedata" is taken from it. City rows come
			// from the "DATA" array, while getCityList reads "result".
			JSONObject responseDataJson = new JSONObject(tokener)
					.getJSONObject("responsedata");
			String statusCode = responseDataJson.getString("success");
			if (mLoggerFlag)
				Log.i(TAG, " Status Code :: " + statusCode);
			
			JSONArray jsonArrayResponse = responseDataJson.getJSONArray("DATA");
			if("1".equalsIgnoreCase(statusCode))
			{
				for(int i = 0; i < jsonArrayResponse.length(); i++)
				{
					// The cast throws for an element that is not a JSON object. The catch then
					// returns the cities added before it.
					CityModel lObjCityModel = new CityModel((JSONObject) jsonArrayResponse.get(i));
					lObjCityModelVector.add(lObjCityModel);
				}
			}
		} 
		catch (JSONException e) 
		{
		} 
		catch (Exception e) 
		{
		}
		return lObjCityModelVector;
	}
	
	/**
	 * Parses states with the same rules as parseCityList: rows come from "DATA", "success" must be
	 * "1", and a partial list is kept when an element fails.
	 */
	private Vector<StateModel> parseStateList(HttpResponse pResponse) 
	{
		Vector<StateModel> lObjStateModelVector = new Vector<StateModel>();
		String serverResponse = getHttpResponseStructure(pResponse);
		JSONTokener tokener = new JSONTokener(serverResponse);
		try 
		{
			JSONObject responseDataJson = new JSONObject(tokener)
					.getJSONObject("responsedata");
			String statusCode = responseDataJson.getString("success");
			if (mLoggerFlag)
				Log.i(TAG, " Status Code :: " + statusCode);
			
			JSONArray jsonArrayResponse = responseDataJson.getJSONArray("DATA");
			if("1".equalsIgnoreCase(statusCode))
			{
				for(int i = 0; i < jsonArrayResponse.length(); i++)
				{
					StateModel lObjStateModel = new StateModel((JSONObject) jsonArrayResponse.get(i));
					lObjStateModelVector.add(lObjStateModel);
				}
			}
		} 
		catch (JSONException e) 
		{
		} 
		catch (Exception e) 
		{
		}
		return lObjStateModelVector;
	}
	
	
	/**
	 * Parses areas with the same rules: rows come from "DATA", nothing is added unless "success"
	 * is "1", and a non-object element ends the loop through its catch.
	 */
	private Vector<AreaModel> parseAreaList(HttpResponse pResponse) 
	{
		Vector<AreaModel> lObjAreaModelVector = new Vector<AreaModel>();
		String serverResponse = getHttpResponseStructure(pResponse);
		JSONTokener tokener = new JSONTokener(serverResponse);
		try 
		{
			JSONObject responseDataJson = new JSONObject(tokener)
					.getJSONObject("responsedata");
			String statusCode = responseDataJson.getString("success");
			if (mLoggerFlag)
				Log.i(TAG, " Status Code :: " + statusCode);
			
			JSONArray jsonArrayResponse = responseDataJson.getJSONArray("DATA");
			if("1".equalsIgnoreCase(statusCode))
			{
				for(int i = 0; i < jsonArrayResponse.length(); i++)
				{
					AreaModel lObjAreaModel = new AreaModel((JSONObject) jsonArrayResponse.get(i));
					lObjAreaModelVector.add(lObjAreaModel);
				}
			}
		} 
		catch (JSONException e) 
		{
		} 
		catch (Exception e) 
		{
		}
		return lObjAreaModelVector;
	}
	
	/**
	 * Builds the OTP payload with keys otp and user_id. It is called with the stored login id.
	 */
	private String createCheckOTPString(String otp, String user_id) throws JSONException 
	{
		JSONObject lJSONObject = new JSONObject();
		lJSONObject.put("otp", otp);
		lJSONObject.put("user_id", user_id);
		return lJSONObject.toString();		
	}

	/**
	 * Checks an OTP for the stored login id. It is true only when "success" is "1" and "result"
	 * equals that id ignoring case. On success the user from "data" is saved and its id becomes
	 * the login id. Any later exception sets the result back to false.
	 */
	public boolean checkOTP(String otp) throws JSONException {
		boolean isResponse = false;
		String lData = createCheckOTPString(otp, pref.getLoginId());
		String requestURL = null;
		try {
			requestURL = URL + "?" + "method=" + METHOD_CHECK_OTP +"&data=" + URLEncoder.encode(lData, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) 
			{
				String serverResponse = getHttpResponseStructure(response);
				JSONTokener tokener = new JSONTokener(serverResponse);
				try 
				{
					JSONObject jsonObject = new JSONObject(tokener);
					JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
					String statusCode = responseDataJson.getString("success");
					String result = responseDataJson.getString("result");
					JSONObject jsonObjectResponse = responseDataJson.optJSONObject("data");
					if (mLoggerFlag)
						Log.i(TAG, " Status Code :: " + statusCode);
					if ("1".equalsIgnoreCase(statusCode)) {

						// The match is computed before the user is stored, but the catch blocks
						// reset it. If UserModel or insertUser throws, false is returned.
						isResponse = (result.equalsIgnoreCase(pref.getLoginId()));
						UserModel lObjUserModel = new UserModel(jsonObjectResponse);
						pref.putLoginId(lObjUserModel.getID());
						mDBQuery.insertUser(lObjUserModel);
					}
				} catch (JSONException e) {
					isResponse = false;
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				} catch (Exception e) {
					isResponse = false;
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				}
			}
		} catch (IllegalArgumentException e) {
			isResponse = false;
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			isResponse = false;
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return isResponse;
	}

	/**
	 * Asks the server to resend the OTP for the stored login id. It is true only when "success" is
	 * "1" and "result" is true. "result" is read before the status check, so a reply without it
	 * gives false.
	 */
	public boolean resendOTP() throws JSONException {
		boolean isResponse = false;
		String requestURL = URL + "?" + "method=" + METHOD_RESEND_OTP +"&userid=" + pref.getLoginId();
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) 
			{
				String serverResponse = getHttpResponseStructure(response);
				JSONTokener tokener = new JSONTokener(serverResponse);
				try 
				{
					JSONObject jsonObject = new JSONObject(tokener);
					JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
					String statusCode = responseDataJson.getString("success");
					boolean result = responseDataJson.getBoolean("result");
					if (mLoggerFlag)
						Log.i(TAG, " Status Code :: " + statusCode);
					if ("1".equalsIgnoreCase(statusCode)) {
						isResponse = result;
					}
				} catch (JSONException e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				} catch (Exception e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				}
			}
		} catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return isResponse;
	}

	/**
	 * Checks an email. The raw address is encoded directly as "data", not wrapped in JSON. It
	 * returns {"1", result} when "success" is "1", and {"0", "false"} otherwise, with every error
	 * swallowed.
	 */
	public String[] checkEmailExists(String email) {
		String requestURL = null;
		String[] responseArray = {"0", "false"};
		try {
			requestURL = URL + "?" + "method=" + METHOD_CHECK_EXISTING_EMAIL + "&data=" + URLEncoder.encode(email, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) 
			{
				String serverResponse = getHttpResponseStructure(response);
				JSONTokener tokener = new JSONTokener(serverResponse);
				try 
				{
					JSONObject jsonObject = new JSONObject(tokener);
					JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
					String statusCode = responseDataJson.getString("success");
					String data = responseDataJson.getString("result");
						if (mLoggerFlag)
							Log.i(TAG, " Status Code :: " + statusCode);
						if ("1".equalsIgnoreCase(statusCode)) 
						{
							responseArray[0] = "1";
							responseArray[1] = data;
						}
				} 
				catch (JSONException e) 
				{
				} 
				catch (Exception e) 
				{
				}
			}
		} 
		catch (IllegalArgumentException e) 
		{
		} 
		catch (Exception e) 
		{
		}
		return responseArray;
	}

	/**
	 * Updates an address for the stored login id. It returns the server's "result" on success, or
	 * the text under the key "Error Message" on failure, and "" when the request or parse fails.
	 */
	public String updateAddress(String landmark, String address, String userAddressId) throws JSONException
	{
		String isUpdated = "";
		String userId = pref.getLoginId();
		String lData = createUpdateAddressData(landmark, address, userAddressId, userId);
		String requestURL = null;
		try 
		{
			requestURL = URL + "?" + "method=" + METHOD_UPDATE_ADDRESS +"&data=" + URLEncoder.encode(lData, "utf-8");
		} 
		catch (UnsupportedEncodingException e1) 
		{
			e1.printStackTrace();
		}
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try 
		{
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) 
			{
				String serverResponse = getHttpResponseStructure(response);
				JSONTokener tokener = new JSONTokener(serverResponse);
				try 
				{
					JSONObject jsonObject = new JSONObject(tokener);
					JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
					String statusCode = responseDataJson.getString("success");
					if (mLoggerFlag)
						Log.i(TAG, " Status Code :: " + statusCode);
					if ("1".equalsIgnoreCase(statusCode)) {
						isUpdated = responseDataJson.getString("result");
					}
					else{
						isUpdated = responseDataJson.getString("Error Message");
					}
				} 
				catch (JSONException e) {
				}
				catch (Exception e) {
				}
			}
		}
		catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}
		return isUpdated;
	}

	public String removeAddress(String addressId) throws JSONException {
		String lData;
		String addressID = "";
		// The payload is built outside any try, so a JSONException here is thrown to the caller
		// before a request is made.
		JSONObject lJSONObject = new JSONObject();
			lJSONObject.put("user_id", pref.getLoginId());
			lJSONObject.put("add_id", addressId);
			lData = lJSONObject.toString();
		String requestURL = null;
		try 
		{
			requestURL = URL + "?" + "method=" + METHOD_REMOVE_ADDRESS +"&data=" + URLEncoder.encode(lData, "utf-8");
		} 
		catch (UnsupportedEncodingException e1) 
		{
			e1.printStackTrace();
		}
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				String serverResponse = getHttpResponseStructure(response);
				JSONTokener tokener = new JSONTokener(serverResponse);
				try 
				{
					JSONObject jsonObject = new JSONObject(tokener);
					JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
					String statusCode = responseDataJson.getString("success");
					if (mLoggerFlag)
						Log.i(TAG, " Status Code :: " + statusCode);
					if ("1".equalsIgnoreCase(statusCode)) {
						// On success the server's "result" is returned as text. It is "" for any
						// failure, status other than "1", or missing field.
						addressID = responseDataJson.getString("result");
					}
				} 
				catch (JSONException e) 
				{
				}
				catch (Exception e) 
				{
				}
			}
		}
		catch (IllegalArgumentException e) 
		{
		} catch (Exception e)
		{
		}
		return addressID;
	}

	/**
	 * Replaces the local area table with the server's list. The table is emptied only when
	 * "success" is "1", and then one INSERT is run per area.
	 */
	public void getAreaDataFromServer()
	{
		String requestURL = URL + "?" + "method=" + METHOD_GET_ALL_AREAS;
		if (mLoggerFlag)
			Log.i(TAG, " Request URL :: " + requestURL);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				String serverResponse = getHttpResponseStructure(response);
				JSONTokener tokener = new JSONTokener(serverResponse);
				try {
					JSONObject jsonObject = new JSONObject(tokener);
					JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
					if(responseDataJson.getString("success").equalsIgnoreCase("1"))
					{
						// The delete runs before any row is parsed. If the fourth of ten areas
						// lacks a column, the table ends up holding just the first three.
						mDBQuery.truncateAreaTable("DELETE from " + VcTableList.TABLE_AREA);
						JSONArray jsonArray = responseDataJson.getJSONArray("result");
						for(int i = 0; i < jsonArray.length(); i++) {
							jsonObject = jsonArray.getJSONObject(i);
							// VALUES lists no column names, so the order area id, name, city id,
							// hub id and minimum amount must match the table's column order. Each
							// value is quote-escaped before it is embedded.
							String pQuery = "INSERT INTO " + VcTableList.TABLE_AREA + " VALUES('"
									+sqlEscape(jsonObject.getString(VcTableList.AREA_ID))+"', '"
									+sqlEscape(jsonObject.getString(VcTableList.AREA_NAME))+"', '"
									+sqlEscape(jsonObject.getString(VcTableList.CITY_ID))+"', '"
									+sqlEscape(jsonObject.getString(VcTableList.HUB_ID))+"', '"
									+sqlEscape(jsonObject.getString(VcTableList.AREA_MIN_AMOUNT))+"')";
							mDBQuery.insertIntoAreaTable(pQuery);
						}
					}
				}
				catch (JSONException e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				}
				catch (Exception e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				}
			}
		}
		catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Inserts each state from "result" into the state table through the same insert helper used
	 * for areas. No delete precedes the inserts.
	 */
	public void getStateList() {
		Vector<StateModel> lObjStateModelVector = new Vector<StateModel>();
		String requestURL = URL + "?" + "method=" + METHOD_GET_ALL_STATES;
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				String serverResponse = getHttpResponseStructure(response);
				JSONTokener tokener = new JSONTokener(serverResponse);
				try {
					JSONObject jsonObject = new JSONObject(tokener);
					JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
					if(responseDataJson.getString("success").equalsIgnoreCase("1"))
					{
						JSONArray jsonArray = responseDataJson.getJSONArray("result");
						for(int i = 0; i < jsonArray.length(); i++)
						{
							jsonObject = jsonArray.getJSONObject(i);
							// The column order is state id, name and status, with each value
							// quote-escaped, and it must match the state table's column order.
							String pQuery = "INSERT INTO " + VcTableList.TABLE_STATE + " VALUES('"
									+sqlEscape(jsonObject.getString(VcTableList.STATE_ID))+"', '"
									+sqlEscape(jsonObject.getString(VcTableList.STATE_NAME))+"', '"
									+sqlEscape(jsonObject.getString(VcTableList.STATE_STATUS))+"')";
							mDBQuery.insertIntoAreaTable(pQuery);
						}
					}
				}
				catch (JSONException e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				}
				catch (Exception e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				}
			}
		}
		catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
	}
	/**
	 * Fetches all cities into the Bundle under "cities" and empties the local city table, without
	 * inserting rows into it. "success" is set true before the rows are parsed, so a parse error
	 * leaves it true with no "cities" list.
	 */
	public Bundle getCityListNew()
	{
		Bundle returnBundle = new Bundle();
		returnBundle.putBoolean("success", false);
		ArrayList<CityModel> lObjCityModelList = new ArrayList<CityModel>();
		String requestURL = URL + "?" + "method=" + METHOD_GET_ALL_CITIES;
		Log.i(TAG,"RequestURL :: " + requestURL);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				String serverResponse = getHttpResponseStructure(response);
				JSONTokener tokener = new JSONTokener(serverResponse);
				try {
					JSONObject jsonObject = new JSONObject(tokener);
					JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
					if(responseDataJson.getString("success").equalsIgnoreCase("1"))
					{
						returnBundle.putBoolean("success", true);
						JSONArray jsonArray = responseDataJson.getJSONArray("result");
						// The city table is cleared here, and the parsed cities go only into the
						// returned Bundle.
						mDBQuery.clearTable(VcTableList.TABLE_CITY);
						for(int i = 0; i < jsonArray.length(); i++)
						{
							CityModel lCityModel = new CityModel(jsonArray.getJSONObject(i));
							lObjCityModelList.add(lCityModel);
						}
						returnBundle.putParcelableArrayList("cities", lObjCityModelList);
					}
				}
				catch (JSONException e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				}
				catch (Exception e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				}
			}
		}
		catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return returnBundle;
	}
	/**
	 * Reads app version settings. Unlike most calls, "success" and "result" are read from the
	 * top-level object. On success the Bundle holds min_supported_version, current_version and
	 * update_message as strings.
	 */
	public Bundle getConfiguration()
	{
		Bundle returnBundle = new Bundle();
		returnBundle.putBoolean("success", false);
		String requestURL = URL + "?" + "method=" + METHOD_GET_CONFIGURATION;
		Log.i(TAG,"RequestURL :: " + requestURL);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				String serverResponse = getHttpResponseStructure(response);
				JSONTokener tokener = new JSONTokener(serverResponse);
				try {
					JSONObject jsonObject = new JSONObject(tokener);
					if(jsonObject.getString("success").equalsIgnoreCase("1"))
					{
						// "success" is set before the three fields are read, so a reply missing
						// one of them gives true with only the earlier fields present.
						returnBundle.putBoolean("success", true);
						JSONObject responseDataJson = jsonObject.getJSONObject("result");
						returnBundle.putString("min_supported_version", responseDataJson.getString("min_supported_version"));
						returnBundle.putString("current_version", responseDataJson.getString("current_version"));
						returnBundle.putString("update_message", responseDataJson.getString("update_message"));
					}
				}
				catch (JSONException e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				}
				catch (Exception e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				}
			}
		}
		catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return returnBundle;
	}
	/**
	 * Replaces the local city table from "result". The table is emptied when "success" is "1",
	 * before any row is parsed, so a failing element leaves only the rows inserted before it.
	 */
	public void getCityList() {
		Vector<CityModel> lObjCityModelVector = new Vector<CityModel>();
		String requestURL = URL + "?" + "method=" + METHOD_GET_ALL_CITIES;
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				String serverResponse = getHttpResponseStructure(response);
				JSONTokener tokener = new JSONTokener(serverResponse);
				try {
					JSONObject jsonObject = new JSONObject(tokener);
					JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
					if(responseDataJson.getString("success").equalsIgnoreCase("1"))
					{
						JSONArray jsonArray = responseDataJson.getJSONArray("result");
						mDBQuery.clearTable(VcTableList.TABLE_CITY);
						for(int i = 0; i < jsonArray.length(); i++)
						{
							jsonObject = jsonArray.getJSONObject(i);
							// The column order is city id, state id, city name and the state name
							// of the city, each quote-escaped, and it must match the city table's
							// columns.
							String pQuery = "INSERT INTO " + VcTableList.TABLE_CITY + " VALUES('"
									+sqlEscape(jsonObject.getString(VcTableList.CITY_ID))+"', '"
									+sqlEscape(jsonObject.getString(VcTableList.STATE_ID))+"', '"
									+sqlEscape(jsonObject.getString(VcTableList.CITY_NAME))+"', '"
									+sqlEscape(jsonObject.getString(VcTableList.CITY_STATE_NAME))+"')";
							mDBQuery.insertIntoAreaTable(pQuery);
						}
					}
				}
				catch (JSONException e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				}
				catch (Exception e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				}
			}
		}
		catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Returns {booking_id, booking_time, booking_date} from the "result" object, or three empty
	 * strings when "success" is not "1", "result" is not an object, or the request fails.
	 */
	public String[] isFeedback() throws JSONException {

		String bookingIdTimeDate[] = {"","",""};
		String requestURL = URL + "?" + "method=" + METHOD_IS_FEEDBACK +"&userid=" + pref.getLoginId();
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				String serverResponse = getHttpResponseStructure(response);
				JSONTokener tokener = new JSONTokener(serverResponse);
				try {
					JSONObject jsonObject = new JSONObject(tokener);
					JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
					String statusCode = responseDataJson.getString("success");
					if (mLoggerFlag)
						Log.i(TAG, " Status Code :: " + statusCode);
					if ("1".equalsIgnoreCase(statusCode)) {
						JSONObject resultObj = responseDataJson.optJSONObject("result");
						if(resultObj != null) {
							bookingIdTimeDate[0] = resultObj.getString("booking_id");
							bookingIdTimeDate[1] = resultObj.getString("booking_time");
							// If an earlier key is present and a later one missing, the earlier
							// slots are already filled when the catch runs, so a partial triple is
							// returned.
							bookingIdTimeDate[2] = resultObj.getString("booking_date");
						}
					}
				} catch (JSONException e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				} catch (Exception e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				}
			}
		} catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return bookingIdTimeDate;
	}

	/**
	 * Builds the feedback payload for the stored login id and logs it under its own tag without
	 * checking mLoggerFlag.
	 */
	private String createFeedbackString(String pBookingID, String pRating, String pDesription)	throws JSONException {
		String data;

		JSONObject lJSONObject = new JSONObject();
			lJSONObject.put("user_id", pref.getLoginId());
			lJSONObject.put("booking_id", pBookingID);
			lJSONObject.put("rating", pRating);
			lJSONObject.put("description", pDesription);
			data = lJSONObject.toString();


		Log.i("feedback String", data);
		return data;
	}

	/**
	 * Posts a rating and text for a booking. It is true only when "success" is "1" and "result" is
	 * true. "result" is read before the status check, so a reply without it returns false.
	 */
	public boolean submitFeedback(String pBookingID, String pRating, String pDesription) throws JSONException {

		String requestURL = null;
		String data = createFeedbackString(pBookingID, pRating, pDesription);
		try 
		{
			requestURL = URL + "?" + "method=" + METHOD_SUBMIT_FEEDBACK +"&data=" + URLEncoder.encode(data, "utf-8");
		} 
		catch (UnsupportedEncodingException e1) 
		{
			e1.printStackTrace();
		}

		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		boolean isResponse = false;
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				String serverResponse = getHttpResponseStructure(response);
				JSONTokener tokener = new JSONTokener(serverResponse);
				try {
					JSONObject jsonObject = new JSONObject(tokener);
					JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");

					String statusCode = responseDataJson.getString("success");
					boolean result = responseDataJson.getBoolean("result");
					if (mLoggerFlag)
						Log.i(TAG, " Status Code :: " + statusCode);

					if ("1".equalsIgnoreCase(statusCode)) {
						isResponse = result;
					}

				} catch (JSONException e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				} catch (Exception e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				}
			}
		} catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return isResponse;
	}

	/**
	 * Collects the "OfferImage" value of each banner in "offerBanners". Non-object elements and
	 * empty or missing images are skipped, so the list may be shorter than the array. Failures
	 * return what has been collected so far.
	 */
	public ArrayList<String> getOfferBanners() {

		ArrayList<String> imageURLArray = new ArrayList<>();
		String requestURL = URL + "?" + "method=" + METHOD_GET_OFFERS;
		if (mLoggerFlag)
			Log.i(TAG, " Request URL :: " + requestURL);
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				String serverResponse = getHttpResponseStructure(response);
				JSONTokener tokener = new JSONTokener(serverResponse);
				try {
					JSONObject jsonObject = new JSONObject(tokener);
					JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
					// The whole "responsedata" object is logged even when mLoggerFlag is off.
					Log.i(TAG, " response :: "+responseDataJson.toString());
					if(responseDataJson.getString("success").equalsIgnoreCase("1"))
					{
						JSONArray jsonArray = responseDataJson.getJSONArray("offerBanners");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject offerObject = jsonArray.optJSONObject(i);
							if(offerObject != null) {
								if (offerObject.optString("OfferImage").length() > 0) {
									imageURLArray.add(offerObject.optString("OfferImage"));
								}
							}
						}
					}
				}
				catch (JSONException e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				}
				catch (Exception e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				}
			}
		}
		catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return imageURLArray;
	}

	/**
	 * Fetches all areas into the Bundle under "areas" without touching the local database.
	 * "success" is set true before the loop, so a failing element leaves it true with no "areas"
	 * list.
	 */
	public Bundle getAllAreasNew()
	{
		Bundle returnBundle = new Bundle();
		returnBundle.putBoolean("success",false);
		String requestURL = URL + "?" + "method=" + METHOD_GET_ALL_AREAS;
		Log.i(TAG, " Request URL :: " + requestURL);
		ArrayList<AreaModel> lDataArrayList = new ArrayList<AreaModel>();
		HttpClient client = new DefaultHttpClient();
		client = sslClient(client);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == SUCCESS_RESPONSE) {
				String serverResponse = getHttpResponseStructure(response);
				JSONTokener tokener = new JSONTokener(serverResponse);
				try {
					JSONObject jsonObject = new JSONObject(tokener);
					JSONObject responseDataJson = jsonObject.getJSONObject("responsedata");
					if(responseDataJson.getString("success").equalsIgnoreCase("1"))
					{
						returnBundle.putBoolean("success", true);
						JSONArray jsonArray = responseDataJson.getJSONArray("result");
						for(int i = 0; i < jsonArray.length(); i++)
						{
							// The outer jsonObject variable is reused for each element, since the
							// reply object is no longer needed once "responsedata" has been taken
							// from it.
							jsonObject = jsonArray.getJSONObject(i);
							AreaModel lModel = new AreaModel(jsonObject);
							lDataArrayList.add(lModel);
						}
						returnBundle.putParcelableArrayList("areas", lDataArrayList);
					}
				}
				catch (JSONException e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				}
				catch (Exception e) {
					if (mLoggerFlag)
						Log.e(TAG, e.getMessage());
				}
			}
		}
		catch (IllegalArgumentException e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		catch (Exception e) {
			if (mLoggerFlag)
				Log.e(TAG, e.getMessage());
		}
		return returnBundle;
	}


}
