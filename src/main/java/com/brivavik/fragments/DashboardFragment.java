/*
 * Shows a home screen with a grid of service categories and a pager of offer banners. onCreate
 * reads the service list from the arguments and starts an empty offer list. onCreateView wires up
 * the pager and the grid, then, if the device is online, starts an AsyncTask that fetches banner
 * file names and hands them to the pager adapter. Tapping a grid cell reads the parallel items and
 * idMap arrays at the same index and opens BodyPageActivity; a category response can replace both
 * arrays and rebuild the grid. offerURLArray is shared state: the async task writes it on the main
 * thread, and the adapter reads it for the page count, the dots and the image URLs.
 */
package com.brivavik.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.brivavik.R;
import com.brivavik.activities.BodyPageActivity;
import com.brivavik.activities.DashboardActivity;
import com.brivavik.adapter.DashboardAdapter;
import com.brivavik.constants.AppStatus;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.model.CategoryResponse;
import com.brivavik.model.ServiceModel;
import com.brivavik.utilities.ImageLoader;
import com.brivavik.webservices.ApiManager;
import com.brivavik.webservices.ResponseHandler;
import com.brivavik.webservices.RestWebServices;
import com.brivavik.webservices.ServerResponseListener;
import com.brivavik.webservices.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class DashboardFragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener,
        ServerResponseListener {

    private static final String TAG = "DashboardFragment";
    private static final String CATEGORIES = "categories";
    private static final String SERVICES_LIST = "services_list";
    CustomPagerAdapter mCustomPagerAdapter;
    GridView mGridView;
    Timer timer;
    int count;
    private ViewPager mViewPager = null;
    private ArrayList<ServiceModel> mServiceModelList = new ArrayList<>();

    private RestWebServices mRestWebServices;


    /**
     * Grid labels. Grid position i pairs with idMap[i], so both arrays must keep the same length
     * and order. OptionSelected rewrites three of these labels for display.
     */
    String items[] = {"Packages", "Hair", "Face", "Waxing", "handAndFeet", "Makeup", "Bleach","Threading","Bridal","Massage","ServiceforMen","Yoga","Mehendi","PrePostNatal"};

    /**
     * Service ids sent to BodyPageActivity, matched to items by index: tapping position 1 ("Hair")
     * sends ServiceID "5".
     */
    String[] idMap = {"6", "5", "1", "2", "3", "4", "8", "9", "10", "11", "12", "13", "14", "15"};
    /**
     * Dot drawables: index 0 marks the current page and index 1 marks the others.
     */
    private int[] mResourcesCircle = {
            R.drawable.dot,
            R.drawable.dot_light
    };
    /**
     * Indicator dot ids for up to three offer pages. The page position indexes this array; the
     * fourth and later pages mark the third dot.
     */
    private int[] circle = {
            R.id.dashPagerCircle1,
            R.id.dashPagerCircle2,
            R.id.dashPagerCircle3
    };

    private int[] mResources = {
            R.drawable.main_banner, R.drawable.picture1, R.drawable.picture3
    };


    private ApiManager apiManager;
    /**
     * Banner file names that instantiateItem appends to the offers base URL. The list is empty
     * until the offers task finishes, so the pager starts with zero pages.
     */
    private ArrayList<String> offerURLArray;
    private ImageLoader lazyLoader;

    /**
     * Stores the list under SERVICES_LIST for onCreate to read back. A fragment created any other
     * way has null arguments, and onCreate then fails.
     */
    public static DashboardFragment newInstanceForDashboardFragment(ArrayList<ServiceModel> servicesList) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(SERVICES_LIST, servicesList);

        DashboardFragment dashboardFragment = new DashboardFragment();
        dashboardFragment.setArguments(bundle);
        return dashboardFragment;
    }

    @Override
    public void onCreate(Bundle savedInstancestate) {
        super.onCreate(savedInstancestate);

        mServiceModelList = getArguments().getParcelableArrayList(SERVICES_LIST);

        mRestWebServices = new RestWebServices(VcApplicationContext.getInstance());

        offerURLArray = new ArrayList<>();

        lazyLoader = new ImageLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view takes no layout params from the container.
        View rootView = inflater.inflate(R.layout.dashboard_content, null);
        // The adapter is set while offerURLArray is still empty; the offers task fills the list
        // later.
        mCustomPagerAdapter = new CustomPagerAdapter(getActivity());
        mViewPager = (ViewPager) rootView.findViewById(R.id.DashPager);
        mViewPager.setAdapter(mCustomPagerAdapter);

        mGridView = (GridView) rootView.findViewById(R.id.dash_grid);

        // The grid is first filled from the built-in items array, which a category response can
        // replace.
        populateDashOptionList();
        // When offline, no request is made and the pager keeps zero pages.
        if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
            new getOffersAsyncTask().execute(null, null, null);
        } else {
            Toast.makeText(getActivity(), "Check your internet connection.",
                    Toast.LENGTH_LONG).show();

        }

        return rootView;
    }

    /**
     * Sends a GET with the method and hub_id parameters. The CATEGORIES tag passed here is the key
     * that positiveResponse switches on to rebuild the grid.
     */
    private void getCategories() {

        apiManager = new ApiManager(getActivity(), DashboardFragment.this);
        apiManager.doJsonParsing(true);
        apiManager.setClassTypeForJson(CategoryResponse.class);

        HashMap<String, String> params = new HashMap<>();
        params.put("method", "getServicesByHubId");
        params.put("hub_id", "10");

        apiManager.getStringGetResponse(CATEGORIES, "https://backend.example/public/b2b/wsdl/rest", params);
    }

    /**
     * Setting the same adapter again makes ViewPager drop and re-create its pages.
     * notifyDataSetChanged alone keeps existing pages, because PagerAdapter's default
     * getItemPosition reports them unchanged, so their dots would stay stale.
     */
    private void initOffers() {
        mViewPager.setAdapter(mCustomPagerAdapter);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Builds the BodyPageActivity intent from the tapped index, which must be below the lengths of
     * both items and idMap. The host must be a DashboardActivity: the edit-booking flag and the
     * booking id are read through a cast, and any other host throws ClassCastException.
     */
    protected void OptionSelected(int position) {
        Intent int_next = new Intent(getActivity(), BodyPageActivity.class);
        int_next.putExtra("ServiceID", idMap[position]);
        // Three labels get display names, and any other label, including names from the server, is
        // passed as it is. For example, "ServiceforMen" becomes "Services for Men".
        if (items[position].equalsIgnoreCase("handAndFeet")) {
            int_next.putExtra("ServiceName", "Hand and Feet");
        } else if (items[position].equalsIgnoreCase("ServiceforMen")) {
            int_next.putExtra("ServiceName", "Services for Men");
        } else if (items[position].equalsIgnoreCase("PrePostNatal")) {
            int_next.putExtra("ServiceName", "Hair & Chemical Treatment");
        } else {
            int_next.putExtra("ServiceName", items[position]);
        }
        boolean edit_booking = ((DashboardActivity) getActivity()).getEditBooking();
        String booking_id = ((DashboardActivity) getActivity()).getBookingID();
        int_next.putExtra("edit_booking", edit_booking);
        int_next.putExtra("booking_id", booking_id);
        startActivity(int_next);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Called again after categories arrive, so each call builds a new adapter over the current
     * items array instead of updating the old one.
     */
    private void populateDashOptionList() {
        DashboardAdapter lAdapter = new DashboardAdapter(getActivity(),items);
        mGridView.setAdapter(lAdapter);
        lAdapter.notifyDataSetChanged();


        // The anonymous listener forwards the grid position to OptionSelected; the fragment's own
        // onItemClick is not the grid's listener.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                DashboardFragment.this.OptionSelected(arg2);
            }
        });

    }

    @Override
    public void positiveResponse(String TAG, String response) {

    }

    @Override
    public void positiveResponse(String TAG, final Object responseObj) {
        // Only the CATEGORIES tag is handled; responses with any other tag are ignored.
        switch (TAG) {
            case CATEGORIES:
                ResponseHandler.handleResponse(((CategoryResponse) responseObj).getResponsedata(), new ResponseHandler.ResponseCode() {
                    @Override
                    public void preformCode() {
                        CategoryResponse response = (CategoryResponse) responseObj;
                        // These local lists shadow the fields of the same name. The fields are
                        // assigned only through DashboardFragment.this after the loop, so both
                        // arrays are replaced together and stay index-aligned. An empty result
                        // leaves both arrays empty and the grid blank.
                        ArrayList<String> items = new ArrayList<>();
                        ArrayList<String> idMap = new ArrayList<>();

                        for (CategoryResponse.CategoryData category : response.getResponsedata().getResult()) {

                            idMap.add(category.getServiceId());
                            items.add(category.getServiceName());

                        }
                        DashboardFragment.this.items = items.toArray(new String[]{});
                        DashboardFragment.this.idMap = idMap.toArray(new String[]{});

                        DashboardFragment.this.populateDashOptionList();
                    }
                });
        }
    }

    @Override
    public void negativeResponse(String TAG, String errorResponse) {
        // Shows the error text as a toast, whatever the tag.
        ToastHelper.toast(errorResponse);
    }

    /**
     * Pages come from offerURLArray, and each page inflates its own three indicator dots and
     * colours them for its position.
     */
    private class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        //Constructor of the class
        CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return offerURLArray.size();
        } //Returns total number of pager items

        //You uses isViewFromObject() to determines whether a page View is associated with a specific key object
        //as returned by instantiateItem(). This method is required for a PagerAdapter to function properly.
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The root of the page layout must be a RelativeLayout, or this cast and the one in
            // destroyItem throw.
            return view == ((RelativeLayout) object);
        }

        //Here you take the current position in the ViewPager in this case and inflate a dashboard_offer_pager.xml as page.
        //The item (page) is then added to the container and returned.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.dashboard_offer_pager, container, false);
            // Clamped so that positions past the third page still point at a dot: with five
            // offers, position 4 gives dot 2.
            int dot = Math.min(position, circle.length - 1);
            ImageView selectedCircle = (ImageView) itemView.findViewById(circle[dot]);
            // With one offer all three dots are hidden; with two, only the third is hidden; with
            // three or more, all are shown.
            if (offerURLArray.size() == 1) {
                selectedCircle.setVisibility(View.GONE);
                ImageView secondCircle = (ImageView) itemView.findViewById(circle[1]);
                secondCircle.setVisibility(View.GONE);
                ImageView thirdCircle = (ImageView) itemView.findViewById(circle[2]);
                thirdCircle.setVisibility(View.GONE);
            } else if (offerURLArray.size() == 2) {
                ImageView thirdCircle = (ImageView) itemView.findViewById(circle[2]);
                thirdCircle.setVisibility(View.GONE);
            }


            selectedCircle.setImageResource(mResourcesCircle[0]);      //selected circle

            // Dots before the clamped index turn light: for position 1 of 3, dot 0 is light and
            // dot 1 is dark.
            for (int i = 0; i < dot; i++) {                      //previous circles
                ImageView unselectedCircle = (ImageView) itemView.findViewById(circle[i]);
                unselectedCircle.setImageResource(mResourcesCircle[1]);
            }
            // Dots after the position turn light, and the bound check skips indexes past the three
            // dots. For position 1 of 3 only i = 2 runs; for position 4 of 5 the loop does not
            // run.
            for (int i = position + 1; i < offerURLArray.size(); i++) {      //next circles
                if (circle.length > i) {
                    ImageView unselectedCircle = (ImageView) itemView.findViewById(circle[i]);
                    unselectedCircle.setImageResource(mResourcesCircle[1]);
                }
            }

            ImageView offerImage = (ImageView) itemView.findViewById(R.id.dashOfferPagerImage);
            // ViewPager asks only for positions below getCount, which is the list size, so
            // get(position) is in range here.
            if (offerURLArray.size() > 0) {
                Picasso.with(getActivity()).load("https://backend.example/public/img/offers/" + offerURLArray.get(position)).into(offerImage);
            }

            container.addView(itemView);
            return itemView;
        }

        //As the method name suggests, the destroyItem method simply removes the current page from the ViewPager’s container in this case.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);
        }
    }

    /**
     * Fetches banner names on a worker thread and installs them on the main thread. It must be
     * constructed while the fragment is attached, because the constructor builds the dialog from
     * getActivity().
     */
    class getOffersAsyncTask extends AsyncTask<Void, Void, ArrayList<String>> {
        String[] startEndTime = {"", ""};
        ProgressDialog progressDialog;

        public getOffersAsyncTask() {
            progressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Getting offers");
            progressDialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(Void... url) {
            // Uses its own RestWebServices instance; the three arguments given to execute are not
            // read.
            return new RestWebServices(VcApplicationContext.getInstance()).getOfferBanners();
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    // Setting the field to null afterwards stops a later dismiss on the same
                    // dialog.
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // A null result throws here, the catch logs it, and the pager stays as it was. A
                // non-empty result replaces the list reference, and the adapter is reset so that
                // every page rebuilds.
                if (result.size() > 0) {
                    offerURLArray = result;
                    mCustomPagerAdapter.notifyDataSetChanged();
                    initOffers();
                } else {
                    // An empty result adds a single placeholder entry, so the pager shows one page
                    // with all its dots hidden.
                    offerURLArray.add("");
                    mCustomPagerAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Log.e(TAG, "<<Exception on getStartEndTime>>" + e.getMessage());
            }
        }
    }
}
