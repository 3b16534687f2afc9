/*
 * Collects the state, city, area, landmark and full address for a user address and posts it
 * through RestWebServices, either as a new address or as an update of the one passed in the
 * extras. onCreate reads the extras, wires the views and, when online, fetches the city and area
 * lists on background tasks. Their callbacks install suggestion adapters, and a pick writes ids
 * into the shared state, city and area fields. The footer runs sendAddress, which validates those
 * fields and starts the add or update task. Each task's onPostExecute re-enables the button and
 * sets the activity result.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavik.R;
import com.brivavik.constants.AppStatus;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.dbmodel.AreaModel;
import com.brivavik.dbmodel.CityModel;
import com.brivavik.utilities.FireBaseHelper;
import com.brivavik.webservices.RestWebServices;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Screen for adding a new address or, when the extras carry updateAddress, editing an existing
 * one. On going back or after a successful add it returns result code 101 to the caller, except
 * that a caller asking for the address back gets RESULT_OK with the new address after an add.
 */
public class AddressAddDeleteActivity extends Activity implements View.OnClickListener {
	private Button mMenuButton;
	private ImageView mHeaderImage;
	private TextView mHeaderText;
	EditText mObjFulladdressEditText;
	EditText mObjLandmarkEditText, mObjStateEditText;
	AutoCompleteTextView mObjAreaEditText, mObjCityEditText;
	TextView mFooterButton;
	ArrayList<AreaModel> mAreaModelArrayList;
	ArrayList<CityModel> mCityModelArrayList;
	private HashMap<String, String> mAreaNameIDHash;
	private RestWebServices mRestWebservices;
	/**
	 * These are shared between the suggestion callbacks, sendAddress and the tasks. After a pick,
	 * state, city and area hold ids, while areaText holds the picked area's name. In update mode
	 * they start from the extras instead. Landmark and address are reread from their fields on
	 * each send.
	 */
	String state = "";
	String city = "";
	String area = "";
	String areaText = "";
	String landmark = "";
	String address = "";
	/**
	 * These hold the extras in update mode. getString gives null for a missing key, and
	 * sendAddress's null checks then reject state, city or area.
	 */
	private String oldArea = "",oldLandmark="",oldAddress="",oldAddressId="",oldCity="",oldState="";
	private String TAG=AddressAddDeleteActivity.class.getSimpleName();
	EditText mObjAreaEditTextDisabled;

	private String[] languages = { "Android ", "javascript", "java", "IOS",
			"SQL", "JDBC", "Web services" };
    /**
     * This is read from the same "return_address" extra as return_address below, so both hold the
     * same value. This one chooses between a plain finish and the 101 result; return_address is
     * copied into each result intent.
     */
    private boolean returnAddress = false;
    private String addressID = "";
    /**
     * These are filled from the picked city or area suggestion. The names build the returned
     * address text and the state field's text, and stateID stays "-1" until a pick finds a state.
     */
    private String stateID = "-1", stateName = "", cityID = "-1", cityName ="";
    
    private String headerTextString = "Add Address";
    private boolean return_address = false;
	private boolean updateAddress = false;
    private FireBaseHelper firebaseHelper;

