/*
 * Drives start-up, sign-in, the dashboard and a service page, then reads what they logged in the
 * static lists FirebaseAnalytics.loggedEvents and AppsFlyerLib.trackedEvents. Both lists are
 * cleared first because they are static and keep entries between tests. The helpers event and
 * tracked return the newest matching entry and fail the test when there is none. The user is
 * created on the backend through RestWebServices, so its id can be matched against the event
 * payloads.
 */
package com.brivavik;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.EditText;
import android.widget.ListView;

import com.appsflyer.AppsFlyerLib;
import com.brivavik.activities.BodyPageActivity;
import com.brivavik.activities.DashboardActivity;
import com.brivavik.activities.LandingPageActivity;
import com.brivavik.activities.SignInPageActivity;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.webservices.RestWebServices;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Map;

import static com.brivavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /** The last Firebase event of this name (and content type, when given). */
    private static Bundle event(String name, String contentType) {
        Bundle found = null;
        // The loop does not stop at the first match, so a later entry replaces an earlier one and
        // the newest wins; a null contentType matches any content type.
        for (Pair<String, Bundle> e : FirebaseAnalytics.loggedEvents)
            if (e.first.equals(name) && (contentType == null || contentType.equals(e.second.getString("content_type"))))
                found = e.second;
        assertNotNull(name, found);
        return found;
    }

    /** The last AppsFlyer event of this name. */
    private static Map<String, Object> tracked(String name) {
        Map<String, Object> found = null;
        for (Pair<String, Map<String, Object>> e : AppsFlyerLib.trackedEvents)
            if (e.first.equals(name)) found = e.second;
        assertNotNull(name, found);
        return found;
    }

    /** J28: start-up, sign in, the dashboard and a service choice reach the AppsFlyer and Firebase stand-ins. */
    @Test
    public void screensLogTheirEvents() throws Exception {
        FirebaseAnalytics.loggedEvents.clear();
        AppsFlyerLib.trackedEvents.clear();
        Robolectric.buildActivity(LandingPageActivity.class).setup();
        // The start-up tracking call made when the landing page is built carries the dev key in
        // its event map.
        assertEquals("YOUR_APPSFLYER_DEV_KEY", tracked("sendTracking").get("devKey"));

        String mobile = newMobile(), email = "a" + mobile + "@example.com";
        // addNewUser returns an array whose second element is the new user's id; that id is
        // compared later with the login and dashboard events.
        String id = new RestWebServices(VcApplicationContext.getInstance()).addNewUser("Ana", email, "pw123456", mobile, "", false, "2")[1];
        SignInPageActivity in = Robolectric.buildActivity(SignInPageActivity.class).setup().get();
        ((EditText) in.findViewById(R.id.email_signin)).setText(mobile);
        ((EditText) in.findViewById(R.id.password_signin)).setText("pw123456");
        in.findViewById(R.id.login_button).performClick();
        // Waiting for the next started activity ensures the login reply has been handled before
        // its events are read.
        nextStarted(in);
        assertEquals(id, tracked("af_login").get("af_customer_user_id"));
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The login event's item_id names the current hour band: at 14:xx it reads "14:00 HRS -
        // 15:00 HRS".
        assertEquals(hour + ":00 HRS - " + (hour + 1) + ":00 HRS", event("select_content", "login").getString("item_id"));

        SharedPref pref = new SharedPref(VcApplicationContext.getInstance());
        // An area and a hub are stored in shared preferences before the dashboard is built, so it
        // finds them when it is created.
        pref.putAreaId("1");
        pref.putHubId("10");
        pref.putAreaName("Andheri");
        Robolectric.buildActivity(DashboardActivity.class).setup();
        assertEquals(email, event("category_select", null).getString("user_name"));
        assertEquals(id, event("category_select", null).getString("user_id"));

        Intent face = new Intent().putExtra("ServiceID", "1").putExtra("ServiceName", "Face");
        BodyPageActivity body = Robolectric.buildActivity(BodyPageActivity.class, face).setup().get();
        assertEquals(id, event("service_select", null).getString("user_id"));
        final ListView list = (ListView) body.findViewById(R.id.listViewBodyPage);
        // The service list fills asynchronously; waitFor runs the main looper until rows appear.
        // Then the first row is picked and the footer tapped to log the choice.
        waitFor(() -> list.getChildCount() > 0);
        shadowOf(list).performItemClick(0);
        body.findViewById(R.id.common_footer_layout).performClick();
        // The first service listed for service id 1 is expected to be Fruit Facial.
        assertEquals("Fruit Facial", event("select_content", "service").getString("item_name"));
    }
}
