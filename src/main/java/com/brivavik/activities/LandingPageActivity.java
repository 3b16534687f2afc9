/*
 * Drives the app's start screen: it shows a splash layout, fetches a remote configuration, may ask
 * the user to update the app, checks for a pending booking feedback and then routes the user.
 * Control runs as a chain of asynchronous steps: ConfigurationAsyncTask, then the version check,
 * then IsFeedbackAsyncTask, then preInit. The feedback screen returns through onActivityResult
 * with request code 21, which also leads to preInit. preInit either leaves for another screen or
 * swaps in the landing layout, whose three-page carousel init starts. The carousel's auto-advance
 * timer is shared with the click and back handlers, which cancel it before leaving.
 */
package com.brivavik.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.brivavik.R;
import com.brivavik.RegistrationIntentService;
import com.brivavik.constants.AppStatus;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.utilities.SmoothViewPager;
import com.brivavik.webservices.RestWebServices;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class LandingPageActivity extends Activity implements View.OnClickListener {

	private SmoothViewPager mViewPager = null;
	/**
	 * Holds the page index the auto-advance timer last computed; it is re-read from the pager on
	 * each tick.
	 */
	private int count = 0;
	private ImageView dot1, dot2, dot3;
	private Timer timer;
	private RestWebServices mRestWebservices;
	public static final String TAG = "LaunchPage";
	/**
	 * Index 0 marks the current page and index 1 marks the other pages, both in the page indicator
	 * and inside each page item.
	 */
	private int[] mResources = { R.drawable.black_circle, R.drawable.grey_ellipse };
	private int mImages[] = { R.drawable.call, R.drawable.timeland, R.drawable.happycustomer };
	/**
	 * The three indicator ids inside a page item. The service, serviceDetail and mImages arrays
	 * are indexed by the same page position, 0 to 2.
	 */
	private int circle[] = { R.id.landingPagerCircle1, R.id.landingPagerCircle2, R.id.landingPagerCircle3 };
	private String service[] = { "Book", "Get", "Enjoy" };
	private String serviceDetail[] = { "Tell us when and where you want to get your services",
			"Get a trained artist who will come over to your home", "Sit back, relax and enjoy the services" };
	private SharedPref pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash_screen);

		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
		AppsFlyerLib.sendTracking(VcApplicationContext.getInstance());

		mRestWebservices = new RestWebServices(VcApplicationContext.getInstance());
		pref = new SharedPref(VcApplicationContext.getInstance());

		Bundle extras = getIntent().getExtras();

		// A true "reopen" extra skips the registration service and the 4-second splash delay and
		// checks the configuration at once.
		if (extras != null && extras.getBoolean("reopen", false)) {

			if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
				new ConfigurationAsyncTask().execute((Void) null, null, null);
			} else
				Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_LONG).show();
		} else {
			
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);

			// Keeps the splash layout up for 4 seconds before the configuration check. Only
			// onFinish does any work, and none once back has finished the screen.
			new CountDownTimer(4000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					if (isFinishing())
						return;
					if (AppStatus.isOnline(VcApplicationContext.getInstance())) {
						new ConfigurationAsyncTask().execute((Void) null, null, null);
					} else
						Toast.makeText(LandingPageActivity.this, "Check your internet connection.", Toast.LENGTH_LONG)
								.show();
				}
			}.start();
		}
	}

	/**
	 * Routes a logged-in user to the dashboard, or to area search when the stored area id is "-1".
	 * Otherwise it replaces the splash layout with the landing layout, and init then needs that
	 * layout's views.
	 */
	private void preInit() {
		if (pref.getIsLogin()) {
			if (!pref.getAreaId().equals("-1")) {
				Intent int_next = new Intent(this, DashboardActivity.class);
				startActivity(int_next);
				finish();
			} else {
				Intent int_next = new Intent(this, SearchAreaListActivity.class);
				startActivity(int_next);
				finish();
			}
		} else {

			setContentView(R.layout.activity_landing_page);
			init();
		}
	}

	/**
	 * Binds the landing layout's views, attaches the carousel adapter and starts the auto-advance
	 * timer. It also routes taps on the logo, sign-in and sign-up views to onClick.
	 */
	private void init() {

		ImageView brivaVikLanding = (ImageView) findViewById(R.id.brivavik_landing);
		LinearLayout loginLayout = (LinearLayout) findViewById(R.id.signin_layout);
		LinearLayout signupLayout = (LinearLayout) findViewById(R.id.signup_layout);

		dot1 = (ImageView) findViewById(R.id.landingDot1);
		dot2 = (ImageView) findViewById(R.id.landingDot2);
		dot3 = (ImageView) findViewById(R.id.landingDot3);

		CustomPagerAdapter mCustomPagerAdapter = new CustomPagerAdapter(LandingPageActivity.this);

		mViewPager = (SmoothViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mCustomPagerAdapter);
		mViewPager.setCurrentItem(0);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// Change the current position intimation
				switch (position) {
				case 0:
					dot1.setBackgroundResource(R.drawable.black_circle);
					dot2.setBackgroundResource(R.drawable.grey_ellipse);
					dot3.setBackgroundResource(R.drawable.grey_ellipse);
					break;
				case 1:
					dot1.setBackgroundResource(R.drawable.grey_ellipse);
					dot2.setBackgroundResource(R.drawable.black_circle);
					dot3.setBackgroundResource(R.drawable.grey_ellipse);
					break;
				case 2:
					dot1.setBackgroundResource(R.drawable.grey_ellipse);
					dot2.setBackgroundResource(R.drawable.grey_ellipse);
					dot3.setBackgroundResource(R.drawable.black_circle);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The timer's thread cannot touch views, so each tick posts its page change to the UI
		// thread. The first tick comes after 1000 ms and later ticks every 1500 ms.
		timer = new Timer();

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						count = mViewPager.getCurrentItem();
						count++;
						// From page 2, count becomes 3, so the pager jumps back to page 0 without
						// animation instead of scrolling past the last page.
						if (count < 3) {
							mViewPager.setCurrentItem(count, true);
							Log.i(TAG, "ViewPager current item is :" + String.valueOf(count));
						} else {
							count = 0;
							mViewPager.setCurrentItem(count);
						}
					}
				});
			}
		}, 1000, 1500);

		brivaVikLanding.setOnClickListener(this);
		loginLayout.setOnClickListener(this);
		signupLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// The timer is cancelled before finishing so its ticks stop posting to this activity's
		// pager. The logo is a registered listener but falls to the default case.
		case R.id.signin_layout:
			timer.cancel();

			Intent login_activity = new Intent(LandingPageActivity.this, SignInPageActivity.class);
			startActivity(login_activity);
			finish();
			break;

		case R.id.signup_layout:

			timer.cancel();

			Intent signup_activity = new Intent(LandingPageActivity.this, SignUpActivity.class);
			startActivity(signup_activity);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The pager's timer exists only once the pager is shown.
		if (timer != null)
			timer.cancel();
		finish();
	}

	/**
	 * Builds each of the three carousel pages from one item layout, keyed by position. It relies
	 * on the outer activity's arrays.
	 */
	class CustomPagerAdapter extends PagerAdapter {

		Context mContext;
		LayoutInflater mLayoutInflater;

		public CustomPagerAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated view itself as the page key, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = mLayoutInflater.inflate(R.layout.landing_pager_item, container, false);

			// This marks the current page's own indicator inside the item. For position 1,
			// circle[1] gets the marked drawable, and the loops give circle[0] and circle[2] the
			// unmarked one.
			ImageView imageView = (ImageView) itemView.findViewById(circle[position]);
			imageView.setImageResource(mResources[0]);
			for (int i = 0; i < position; i++) {
				ImageView imageView1 = (ImageView) itemView.findViewById(circle[i]);
				imageView1.setImageResource(mResources[1]);
			}
			for (int i = position + 1; i < 3; i++) {
				ImageView imageView2 = (ImageView) itemView.findViewById(circle[i]);
				imageView2.setImageResource(mResources[1]);
			}

			ImageView iconView = (ImageView) itemView.findViewById(R.id.landingPagerIcon);
			iconView.setImageResource(mImages[position]);

			TextView serviceText = (TextView) itemView.findViewById(R.id.landingPagerDesc);
			serviceText.setText(service[position]);
			TextView serviceDetailText = (TextView) itemView.findViewById(R.id.landingPagerDesc1);
			serviceDetailText.setText(serviceDetail[position]);

			container.addView(itemView);

			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The cast expects the item layout's root to be a LinearLayout.
			container.removeView((LinearLayout) object);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 21 is the feedback screen's request code. Whatever result it returns, routing
		// continues as if no feedback were pending.
		if (requestCode == 21) {
			preInit();
		}
	}

	/**
	 * Compares the installed version code with the server values. For example, with installed 5
	 * and minimum 6 the update is forced. With minimum 4 and current 7 it is optional. With
	 * installed 7 or higher it goes on to the feedback check.
	 */
	private void checkIfUpdateRequired(int currentVersion, int minSupportedVersion, String updateMessage) {

		float currentAppVersion = getCurrentAppVersion();

		if (currentAppVersion < minSupportedVersion) {
			showUpdateAppDialog(false, updateMessage);
		} else if (currentAppVersion < currentVersion) {
			showUpdateAppDialog(true, updateMessage);
		} else
			new IsFeedbackAsyncTask().execute((Void) null, null, null);
	}

	/**
	 * The result is -1 if the package lookup fails, which is below any positive minimum version.
	 */
	private int getCurrentAppVersion() {
		int versionCode = -1;
		try {
			Context context = getApplicationContext();
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Without the remind-later button and with cancelling disabled, the only way out is the update
	 * button, which opens the store listing and finishes this activity.
	 */
	private void showUpdateAppDialog(boolean showRemindMeLaterButton, String updateMessage) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LandingPageActivity.this);

		dialogBuilder.setTitle(getString(R.string.upgrade_available_dialog_title));
		dialogBuilder.setMessage(updateMessage);

		dialogBuilder.setPositiveButton(getString(R.string.upgrade_available_dialog_positive_button_text),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("https://play.google.com/store/apps/details?id=com.brivavik")));
						LandingPageActivity.this.finish();
					}
				});

		if (showRemindMeLaterButton) {
			dialogBuilder.setNeutralButton(getString(R.string.upgrade_available_dialog_neutral_button_text),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Choosing later resumes the normal chain at the feedback check.
							new IsFeedbackAsyncTask().execute((Void) null, null, null);
						}
					});
		}

		dialogBuilder.setCancelable(false);
		dialogBuilder.show();
	}

	/**
	 * Asks the web service whether a booking awaits feedback. It yields null when the JSON parse
	 * fails.
	 */
	class IsFeedbackAsyncTask extends AsyncTask<Void, Void, String[]> {

		String bookingIdTimeDate[];
		ProgressDialog progressDialog;

		public IsFeedbackAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {


			try {
				bookingIdTimeDate = mRestWebservices.isFeedback();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return bookingIdTimeDate;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// A failed feedback lookup leaves result null; continue as if no feedback is pending
			if (result != null && result[0].length() > 0) {
				// The whole result array is passed under "booking_id", not just its first element.
				Intent feedback = new Intent(LandingPageActivity.this, FeedbackActivity.class);
				feedback.putExtra("booking_id", result);
				startActivityForResult(feedback, 21);

			} else {
				preInit();
			}
		}
	}

	/**
	 * Fetches the server configuration off the UI thread. onPostExecute then decides between the
	 * version check and going straight to the feedback check.
	 */
	class ConfigurationAsyncTask extends AsyncTask<Void, Void, Bundle> {

		public ConfigurationAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bundle doInBackground(Void... params) {


			return mRestWebservices.getConfiguration();
		}

		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);

			// A missing success flag counts as failure. Unparsable or missing version strings
			// throw, and the catch sends both cases straight to the feedback check, skipping the
			// update dialog.
			if (result.getBoolean("success", false)) {
				try {
					int currentVersion = Integer.parseInt(result.getString("current_version"));
					int minSupportedVersion = Integer.parseInt(result.getString("min_supported_version"));
					String updateMessage = result.getString("update_message");
					checkIfUpdateRequired(currentVersion, minSupportedVersion, updateMessage);
				} catch (Exception e) {
					new IsFeedbackAsyncTask().execute((Void) null, null, null);
				}
			} else
				new IsFeedbackAsyncTask().execute((Void) null, null, null);
		}
	}

}
