/*
 * Drives the sign-up screen under Robolectric by filling its four text fields and clicking the
 * sign-up button, then checks either the activity it started or its latest toast. The checks go
 * against a live backend. A valid submission must leave an OTP in that backend's outbox for the
 * mobile. An account added directly through RestWebServices makes later submissions fail with the
 * backend's own reason. Fresh numbers from newMobile keep each run's accounts apart.
 */
package com.brivavik.activities;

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
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    /**
     * JUnit makes a new test-class instance for every test, so each test gets its own freshly
     * built and set-up screen.
     */
    private final SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();

    /**
     * Sets all four fields on every call, so each submission replaces the values of the one before
     * rather than adding to them.
     */
    private void submit(String name, String email, String password, String mobile) {
        ((EditText) screen.findViewById(R.id.name)).setText(name);
        ((EditText) screen.findViewById(R.id.email_signup)).setText(email);
        ((EditText) screen.findViewById(R.id.password_signup)).setText(password);
        ((EditText) screen.findViewById(R.id.contact_signup)).setText(mobile);
        screen.findViewById(R.id.signup_button_signup).performClick();
    }

    /** J4: all fields valid and the terms ticked → OtpActivity, with the code in the backend's outbox. */
    @Test
    public void validSignUpOpensOtp() throws Exception {
        String mobile = newMobile();
        // The terms box is ticked before submitting; with valid fields but no tick the screen
        // stops at the terms toast.
        screen.findViewById(R.id.check_terms_conditions).performClick();
        submit("Ravi", mobile + "@example.com", "ravi1234", mobile);
        assertEquals(OtpActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertNotNull(outbox(mobile, "otp"));
    }

    /** Each invalid field and unticked terms → its toast; a taken mobile or email → the backend's reason. */
    @Test
    public void invalidFieldsTermsAndTakenAccounts() throws Exception {
        String mobile = newMobile(), email = mobile + "@example.com";
        // The terms box stays unticked through the first five submissions, so each field error
        // must be reported ahead of the terms check; only the fifth, with every field valid,
        // reaches the terms toast.
        submit("Ravi", "ravi@example", "ravi1234", mobile);
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        submit("Ravi", email, "ravi1234", "98765");
        assertEquals("Please enter a valid mobile number.", ShadowToast.getTextOfLatestToast());
        submit("", email, "ravi1234", mobile);
        assertEquals("Please fill in all the fields.", ShadowToast.getTextOfLatestToast());
        submit("Ravi", email, "", mobile);
        assertEquals("Please fill in all the fields.", ShadowToast.getTextOfLatestToast());
        submit("Ravi", email, "ravi1234", mobile);
        assertEquals("Please Agree with Terms and conditions.", ShadowToast.getTextOfLatestToast());

        // Registers the account straight through the web service, so this mobile and this email
        // are both taken before the screen tries them.
        new RestWebServices(RuntimeEnvironment.getApplication())
                .addNewUser("Taken", email, "taken123", mobile, "", false, "1");
        // With the terms now ticked, the submissions below pass the local checks and reach the
        // backend.
        screen.findViewById(R.id.check_terms_conditions).performClick();
        String other = newMobile();
        // Fresh email but taken mobile, so only the mobile clash can make this one fail.
        submit("Ravi", other + "@example.com", "ravi1234", mobile);
        // Waits rather than reading the latest toast at once, because the reason arrives from the
        // backend asynchronously.
        waitForToast("SignUp Failed, Reason:Mobile number already registered");
        // The reverse case: taken email, fresh mobile.
        submit("Ravi", email, "ravi1234", other);
        waitForToast("SignUp Failed, Reason:Email already registered");
    }
}
