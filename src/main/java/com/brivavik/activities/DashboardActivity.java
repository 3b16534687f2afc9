/*
 * Runs the main screen after sign-in. onCreate reads intent extras and the stored cart, builds a
 * custom action-bar header with area, menu and cart controls, fills a navigation drawer topped by
 * the user's name and picture, and shows a DashboardFragment in dash_content_frame. Drawer clicks
 * go through selectItem, which swaps that frame's fragment or starts another activity. onResume
 * reloads the cart badge from SharedPref, and onPause logs the time on screen since the last
 * resume.
 */
package com.brivavik.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivavik.R;
import com.brivavik.adapter.LeftDrawerAdapter;
import com.brivavik.constants.AppStatus;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.database.VcDatabaseQuery;
import com.brivavik.database.VcTableList;
import com.brivavik.dbmodel.UserModel;
import com.brivavik.fragments.BookingHistoryFragment;
import com.brivavik.fragments.DashboardFragment;
import com.brivavik.fragments.GalleryFragment;
import com.brivavik.fragments.NotificationFragment;
import com.brivavik.fragments.ProfileFragment;
import com.brivavik.fragments.SettingsFragment;
import com.brivavik.model.ServiceModel;
import com.brivavik.utilities.FireBaseHelper;
import com.brivavik.utilities.RoundedImageView;
import com.brivavik.webservices.RestWebServices;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

