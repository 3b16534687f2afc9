/*
 * Loads the user's addresses in a background task at start and after each add or edit result, and
 * shows them with an empty view when there are none. A tap calls pick, which either returns the
 * address to the caller or opens the booking summary, depending on whether the intent has "date".
 * A long tap offers Edit or Delete; Delete asks for confirmation and then runs the same task with
 * the address id, which removes it before reloading. onActivityResult reloads after add or edit
 * and passes a summary's time-slot request back to Book.
 */
package com.brivavik.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavik.R;
import com.brivavik.adapter.BookAddressListAdapter;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.model.UserAddressModel;
import com.brivavik.utilities.ConfirmDialogHelper;
import com.brivavik.webservices.RestWebServices;

import java.util.ArrayList;

/**
 * The user's addresses: a tap picks one, a long tap edits or deletes it, the footer adds one.
 * From Book's "change address" the pick goes back as address_id, address and address_area_id.
 * From Book's Next (the booking extras, with "date") the pick opens BookingSummaryDetailActivity
 * with those extras; when it asks for a new time slot, refresh_slots = "yes" goes back to Book.
 */
public class MultipleAddressActivity extends Activity implements View.OnClickListener {

	/**
	 * Only SUMMARY is checked by value; any other request code leads to a reload.
	 */
	private static final int ADD_ADDRESS = 1, EDIT_ADDRESS = 2, SUMMARY = 4;
	/**
	 * List positions index into this list, so it is replaced together with the adapter on each
	 * load.
	 */
	private ArrayList<UserAddressModel> mAddresses = new ArrayList<UserAddressModel>();
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_multiple_address);
		Button menu = (Button) findViewById(R.id.headerMenu);
		menu.setBackgroundResource(R.drawable.arrow_left);
		menu.setOnClickListener(this);
		findViewById(R.id.headerImage).setVisibility(View.GONE);
		((TextView) findViewById(R.id.headerText)).setText("Select Address");
		findViewById(R.id.headerFirstButton).setOnClickListener(this);
		findViewById(R.id.common_footer_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.footerButton)).setText("Add New Address");
		mList = (ListView) findViewById(R.id.addressList);
		// Also shown after a failed load, since that yields an empty list.
		mList.setEmptyView(findViewById(R.id.addressEmpty));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pick(mAddresses.get(position));
			}
		});
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final UserAddressModel address = mAddresses.get(position);
				new AlertDialog.Builder(MultipleAddressActivity.this).setItems(new String[] {"Edit", "Delete"},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 0 is "Edit" by the order of the items; any other choice deletes.
								if (which == 0) {
									edit(address);
								} else {
									delete(address);
								}
							}
						}).show();
				// Returning true keeps the long tap from also firing the tap.
				return true;
			}
		});
		new AddressAsyncTask(null).execute((Void) null);
	}

	private static String text(UserAddressModel a) {
		// Joins the four fields with commas for the text sent back to Book.
		return a.getAddress() + ", " + a.getLandmark() + ", " + a.getArea() + ", " + a.getCity();
	}

	private void pick(UserAddressModel address) {
		// The "date" extra alone decides between the booking flow and returning a pick.
		if (getIntent().hasExtra("date")) {
			Intent summary = new Intent(this, BookingSummaryDetailActivity.class);
			// All of the caller's booking extras go on to the summary; here "address" carries the
			// id, while the returned result puts readable text under that key.
			summary.putExtras(getIntent());
			summary.putExtra("address", address.getAddressId());
			summary.putExtra("address_area", address.getAreaId());
			startActivityForResult(summary, SUMMARY);
		} else {
			Intent result = new Intent();
			result.putExtra("address_id", address.getAddressId());
			result.putExtra("address", text(address));
			result.putExtra("address_area_id", address.getAreaId());
			setResult(RESULT_OK, result);
			finish();
		}
	}

	private void edit(UserAddressModel address) {
		Intent edit = new Intent(this, AddressAddDeleteActivity.class);
		edit.putExtra("updateAddress", true);
		edit.putExtra("area", address.getArea());
		edit.putExtra("landmark", address.getLandmark());
		edit.putExtra("address", address.getAddress());
		edit.putExtra("addressId", address.getAddressId());
		edit.putExtra("city", address.getCity());
		edit.putExtra("state", address.getState());
		// The address screen gets the address's fields to edit in place under its id.
		startActivityForResult(edit, EDIT_ADDRESS);
	}

	private void delete(final UserAddressModel address) {
		ConfirmDialogHelper.with(this).confirm("Delete Address", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The delete request runs only after the user confirms.
				new AddressAsyncTask(address.getAddressId()).execute((Void) null);
			}
		}, "Do you want to delete this address?");
	}

	@Override
	public void onClick(View v) {
		// The footer adds an address; any other click, such as the header buttons, finishes
		// without a result.
		if (v.getId() == R.id.common_footer_layout) {
			startActivityForResult(new Intent(this, AddressAddDeleteActivity.class), ADD_ADDRESS);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != SUMMARY) {
			// The address screen answers 101 after an add and RESULT_OK after an update
			new AddressAsyncTask(null).execute((Void) null);
		} else if (resultCode == RESULT_OK && data != null && "yes".equals(data.getStringExtra("select_time_slot"))) {
			Intent result = new Intent();
			result.putExtra("refresh_slots", "yes");
			setResult(RESULT_OK, result);
			finish();
		}
	}

	/** Removes the given address first when there is one, then reloads the list. */
	class AddressAsyncTask extends AsyncTask<Void, Void, ArrayList<UserAddressModel>> {
		String removeId;
		/**
		 * Starts true so a plain reload never shows the delete message.
		 */
		boolean removed = true;
		ProgressDialog progressDialog = new ProgressDialog(MultipleAddressActivity.this);

		AddressAsyncTask(String pRemoveId) {
			removeId = pRemoveId;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(removeId == null ? "Fetching addresses" : "Deleting address");
			progressDialog.show();
		}

		@Override
		protected ArrayList<UserAddressModel> doInBackground(Void... params) {
			RestWebServices rest = new RestWebServices(VcApplicationContext.getInstance());
			try {
				if (removeId != null) {
					// A non-empty reply counts as deleted; the list is reloaded either way.
					removed = rest.removeAddress(removeId).length() > 0;
				}
				return rest.getAllAddresses();
			} catch (Exception e) {
				return new ArrayList<UserAddressModel>();
			}
		}

		@Override
		protected void onPostExecute(ArrayList<UserAddressModel> result) {
			progressDialog.dismiss();
			if (!removed) {
				Toast.makeText(MultipleAddressActivity.this, "Address could not be deleted.", Toast.LENGTH_SHORT).show();
			}
			mAddresses = result;
			// A new adapter is built over the new list on each load.
			mList.setAdapter(new BookAddressListAdapter(MultipleAddressActivity.this, mAddresses));
		}
	}
}
