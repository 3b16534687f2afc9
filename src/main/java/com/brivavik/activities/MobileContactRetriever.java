package com.brivavik.activities;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.telephony.gsm.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.adapter.MyFriendListAdapter;
import com.brivavik.model.ContactsModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileContactRetriever extends Activity implements
		LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

	private MyFriendListAdapter adapter;
	private ListView myfriendlist;// the ListView object that is used to hold
									// contacts
	public final int GET_CONTACT_NAMES = 0;// loader id for the contact list
	static final int GET_CONATCT_DETAILS = 1;
	/**
	 * _ID and LOOKUP_KEY are both needed because onLoadFinished builds each contact's lookup URI
	 * from them.
	 */
	public static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
			Contacts._ID, Contacts.DISPLAY_NAME, Contacts.CONTACT_STATUS,
			Contacts.CONTACT_PRESENCE, Contacts.LOOKUP_KEY, };
	ArrayList<ContactsModel> allContacts = new ArrayList<ContactsModel>();

	/** Button declaration **/
	private Button mMenuButton;
	private TextView mHeaderText;
	private Button mBackButton;
	private Button mSettingsButton;
	private Button mFooterText;
	private Button mSearchButton;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mobilecontactretriever);

		myfriendlist = (ListView) findViewById(R.id.myfriendlist);// get the
																	// reference
																	// of
																	// myfriendlist
																	// listview
		/*
		 * Initialize the loader to start retrieving the contact names
		 */
		getLoaderManager().initLoader(GET_CONTACT_NAMES, null, this);
		// The dialog is shown after initLoader and stays up until onLoadFinished dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Fetching contacts");
		progressDialog.show();
		/*** To set Header text ***/
		setHeader();
		/*** To set footer text ***/
		setFooter();

	}

	// Setting the Header for Contact Screen
	private void setHeader() {
		mMenuButton = (Button) findViewById(R.id.headerMenu);
		mMenuButton.setBackgroundResource(R.drawable.arrow_left);
		
		mMenuButton.setOnClickListener(this);
		final ImageView headerImage = (ImageView) findViewById(R.id.headerImage);
		headerImage.setVisibility(View.GONE);
		mHeaderText = (TextView) findViewById(R.id.headerText);
		mHeaderText.setText("Invite Contacts");
	}

	// Setting the footer for Contact Screen
	private void setFooter() {
		TextView lFooterButton = (TextView) findViewById(R.id.footerButton);
		lFooterButton.setText("Send Invites");
		lFooterButton.setOnClickListener(this);
	}

	private void initTextWatcher() {
		EditText searchEdittext = (EditText) findViewById(R.id.searchContactEditText);

		searchEdittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (adapter != null) {
					Log.i("TextWatcher Value:", s.toString());
					adapter.getFilter().filter(s.toString());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.LoaderManager.LoaderCallbacks#onCreateLoader(int,
	 * android.os.Bundle) This method needs to be implemented as we are
	 * implementing the interface Loader Manager Call Back Interface
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> cursorLoader = null;
		switch (id) {
		// Only GET_CONTACT_NAMES gets a loader. Any other id returns null.
		case GET_CONTACT_NAMES:
			cursorLoader = getContacList();
			break;
		}

		return cursorLoader;
	}

	/*
	 * This is called when the Loader has finished retreiving the data This
	 * method needs to be implemented as we are implementing the interface
	 * Loader Manager Call Back Interface
	 * 
	 * @see
	 * android.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.content
	 * .Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		switch (loader.getId()) {
		case GET_CONTACT_NAMES:
			try {
				Long starttime = new Date().getTime();
				// To calculate time
				Log.i("TimeCalc", "Time started to read contacts - "
						+ starttime);
				{
					// A new cursor lists every contact again, and a cursor kept across a rotation
					// comes back already read, so the list restarts and the cursor is rewound.
					allContacts.clear();
					data.moveToPosition(-1);
					while (data.moveToNext()) {
						Long contactId = data.getLong(data
								.getColumnIndex(Contacts._ID));
						String contactKey = data.getString(data
								.getColumnIndex(Contacts.LOOKUP_KEY));

						// The lookup URI combines the row id with the lookup key, and the Entity
						// directory is appended to it in upateContactJSON.
						Uri contactUri = Contacts.getLookupUri(contactId,
								contactKey);

						String name = data.getString(data
								.getColumnIndex(Contacts.DISPLAY_NAME));
						// This runs one extra content query per contact row, and each call appends
						// one ContactsModel to allContacts.
						upateContactJSON(getApplicationContext(), contactUri,
								contactId);
					}
					for (int i = 0; i < allContacts.size(); i++) {
						String name = allContacts.get(i).getFname();
						String profilePath = allContacts.get(i).getPhotoPath();
						Log.i("name=", name + profilePath);
					}

					// The adapter is built only after every row has been turned into a model, so
					// the list shows the contacts in the loader's display-name order.
					adapter = new MyFriendListAdapter(MobileContactRetriever.this,
							allContacts);

					myfriendlist.setAdapter(adapter);
					// The search watcher is attached only once an adapter exists. onTextChanged
					// also skips filtering while the adapter is null.
					initTextWatcher();
					// The field is nulled after dismissing so that a later delivery of the same
					// loader does not touch an already dismissed dialog.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					Long endTime = new Date().getTime();
					Log.i("TimeCalc", "Time after reading contacts - "
							+ endTime);
					Log.i("TimeCalc", "Time elapsed reading contacts - "
							+ (endTime - starttime));
				}

			} catch (Exception e) {
				Log.i("contactJSON", "exception while creating JSON - "
						+ e.getMessage() + "class - "
						+ String.valueOf(e.getClass()));
				e.printStackTrace();
				// The dialog would otherwise stay up with no list to wait for.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			break;

		}

	}

	/*
	 * This method needs to be implemented as we are implementing the interface
	 * Loader Manager Call Back Interface
	 * 
	 * @see
	 * android.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.content
	 * .Loader)
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	private void upateContactJSON(Context context, Uri contactUri,
			Long contactId) {
		ContactsModel contacts = new ContactsModel();
		// The Entity directory returns the data rows of every raw contact that belongs to this
		// contact.
		Uri lookupUri = Uri.withAppendedPath(contactUri, Contacts.Entity.CONTENT_DIRECTORY);

		String[] projection = new String[] { Contacts.Data.RAW_CONTACT_ID,
				ContactsContract.CommonDataKinds.Contactables.DATA,
				RawContacts.VERSION,
				Contacts.Data.DATA2, Contacts.Data.DATA3, Contacts.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Photo.PHOTO
		};
		// The five placeholders are bound in order to name, phone, email, photo and organization
		// MIME types. Email rows also need a non-null DATA1, photo rows a non-null PHOTO, and
		// organization rows a non-null DATA. Reordering the selectionArgs changes which condition
		// each type gets.
		String selection = "(" + Contacts.Data.MIMETYPE + " =?) OR" + "("
				+ Contacts.Data.MIMETYPE + " =?) OR" + "((" + Contacts.Data.MIMETYPE
				+ " =?) AND (" + Contacts.Data.DATA1 + " NOTNULL)) OR" + "((" + Contacts.Data.MIMETYPE
				+ "=?) AND ("
				+ ContactsContract.CommonDataKinds.Photo.PHOTO + " NOTNULL)) OR" + "((" + Contacts.Data.MIMETYPE
				+ "=?) AND (" + ContactsContract.CommonDataKinds.Contactables.DATA
				+ " NOTNULL))";
		// Sorting by raw contact id keeps each raw contact's rows together. When several raw
		// contacts match, later name and phone rows overwrite the values set by earlier ones.
		String sortOrder = Contacts.Data.RAW_CONTACT_ID + " ASC";

		Cursor allDetailsForContact = context.getContentResolver().query(
				lookupUri, projection, selection, new String[] {
						StructuredName.CONTENT_ITEM_TYPE,
						Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE,
						CommonDataKinds.Photo.CONTENT_ITEM_TYPE,
						CommonDataKinds.Organization.CONTENT_ITEM_TYPE },
				sortOrder);

		JSONObject aContactJSON = new JSONObject();
		JSONObject aPhones = new JSONObject();
		JSONObject aEmail = new JSONObject();

		try {
			aContactJSON.put("contactId", contactId);

			// look up the raw contact's version column
			Uri rawContactUri = RawContacts.CONTENT_URI;
			String[] rawProjection = new String[] { RawContacts._ID,
					RawContacts.VERSION
			};

			String rawSelection = RawContacts._ID + " = '" + contactId + "'";
			Cursor rawcursor = getApplicationContext().getContentResolver().query(rawContactUri,
					rawProjection, rawSelection, null, null);

			rawcursor.moveToFirst();
			int versionColumnIndex = rawcursor.getColumnIndex(RawContacts.VERSION);
			rawcursor.close();

			while (allDetailsForContact.moveToNext()) {

				String mimeType = allDetailsForContact.getString(allDetailsForContact
						.getColumnIndex(Contacts.Data.MIMETYPE));

				if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {

					String fname = allDetailsForContact
							.getString(allDetailsForContact.getColumnIndex(Contacts.Data.DATA2)); // First
																									// Name
					Log.i("firstname==", " " + fname);
					String lname = allDetailsForContact
							.getString(allDetailsForContact.getColumnIndex(Contacts.Data.DATA3)); // Last
																									// Name
					contacts.setFname(fname);
					contacts.setlName(lname);

				} else if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {

					String number = allDetailsForContact.getString(allDetailsForContact
							.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA));

					int type = allDetailsForContact.getInt(allDetailsForContact
							.getColumnIndex(Contacts.Data.DATA2));
					String typeLabel = allDetailsForContact.getString(allDetailsForContact
							.getColumnIndex(Contacts.Data.DATA3)); // label if rec is
																	// custom

					contacts.setPhoneNumber(number);

					// Only a phone row whose DATA2 type is Phone.TYPE_MAIN sets defaultNumber, and a
					// later such row replaces an earlier one.
					if (Phone.TYPE_MAIN == type) {
						aContactJSON.put("defaultNumber", number);
					}

				} else if (mimeType.equals(CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {

					byte[] photo = allDetailsForContact.getBlob(allDetailsForContact
									.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));

					if (photo != null) {

						Bitmap bmp = BitmapFactory.decodeByteArray(photo, 0,
								photo.length);

						/* Create a Output location */
						File cacheDir = getApplicationContext().getCacheDir();

						// Photos are written to the app cache directory under a wpta_ prefix plus
						// the contact id and the current time in milliseconds.
						File file = new File(cacheDir + "/wpta_" + contactId + "_"
								+ System.currentTimeMillis() + ".png");
						/* Write Bitmap to file in location */
						try (FileOutputStream out = new FileOutputStream(file)) {
							// PNG is lossless, so the quality argument of 100 is ignored by
							// Bitmap.compress.
							bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.flush();
						} catch (Exception e) {
							e.printStackTrace();
						}

						String filePath = file.getPath();

						contacts.setPhotoPath(filePath);
					}
				}
			}
			allDetailsForContact.close();
			// The model is added even when no name, phone or photo row matched. Any unset fields
			// keep ContactsModel's defaults.
			allContacts.add(contacts);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * This is a method to create a Loader to get the cursor for the list of
	 * contacts
	 */
	private Loader<Cursor> getContacList() {
		Uri contentUri = Contacts.CONTENT_URI;

		// Contacts with a null or empty display name, or without a phone number, are excluded.
		// Results are sorted by display name with localized collation.
		final String WHERE = "((" + Contacts.DISPLAY_NAME + " NOTNULL) AND ("
				+ Contacts.HAS_PHONE_NUMBER + "=1) AND ("
				+ Contacts.DISPLAY_NAME + " != '' ))";

		/*
		 * Loads named contacts that have a phone number, sorted by display name
		 */
		return new CursorLoader(getApplicationContext(), contentUri,
				CONTACTS_SUMMARY_PROJECTION, WHERE, null, Contacts.DISPLAY_NAME
						+ " COLLATE LOCALIZED ASC");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.footerButton:
			// Index i in itemChecked is used directly as the position in allContacts, so both must
			// list contacts in the same order.
			for (int i = 0; i < MyFriendListAdapter.itemChecked.length; i++) {
				if (MyFriendListAdapter.itemChecked[i]) {
					// Spaces, hyphens and parentheses are stripped before sending, so "(022)
					// 555-0100" becomes "0225550100".
					String phNumber = allContacts.get(i).getPhoneNumber();
					if (phNumber != null)
						phNumber = phNumber.replaceAll("[\\s\\-()]", "");
							
					if (phNumber != null && phNumber.length() > 0) {
						// Each checked contact gets the message twice over: it is sent directly
						// through SmsManager, and a messaging screen is also opened prefilled with
						// the same text.
						SmsManager smsManager = SmsManager.getDefault();
						smsManager
								.sendTextMessage(
										phNumber,
										null,
										"Hi Install Brivavik, All the beauty services at home",
										null, null);
						Intent smsIntent = new Intent(Intent.ACTION_VIEW);
						smsIntent.setType("vnd.android-dir/mms-sms");
						smsIntent.putExtra("address", phNumber);
						smsIntent
								.putExtra("sms_body",
										"Hi Install Brivavik, All the beauty services at home");
						startActivity(smsIntent);
					}
				}
			}

			break;
		case R.id.headerMenu:
			finish();
			break;
		}
		// This runs after the switch, so any click ends the activity, including the footer button
		// once the invites are sent.
		finish();

	}
}
