/*
 * Shows the result of a booking: the user's name from the local database, the booking ID from the
 * intent, and either the payment ID or a failure message, depending on the payment_id extra. Every
 * exit goes to DashboardActivity and finishes this screen, whether by the footer, the back key or
 * the active-bookings link; the link also sets show_active on the dashboard intent.
 */
package com.brivavik.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.database.VcDatabaseQuery;
import com.brivavik.dbmodel.UserModel;
import com.brivavik.utilities.FireBaseHelper;
import com.brivavik.webservices.RestWebServices;

import java.util.Calendar;

public class BookingConfirmationActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "ActiveBookingActivity";
	private RestWebServices mRestWebServices;
	private TextView mactivebook;
	private TextView usernametext;
	private String pusername;
	private TextView mID;
	private UserModel userInfo;
	private String bookingID, paymentID;

	private Calendar startTime;
	private FireBaseHelper firebaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.booking_confirmation);
		// firebase
		firebaseHelper = new FireBaseHelper(this);
		firebaseHelper.logPage("payment_success");

		mRestWebServices = new RestWebServices(
				VcApplicationContext.getInstance());
		VcDatabaseQuery mDBQuery = new VcDatabaseQuery();
		userInfo = mDBQuery.retreiveUser();
		bookingID = getIntent().getStringExtra("booking_id");
		paymentID = getIntent().getStringExtra("payment_id");
		mactivebook = (TextView) findViewById(R.id.activebook);
		mactivebook.setOnClickListener(this);
		usernametext = (TextView) findViewById(R.id.usernametextview);
		mID = (TextView) findViewById(R.id.bookingid);
		// Booking IDs are shown with a VC00 prefix, so 42 becomes VC0042; when the extra is
		// missing, the text reads VC00null.
		mID.setText("VC00" + bookingID);
		String uName = userInfo.getName();
		// Capitalises only the first letter, so anna becomes Anna and a becomes A; an empty name
		// stays empty.
		if (uName.length() >= 2) {
			uName = uName.substring(0, 1).toUpperCase()
					+ uName.substring(1);
		} else if (uName.length() == 1) {
			uName = uName.toUpperCase();
		}
		usernametext.setText(uName);

		if (paymentID != null) {
			// The value -1 marks a failed payment: the booking ID rows and the order status are
			// hidden and the thank-you text shows an error. A null payment_id skips both branches
			// and leaves the layout as inflated.
			if (paymentID.equalsIgnoreCase("-1")) {
				findViewById(R.id.paymentFailed).setVisibility(View.VISIBLE);
				findViewById(R.id.bookingid).setVisibility(View.GONE);
				findViewById(R.id.bookingidtext).setVisibility(View.GONE);
				findViewById(R.id.bookingOrderStatusLayout).setVisibility(View.GONE);
				((TextView) findViewById(R.id.thankYouText)).setText("Oops something went wrong.");
			} else {
				TextView payText = (TextView) findViewById(R.id.paymentText);
				TextView payID = (TextView) findViewById(R.id.paymentid);

				payID.setText(paymentID);

				// The payment rows start hidden and are shown only for a non-empty ID, so an empty
				// string keeps them hidden.
				payText.setVisibility(View.GONE);
				payID.setVisibility(View.GONE);

				if (!paymentID.isEmpty() && !paymentID.equals("-1")) {
					payText.setVisibility(View.VISIBLE);
					payID.setVisibility(View.VISIBLE);
				}
			}
		}

		setHeader();
		setFooter();
	}

	private void setHeader() {

		TextView mHeaderText = (TextView) findViewById(R.id.headerText);

		ImageView mHeaderImage = (ImageView) findViewById(R.id.headerImage);
		mHeaderImage.setVisibility(View.GONE);

		Button mHeaderMenu = (Button) findViewById(R.id.headerMenu);
		mHeaderMenu.setVisibility(View.GONE);

		mHeaderText.setText("Booking Confirmation");
	}

	private void setFooter() {

		TextView FooterButton = (TextView) findViewById(R.id.footerButton);
		FooterButton.setVisibility(View.VISIBLE);
		FooterButton.setText("Go to Home");
		FooterButton.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// The settings item is consumed and does nothing.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activebook:
			Intent dash1 = new Intent(BookingConfirmationActivity.this,
					DashboardActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses a DashboardActivity already in the task and closes
			// the activities above it.
			dash1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			dash1.putExtra("show_active", true);
			startActivity(dash1);
			finish();
			break;
		case R.id.footerButton:
			startDashBoardActivity();
			break;

		default:
			break;
		}

	}

	private void startDashBoardActivity() {
		Intent dash = new Intent(BookingConfirmationActivity.this,
				DashboardActivity.class);
		dash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(dash);
		finish();
	}

	@Override
	public void onBackPressed() {
		startDashBoardActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// firebase
		startTime = Calendar.getInstance();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// firebase
		Calendar endTime = Calendar.getInstance();
		FireBaseHelper firebaseHelper = new FireBaseHelper(this);
		// Logs the time between onResume and onPause under payment_success.
		firebaseHelper.logPageRuntime(startTime, endTime, "payment_success");
	}

}