	/**
	 * Set in onResume and read in onPause to time how long the page stayed in front.
	 */
	private Calendar startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_address_screen);
		firebaseHelper = new FireBaseHelper(this);
		firebaseHelper.logPage("address_select");
		return_address = getIntent().getBooleanExtra("return_address", false);

		// Only the updateAddress flag switches to edit mode. Without it the other extras are
		// ignored and the screen starts empty.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			if (bundle.getBoolean("updateAddress")) {
				this.oldArea = bundle.getString("area");
				this.oldLandmark = bundle.getString("landmark");
				this.oldAddress =bundle.getString("address");
				this.oldAddressId = bundle.getString("addressId");
				this.oldCity = bundle.getString("city");
				this.oldState = bundle.getString("state");
				this.headerTextString = "Update Address";
				updateAddress = bundle.getBoolean("updateAddress");
				// Seeding the working fields with the old values lets sendAddress's checks pass
				// without a new pick, since the area picker is hidden in this mode.
				this.state = this.oldState;
				this.city = this.oldCity;
				this.area = this.oldArea;
				this.landmark = this.oldLandmark;
				this.address = this.oldAddress;
				
			}

		}
		mAreaNameIDHash = new HashMap<String, String>();
        returnAddress = getIntent().getBooleanExtra("return_address", false);
		mRestWebservices = new RestWebServices(VcApplicationContext.getInstance());
		mObjStateEditText = (EditText) findViewById(R.id.state);
        // The state is never typed; it is filled in from a city or area pick.
        mObjStateEditText.setEnabled(false);
		mObjCityEditText = (AutoCompleteTextView) findViewById(R.id.city);
        mObjCityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // In update mode, area holds the old value while areaText and the hidden area field
            // both stay empty, so "" equals "" and no warning appears.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // Warn when the area text was typed instead of picked from the suggestions
                    if (area.equalsIgnoreCase("") || (!areaText.equalsIgnoreCase(mObjAreaEditText.getText().toString()))){
                        Log.i(TAG,"Selected area : " + areaText + " area text " + mObjAreaEditText.getText().toString());
                        Toast.makeText(AddressAddDeleteActivity.this, "Invalid area selection. Select \"others\" if area not found.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
		mObjFulladdressEditText = (EditText) findViewById(R.id.fulladdress_edittext);
		mObjLandmarkEditText = (EditText) findViewById(R.id.landmark_edittext);
		mObjAreaEditText = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		mObjAreaEditTextDisabled = (EditText) findViewById(R.id.autoCompleteTextView1Disabled);


		mFooterButton = (TextView) findViewById(R.id.footerButton);
		mFooterButton.setOnClickListener(this);
		LinearLayout lFooterLayout = (LinearLayout) findViewById(R.id.common_footer_layout);
		lFooterLayout.setOnClickListener(this);
		
		// This runs after the extras are read, so in update mode the header shows "Update
		// Address".
		setHeader();
		// The two lists load in parallel and may finish in either order. Offline, neither loads
		// and nothing on this screen loads them later, so no pick can fill state, city or area.
		if(AppStatus.isOnline(VcApplicationContext.getInstance())){
            new GetAllCitiesAsyncTask().execute(null, null, null);
            new GetAllAreasAsyncTask().execute(null, null, null);
		}else{
			Toast.makeText(VcApplicationContext.getInstance(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
		}
		
		mObjFulladdressEditText.requestFocus();
		// preFill needs the views found above, so it must come after them.
		if (updateAddress)
			preFill();
	}

	private void setHeader() {
		mMenuButton = (Button) findViewById(R.id.headerMenu);
		mMenuButton.setBackgroundResource(R.drawable.arrow_left);
		LinearLayout lLinearlayoyt = (LinearLayout) findViewById(R.id.headerFirstButton);
		lLinearlayoyt.setOnClickListener(this);
		mMenuButton.setOnClickListener(this);
		mHeaderText = (TextView) findViewById(R.id.headerText);
		mHeaderImage = (ImageView) findViewById(R.id.headerImage);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderImage.setBackgroundResource(R.drawable.header_body);
		mHeaderText.setText(headerTextString);
	}

	@Override
	public void onClick(View pView) {
		// The footer layout and the footer button both submit, and both header controls go back.
		switch (pView.getId()) {
		case R.id.common_footer_layout:
		case R.id.footerButton:
			sendAddress();
			
			break;

		case R.id.headerFirstButton:
		case R.id.headerMenu:
		    // A caller asking for the address back gets a plain finish with no result set here;
		    // others get the 101 result.
		    if (returnAddress) {
                finish();
		    } else {
		        goToMultipleAddressActivity();
		    }
			break;
		default:
			break;
		}

	}

	/**
	 * Checks state, then city, area, landmark and address, and shows one toast for the first empty
	 * value before stopping. The footer button is disabled first so a second tap cannot start
	 * another request. Each early return and the offline branch re-enable it, and on the request
	 * path the task's onPostExecute does. State is checked first with a message about the city
	 * because only a city or area pick sets it.
	 */
	private void sendAddress() {
	    mFooterButton.setEnabled(false);
		landmark = mObjLandmarkEditText.getText().toString();
		address = mObjFulladdressEditText.getText().toString();
		
		if (state == null || state.length() <= 0 || state.equalsIgnoreCase("")){
			showToast("Please select a valid city.");
            mFooterButton.setEnabled(true);
			return;
		}
		if (city == null || city.length() <= 0 || city.equalsIgnoreCase("")){
			showToast("Please Enter City");
            mFooterButton.setEnabled(true);
			return;
		}
		if (area == null || area.length() <= 0 || area.equalsIgnoreCase("")) { 
			showToast("Please Enter Area");
            mFooterButton.setEnabled(true);
			return;
		}
		if (landmark == null || landmark.length() <= 0 || landmark.equalsIgnoreCase("")) {
			showToast("Please Enter Landmark");
            mFooterButton.setEnabled(true);
			return;
		}
		if (address == null || address.length() <= 0 || address.equalsIgnoreCase("")) {
			showToast("Please Enter Address");
            mFooterButton.setEnabled(true);
			return;
		}
		if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
			// The update sends only landmark, address and the old address id; the state, city and
			// area values are not passed.
			if(updateAddress)
				new updateAddressAsyncTask(landmark, address, oldAddressId).execute(null, null, null);
			else
				new addAddressAsyncTask().execute(null, null, null);
		} else {
			showToast("Check your internet connection.");
            mFooterButton.setEnabled(true);
		}
	}
	
	private void showToast(String pToastMessage){
		Toast.makeText(this, pToastMessage, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Result code 101 carries the return_address flag back and closes the screen.
	 */
	private void goToMultipleAddressActivity() {
	    Intent resultIntent = new Intent();
        resultIntent.putExtra("return_address", return_address);
	    setResult(101, resultIntent);
        finish();
	}
	
	/**
	 * Posts a new address from the shared state, city, area, landmark and address fields. Index 0
	 * of the result array is a flag, with "1" meaning success. Index 1 holds either the new
	 * address id or the failure reason.
	 */
	class addAddressAsyncTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Built when the task is created on the main thread, before execute is called.
		 */
		ProgressDialog progressDialog = new ProgressDialog(
				AddressAddDeleteActivity.this);

		public addAddressAsyncTask() {

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Adding Address");
			progressDialog.show();
		}

		@Override
		protected String[] doInBackground(Void... pVoids) {
			// This is returned unchanged when the call throws JSONException, so the failure toast
			// then reads "Unknown Error!".
			String[] successResult = {"0", "Unknown Error!"};
			try {
				successResult = mRestWebservices.addAddress(state, city, area, landmark, address);
			} catch (JSONException pE) {
				pE.printStackTrace();
			}
			return successResult;
		}

		@Override
		protected void onPostExecute(String[] pSuccessResult) {
			super.onPostExecute(pSuccessResult);
			// Dismissing the dialog and re-enabling the button come before the result is read. A
			// null or too-short result array throws and is only logged, but the screen stays
			// usable.
			try {
				if(progressDialog != null){
					progressDialog.dismiss();
					progressDialog=null;
				}
                
				mFooterButton.setEnabled(true);
				if(pSuccessResult[0].equalsIgnoreCase("1")){
					Toast.makeText(AddressAddDeleteActivity.this, "Address added successfully", Toast.LENGTH_SHORT).show();
                    if (returnAddress) {
                        addressID = pSuccessResult[1];
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("address_id", pSuccessResult[1]);
                        // Here area holds the picked area's id, not its name.
                        resultIntent.putExtra("address_area_id", area);
                        // After picking suggestions, area, city and state hold ids, so the text shown
                        // takes their names. For example, "12 Main St", "Park", "Andheri", "Mumbai",
                        // "Maharashtra" gives "12 Main St Park Andheri Mumbai Maharashtra".
                        resultIntent.putExtra("address", (address + " " + landmark + " " + areaText + " " + cityName + " " + stateName));
                        resultIntent.putExtra("return_address", return_address);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    } else {
                        goToMultipleAddressActivity();
                    }
				} else {
					Toast.makeText(AddressAddDeleteActivity.this, "Address could not be added. Reason :" + pSuccessResult[1], Toast.LENGTH_SHORT).show();
				}
			} catch (Exception pE) {
				Log.e(TAG,"<<Exception on Adding Address>>"+pE.getMessage());
			}
		}
	}
	
	/**
	 * Sends the new landmark and address for the address id from the extras. Its own fields hold
	 * the values given at construction and shadow the activity fields with the same names. The
	 * service result counts as success only when it equals "true", ignoring case.
	 */
	class updateAddressAsyncTask extends AsyncTask<Void, Void, String> {
		private String landmark, address, userAddressId;
		ProgressDialog progressDialog = new ProgressDialog(
				AddressAddDeleteActivity.this);

		public updateAddressAsyncTask(String landmark, String address, String userAddressId) {
			this.landmark = landmark;
			this.address = address;
			this.userAddressId = userAddressId;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Updating Address");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... pVoids) {
			// Stays empty on JSONException, which is not "true", so the failure toast shows an
			// empty reason.
			String apiResult = "";
			try {
				apiResult = mRestWebservices.updateAddress(landmark, address,
						userAddressId);
			} catch (JSONException pE) {
				pE.printStackTrace();
			}
			return apiResult;
		}

		@Override
		protected void onPostExecute(String pSuccessResult) {
			super.onPostExecute(pSuccessResult);
			try {
				if(progressDialog != null){
					progressDialog.dismiss();
					progressDialog=null;
				}
                
				mFooterButton.setEnabled(true);
				if(pSuccessResult.equalsIgnoreCase("true")){
					Toast.makeText(AddressAddDeleteActivity.this, "Address updated successfully", Toast.LENGTH_SHORT).show();
					// The intent names MultipleAddressActivity, but setResult only hands it back
					// as result data; nothing is started here.
					Intent returnIntent = new Intent(AddressAddDeleteActivity.this,MultipleAddressActivity.class);
					setResult(RESULT_OK, returnIntent);
					finish();
				}else{
					Toast.makeText(AddressAddDeleteActivity.this, "Address could not be updated. Reason :"+pSuccessResult, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception pE) {
				Log.e(TAG,"<<Exception on Updating Address>>"+pE.getMessage());
			}
		}
	}
	
	/**
	 * Puts the old values into the fields for editing and swaps the area autocomplete for a
	 * read-only copy. The working state, city and area already came from the extras in onCreate,
	 * so typing in the city field without a pick does not change them.
	 */
	public void preFill(){
		mObjFulladdressEditText.setText(this.oldAddress);
		mObjLandmarkEditText.setText(this.oldLandmark);
		mObjAreaEditText.setVisibility(View.GONE);
		mObjAreaEditTextDisabled.setVisibility(View.VISIBLE);
		disableEditText(mObjAreaEditTextDisabled);
		mObjAreaEditTextDisabled.setText(this.oldArea);
		mObjCityEditText.setText(this.oldCity);
		mObjStateEditText.setText(this.oldState);
	}
	
	/**
	 * Clears focusability, enabled state, cursor and key listener together, so the text can
	 * neither be focused nor typed into.
	 */
	private void disableEditText(EditText editText) {
	    editText.setFocusable(false);
	    editText.setEnabled(false); 
	    editText.setCursorVisible(false);
	    editText.setKeyListener(null);
	}
	
	/**
	 * Maps each city name to its model for the suggestion list. Cities that share a name collapse
	 * to the last one in the list, and the suggestions follow the map's order rather than the
	 * list's. A pick copies the city's ids and names into the shared fields, so state and city
	 * hold ids while the state field shows the name.
	 */
	private void initCityDropDown(String areaName) {
		if(mCityModelArrayList == null){
			Toast.makeText(this, "No Cities Available", Toast.LENGTH_SHORT).show();
			return;
		}
		final HashMap<String, CityModel> lNewCityNameHash = new HashMap<String, CityModel>();
		for (CityModel lModel : mCityModelArrayList) {
			lNewCityNameHash.put(lModel.getName(), lModel);
		}

		String[] cities = lNewCityNameHash.keySet().toArray(
				new String[lNewCityNameHash.size()]);
		ArrayAdapter<String> adapterCity = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, cities);

		mObjCityEditText.setAdapter(adapterCity);
		mObjCityEditText.setThreshold(0);

		mObjCityEditText
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> pParent, View pView,
							int pPosition, long pId) {
						TextView lTextView = (TextView) pView;
						if (lTextView != null) {
							// The clicked row's text is the map key, so the lookup returns the
							// model that was shown.
							CityModel selectedCityModel = lNewCityNameHash.get(lTextView.getText().toString());
                            cityID = selectedCityModel.getCityId();
                            stateID = selectedCityModel.getStateId();
                            stateName = selectedCityModel.getStateName();
                            cityName = selectedCityModel.getName();
                            
                          mObjStateEditText.setText(stateName);
                          state = stateID;
                          city = cityID;
						}
					}
				});
	}
	

    /**
     * Only a bundle whose "success" is true sets the city list. Otherwise it stays null, and the
     * area pick and initCityDropDown both check for that.
     */
    private class GetAllCitiesAsyncTask extends AsyncTask<Void, Void, Bundle> {
        @Override
        protected Bundle doInBackground(Void... params) {
            return mRestWebservices.getCityListNew();
        }

        @Override
        protected void onPostExecute(Bundle result) {
            super.onPostExecute(result);
            if (result.getBoolean("success", false)) {
                mCityModelArrayList = result.getParcelableArrayList("cities");
            }
        }
        
    }

    private class GetAllAreasAsyncTask extends AsyncTask<Void, Void, Bundle> {
        @Override
        protected Bundle doInBackground(Void... pVoid) {
           return mRestWebservices.getAllAreasNew();
        }

        @Override
        protected void onPostExecute(Bundle pBundle) {
            super.onPostExecute(pBundle);
            // Unlike the city task, this treats a bundle with no "success" key as success. A null
            // bundle leaves the list unset.
            if(pBundle != null && pBundle.getBoolean("success", true)) {
                mAreaModelArrayList = pBundle.getParcelableArrayList("areas");
            }
            
            if(mAreaModelArrayList == null){
                Toast.makeText(AddressAddDeleteActivity.this, "Areas not available", Toast.LENGTH_SHORT).show();
            }else{
                // Suggestions are shown as "area, city"
                final HashMap<String, AreaModel> lNewAreaNameHash = new HashMap<String, AreaModel>();
                for (AreaModel lModel : mAreaModelArrayList) {
                    // For example, an area "Andheri" in city "Mumbai" gets the key "Andheri,
                    // Mumbai". Two areas with the same name and city collapse to the last one.
                    lNewAreaNameHash.put(lModel.getName()+", "+lModel.getCity(), lModel);
                }

                String[] areas = lNewAreaNameHash.keySet().toArray(
                        new String[lNewAreaNameHash.size()]);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        AddressAddDeleteActivity.this, android.R.layout.simple_list_item_1, areas);

                mObjAreaEditText.setAdapter(adapter);
                // Suggestions start after one typed character.
                mObjAreaEditText.setThreshold(1);

                mObjAreaEditText
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> pParent, View pView,
                                    int pPosition, long pId) {
                                TextView lTextView = (TextView) pView;
                                if (lTextView != null) {
                                    Log.i(TAG,"Search Adapter Text " + lTextView.getText().toString());
                                    AreaModel lSelectedModel = lNewAreaNameHash.get(lTextView
                                            .getText().toString());
                                    // area gets the id, while areaText keeps the bare name so the
                                    // city field's focus check can compare it with the area
                                    // field's text.
                                    area = lSelectedModel.getArea_id();
                                	areaText = lSelectedModel.getName();
                                    
                                    cityID = lSelectedModel.getCityId();
                                    cityName = lSelectedModel.getCity();
                                    // The state is looked up from the city list by city id. If no
                                    // city matches, or the city list has not come, stateID keeps its
                                    // previous value.
                                    if (mCityModelArrayList != null)
                                    for (CityModel lCityModel : mCityModelArrayList) {
                                        if(lCityModel.getCityId().equalsIgnoreCase(cityID)){
                                            stateID = lCityModel.getStateId();
                                            stateName = lCityModel.getStateName();
                                            mObjStateEditText.setText(stateName);
                                        }
                                    }
                                    state = stateID;
                                    city = cityID;
                                    mObjCityEditText.setText(cityName);
                                    // Replaces the picked "Andheri, Mumbai" text with the bare
                                    // "Andheri", matching areaText. Without this, the city field's
                                    // focus check would warn after every pick.
                                    mObjAreaEditText.setText(areaText);
                                }

                            }
                        });
            }
            
        }
        
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the start of the visible period that onPause logs.
		startTime = Calendar.getInstance();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Logs the time since the last onResume under "address_select", using a new helper rather
		// than the field.
		Calendar endTime = Calendar.getInstance();

		FireBaseHelper firebaseHelper = new FireBaseHelper(this);
		firebaseHelper.logPageRuntime(startTime, endTime, "address_select");
	}
}
