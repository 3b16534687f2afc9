package com.brivavik.activities;

import android.widget.EditText;

import com.brivavik.R;
import com.brivavik.constants.SharedPref;
import com.brivavik.database.VcDatabaseQuery;
import com.brivavik.webservices.RestWebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.brivavik.TestSupport.accessLog;
import static com.brivavik.TestSupport.newMobile;
import static com.brivavik.TestSupport.nextStarted;
import static com.brivavik.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInPageActivityTest {

    private SignInPageActivity signIn(String mobile, String password) {
        SignInPageActivity screen = Robolectric.buildActivity(SignInPageActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.email_signin)).setText(mobile);
        ((EditText) screen.findViewById(R.id.password_signin)).setText(password);
        screen.findViewById(R.id.login_button).performClick();
        return screen;
    }

    /** J3: the right password → the user stored and signed in; with an area on the backend → Dashboard.
     *  The password goes in the request's body, never in a URL that the backend's log records. */
    @Test
    public void rightPasswordSignsInToDashboard() throws Exception {
        // Seed user Dev, area 3
        SignInPageActivity screen = signIn("9000000002", "dev12345");
        assertEquals(DashboardActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        assertTrue(pref.getIsLogin());
        assertEquals("3", pref.getAreaId());
        assertEquals("9000000002", new VcDatabaseQuery().retreiveUser().getNumber());
        assertFalse("the password is kept out of request URLs", accessLog().contains("dev12345"));
    }

    /** A bad number → its toast; a wrong password → the backend's reason; an account with no area → area search. */
    @Test
    public void badNumberWrongPasswordAndNoArea() throws Exception {
        signIn("12345", "dev12345");
        assertEquals("Please enter a valid Mobile number", ShadowToast.getTextOfLatestToast());
        signIn("9000000002", "wrong");
        waitForToast("Login Failed. Reason : Invalid password");

        String mobile = newMobile();
        new RestWebServices(RuntimeEnvironment.getApplication())
                .addNewUser("Neha", mobile + "@example.com", "neha1234", mobile, "", false, "2");
        SignInPageActivity screen = signIn(mobile, "neha1234");
        assertEquals(SearchAreaListActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }
}
