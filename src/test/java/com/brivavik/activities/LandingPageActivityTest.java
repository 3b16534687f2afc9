package com.brivavik.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brivavik.R;
import com.brivavik.constants.SharedPref;
import com.brivavik.webservices.RestWebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static com.brivavik.TestSupport.nextStarted;
import static com.brivavik.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LandingPageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPref pref = new SharedPref(app);

    /** Starts the landing page with the given installed version and lets its 4 s timer run out. */
    private LandingPageActivity start(int installedVersion) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = installedVersion;
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return landing;
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** J2: signed out and at the current version (2) → no dialog, the pager, whose sign in / sign up open their screens. */
    @Test
    public void signedOutShowsPagerWithSignInAndSignUp() throws Exception {
        final LandingPageActivity landing = start(2);
        waitFor(() -> landing.findViewById(R.id.pager) != null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        landing.findViewById(R.id.signin_layout).performClick();
        assertEquals(SignInPageActivity.class.getName(), name(nextStarted(landing)));
        landing.findViewById(R.id.signup_layout).performClick();
        assertEquals(SignUpActivity.class.getName(), name(nextStarted(landing)));
    }

    /** Backend: min 1, current 2. Installed 0 → forced update (store only); installed 1 → remind later, which goes on. */
    @Test
    public void versionBelowMinimumForcesUpdateBelowCurrentOffersRemindLater() throws Exception {
        LandingPageActivity forced = start(0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, first.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted(forced).getAction());

        final LandingPageActivity optional = start(1);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        View remind = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, remind.getVisibility());
        remind.performClick();
        waitFor(() -> optional.findViewById(R.id.pager) != null);
    }

    /** Back during the splash leaves the app: when the 4 s are up, no screen is opened. */
    @Test
    public void backDuringSplashOpensNothing() throws Exception {
        pref.putIsLogin(true);
        pref.putLoginId("0");
        pref.putAreaId("1");
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        landing.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        for (int i = 0; i < 50; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(landing).getNextStartedActivity());
    }

    /** A pending rating → FeedbackActivity, then routing: signed in with an area → Dashboard; without → area search. */
    @Test
    public void pendingRatingThenSignedInRouting() throws Exception {
        // Seed user Asha (area 1) has a completed booking she has not rated
        assertEquals("success", new RestWebServices(app).login("9000000001", "asha1234", false));
        pref.putIsLogin(true);
        LandingPageActivity landing = start(2);
        Intent feedback = nextStarted(landing);
        assertEquals(FeedbackActivity.class.getName(), name(feedback));
        assertTrue(feedback.getStringArrayExtra("booking_id")[0].length() > 0);
        shadowOf(landing).receiveResult(feedback, Activity.RESULT_OK, null);
        assertEquals(DashboardActivity.class.getName(), name(nextStarted(landing)));

        pref.putLoginId("0");
        pref.putAreaId("-1");
        assertEquals(SearchAreaListActivity.class.getName(), name(nextStarted(start(2))));
    }
}
