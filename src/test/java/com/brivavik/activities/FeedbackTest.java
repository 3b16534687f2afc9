/*
 * Drives the start-up rating flow under Robolectric with a seeded account that has an unrated
 * completed booking. The test signs that account in through the REST client and sets the login
 * flag. It then starts the landing page and advances the main looper so the landing page starts
 * the feedback screen. Each attempt goes through rate, which builds a new feedback activity from
 * that one intent, fills the stars and a comment, submits, and waits for the expected toast. The
 * test checks that zero stars is refused, that four stars finishes with RESULT_OK and leaves
 * nothing to rate, that the landing page then opens Dashboard, and that rating again fails.
 */
package com.brivavik.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.brivavik.R;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.webservices.RestWebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.brivavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private static FeedbackActivity rate(Intent feedback, int stars, String toast) throws Exception {
        // setup() takes the activity through create, start and resume. Reusing the same intent on
        // every call means each call rates the same booking.
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        ((RatingBar) f.findViewById(R.id.feedbackRating)).setRating(stars);
        ((EditText) f.findViewById(R.id.feedbackComment)).setText("Very good");
        f.findViewById(R.id.feedbackSubmit).performClick();
        // The submission's reply arrives through the toast, so the helper returns only once
        // waitForToast has been given this text.
        waitForToast(toast);
        return f;
    }

    /** J21: a completed, unrated booking at start-up → FeedbackActivity → rating saved → start-up goes on; no rating twice. */
    @Test
    public void ratingAtStartUp() throws Exception {
        // Only the seed holds completed bookings (the backend books no past slot): Dev's, two days ago at 15:00.
        RestWebServices rest = new RestWebServices(VcApplicationContext.getInstance());
        assertEquals("success", rest.login("9000000002", "dev12345", false));
        new SharedPref(VcApplicationContext.getInstance()).putIsLogin(true);
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        // Four seconds of main-looper time lets the landing page's delayed start-up step run and
        // start the next screen.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent feedback = nextStarted(landing);
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("03:00 PM", feedback.getStringArrayExtra("booking_id")[1]);

        rate(feedback, 0, "Please rate the service.");
        FeedbackActivity f = rate(feedback, 4, "Thank you for your feedback.");
        assertTrue(f.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        // An empty first element from isFeedback means no unrated booking is left.
        assertEquals("", rest.isFeedback()[0]);
        // Hands RESULT_OK back to the landing page as the feedback screen's result, so its routing
        // continues.
        shadowOf(landing).receiveResult(feedback, Activity.RESULT_OK, null);
        assertEquals(DashboardActivity.class.getName(), nextStarted(landing).getComponent().getClassName());

        // The booking was already rated, so this attempt gets the failure toast and the screen
        // stays open.
        assertFalse(rate(feedback, 5, "Feedback could not be sent. Please try again.").isFinishing());
    }
}
