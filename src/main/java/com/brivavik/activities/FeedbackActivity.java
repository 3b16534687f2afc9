/*
 * Asks for a star rating and an optional comment on the booking shown in the question, requiring
 * at least one star and a connection before submitting. A background task sends the booking id,
 * the whole-star rating and the trimmed comment; on success it sets RESULT_OK and finishes, and on
 * a false reply or any exception it stays open with a message so the user can send again.
 */
package com.brivavik.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavik.R;
import com.brivavik.constants.AppStatus;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.webservices.RestWebServices;

/**
 * Rating of a completed booking; "booking_id" holds {id, time, date}. Returns RESULT_OK once the
 * rating is saved; LandingPageActivity goes on whatever comes back.
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {

	/**
	 * Index 0 is the id, 1 the time and 2 the date, as the question text reads them.
	 */
	private String[] mBooking;
	private RatingBar mRating;
	private EditText mComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		mBooking = getIntent().getStringArrayExtra("booking_id");
		mRating = (RatingBar) findViewById(R.id.feedbackRating);
		mComment = (EditText) findViewById(R.id.feedbackComment);
		((TextView) findViewById(R.id.feedbackBooking)).setText("How was your service, booking VC00" + mBooking[0]
				+ " on " + mBooking[2] + " at " + mBooking[1] + "?");
		findViewById(R.id.feedbackSubmit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A rating under 1 means no star was chosen.
		if (mRating.getRating() < 1) {
			Toast.makeText(this, "Please rate the service.", Toast.LENGTH_SHORT).show();
		} else if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
			new FeedbackAsyncTask().execute((Void) null);
		} else {
			Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_SHORT).show();
		}
	}

	class FeedbackAsyncTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * These initializers run when the click builds the task, so the values are read at that
		 * moment; the int cast drops half stars, e.g. 3.5 sends "3".
		 */
		String rating = String.valueOf((int) mRating.getRating());
		String comment = mComment.getText().toString().trim();
		ProgressDialog progressDialog = new ProgressDialog(FeedbackActivity.this);

		@Override
		protected void onPreExecute() {
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Submitting feedback");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return new RestWebServices(VcApplicationContext.getInstance()).submitFeedback(mBooking[0], rating, comment);
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (result) {
				Toast.makeText(FeedbackActivity.this, "Thank you for your feedback.", Toast.LENGTH_SHORT).show();
				// Only a saved rating sets a result; leaving with back gives the default
				// RESULT_CANCELED.
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(FeedbackActivity.this, "Feedback could not be sent. Please try again.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
