/*
 * Tests the forgot-password screen as it is reached from sign in. The test registers a fresh
 * number through the REST client, taps the sign-in page's link, and builds the screen from the
 * intent that was started. It then submits three numbers in turn through submit. A three-digit
 * number is refused on the spot, an unknown number gets the backend's error and the screen stays,
 * and the registered number puts a password entry in the outbox and closes the screen.
 */
package com.brivavik.activities;

import android.content.Intent;
import android.widget.EditText;

import com.brivavik.R;
import com.brivavik.webservices.RestWebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.brivavik.TestSupport.newMobile;
import static com.brivavik.TestSupport.nextStarted;
import static com.brivavik.TestSupport.outbox;
import static com.brivavik.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * Types the number into the field and taps submit. It does not wait, so each caller decides
     * how to check the outcome.
     */
    private void submit(ForgotPassword screen, String mobile) {
        ((EditText) screen.findViewById(R.id.forgotMobile)).setText(mobile);
        screen.findViewById(R.id.forgotSubmit).performClick();
    }

    /** J6, from sign in: a registered number → a new password in the outbox and a message; unknown → an error. */
    @Test
    public void registeredGetsNewPasswordUnknownGetsError() throws Exception {
        String mobile = newMobile();
        new RestWebServices(RuntimeEnvironment.getApplication())
                .addNewUser("Kiran", mobile + "@example.com", "kiran123", mobile, "", false, "1");
        SignInPageActivity signIn = Robolectric.buildActivity(SignInPageActivity.class).setup().get();
        signIn.findViewById(R.id.forgot_password_image).performClick();
        Intent next = nextStarted(signIn);
        ForgotPassword screen = Robolectric.buildActivity(ForgotPassword.class, next).setup().get();

        submit(screen, "123");
        // The toast is read with no wait, so this check expects the length validation to show its
        // toast during the click itself.
        assertEquals("Please enter a valid Mobile number", ShadowToast.getTextOfLatestToast());
        // A second newMobile() gives a valid-looking number that was never registered.
        submit(screen, newMobile());
        waitForToast("This mobile number is not registered with us.");
        assertFalse(screen.isFinishing());

        submit(screen, mobile);
        waitForToast("A new password has been sent to your mobile number.");
        // A non-null "password" entry for this number shows a new password was issued to it.
        assertNotNull(outbox(mobile, "password"));
        assertTrue(screen.isFinishing());
    }
}
