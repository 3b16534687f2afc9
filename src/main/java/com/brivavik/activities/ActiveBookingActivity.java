/*
 * Displays one booking whose details all arrive as Intent extras, and lets the user cancel or edit
 * it. onCreate reads the extras, reformats the date, replaces the status text when the order
 * status is zero and formats the amount before filling the views. Cancelling first checks
 * connectivity and then runs cancelBookingTask, which calls the web service off the UI thread; on
 * success it sets result code 100 and closes the screen. Editing forwards the booking's IDs,
 * persons, date and time to BookingSummaryActivity.
 */
package com.brivavik.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavik.R;
import com.brivavik.constants.AppStatus;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.webservices.RestWebServices;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActiveBookingActivity extends Activity implements OnClickListener {
	private static final String TAG = "ActiveBookingActivity";

	private TextView mID, mDate, mTime, mTotalAmount, mStatus, mServiceName;
	private RestWebServices mRestWebServices;
	private String serviceNamesArray = "";
	/**
	 * The service ID and person arrays are never displayed; they are only passed on to the edit
	 * screen.
	 */
	private String serviceIDArray[], servicePersonsArray[], bookingID,
			status;
	private boolean edit_booking = false;
	private String time = "", date = "", amount = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.active_booking);

		mRestWebServices = new RestWebServices(
				VcApplicationContext.getInstance());
		
		// order_status and total_amount must arrive as decimal integer strings, because they are
		// parsed with Integer below without a catch.
		edit_booking = getIntent().getBooleanExtra("edit_booking", false);
		serviceIDArray = getIntent().getStringArrayExtra("serviceIDArray");
		servicePersonsArray = getIntent().getStringArrayExtra(
				"servicePersonsArray");
		bookingID = getIntent().getStringExtra("booking_id");

		mID = (TextView) findViewById(R.id.active_booking_id);
		mDate = (TextView) findViewById(R.id.active_date);
		mTime = (TextView) findViewById(R.id.active_time);
		mTotalAmount = (TextView) findViewById(R.id.active_amount);
		mStatus = (TextView) findViewById(R.id.active_status);
		mServiceName = (TextView) findViewById(R.id.active_service_name);

		
		time = getIntent().getStringExtra("time");
		date = getIntent().getStringExtra("booking_date");
		// format2 reads the incoming yyyy-MM-dd date and format1 rewrites it as day, short month
		// name, a hyphen and the year for display.
		SimpleDateFormat format1 = new SimpleDateFormat("dd MMM-yyyy");
		SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
		Date bookingDate = null;
		try {
			// If parsing fails, bookingDate stays null and date keeps the raw incoming string,
			// which is also what the edit screen receives.
			bookingDate = format2.parse(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		if(bookingDate != null)
			date = format1.format(bookingDate);
		amount = getIntent().getStringExtra("total_amount");

		status = getIntent().getStringExtra("status"); // Booking status
		int order_status = Integer.parseInt(getIntent().getStringExtra(
				"order_status")); // Order status to determine if cancelled
		// An order status of 0 overrides whatever booking status text was passed in.
		if (order_status == 0)
			status = "Cancelled";
		serviceNamesArray = getIntent().getStringExtra("serviceNamesArray");

		// The "VC00" prefix matches the ID shown in the cancellation toast.
		mID.setText("VC00" + bookingID);
		mDate.setText(String.valueOf(date));
		mTime.setText(String.valueOf(time));
		// The grouping pattern puts a separator every three digits, so an amount of "1500000" is
		// shown as 1,500,000 in a locale that uses commas.
		DecimalFormat formatter = new DecimalFormat("#,###,###");
		int intAmount = Integer.valueOf(amount);
		mTotalAmount.setText(formatter.format(intAmount));
		mStatus.setText(status);
		mServiceName.setText(String.valueOf(serviceNamesArray));

		setHeader();
		setFooter();
	}

	/**
	 * Turns the header menu button into a back arrow; onClick handles its tap by finishing the
	 * activity.
	 */
	private void setHeader() {
		Button mMenuButton = (Button) findViewById(R.id.headerMenu);
		mMenuButton.setBackgroundResource(R.drawable.arrow_left);
		mMenuButton.setOnClickListener(this);
		TextView mHeaderText = (TextView) findViewById(R.id.headerText);
		ImageView mLogo = (ImageView) findViewById(R.id.headerImage);
		mLogo.setVisibility(View.GONE);
		mHeaderText.setText("Booking Detail");
	}

	/**
	 * The footer holding the edit and cancel actions is hidden unless the screen was opened with
	 * edit_booking set, although listeners are attached either way.
	 */
	private void setFooter() {

		LinearLayout editLayout = (LinearLayout) findViewById(R.id.activeBookingEditLayout);
		TextView editTextView = (TextView) findViewById(R.id.activeBookingEditTextView);
		LinearLayout cancelLayout = (LinearLayout) findViewById(R.id.activeBookingCancelLayout);
		TextView cancelTextView = (TextView) findViewById(R.id.activeBookingCancelTextView);
		LinearLayout footerLayout = (LinearLayout) findViewById(R.id.activeBookingFooterLayout);
		if (!edit_booking) {
			footerLayout.setVisibility(View.GONE);
		}
		editLayout.setOnClickListener(this);
		editTextView.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
	}

	/**
	 * The settings item is consumed without any action; every other item goes to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * When the device is offline, the user only sees a toast and no request is sent.
	 */
	private void cancelBooking() {
		if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
			// The null arguments are unused, because doInBackground ignores its parameters.
			new cancelBookingTask(bookingID).execute(null, null, null);
		} else {
			Toast.makeText(ActiveBookingActivity.this,
					"Check your internet connection.", Toast.LENGTH_LONG).show();
		}
	}
	

	/**
	 * Each action has two ids, the layout and its text, so that a tap on either one triggers it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activeBookingCancelTextView:
		case R.id.activeBookingCancelLayout:
			cancelBooking();
			break;
		case R.id.activeBookingEditLayout:
		case R.id.activeBookingEditTextView:
			Intent activebook = new Intent(this, BookingSummaryActivity.class);
			activebook.putExtra("serviceIDArray", serviceIDArray);
			activebook.putExtra("servicePersonsArray", servicePersonsArray);
			activebook.putExtra("edit_booking", edit_booking);
			activebook.putExtra("booking_id", bookingID);
			// The date sent here is the reformatted display date, not the yyyy-MM-dd form that was
			// received.
			activebook.putExtra("edit_booking_date", date);
			activebook.putExtra("edit_booking_time", time);
			startActivity(activebook);
			break;
		case R.id.headerMenu:
			// After finish, control falls into default, which only breaks.
			finish();
		default:
			break;
		}
	}
	/**
	 * As an inner class, it uses the activity's mRestWebServices, setResult and finish, and it
	 * keeps its own copy of the booking ID.
	 */
	class cancelBookingTask extends AsyncTask<Void, Void, Boolean> {
		String bookingID = "";
		ProgressDialog progressDialog;

		public cancelBookingTask(String bid) {
			bookingID = bid;
			progressDialog = new ProgressDialog(ActiveBookingActivity.this);
			// The dialog cannot be dismissed by back or by an outside touch, so it stays on screen
			// until onPostExecute closes it.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Cancelling");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Runs on a background thread; a null result would fail the unboxing in onPostExecute
			// and be caught and logged there.
			return mRestWebServices.cancelBooking(bookingID);
		}

		@Override
		protected void onPostExecute(Boolean bookingCancelled) {
			super.onPostExecute(bookingCancelled);
			// Any exception in dismissing the dialog or showing the toasts is only logged.
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (bookingCancelled) {
					Toast.makeText(
							VcApplicationContext.getInstance(),
							"Your booking with ID : VC00" + bookingID
									+ " has been cancelled!", Toast.LENGTH_SHORT)
							.show();
					Intent resultIntent = new Intent();
					// Code 100 with an empty Intent is what a caller that started this screen for
					// a result will receive.
					setResult(100, resultIntent);
					ActiveBookingActivity.this.finish();
				} else {
					// On failure the activity stays open so the user can still use the other
					// actions.
					Toast.makeText(
							ActiveBookingActivity.this,
							"This booking cannot be cancelled. Please contact Customer Care.",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.e(TAG, "<<Exception on cancelBooking>>" + e.getMessage());
			}
		}

	}
}
