/*
 * Shows a booking-history list. onCreate fills it at once with four rows that carry only the
 * facility name Hair, one row per facilityName entry. GetBookingHistoryDataAsyncTask fetches a
 * user's bookings into mBookingListModelVector off the main thread, and on a non-empty result
 * populateList copies each booking into a new model and sets a new adapter. populateList reads
 * that shared field, so it must run only after the task has stored its result.
 */
package com.brivavik.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavik.R;
import com.brivavik.adapter.BookingListAdapter;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.model.BookingListModel;
import com.brivavik.webservices.RestWebServices;

import java.util.ArrayList;
import java.util.Vector;

public class BookingListActivity extends Activity implements
		DialogInterface.OnClickListener {

	private static final String TAG = "BookingList";
	private ListView activitiesList;
	private ArrayList<BookingListModel> activities;
	private BookingListAdapter bookingListAdapter;
	public Vector<BookingListModel> mBookingListModelVector;
	private RestWebServices mRestWebServices;
	private Button mMenuButton;
	private ImageView mImageView;
	private TextView mHeaderText;

	public static final String[] facilityName = { "Hair", "Body", "Massage",
			"face" };

	public static final Integer[] images = { R.drawable.hair_icon_booking,
			R.drawable.check_box_with, R.drawable.check_box_without };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_history);
		setHeader();
		mRestWebServices = new RestWebServices(VcApplicationContext.getInstance());

		activitiesList = (ListView) findViewById(R.id.listViewBookingHistory);
		activities = new ArrayList<>();

		// The loop runs facilityName.length times, which is four, and every row gets the literal
		// Hair rather than the array entry.
		for (int i = 0; i < facilityName.length; i++) {

			BookingListModel notify = new BookingListModel();
			notify.setFacilityName("Hair");
			activities.add(notify);
		}
		BookingListAdapter notifyAdapter = new BookingListAdapter(BookingListActivity.this,
				activities);
		activitiesList.setAdapter(notifyAdapter);
	}

	private void setHeader() {
		mMenuButton = (Button) findViewById(R.id.headerMenu);
		mImageView = (ImageView) findViewById(R.id.headerImage);
		mImageView.setVisibility(View.GONE);

		mHeaderText = (TextView) findViewById(R.id.headerText);
		mHeaderText.setText("History Booking");

	}

	/**
	 * Copies the facility name, image ID, booking ID, time, date and price of each fetched booking
	 * into fresh models; no other fields are copied.
	 */
	private void populateList() {

		ArrayList<BookingListModel> manageModelList = new ArrayList<>();

		for (int i = 0; i < mBookingListModelVector.size(); i++) {

			BookingListModel manageModel = new BookingListModel();

			manageModel.setFacilityName(mBookingListModelVector.get(i)
					.getFacilityName());

			manageModel.setImageId(mBookingListModelVector.get(i).getImageId());

			manageModel.setBookingID(mBookingListModelVector.get(i)
					.getBookingID());

			manageModel.setBookedTime(mBookingListModelVector.get(i)
					.getBookedTime());

			manageModel.setBookedDate(mBookingListModelVector.get(i)
					.getBookedDate());

			manageModel.setPrice(mBookingListModelVector.get(i).getPrice());

			manageModelList.add(manageModel);
		}

		bookingListAdapter = new BookingListAdapter(
				BookingListActivity.this, manageModelList);

		// A new adapter replaces the one set in onCreate, so the rows built there are no longer
		// shown.
		activitiesList.setAdapter(bookingListAdapter);

		bookingListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {

	}

	class GetBookingHistoryDataAsyncTask extends
			AsyncTask<Void, Void, Vector<BookingListModel>> {
		ProgressDialog progressDialog;
		String lObj_userID;

		boolean isValidList = false;

		public GetBookingHistoryDataAsyncTask(String pstr_userID) {

			lObj_userID = pstr_userID;

			// The user cannot dismiss the dialog, so it stays up until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(BookingListActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog.setMessage("fetching booking history");
			progressDialog.show();
		}

		@Override
		protected Vector<BookingListModel> doInBackground(Void... params) {

			// Stores the result in the shared field as well as returning it, because populateList
			// reads the field.
			mBookingListModelVector = mRestWebServices
					.getBookingList(lObj_userID);

			return mBookingListModelVector;
		}

		@Override
		protected void onPostExecute(Vector<BookingListModel> bookingHistoryModelVector) {
			super.onPostExecute(bookingHistoryModelVector);
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// The toast appends the count, so three bookings add 3 to the success text, while
				// zero shows the failure text followed by 0.
				if (bookingHistoryModelVector.size() != 0) {
					Toast.makeText(VcApplicationContext.getInstance(),
							"Booking history loaded to vetor successfully."
									+ bookingHistoryModelVector.size(),
							Toast.LENGTH_SHORT).show();
					populateList();
				} else {
					Toast.makeText(VcApplicationContext.getInstance(),
							"Fetching booking history failed."
									+ bookingHistoryModelVector.size(),
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				// Errors here, including a null result, are logged, and the list keeps the rows it
				// already had.
				Log.e(TAG,
						"Exceptin on onPostExecute fetching Booking List. :: "
								+ e.getMessage());
			}
		}

	}

}
