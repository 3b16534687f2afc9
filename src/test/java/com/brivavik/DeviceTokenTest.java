/*
 * Checks that token registration is started in two ways, and that the token reaches the backend
 * only once the user is marked signed in. backendToken calls the backend's isLogin method directly
 * and reads udeviceid from the reply. register runs the RegistrationIntentService work on the test
 * thread.
 */
package com.brivavik;

import android.content.Intent;

import com.brivavik.activities.LandingPageActivity;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.webservices.RestWebServices;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTokenTest {
    /** The device token the backend holds for this user (its sign-in answer, asked without a token). */
    private static String backendToken(String mobile) throws Exception {
        URL url = new URL("https://beauty-booking.example/app/public/b2b/wsdl/rest?method=isLogin&isFacebook=0&password=pw123456&contact=" + mobile);
        String body = new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next();
        return new JSONObject(body).getJSONObject("responsedata").getJSONObject("data").getString("udeviceid");
    }

    private static void register() {
        // handleIntent runs the service's work directly, so registration has finished by the time
        // register returns.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();
    }

    /** J27: start-up and a token refresh start the registration; the token is stored, and sent for a signed-in user only. */
    @Test
    public void tokenStoredAndSent() throws Exception {
        ShadowApplication app = shadowOf(VcApplicationContext.getInstance());
        Robolectric.buildActivity(LandingPageActivity.class).setup();
        // getNextStartedService takes the first queued service, here the one the landing page
        // started.
        assertEquals(RegistrationIntentService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // Starting the token handler must queue the same registration service again.
        Robolectric.buildService(GCMTokenHandler.class).create().startCommand(0, 1);
        assertEquals(RegistrationIntentService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        SharedPref pref = new SharedPref(VcApplicationContext.getInstance());
        String mobile = TestSupport.newMobile();
        new RestWebServices(VcApplicationContext.getInstance()).addNewUser("Tom", "t" + mobile + "@example.com", "pw123456", mobile, "", false, "1");
        register();
        String token = pref.getGCMToken();
        assertFalse(token.isEmpty());
        // Before sign-in the token is stored locally, but the backend still holds an empty one.
        assertEquals("", backendToken(mobile));
        pref.putIsLogin(true);
        register();
        // Once putIsLogin(true) is set, a second registration sends the stored token to the
        // backend.
        assertEquals(token, backendToken(mobile));
    }
}
