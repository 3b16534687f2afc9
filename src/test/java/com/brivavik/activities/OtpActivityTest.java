/*
 * Drives the OTP screen for a number that has just been registered through the REST client.
 * Registration sends the first code to the outbox file the backend writes. The test submits a
 * wrong code and expects an error toast with the screen kept open. It then taps resend and counts
 * the number's "otp" lines in the outbox, which must now be two. Finally it submits the code
 * outbox gives and expects area search to open, the login flag to be set, and the user to be
 * stored locally with this number.
 */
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

import java.nio.file.Files;
import java.nio.file.Paths;

import static com.brivavik.TestSupport.newMobile;
import static com.brivavik.TestSupport.nextStarted;
import static com.brivavik.TestSupport.outbox;
import static com.brivavik.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OtpActivityTest {

    /** J5: a wrong code → error and stays; resend → a new code in the outbox; the right code → signed in, area search. */
    @Test
    public void wrongCodeResendThenRightCode() throws Exception {
        // A fresh number keeps the outbox count below about this run's codes only.
        final String mobile = newMobile();
        // As sign up does: the backend sends the first code and the new account's id is stored
        new RestWebServices(RuntimeEnvironment.getApplication())
                .addNewUser("Mira", mobile + "@example.com", "mira1234", mobile, "", false, "2");
        OtpActivity screen = Robolectric.buildActivity(OtpActivity.class).setup().get();
        EditText code = (EditText) screen.findViewById(R.id.otpCode);

        // "0000" is taken as a code the backend did not issue for this number.
        code.setText("0000");
        screen.findViewById(R.id.otpSubmit).performClick();
        waitForToast("Invalid OTP. Please try again.");
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.otpResend).performClick();
        waitForToast("A new OTP has been sent to your mobile number.");
        // Outbox lines for this number begin "<mobile> otp ". Two of them means one from sign-up
        // and one from resend.
        assertEquals(2, Files.readAllLines(Paths.get("target/backend/outbox.txt")).stream()
                .filter(line -> line.startsWith(mobile + " otp ")).count());

        // outbox supplies the code for this number's "otp" entry, which after the resend is the
        // newer one.
        code.setText(outbox(mobile, "otp"));
        screen.findViewById(R.id.otpSubmit).performClick();
        assertEquals(SearchAreaListActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(new SharedPref(RuntimeEnvironment.getApplication()).getIsLogin());
        // The signed-in user is kept in the local database, and its number must match.
        assertEquals(mobile, new VcDatabaseQuery().retreiveUser().getNumber());
    }
}
