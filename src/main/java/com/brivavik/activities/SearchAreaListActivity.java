/*
 * Lets the user pick a city and then an area from server-supplied lists, saves the choice in
 * SharedPref, and reports it to the server. onCreate starts two background fetches, for areas and
 * for cities. Each fetch, when it finishes, shows either the city list or the saved city's area
 * list in the same ListView, using the "-1" sentinel in preferences to mean nothing is chosen yet.
 * Choosing a city fills the area list. Choosing an area saves it, clears the cart and sends
 * updateUserLocation. Any reply to that request closes the screen.
 */
package com.brivavik.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavik.R;
import com.brivavik.adapter.SearchAreaAdapter;
import com.brivavik.constants.AppStatus;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.database.VcDatabaseQuery;
import com.brivavik.dbmodel.AreaModel;
import com.brivavik.dbmodel.CityModel;
import com.brivavik.model.BaseModel;
import com.brivavik.model.SearchAreaModel;
import com.brivavik.utilities.NaturalOrderComparator;
import com.brivavik.webservices.ApiManager;
import com.brivavik.webservices.RestWebServices;
import com.brivavik.webservices.ServerResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAreaListActivity extends Activity implements View.OnClickListener, ServerResponseListener {

	private RestWebServices mRestWebServices;
	private View mCustomHeaderView;

	private ImageView mHeaderImage;

	private TextView mHeaderText,lAreaTextView;

	private ListView activitiesList;
	/**
	 * Rows shown in the list for whichever step is current. The city and area lists share it, and
	 * each rebuild clears and refills it.
	 */
	private ArrayList<SearchAreaModel> activities;
	private SearchAreaAdapter notifyAdapter;

	private static final String UPDATE_LOCATION = "update_location";

	private ArrayList<AreaModel> mAreaModelArrayList;
	private EditText lSearchCity,lSearchArea;
	/**
	 * Area name to area id, and area name to hub id, for the selected city only. Each
	 * setAreaAdapter call rebuilds both, and the area click handler looks up the tapped row text
	 * in them.
	 */
	private HashMap<String, String> lAreaNameIDHash;
	private HashMap<String, String> lHubNameIDHash;
	private ArrayList<CityModel> mCityModelArrayList;
	private HashMap<String, String> mCityNameIDHash;
	private SharedPref pref;
	private String selectedCityID = "";
	private String selectedCityName = "";
	/**
	 * When true, any server reply to the location update simply finishes this screen. Otherwise
	 * the reply opens the dashboard first.
	 */
	private Boolean cameFromSettings = false;

	private ApiManager apiManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_area_activity);

		mRestWebServices = new RestWebServices(VcApplicationContext.getInstance());
		pref = new SharedPref(VcApplicationContext.getInstance());
		Bundle bundle = getIntent().getExtras();
		// Without extras the flag stays false, so the screen behaves as part of the first-run flow
		// and ends on the dashboard.
		if(bundle != null)
			cameFromSettings = bundle.getBoolean("came_from_settings");
		setHeader();

		activitiesList = (ListView) findViewById(R.id.searcharealist);

		activities = new ArrayList<SearchAreaModel>();

		// Neither list is fetched when offline. Both model lists then stay null, and the focus
		// handlers only move focus without filling the list.
		if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
			new GetAllAreasAsyncTask().execute(null, null, null);
			new GetAllCitiesAsyncTask().execute(null, null, null);
		} else {
			Toast.makeText(VcApplicationContext.getInstance(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
		}	
	}

	

	private void setHeader() {
		Button mHeadermenu = (Button) findViewById(R.id.headerMenu);
		mHeadermenu.setVisibility(View.GONE);
		mHeaderText = (TextView) findViewById(R.id.headerText);
		mHeaderImage = (ImageView) findViewById(R.id.headerImage);
		mHeaderImage.setBackgroundResource(R.drawable.header_body);
		mHeaderText.setText("Select City and Area");
		mHeaderText.setVisibility(View.VISIBLE);
		LinearLayout	lSearchLayout = (LinearLayout) findViewById(R.id.newSelectCityAreaLayout);
		lSearchLayout.setVisibility(View.VISIBLE);
		lSearchCity = (EditText) findViewById(R.id.cityEditText);
		lSearchArea = (EditText)findViewById(R.id.areaEditText);
		// A stored id of "-1" means no city has been chosen, so the field is left empty; the same
		// sentinel is checked for the area below.
		if(!pref.getCityId().equalsIgnoreCase("-1"))
			lSearchCity.setText(pref.getCityName());
		
		lSearchCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					setCityAdapter();
				}
			}
		});

		if(!pref.getAreaId().equalsIgnoreCase("-1"))
			lSearchArea.setText(pref.getAreaName());

		lSearchArea.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// With no saved city there is nothing to filter areas by, so focusing the area
					// field falls back to the city list.
					if(pref.getCityId().equalsIgnoreCase("-1"))
						setCityAdapter();
					else
						setAreaAdapter(pref.getCityId());
				}
			}

		});


		// One watcher is shared by both fields, so typing in either field filters whatever adapter
		// is currently attached, city or area.
		TextWatcher tw = new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if(s != null && !s.equals("")) {
					if(notifyAdapter != null){
						notifyAdapter.getFilter().filter(s.toString()); 
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		};

		lSearchCity.addTextChangedListener(tw);
		lSearchArea.addTextChangedListener(tw);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	// this method is called from ui thread
	@SuppressWarnings("finally")
	private void setCityAdapter(){

		lSearchCity.requestFocus();

		if(mCityModelArrayList != null){

			mCityNameIDHash = new HashMap<>();

			// Names become map keys, so duplicate city names collapse to one row. For example, if
			// "X" appears with ids 3 then 7, the map keeps 7 and tapping "X" selects city 7.
			for(CityModel lModel : mCityModelArrayList){
				mCityNameIDHash.put(lModel.getName(), lModel.getCityId());
			}
			// The final order comes from NaturalOrderComparator alone, because the shuffle and the
			// later sort both act on the same array-backed list.
			String[] sorted = mCityNameIDHash.keySet().toArray(new String[mCityNameIDHash.size()]);
			Arrays.sort(sorted);

			List<String> slist = Arrays.asList(sorted);
			Collections.shuffle(slist);
			Collections.sort(slist, new NaturalOrderComparator());

			activities.clear();
			for(String i : slist){
				SearchAreaModel notify = new SearchAreaModel();
				notify.setName(i);
				activities.add(notify);
			}

			notifyAdapter  = new SearchAreaAdapter(SearchAreaListActivity.this, activities);
			activitiesList.setAdapter(notifyAdapter);
			// Replacing the listener on every rebuild makes a tap resolve against the list
			// currently shown. After a city tap, setAreaAdapter swaps in the area listener.
			activitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TextView lTextView = (TextView) view;
					// The row is treated as a TextView and its text as the map key, so the shown
					// name must match a key in mCityNameIDHash exactly.
					selectedCityID = mCityNameIDHash.get(lTextView.getText().toString());
					selectedCityName = lTextView.getText().toString();
					// The city is persisted before any area is chosen, so onBackPressed still
					// blocks leaving until an area id exists.
					pref.putCityId(selectedCityID);
					pref.putCityName(selectedCityName);
					lSearchCity.setText(selectedCityName);
					setAreaAdapter(selectedCityID);
				}
			});
		}
	}
	// this method is called from ui thread
	private void setAreaAdapter(String city_id){
		lSearchArea.requestFocus();


		// If the area fetch failed or has not returned, the list keeps showing its previous
		// contents.
		if(mAreaModelArrayList != null){

			lAreaNameIDHash = new HashMap<>();
			lHubNameIDHash = new HashMap<>();
			for(AreaModel lModel : mAreaModelArrayList){
				// Both maps take only this city's areas, so a name found in another city as well
				// keeps this city's area and hub.
				if(lModel.getCityId().equalsIgnoreCase(city_id)) {
					lAreaNameIDHash.put(lModel.getName(), lModel.getArea_id());
					lHubNameIDHash.put(lModel.getName(), lModel.getHub_id());
				}
			}

			// Only this city's names are keys here. A city with no areas yields an empty array and
			// an empty list.
			String[] sorted = lAreaNameIDHash.keySet().toArray(new String[lAreaNameIDHash.size()]);
			Arrays.sort(sorted);

			List<String> slist = Arrays.asList(sorted);
			Collections.shuffle(slist);
			System.out.println("Scrambled: " + slist);
			Collections.sort(slist, new NaturalOrderComparator());
			activities.clear();
			for(String i : slist){
				SearchAreaModel notify = new SearchAreaModel();
				notify.setName(i);
				activities.add(notify);
			}

			notifyAdapter  = new SearchAreaAdapter(SearchAreaListActivity.this, activities);
			activitiesList.setAdapter(notifyAdapter);
			activitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TextView lTextView = (TextView) view;
					new VcDatabaseQuery();
					String areaID = lAreaNameIDHash.get(lTextView.getText().toString());
					String hubID = lHubNameIDHash.get(lTextView.getText().toString());
					// The request goes out with the ids just looked up. Its reply, positive or
					// negative, is what ends this screen.
					updateLocation(areaID, hubID);
					pref.putAreaId(areaID);
					pref.putHubId(hubID);
					pref.putAreaName(lTextView.getText().toString());
					// Changing area discards the cart, even if the same area is tapped again.
					pref.clearCartData();
				}
			});
		}
	}

	/**
	 * Builds a JSON body with area_id, hub_id and user_id, then sends it as the "data" parameter
	 * of a GET with method updateUserLocation. The reply is parsed into BaseModel and comes back
	 * under the UPDATE_LOCATION tag.
	 */
	private void updateLocation(String areaID,String hubID){
		String userId = pref.getLoginId();
		JSONObject data = null;
		try {
			data = new JSONObject();
			data.put("area_id", areaID);
			data.put("hub_id", hubID);
			data.put("user_id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		apiManager = new ApiManager(this, this);
		apiManager.doJsonParsing(true);
		apiManager.setClassTypeForJson(BaseModel.class);
		HashMap<String,String > params = new HashMap<String, String>();
		params.put("method", "updateUserLocation");
		params.put("data",data.toString());
		apiManager.getStringGetResponse(UPDATE_LOCATION,"https://service.example/public/b2b/wsdl/rest", params);
	}

	@Override
	public void positiveResponse(String TAG, String response) { }

	@Override
	public void positiveResponse(String TAG, Object responseObj) {

		if(cameFromSettings)
			finish();
		else
			moveToDashboard();
	}

	@Override
	public void negativeResponse(String TAG, String errorResponse) {

		if(cameFromSettings)
			finish();
		else
			moveToDashboard();
	}

	private void moveToDashboard() {
		Intent int_next = new Intent(SearchAreaListActivity.this, DashboardActivity.class);
		startActivity(int_next);
		finish();
	}

	private HashMap<String, String> getHash(){

		return lAreaNameIDHash;
	}

	/**
	 * Loads every area for every city. Filtering by city happens later in setAreaAdapter.
	 */
	private class GetAllAreasAsyncTask extends AsyncTask<Void, Void, Bundle> {
		ProgressDialog progressDialog = null;
		Bundle bundle  = null;
		public GetAllAreasAsyncTask() {
			progressDialog = new ProgressDialog(SearchAreaListActivity.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Fetching service areas");
			progressDialog.show();
		}

		@Override
		protected Bundle doInBackground(Void... arg0) {

			bundle = mRestWebServices.getAllAreasNew();
			return bundle;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result != null) {
				// A missing "success" key defaults to true here, so a bundle without it is still
				// read for "areas".
				if (result.getBoolean("success", true)) {
					mAreaModelArrayList = result.getParcelableArrayList("areas");
				}
			}
			// Both fetch tasks end with this same choice of list. Whichever finishes second
			// rebuilds the list with both data sets available.
			if(pref.getCityId().equalsIgnoreCase("-1"))
				setCityAdapter();
			else
				setAreaAdapter(pref.getCityId());
		}
	}

	/**
	 * Loads the city list. Its progress dialog shows alongside the area task's dialog.
	 */
	private class GetAllCitiesAsyncTask extends AsyncTask<Void, Void, Bundle> {
		ProgressDialog progressDialog = null;
		Bundle bundle  = null;
		public GetAllCitiesAsyncTask() {
			progressDialog = new ProgressDialog(SearchAreaListActivity.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Fetching service areas");
			progressDialog.show();

			// Runs on the UI thread before the fetch starts, clearing the local area table each
			// time this screen opens online.
			VcDatabaseQuery vcDatabaseQuery = new VcDatabaseQuery();
			vcDatabaseQuery.clearAreaTable();
		}

		@Override
		protected Bundle doInBackground(Void... arg0) {

			bundle = mRestWebServices.getCityListNew();

			return bundle;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Unlike the area task, a missing "success" key defaults to false here, so the city
			// list is kept only when the server marks it successful.
			if (result.getBoolean("success", false)) {
				mCityModelArrayList = result.getParcelableArrayList("cities");
			}
			if(pref.getCityId().equalsIgnoreCase("-1"))
				setCityAdapter();
			else
				setAreaAdapter(pref.getCityId());
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving is allowed only after an area id has been stored. Until then the back press only
		// shows a toast.
		if(pref.getAreaId().equalsIgnoreCase("-1"))
			Toast.makeText(SearchAreaListActivity.this, "Please select an area to move forward", Toast.LENGTH_SHORT).show();
		else
			finish();
	}
}
