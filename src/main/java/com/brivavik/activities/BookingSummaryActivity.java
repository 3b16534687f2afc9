/*
 * Builds the cart from the stored cart data, or from services carried in the intent when the
 * stored cart is empty, then adds ticked page services of the same category, writes every row back
 * to SharedPref and draws it. A background task then loads the chosen area's minimum amount and,
 * when service ids are passed, replaces the cart with those booked services before drawing again.
 * Each row's plus and minus buttons change its people count, remove the row at zero and keep the
 * stored cart in step. Next hands the rows, the longest service time and the fee flag to Book.
 */
package com.brivavik.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavik.R;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.dbmodel.AreaModel;
import com.brivavik.model.ServiceModel;
import com.brivavik.webservices.RestWebServices;

import java.util.ArrayList;

/**
 * The cart: the saved services with the people for each and the total. Opened from the services
 * page (services_list, itemChecked, already_added_services), the dashboard's cart button, and a
 * booking's edit (serviceIDArray, servicePersonsArray: the booking's services replace the cart).
 * Next goes to Book; edit_booking, booking_id, edit_booking_date and edit_booking_time pass on.
 */
public class BookingSummaryActivity extends Activity implements View.OnClickListener {

	/**
	 * Shared by show, the row listeners and the task's onPostExecute; an edit load replaces the
	 * whole list.
	 */
	private ArrayList<ServiceModel> mServices;
	private SharedPref pref;
	/**
	 * mMinAmount stays 0 until the task sets it, so until loading ends no fee is due for any
	 * total; mTotal is summed again on each show.
	 */
	private int mMinAmount, mTotal;
	private LinearLayout mList;
	private TextView mTotalText, mFeeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_booking_summary);
		pref = new SharedPref(VcApplicationContext.getInstance());
		Button menu = (Button) findViewById(R.id.headerMenu);
		menu.setBackgroundResource(R.drawable.arrow_left);
		menu.setOnClickListener(this);
		findViewById(R.id.headerImage).setVisibility(View.GONE);
		((TextView) findViewById(R.id.headerText)).setText("Cart");
		mList = (LinearLayout) findViewById(R.id.summaryList);
		mTotalText = (TextView) findViewById(R.id.summaryTotal);
		mFeeText = (TextView) findViewById(R.id.summaryFee);
		findViewById(R.id.summaryAddMore).setOnClickListener(this);
		findViewById(R.id.headerFirstButton).setOnClickListener(this);
		findViewById(R.id.common_footer_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.footerButton)).setText("Next");

		// A non-empty stored cart wins over the intent's services; those are used only when
		// nothing is stored.
		mServices = pref.getCartData();
		ArrayList<ServiceModel> added = getIntent().getParcelableArrayListExtra("already_added_services");
		if (mServices.isEmpty() && added != null) {
			mServices = added;
		}
		// Ticked services of the page not yet in the cart join it when they are of the cart's
		// category (the page asks before mixing categories)
		ArrayList<ServiceModel> page = getIntent().getParcelableArrayListExtra("services_list");
		boolean[] checked = getIntent().getBooleanArrayExtra("itemChecked");
		// Stops at the shorter of the two arrays and does nothing when either extra is absent.
		for (int i = 0; page != null && checked != null && i < page.size() && i < checked.length; i++) {
			ServiceModel s = page.get(i);
			// The new service is compared with the first row's category only, and indexOf ignores
			// case on type ids, so a type already in the cart is not added twice.
			if (checked[i] && indexOf(s.getServiceTypeID()) < 0 && (mServices.isEmpty()
					|| s.getServiceCategoryId().equals(mServices.get(0).getServiceCategoryId()))) {
				// Rows of service id "6" take the description as their name; all others take the
				// type name.
				mServices.add(cartRow(s, "6".equals(s.getServiceID()) ? s.getDescription() : s.getServiceTypeName()));
			}
		}
		// Every row is written with "Add", including those that came from the stored cart.
		for (ServiceModel s : mServices) {
			pref.updateCartData(s, "Add");
		}
		show();
		// Both arrays are null outside an edit; the task then only loads the minimum and leaves
		// the cart as built here.
		new LoadAsyncTask(getIntent().getStringArrayExtra("serviceIDArray"),
				getIntent().getStringArrayExtra("servicePersonsArray")).execute((Void) null);
	}

	/**
	 * Builds a new row from the given service's price, time, discount, category, type and service
	 * ids under the given name; the people count is not taken from s.
	 */
	private ServiceModel cartRow(ServiceModel s, String name) {
		return new ServiceModel(name, s.getPrice(), s.getTime(), s.getDiscount(), s.getServiceCategoryId(),
				s.getServiceTypeID(), s.getServiceID());
	}

	/**
	 * Linear search by type id, ignoring case; -1 when no row matches.
	 */
	private int indexOf(String serviceTypeId) {
		for (int i = 0; i < mServices.size(); i++) {
			if (mServices.get(i).getServiceTypeID().equalsIgnoreCase(serviceTypeId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Null, blank or non-numeric text gives 0 (the NullPointerException from trim is caught too);
	 * e.g. " 3 " gives 3 and "2.5" gives 0.
	 */
	private static int num(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Lists the services with people and price, and the total against the area's minimum. */
	private void show() {
		// show runs after every change, so old rows are cleared before redrawing.
		mList.removeAllViews();
		mTotal = 0;
		for (final ServiceModel s : mServices) {
			View row = LayoutInflater.from(this).inflate(R.layout.booking_summary_row, mList, false);
			int people = num(s.getNumOfPeople());
			// E.g. price "500" with 2 people adds 1000; a people count that doesn't parse adds
			// nothing.
			mTotal += num(s.getPrice()) * people;
			((TextView) row.findViewById(R.id.summaryRowName)).setText(s.getServiceName());
			((TextView) row.findViewById(R.id.summaryRowPrice)).setText("Rs. " + num(s.getPrice()) * people);
			((TextView) row.findViewById(R.id.summaryRowCount)).setText(String.valueOf(people));
			View.OnClickListener change = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts from the model's count, not the shown text, so minus on a row of 1
					// gives 0.
					int people = num(s.getNumOfPeople()) + (v.getId() == R.id.summaryRowPlus ? 1 : -1);
					s.setNumOfPeople(String.valueOf(people));
					// The row leaves mServices before show runs, so the redraw omits it; the click
					// happens outside the loop in show, so removing here does not break that loop.
					if (people < 1) {
						mServices.remove(s);
					}
					pref.updateCartData(s, people < 1 ? "Delete" : "Add");
					show();
				}
			};
			row.findViewById(R.id.summaryRowPlus).setOnClickListener(change);
			row.findViewById(R.id.summaryRowMinus).setOnClickListener(change);
			mList.addView(row);
		}
		mTotalText.setText(mServices.isEmpty() ? "Your cart is empty." : "Total: Rs. " + mTotal);
		// Shown only for a non-empty cart under the minimum; the text is still set when hidden.
		mFeeText.setVisibility(isFeeDue() ? View.VISIBLE : View.GONE);
		mFeeText.setText("A convenience fee of Rs. " + pref.getConvienceFee() + " applies to orders below Rs. " + mMinAmount + ".");
	}

	private boolean isFeeDue() {
		// E.g. minimum 499: total 400 is due, total 499 is not, and an empty cart never is.
		return !mServices.isEmpty() && mTotal < mMinAmount;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerFirstButton:
		case R.id.headerMenu:
			finish();
			break;
		case R.id.summaryAddMore:
			// The dashboard carries the edit on to the services pages and back to the cart
			Intent dashboard = new Intent(this, DashboardActivity.class);
			dashboard.putParcelableArrayListExtra("services_list", mServices);
			startActivity(withEditExtras(dashboard));
			finish();
			break;
		case R.id.common_footer_layout:
			// An empty cart stops here with a message and opens nothing.
			if (mServices.isEmpty()) {
				Toast.makeText(this, "Please select a service to move forward.", Toast.LENGTH_SHORT).show();
				break;
			}
			// Largest getTime among rows; text that doesn't parse counts as 0.
			int longest = 0;
			for (ServiceModel s : mServices) {
				longest = Math.max(longest, num(s.getTime()));
			}
			Intent book = new Intent(this, Book.class);
			book.putParcelableArrayListExtra("services_list", mServices);
			// Split by 60, e.g. 150 gives {2, 30}.
			book.putExtra("max_required_time", new int[] {longest / 60, longest % 60});
			// Uses the minimum loaded so far; if the task has not finished, this is false.
			book.putExtra("convience_fee", isFeeDue());
			startActivity(withEditExtras(book));
			// The cart stays open, so back from Book returns here.
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the four edit extras of this screen's intent on unchanged; absent ones go as false or
	 * null.
	 */
	private Intent withEditExtras(Intent intent) {
		intent.putExtra("edit_booking", getIntent().getBooleanExtra("edit_booking", false));
		intent.putExtra("booking_id", getIntent().getStringExtra("booking_id"));
		intent.putExtra("edit_booking_date", getIntent().getStringExtra("edit_booking_date"));
		intent.putExtra("edit_booking_time", getIntent().getStringExtra("edit_booking_time"));
		return intent;
	}

	/**
	 * Reads the chosen area's minimum amount and, for an edit, finds the booking's services among
	 * all service types with the people booked for each.
	 */
	class LoadAsyncTask extends AsyncTask<Void, Void, ArrayList<ServiceModel>> {
		/**
		 * Parallel arrays: persons[i] is the count for ids[i].
		 */
		String[] ids, persons;
		ProgressDialog progressDialog = new ProgressDialog(BookingSummaryActivity.this);

		LoadAsyncTask(String[] pIds, String[] pPersons) {
			ids = pIds;
			persons = pPersons;
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Loading cart");
			progressDialog.show();
		}

		@Override
		protected ArrayList<ServiceModel> doInBackground(Void... params) {
			RestWebServices rest = new RestWebServices(VcApplicationContext.getInstance());
			// If no area matches the stored area id the minimum stays 0; if several match, the
			// last one wins.
			ArrayList<AreaModel> areas = rest.getAllAreasNew().getParcelableArrayList("areas");
			for (int i = 0; areas != null && i < areas.size(); i++) {
				if (areas.get(i).getArea_id().equals(pref.getAreaId())) {
					mMinAmount = num(areas.get(i).getMin_amount());
				}
			}
			// Not an edit: null tells onPostExecute to keep the current cart.
			if (ids == null) {
				return null;
			}
			ArrayList<ServiceModel> booked = new ArrayList<ServiceModel>();
			ArrayList<ServiceModel> all = rest.getAllServiceTypes();
			// For each id the first matching type is taken, ignoring case and spaces; ids with no
			// match are dropped and order follows ids.
			for (int i = 0; i < ids.length; i++) {
				for (ServiceModel s : all) {
					if (s.getServiceTypeID().equalsIgnoreCase(ids[i].trim())) {
						ServiceModel row = cartRow(s, s.getServiceTypeName());
						// Missing or short persons arrays give 1 person.
						row.setNumOfPeople(persons != null && i < persons.length ? persons[i].trim() : "1");
						booked.add(row);
						break;
					}
				}
			}
			return booked;
		}

		@Override
		protected void onPostExecute(ArrayList<ServiceModel> booked) {
			progressDialog.dismiss();
			// On an edit the stored cart is cleared and rewritten, so the booking's services
			// replace everything, even when none matched and the list is empty.
			if (booked != null) {
				mServices = booked;
				pref.clearCartData();
				for (ServiceModel s : booked) {
					pref.putCartData(s);
				}
			}
			// Redraws in every case so the loaded minimum reaches the fee line.
			show();
		}
	}
}
