/*
 * Tests Facebook sign-in on SignInPageActivity. The profile that the sign-in returns is given as
 * JSON in the stub.facebook.me system property, which tapFacebook sets and noAccount clears after
 * each test. With no profile nothing happens. A registered email signs the user straight in. An
 * unknown email goes through SignUpFacebookActivity and OtpActivity before the session is set.
 */
package com.brivavik.activities;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.webservices.RestWebServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.brivavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {
    @After
    public void noAccount() {
        // Cleared after each test so the next one starts with no profile.
        System.clearProperty("stub.facebook.me");
    }

    private static SignInPageActivity tapFacebook(String profile) {
        // A null profile leaves the property unset, which is the no-account case.
        if (profile != null) System.setProperty("stub.facebook.me", profile);
        SignInPageActivity in = Robolectric.buildActivity(SignInPageActivity.class).setup().get();
        in.findViewById(R.id.SignInFacebook).performClick();
        return in;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** J7: no account → nothing; registered email → signed in; new email → prefilled sign-up → OTP → signed in as Facebook. */
    @Test
    public void facebookSignInAndSignUp() throws Exception {
        SharedPref pref = new SharedPref(VcApplicationContext.getInstance());
        SignInPageActivity none = tapFacebook(null);
        // About half a second of idling and sleeping, so any late asynchronous result would
        // surface before the checks.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNull(shadowOf(none).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(pref.getIsLogin());

        String mobile = newMobile(), email = "f" + mobile + "@example.com";
        // Registered beforehand, so this profile's email matches an existing account.
        new RestWebServices(VcApplicationContext.getInstance()).addNewUser("Fay", email, "pw123456", mobile, "", false, "2");
        SignInPageActivity in = tapFacebook("{\"id\":\"501\",\"email\":\"" + email + "\"}");
        assertEquals(SearchAreaListActivity.class.getName(), nextStarted(in).getComponent().getClassName());
        assertTrue(pref.getIsLogin());
        // The profile's id is kept as the Facebook id.
        assertEquals("501", pref.getFacebookID());
        assertEquals(mobile, new com.brivavik.database.VcDatabaseQuery().retreiveUser().getNumber());

        // Signs out in preferences so the next flow starts signed out.
        pref.putIsLogin(false);
        String mobile2 = newMobile(), email2 = "n" + mobile2 + "@example.com";
        in = tapFacebook("{\"id\":\"502\",\"first_name\":\"Noor\",\"last_name\":\"Ali\",\"email\":\"" + email2 + "\",\"gender\":\"female\"}");
        Intent next = nextStarted(in);
        // An unknown email leaves the user signed out until sign-up finishes.
        assertFalse(pref.getIsLogin());
        SignUpFacebookActivity up = Robolectric.buildActivity(SignUpFacebookActivity.class, next).setup().get();
        // First and last name from the profile are joined with a space.
        assertEquals("Noor Ali", text(up, R.id.fbName));
        assertEquals(email2, text(up, R.id.fbEmail));
        ((EditText) up.findViewById(R.id.fbMobile)).setText(mobile2);
        ((CheckBox) up.findViewById(R.id.fbTerms)).setChecked(true);
        up.findViewById(R.id.fbSignUp).performClick();
        next = nextStarted(up);
        assertEquals(OtpActivity.class.getName(), next.getComponent().getClassName());
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, next).setup().get();
        ((EditText) otp.findViewById(R.id.otpCode)).setText(outbox(mobile2, "otp"));
        otp.findViewById(R.id.otpSubmit).performClick();
        // Only the login state matters here, not which screen comes after OTP.
        nextStarted(otp);
        assertTrue(pref.getIsLogin());
        assertEquals("502", pref.getFacebookID());
        assertEquals(email2, new com.brivavik.database.VcDatabaseQuery().retreiveUser().getEmail());
    }
}