public class DashboardActivity extends FragmentActivity implements
		View.OnClickListener {
	private CharSequence mTitle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;

	RestWebServices mRestWebServices;
	TextView headerText;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private Dialog dialog;
	private RoundedImageView mProfileHeaderImage;
	private Button mMenuButton;
	private TextView mHeaderText;
	private ImageView mHeaderImage;
	private GridView mGridView;
	private Button mHeaderSearch;
	private EditText mHeaderSearchText;
	private View mCustomHeaderView;
	private ArrayAdapter<String> adapter;
	private LeftDrawerAdapter mLeftDrawerAdapter;

	private SharedPref pref;

	/**
	 * Services handed in through the "services_list" extra; the same list feeds the dashboard
	 * fragment and is forwarded to the booking summary when the cart button is tapped.
	 */
	private ArrayList<ServiceModel> mServicesList;
	/**
	 * Cart read from SharedPref; only its size is shown, as the cart badge in updateCart.
	 */
	private ArrayList<ServiceModel> mOldServiceList;

	/**
	 * Edit-booking state arrives in intent extras and is only passed on, unchanged, to
	 * BookingSummaryActivity.
	 */
	private boolean edit_booking = false;
	private String mEditBookingDate;
	private String mEditBookingTime;

	private View headerView;
	private UserModel mUserInfo;
	private TextView profileName;

	/**
	 * Tracks whether the invite entries are expanded in the drawer; each tap on position 6 flips
	 * it.
	 */
	private boolean isInviteVisible = false;
	private String booking_id = "";

	private VcDatabaseQuery mDBQuery;

	/**
	 * One DashboardFragment instance is kept so that the home entry and the back key can bring
	 * back the same fragment.
	 */
	private DashboardFragment dashFrag;
	boolean showActiveBooking = false;
	boolean showNotification = false;

	private String[] mDashboardItemArray;

	private FireBaseHelper firebaseHelper;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Set in onResume and read in onPause to measure how long the screen stayed in front.
	 */
	private Calendar startTime;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature has to be requested before setContentView, or getActionBar below
		// has nothing to return.
		requestWindowFeature(android.view.Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_dashboard);

		firebaseHelper = new FireBaseHelper(DashboardActivity.this);
		firebaseHelper.logPage("category_select");

		mRestWebServices = new RestWebServices(
				VcApplicationContext.getInstance());
		pref = new SharedPref(VcApplicationContext.getInstance());

		showActiveBooking = getIntent().getBooleanExtra("show_active", false);
		showNotification = getIntent().getBooleanExtra("notification", false);
		mServicesList = getIntent().getParcelableArrayListExtra(
				"services_list");
		// pref.getCartData may return null; it is replaced by an empty list so that updateCart can
		// take its size.
		mOldServiceList = pref.getCartData();

		if (mOldServiceList == null) {
			mOldServiceList = new ArrayList<ServiceModel>();
		}
		edit_booking = getIntent().getBooleanExtra("edit_booking", false);
		mEditBookingDate = getIntent().getStringExtra("edit_booking_date");
		mEditBookingTime = getIntent().getStringExtra("edit_booking_time");

		booking_id = getIntent().getStringExtra("booking_id");

		// Adding custom header
		mCustomHeaderView = LayoutInflater.from(this).inflate(
				R.layout.common_header, null);
		Button headerMenu = (Button) mCustomHeaderView
				.findViewById(R.id.headerMenu);
		LinearLayout headerLayout = (LinearLayout) mCustomHeaderView
				.findViewById(R.id.headerFirstButton);
		headerText = (TextView) mCustomHeaderView
				.findViewById(R.id.headerText);
		headerMenu.setOnClickListener(this);
		headerLayout.setOnClickListener(this);
		headerText.setVisibility(View.GONE);

		LinearLayout searchLayout = (LinearLayout) mCustomHeaderView
				.findViewById(R.id.areaLayout);
		searchLayout.setVisibility(View.VISIBLE);
		TextView lAreaTextView = (TextView) mCustomHeaderView
				.findViewById(R.id.areaTextView);

		lAreaTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent searchIntent = new Intent(DashboardActivity.this,
						SearchAreaListActivity.class);
				startActivity(searchIntent);
			}
		});

		// Runs only after mCustomHeaderView is inflated, because updateCart looks up the cart
		// views inside that header.
		updateCart();

		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setCustomView(mCustomHeaderView);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayShowCustomEnabled(true);

		// The custom view's parent is a Toolbar only on some platform versions; if the cast or
		// call fails, the error is dropped and the default insets stay.
		try {
			Toolbar parent = (Toolbar) mCustomHeaderView.getParent();
			parent.setContentInsetsAbsolute(0, 0);
		} catch (Throwable t) {
		}

		// Layout params exist only after setCustomView, so the header is stretched to fill the
		// action bar here.
		View v = getActionBar().getCustomView();
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		v.setLayoutParams(lp);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		mTitle = mDrawerTitle = getTitle();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.dash_drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.notifications, R.string.hello_world,
				R.string.about) {

			/**
			 * Called when a drawer has settles in a completely closed state.
			 */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				// Rebuilds the options menu so it matches the drawer's closed state.
				invalidateOptionsMenu();
			}

			/**
			 * Called when a drawer has settles in a completely open state.
			 */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (mLeftDrawerAdapter != null) {
					// Refreshes the drawer rows each time it opens, so changes made while it was
					// closed show up.
					mLeftDrawerAdapter.notifyDataSetChanged();
				}
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		mDrawerList = (ListView) findViewById(R.id.dash_left_drawer);
		String[] drawerItems = new String[] { "home", // 0
				"notification", // 1
				"gallery", // 2
				"activebooking", // 3
				"history", // 4
				"invitefriends", // 5
				"settings", // 6
				"Feedback", // 7
				"logout" // 8
		};

		mDrawerList.findViewById(R.id.drawerProfile);

		mLeftDrawerAdapter = new LeftDrawerAdapter(DashboardActivity.this,
				drawerItems);
		headerView = getLayoutInflater().inflate(R.layout.drawer_header, null);

		// The header view shifts every ListView position by one: position 0 is this header, and
		// drawerItems[i] reaches selectItem as i + 1, so "home" arrives as 1 and "logout" as 9.
		mDrawerList.addHeaderView(headerView);

		profileName = (TextView) headerView.findViewById(R.id.drawerUserName);
		mDBQuery = new VcDatabaseQuery();
		// Stored user record; its name goes into the drawer header and its image path completes
		// the picture URL below.
		mUserInfo = mDBQuery.retreiveUser();
		profileName.setText(mUserInfo.getName());
		mProfileHeaderImage = (RoundedImageView) headerView
				.findViewById(R.id.drawerUserImage);
		String imageDownloadURL = "https://media-host.example/app/public/img/users/"
				+ mUserInfo.getProfileImagePath();
		// The picture is fetched only when online; offline, a toast is shown and the header keeps
		// the image set in its layout.
		if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
			new DownloadImageTask(mProfileHeaderImage).execute(imageDownloadURL,
					null, null);
		} else {
			Toast.makeText(this, "Check your internet connection.",
					Toast.LENGTH_LONG).show();
		}

		mDrawerList.setAdapter(mLeftDrawerAdapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		headerText.setText("Dashboard");
		dashFrag = DashboardFragment
				.newInstanceForDashboardFragment(mServicesList);
		// The dashboard is committed first, so the "show_active" and "notification" extras handled
		// below replace it in the same frame.
		transaction.replace(R.id.dash_content_frame,
				dashFrag);
		transaction.commit();

		// The area name is shown only when both the area id and the hub id differ from "-1";
		// otherwise the area search screen opens at once.
		if (!pref.getAreaId().equalsIgnoreCase("-1")
				&& !pref.getHubId().equalsIgnoreCase("-1")) {
			TextView lAreaTextView1 = (TextView) mCustomHeaderView
					.findViewById(R.id.areaTextView);
			lAreaTextView1.setText((pref.getAreaName()));
			setLocationInDrawer();
		} else {
			Intent searchIntent = new Intent(this, SearchAreaListActivity.class);
			startActivity(searchIntent);
		}

		if (showActiveBooking) {
			showActiveBooking();
		}

		if (showNotification) {
			showNotificationFragment();
		}
	}
	/**
	 * Called from onCreate and onResume; mOldServiceList must be set first. Three stored services,
	 * for example, show as " 3" on the cart button.
	 */
	public void updateCart() {
		mCustomHeaderView.findViewById(R.id.cartLayout).setVisibility(View.VISIBLE);
		Button cartButton = (Button) mCustomHeaderView
				.findViewById(R.id.cartButton);
		cartButton.setText(" " + String.valueOf(mOldServiceList.size()));
		cartButton.setOnClickListener(this);
	}

	private void setLocationInDrawer() {
		TextView lUserlocation = (TextView) headerView
				.findViewById(R.id.drawerUserLocation);
		lUserlocation.setText(pref.getAreaName());
	}

	public void setNameInDrawer(String name) {
		TextView lUserName = (TextView) headerView
				.findViewById(R.id.drawerUserName);
		lUserName.setText(name);
	}

	/**
	 * A null bitmap falls back to the bundled user drawable instead of leaving the previous
	 * picture.
	 */
	public void setImageInDrawer(Bitmap bitmap) {
		RoundedImageView lProfileHeaderImage = (RoundedImageView) headerView
				.findViewById(R.id.drawerUserImage);
		if (bitmap != null) {
			lProfileHeaderImage.setImageBitmap(bitmap);
		} else {
			lProfileHeaderImage.setImageResource(R.drawable.user);
		}
	}

	/**
	 * Writes into the custom header's text view rather than the activity's own title.
	 */
	public void setTitle(String title) {
		headerText.setText(title);
	}

	/**
	 * Swaps fragments in the main content view
	 */
	private void selectItem(int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		LinearLayout lareaLayout = (LinearLayout) mCustomHeaderView
				.findViewById(R.id.areaLayout);
		switch (position) {
		case 0:// PROFILE

			lareaLayout.setVisibility(View.GONE);
			headerText.setVisibility(View.VISIBLE);
			headerText.setText("Profile");
			ProfileFragment profileFrag = new ProfileFragment();
			transaction.replace(
					R.id.dash_content_frame, profileFrag);
			transaction.commit();
			break;

		case 1:// HOME
			lareaLayout.setVisibility(View.VISIBLE);
			headerText.setVisibility(View.GONE);
			// Replacing the frame only when the dashboard is not already showing avoids a
			// transaction that would change nothing.
			if (!dashFrag.isVisible()) {
				transaction
						.replace(
								R.id.dash_content_frame, dashFrag);
				transaction.commit();
			}
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);

			}
			break;

		case 2:// NOTIFICATION
			lareaLayout.setVisibility(View.GONE);
			headerText.setVisibility(View.VISIBLE);
			headerText.setText("Notification");
			NotificationFragment notifyFragment = new NotificationFragment();
			transaction
					.replace(
							R.id.dash_content_frame, notifyFragment);
			transaction.commit();
			break;

		case 3:// GALLERY
			lareaLayout.setVisibility(View.GONE);
			headerText.setVisibility(View.VISIBLE);
			headerText.setText("Gallery");
			GalleryFragment nFragment = new GalleryFragment();
			transaction
					.replace(
							R.id.dash_content_frame, nFragment);
			transaction.commit();
			break;

		case 4:// ACTIVE BOOKING
			lareaLayout.setVisibility(View.GONE);
			headerText.setVisibility(View.VISIBLE);
			headerText.setText("Active Booking");
			BookingHistoryFragment aBookingFrag = BookingHistoryFragment
					.newInstanceForBookingHistoryFragment("Active");
			transaction.replace(
					R.id.dash_content_frame, aBookingFrag);
			transaction.commit();

			break;

		case 5:// BOOKING HISTORY
			lareaLayout.setVisibility(View.GONE);
			headerText.setVisibility(View.VISIBLE);
			headerText.setText("History Booking");
			BookingHistoryFragment hBookingFrag = BookingHistoryFragment
					.newInstanceForBookingHistoryFragment("History");
			transaction.replace(
					R.id.dash_content_frame, hBookingFrag);
			transaction.commit();

			break;

		case 6:// Invite Friends
			// Does not switch fragments; it expands or collapses the invite entries in the drawer
			// adapter and then redraws the list.
			if (!isInviteVisible) {
				mLeftDrawerAdapter.setVisible();
			} else {
				mLeftDrawerAdapter.setInVisible();
			}
			mLeftDrawerAdapter.notifyDataSetChanged();
			isInviteVisible = !isInviteVisible;
			break;
		case 7:// SETTINGS
			lareaLayout.setVisibility(View.GONE);
			headerText.setVisibility(View.VISIBLE);
			headerText.setText("Settings");
			SettingsFragment settingFrag = new SettingsFragment();
			transaction.replace(
					R.id.dash_content_frame, settingFrag);
			transaction.commit();
			break;

		case 8:// Feedback
			Intent intent = new Intent(Intent.ACTION_DIAL);
			// Opens the dialer with the number from getnumber filled in, without placing the call.
			intent.setData(Uri.parse("tel:" + getnumber()));
			startActivity(intent);
			break;

		case 9:
			// Logout clears the login flag, Facebook id and login id, and empties the notification
			// table. CLEAR_TOP plus finish drops this screen so the sign-in page is what remains.
			Intent loginIntent = new Intent(this, SignInPageActivity.class);
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pref.putIsLogin(false);
			pref.putFacebookID("");
			pref.putLoginId("");

			mDBQuery.clearTable(VcTableList.TABLE_NOTIFICATION);
			startActivity(loginIntent);
			finish();
			break;
		}
		mDrawerList.setItemChecked(position, true);
		// The drawer is left open only for the invite toggle, so the expanded entries stay in
		// view.
		if (position != 6) {
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.headerMenu:
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
			break;

		case R.id.cartButton:

			Intent book_activity = new Intent(DashboardActivity.this, BookingSummaryActivity.class);
			// The list sent is the intent-supplied mServicesList, not the stored cart that drives
			// the badge count.
			book_activity.putParcelableArrayListExtra("already_added_services",
					mServicesList);
			book_activity.putExtra("edit_booking", edit_booking);
			book_activity.putExtra("booking_id", booking_id);
			book_activity.putExtra("edit_booking_date", mEditBookingDate);
			book_activity.putExtra("edit_booking_time", mEditBookingTime);

			startActivity(book_activity);

			break;
		}
	}

	/* The click listner for ListView in the navigation drawer */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	public ArrayList<ServiceModel> getCartServicesList() {
		return mServicesList;
	}

	public boolean getEditBooking() {
		return edit_booking;
	}

	public String getBookingID() {
		return booking_id;
	}

	/**
	 * Does the same work as drawer position 4, but can be called from outside the drawer, as
	 * onCreate does for the "show_active" extra.
	 */
	public void showActiveBooking() {
		LinearLayout lareaLayout = (LinearLayout) mCustomHeaderView
				.findViewById(R.id.areaLayout);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		lareaLayout.setVisibility(View.GONE);
		headerText.setVisibility(View.VISIBLE);
		headerText.setText("Active Booking");
		BookingHistoryFragment aBookingFrag = BookingHistoryFragment
				.newInstanceForBookingHistoryFragment("Active");
		transaction.replace(
				R.id.dash_content_frame, aBookingFrag);
		transaction.commit();
	}

	/**
	 * Repeats drawer position 2 for the "notification" extra, without closing the drawer or
	 * marking a row as checked.
	 */
	public void showNotificationFragment() {
		LinearLayout lareaLayout = (LinearLayout) mCustomHeaderView
				.findViewById(R.id.areaLayout);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		lareaLayout.setVisibility(View.GONE);
		headerText.setVisibility(View.VISIBLE);
		headerText.setText("Notification");
		NotificationFragment notifyFrag = new NotificationFragment();
		transaction
				.replace(
						R.id.dash_content_frame, notifyFrag);
		transaction.commit();
	}

	/**
	 * Fetches the profile picture off the main thread; the bitmap is applied on the UI thread in
	 * onPostExecute.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		RoundedImageView bmImage;

		public DownloadImageTask(RoundedImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			// Any failure, such as a network, URL or decode error, is logged and leaves the bitmap
			// null, so the image view is left unchanged.
			try (InputStream in = new URL(urldisplay).openStream()) {
				if (in != null) {
					// The image is downsampled toward 800 by 800 pixels so that the drawer header
					// does not decode a full-size photo.
					bitmap = getScaledBitmap(in, 800, 800);
				}
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				bmImage.setImageBitmap(result);
			}
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		headerText.setVisibility(View.GONE);
		mCustomHeaderView.findViewById(R.id.areaLayout).setVisibility(View.VISIBLE);
		// Back from any other section returns to the dashboard and restores the area selector;
		// back while the dashboard is showing closes the activity.
		if (!dashFrag.isVisible()) {
			transaction.replace(
					R.id.dash_content_frame, dashFrag);
			transaction.commit();
		} else {
			finish();
		}
	}

	/**
	 * The sample size is read from sizeOptions, so it depends on outWidth and outHeight being
	 * filled in on those options: the bounds are decoded first, and the stream is then read again
	 * from its mark.
	 */
	private Bitmap getScaledBitmap(InputStream in, int width, int height) throws IOException {
		BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
		sizeOptions.inJustDecodeBounds = true;
		in = new BufferedInputStream(in);
		// A mark limit of Integer.MAX_VALUE lets reset rewind however many bytes the bounds pass
		// read, so the buffer can end up holding the whole image.
		in.mark(Integer.MAX_VALUE);
		BitmapFactory.decodeStream(in, null, sizeOptions);
		in.reset();

		int inSampleSize = calculateInSampleSize(sizeOptions, width, height);
		sizeOptions.inJustDecodeBounds = false;
		sizeOptions.inSampleSize = inSampleSize;

		return BitmapFactory.decodeStream(in, null, sizeOptions);
	}

	/**
	 * The image is shrunk only when a side exceeds the request. For a 2400x1600 image against
	 * 800x800, heightRatio is round(2.0)=2 and widthRatio is round(3.0)=3, so it returns 2 and
	 * decodes at 1200x800. For 900x700, both ratios round to 1, so it returns 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math
					.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTime = Calendar.getInstance();
		// The cart is read again, so changes made on other screens show in the badge.
		mOldServiceList = pref.getCartData();
		updateCart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Calendar endTime = Calendar.getInstance();
		// Uses the same "category_select" label as the logPage call in onCreate, pairing the page
		// view with its time on screen.
		firebaseHelper.logPageRuntime(startTime, endTime, "category_select");
	}

	public String getnumber()
	{
		return "5550123456";
	}
}
