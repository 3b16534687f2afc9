/*
 * Lists the services of one category, named by the ServiceID and ServiceName intent extras, and
 * lets the user tick them into a cart kept in SharedPref before moving on to
 * BookingSummaryActivity. onCreate sets up the header and footer, starts getServicesAsyncTask when
 * the device is online, and posts a getConstant request whose reply stores the convenience fee.
 * When the task returns a non-empty list, populateListView builds the rows and pre-ticks those
 * already in the cart. mOldServiceList mirrors the stored cart, and resetOldServiceList re-reads
 * it after each cart change, on resume and before booking, so every cart check sees current data.
 */
package com.brivavik.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavik.R;
import com.brivavik.adapter.BodyPageAdapter;
import com.brivavik.constants.AppStatus;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.model.ConstantResponse;
import com.brivavik.model.ServiceModel;
import com.brivavik.utilities.ConfirmDialogHelper;
import com.brivavik.utilities.FireBaseHelper;
import com.brivavik.webservices.ApiManager;
import com.brivavik.webservices.ResponseHandler;
import com.brivavik.webservices.RestWebServices;
import com.brivavik.webservices.ServerResponseListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class BodyPageActivity extends Activity implements View.OnClickListener, ServerResponseListener {

    private static final String CONVIENCE_FEE = "convience_fee";
    private static final String TAG = "BodyPageActivity";

    private String[] mServiceTypeIDList = {};
    /**
     * mServiceModelList holds the services as the server returned them, and activities holds the
     * row models built from it in the same order, so one index means the same service in both
     * lists and in the adapter's check array.
     */
    private ArrayList<ServiceModel> mServiceModelList, activities;
    /**
     * Copy of the stored cart; resetOldServiceList puts an empty list here when the cart is
     * missing or empty, so after onCreate's first call it is never null.
     */
    private ArrayList<ServiceModel> mOldServiceList;
    private Button mMenuButton;
    private ListView activitiesList;
    private BodyPageAdapter notifyAdapter;
    /**
     * One flag per row, the same length as mServiceModelList, handed to BodyPageAdapter as the
     * initial ticks.
     */
    private boolean[] checkedServiceArray;
    private TextView mHeaderText, empty;
    private ImageView mHeaderImage;
    private RestWebServices mRestWebServices;
    private String mServiceID, mServiceName;
    private int cartCount = 0;
    private SharedPref pref;
    private ApiManager apiManager;
    private FireBaseHelper firebaseHelper;

    /**
     * Header icons indexed by the numeric ServiceID: setHeader reads entry
     * Integer.valueOf(ServiceID), so the ID must lie between 0 and 15; for example "2" picks
     * ic_wax.
     */
    int[] headerDrawable = {R.drawable.ic_launcher,
            R.drawable.mirror,
            R.drawable.ic_wax,
            R.drawable.hand_and_feet,
            R.drawable.makeup1,
            R.drawable.hair,
            R.drawable.giftbox,
            R.drawable.ic_launcher,
            R.drawable.ic_bleach,
            R.drawable.ic_threading,
            R.drawable.ic_bridal,
            R.drawable.massage,
            R.drawable.ic_services_men,
            R.drawable.ic_yoga,
            R.drawable.ic_mehendi,
            R.drawable.ic_natal};

    /**
     * Set in onResume and read in onPause to log how long the screen was shown.
     */
    private Calendar startTime;
    /**
     * booking_id and edit_booking are only passed on to BookingSummaryActivity; getStringExtra
     * returns null when the extra is absent, which replaces the "" default.
     */
    private String booking_id = "";
    private boolean edit_booking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_body_page);

        // firebase
        firebaseHelper = new FireBaseHelper(this);
        firebaseHelper.logPage("service_select");

        mRestWebServices = new RestWebServices(VcApplicationContext.getInstance());
        pref = new SharedPref(VcApplicationContext.getInstance());
        empty = (TextView) findViewById(R.id.empty);
        mServiceModelList = new ArrayList<>();

        activitiesList = (ListView) findViewById(R.id.listViewBodyPage);
        activities = new ArrayList<>();

        mServiceID = getIntent().getStringExtra("ServiceID");
        mServiceName = getIntent().getStringExtra("ServiceName");
        // The cart must be loaded before the list is built, because populateListView and the click
        // handlers call isEmpty on mOldServiceList.
        resetOldServiceList();
        booking_id = getIntent().getStringExtra("booking_id");
        edit_booking = getIntent().getBooleanExtra("edit_booking", false);

        // setHeader reads mServiceID and mServiceName, so it has to run after they are taken from
        // the intent.
        setHeader();
        setFooter();
        if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
            new getServicesAsyncTask(mServiceID).execute(null, null, null);
        } else {
            Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_LONG).show();
        }

        // The fee request runs whether or not the device is online; its reply comes back through
        // the ServerResponseListener methods below.
        getConvienceFeeAmount();
    }

    /**
     * Posts method=getConstant with key convience_fee through ApiManager and asks for the reply to
     * be parsed as JSON into ConstantResponse; this activity serves as both context and listener,
     * and the CONVIENCE_FEE string is the request tag.
     */
    private void getConvienceFeeAmount() {
        apiManager = new ApiManager(this, this);
        apiManager.doJsonParsing(true);
        apiManager.setClassTypeForJson(ConstantResponse.class);

        HashMap<String, String> params = new HashMap<>();
        params.put("method", "getConstant");
        params.put("key", CONVIENCE_FEE);

        apiManager.getStringPostResponse(CONVIENCE_FEE, // tag for handling response from backend
                "https://backend.example/public/b2b/wsdl/rest", // url
                params // parameters
        );
    }

    private void setHeader() {
        mMenuButton = (Button) findViewById(R.id.headerMenu);
        mMenuButton.setBackgroundResource(R.drawable.arrow_left);
        LinearLayout headerFirstButton = (LinearLayout) findViewById(R.id.headerFirstButton);
        headerFirstButton.setOnClickListener(this);
        mMenuButton.setOnClickListener(this);
        mHeaderText = (TextView) findViewById(R.id.headerText);
        mHeaderImage = (ImageView) findViewById(R.id.headerImage);
        mHeaderImage.setVisibility(View.VISIBLE);
        Log.i(TAG, "Called Service ID is" + mServiceID);
        // Integer.valueOf throws on a non-numeric ID, and the array lookup throws for any index
        // outside 0 to 15.
        Drawable myIcon = getResources().getDrawable(headerDrawable[Integer.valueOf(mServiceID)]);
        if (myIcon != null) {
            // Multiplying by white leaves the drawable's colours as they are.
            myIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        mHeaderImage.setImageDrawable(myIcon);
        int color = Color.parseColor("#ffffff"); // white
        // ImageView.setColorFilter(int) uses SRC_ATOP, so every visible pixel of the icon is drawn
        // white.
        mHeaderImage.setColorFilter(color);
        mHeaderText.setText(mServiceName);
    }

    private void setFooter() {
        TextView FooterButton = (TextView) findViewById(R.id.footerButton);
        FooterButton.setText("Book");
        LinearLayout footerLayout = (LinearLayout) findViewById(R.id.common_footer_layout);
        // A tap anywhere on the footer row reaches onClick with the id common_footer_layout.
        footerLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.common_footer_layout:
            case R.id.footerButton:

                // Re-reads the cart so that changes made through the row dialogs or on other
                // screens count in the checks below.
                resetOldServiceList();

                // notifyAdapter is created only by populateListView, so null means that no
                // non-empty service list has arrived yet.
                if (notifyAdapter == null) {
                    if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
                        Toast.makeText(
                                this,
                                "No services found in this category for your area!.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else if (notifyAdapter.getCheckedCount() <= 0
                        && mOldServiceList.isEmpty()) {
                    Toast.makeText(this, "Please select a service to move forward.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent book_activity = new Intent(BodyPageActivity.this,
                            BookingSummaryActivity.class);

                    // firebase
                    FireBaseHelper firebaseHelper = new FireBaseHelper(this);
                    // Reports each ticked service by name; entry index of the check array lines up
                    // with activities.get(index).
                    for (int index = 0; index < activities.size(); index++) {
                        if (notifyAdapter.getCheckArray()[index]) {
                            firebaseHelper.selectService(activities.get(index).getServiceName());
                        }
                    }

                    // The summary receives the raw server list together with the check array,
                    // which match by index, and the stored cart as a separate list.
                    book_activity.putExtra("services_list", mServiceModelList);
                    book_activity.putExtra("itemChecked",
                            notifyAdapter.getCheckArray());
                    book_activity.putExtra("already_added_services", mOldServiceList);
                    book_activity.putExtra("edit_booking", edit_booking);
                    book_activity.putExtra("booking_id", booking_id);
                    startActivity(book_activity);
                }

                break;
            case R.id.headerFirstButton:
            case R.id.headerMenu:
                // The header arrow and the back key both return to the dashboard and finish this
                // screen.
                Intent backToDashboard = new Intent(BodyPageActivity.this, DashboardActivity.class);
                startActivity(backToDashboard);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds one row model per server service, pre-ticks the rows already in the cart, then wires
     * the item clicks and the adapter; it is called from onPostExecute once mServiceModelList has
     * been filled.
     */
    private void populateListView() {

        checkedServiceArray = new boolean[mServiceModelList.size()];

        ServiceModel service, model;
        for (int i = 0; i < mServiceModelList.size(); i++) {
            service = mServiceModelList.get(i);
            // Rows in category "6" are labelled with the service description, and every other
            // category uses the service type name; all the other fields are copied unchanged.
            if (mServiceID.equalsIgnoreCase("6")) {
                model = new ServiceModel(service.getDescription(),
                        service.getPrice(), service.getTime(),
                        service.getDiscount(), service.getServiceCategoryId(),
                        service.getServiceTypeID(), service.getServiceID());
            } else {
                model = new ServiceModel(service.getServiceTypeName(),
                        service.getPrice(), service.getTime(),
                        service.getDiscount(), service.getServiceCategoryId(),
                        service.getServiceTypeID(), service.getServiceID());
            }
            activities.add(model);
        }

        // Row j is pre-ticked when any cart item has the same service type ID, compared without
        // regard to case; an ID that appears in several cart items just sets the same flag again.
        if (mOldServiceList != null && !mOldServiceList.isEmpty()) {
            for (int i = 0; i < mOldServiceList.size(); i++) {
                for (int j = 0; j < activities.size(); j++) {
                    if (mOldServiceList.get(i)
                            .getServiceTypeID()
                            .equalsIgnoreCase(
                                    activities.get(j).getServiceTypeID())) {

                        checkedServiceArray[j] = true;

                    }
                }
            }
        }

        notifyAdapter = new BodyPageAdapter(this, activities, checkedServiceArray);

        activitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                CheckBox checkbox = (CheckBox) view.findViewById(R.id.bookCheckBox);

                // Unticking a row removes its service from the cart only when the cart has items,
                // then flips both the checkbox and the adapter flag.
                if (checkbox.isChecked()) {
                    if (!mOldServiceList.isEmpty()) {
                        pref.updateCartData(activities.get(position), "Delete");
                    }
                    checkbox.setChecked(!checkbox.isChecked());
                    notifyAdapter.itemclicked(position);
                } else {
                    if (!mOldServiceList.isEmpty()) {
                        // A new service joins the cart only if its category equals that of the
                        // first cart item, which keeps the cart to a single category.
                        if (activities.get(position).getServiceCategoryId()
                                .equals(mOldServiceList.get(0).getServiceCategoryId())) {
                            pref.updateCartData(activities.get(position), "Add");
                        } else {
                            // Only Yes replaces the cart and ticks the row; No leaves both as
                            // they are.
                            ConfirmDialogHelper.with(BodyPageActivity.this).confirm(
                                    "Update Cart",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            pref.clearCartData();
                                            pref.putCartData(activities.get(position));
                                            resetOldServiceList();
                                            notifyAdapter.itemclicked(position);
                                        }
                                    },
                                    "You cannot book these services along with the current selected services in a single order. Please checkout this cart and book this service separately. \n\nDo you want to clear current cart and add this item?");
                            // Returns at once, so the tick and the cart re-read below do not run
                            // on this path; only the dialog callback does that work.
                            return;
                        }
                    } else {
                        // When the cart is empty, the service becomes its first item with no
                        // category check.
                        pref.putCartData(activities.get(position));
                    }
                    // On this path the box is unticked, so the expression sets it to true.
                    checkbox.setChecked(!checkbox.isChecked() ? true : false);
                    notifyAdapter.itemclicked(position);
                }

                // Refreshes mOldServiceList so the next click sees the cart as just changed.
                resetOldServiceList();
            }
        });
        activitiesList.setAdapter(notifyAdapter);
        // The ListView shows the empty view whenever the adapter has no rows.
        activitiesList.setEmptyView(empty);
    }

    public void resetOldServiceList() {
        mOldServiceList = pref.getCartData();
        if (mOldServiceList == null || mOldServiceList.isEmpty()) {
            mOldServiceList = new ArrayList<>();
        }
    }

    @Override
    public void positiveResponse(String TAG, final String response) {

    }

    /**
     * Casts the parsed reply to ConstantResponse and passes its response data, with a callback, to
     * ResponseHandler.handleResponse; the callback stores getResult() in SharedPref as the
     * convenience fee.
     */
    @Override
    public void positiveResponse(String TAG, final Object responseObj) {
        ResponseHandler.handleResponse(((ConstantResponse) responseObj).getResponsedata(), new ResponseHandler.ResponseCode() {
            @Override
            public void preformCode() {
                ConstantResponse response = (ConstantResponse) responseObj;
                pref.putConvienceFee(response.getResponsedata().getResult());
            }
        });
    }

    @Override
    public void negativeResponse(String TAG, String errorResponse) {

    }

    @Override
    public void onBackPressed() {
        Intent backToDashboard = new Intent(BodyPageActivity.this, DashboardActivity.class);
        startActivity(backToDashboard);
        finish();
    }

    /**
     * Fetches the category's services off the main thread behind a progress dialog, and returns
     * true only when the list is non-empty.
     */
    class getServicesAsyncTask extends AsyncTask<Void, Void, Boolean> {

        boolean isChanged = false;
        String mServiceID;
        ProgressDialog progressDialog;

        public getServicesAsyncTask(String serviceID) {
            this.mServiceID = serviceID;
            progressDialog = new ProgressDialog(BodyPageActivity.this);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Fetching Services");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.i(TAG, " Calling Rest Service with " + mServiceID);
            // Writes the activity's mServiceModelList from the background thread; populateListView
            // reads it later, once onPostExecute runs on the main thread.
            mServiceModelList = mRestWebServices.getServiceTypes(mServiceID);
            if (mServiceModelList.size() > 0) {
                isChanged = true;
            }
            return isChanged;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // The dialog is dismissed and cleared first, so it is gone whichever branch
                // follows.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
                    // A non-empty list builds the rows, an empty list while online shows the empty
                    // view, and being offline only shows a toast.
                    if (result){
                        populateListView();
                    } else if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(BodyPageActivity.this,
                                "Check your internet connection.",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(BodyPageActivity.this,
                            "Check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any exception raised while building the list is logged and swallowed, and the
                // screen is left without rows.
                Log.e(TAG, "<<Exception on getServices>>" + e.getMessage());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // firebase
        startTime = Calendar.getInstance();
        // Picks up cart changes made while this screen was in the background.
        resetOldServiceList();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // firebase
        Calendar endTime = Calendar.getInstance();
        FireBaseHelper firebaseHelper = new FireBaseHelper(this);
        // startTime is always set here, because onResume runs before every onPause.
        firebaseHelper.logPageRuntime(startTime, endTime, "service_select");
    }

}
