/*
 * Shows either the user's active bookings or their past bookings, chosen by the "Active" argument.
 * loadBookings checks connectivity and then runs GetBookingsAsyncTask, which fetches the list off
 * the main thread and swaps in a new mBookings list and adapter together. A tap reads mBookings by
 * position, packs the booking into extras and starts ActiveBookingActivity for a result. When that
 * activity returns result code 100, the list is fetched again.
 */
package com.brivavik.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivavik.R;
import com.brivavik.activities.ActiveBookingActivity;
import com.brivavik.adapter.BookingListAdapter;
import com.brivavik.constants.AppStatus;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.model.BookingListModel;
import com.brivavik.webservices.RestWebServices;
import com.brivavik.webservices.ToastHelper;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The user's active ("Active") or past ("History") bookings. A tap opens ActiveBookingActivity;
 * its result 100 (booking cancelled) reloads the list.
 */
public class BookingHistoryFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Argument key set by the factory and read in onCreate.
     */
    private static final String BOOKING_TYPE = "booking_type";
    /**
     * Request code for the detail screen, checked in onActivityResult.
     */
    private static final int REQUEST_DETAIL = 100;

    /**
     * True only when the argument is exactly "Active". Any other value, or none, shows history.
     */
    private boolean isActive;
    private ListView mListView;
    /**
     * The same list the adapter shows, so tap positions index into it. It is only replaced
     * together with the adapter.
     */
    private ArrayList<BookingListModel> mBookings = new ArrayList<>();

    public static BookingHistoryFragment newInstanceForBookingHistoryFragment(String type) {
        Bundle bundle = new Bundle();
        bundle.putString(BOOKING_TYPE, type);
        BookingHistoryFragment fragment = new BookingHistoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The constant-first equals avoids a NullPointerException when the string is missing. The
        // arguments themselves come from the factory.
        isActive = "Active".equals(getArguments().getString(BOOKING_TYPE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_booking_history, null);
        mListView = (ListView) rootView.findViewById(R.id.bookingHistoryList);
        // The empty view shows while no adapter is set and whenever the fetched list is empty.
        mListView.setEmptyView(rootView.findViewById(R.id.bookingHistoryEmpty));
        mListView.setOnItemClickListener(this);
        // A fetch runs every time the view is created, for example when returning to this
        // fragment.
        loadBookings();
        return rootView;
    }

    private void loadBookings() {
        // When offline, only a toast appears and the list keeps whatever it showed before.
        if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
            new GetBookingsAsyncTask().execute();
        } else {
            ToastHelper.toast("Check your internet connection.");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps directly into mBookings because the adapter was built from that same
        // list.
        BookingListModel booking = mBookings.get(position);
        Intent intent = new Intent(getActivity(), ActiveBookingActivity.class);
        // Only active bookings show the edit and cancel footer.
        intent.putExtra("edit_booking", isActive);
        // Example: "3, 5,7" becomes {"3","5","7"}.
        intent.putExtra("serviceIDArray", split(booking.getServiceTypeIDs()));
        intent.putExtra("servicePersonsArray", split(booking.getServiceTypePersons()));
        intent.putExtra("booking_id", booking.getBookingID());
        intent.putExtra("time", booking.getBookedTime());
        intent.putExtra("booking_date", booking.getBookedDate());
        intent.putExtra("total_amount", booking.getPrice());
        intent.putExtra("status", booking.getBookingStatus());
        intent.putExtra("order_status", booking.getStatus());
        intent.putExtra("serviceNamesArray", booking.getFacilityName());
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    // The backend sends the ids and person counts as comma-separated lists.
    private static String[] split(String list) {
        // The regex also drops spaces around each comma. A null list passes through as a null
        // extra.
        return list == null ? null : list.split("\\s*,\\s*");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and result code 100 must match. Any other result, including a
        // cancelled screen, leaves the list as it is.
        if (requestCode == REQUEST_DETAIL && resultCode == 100) {
            loadBookings();
        }
    }

    class GetBookingsAsyncTask extends AsyncTask<Void, Void, Vector<BookingListModel>> {
        /**
         * The dialog appears as soon as the task object is constructed on the main thread, before
         * execute runs.
         */
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, "Fetching bookings");

        @Override
        protected Vector<BookingListModel> doInBackground(Void... params) {
            RestWebServices rest = new RestWebServices(VcApplicationContext.getInstance());
            // isActive picks which of the two backend calls supplies the list.
            return isActive ? rest.getActiveBooking() : rest.getHistoryBooking();
        }

        @Override
        protected void onPostExecute(Vector<BookingListModel> result) {
            // The dialog is dismissed first so it closes even if the fragment is gone.
            progressDialog.dismiss();
            // The fragment may have been detached while the request ran. In that case the result
            // is dropped.
            if (isAdded()) {
                // The Vector is copied into a new ArrayList so the tap handler and the new adapter
                // share it.
                mBookings = new ArrayList<>(result);
                mListView.setAdapter(new BookingListAdapter(getActivity(), mBookings));
            }
        }
    }
}
