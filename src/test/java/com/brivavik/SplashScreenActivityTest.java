/*
 * Starts the splash screen, taps the logo text view and checks, by class name, which activity is
 * started next.
 */
package com.brivavik;

import android.content.Intent;

import com.brivavik.activities.LandingPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    /** J1: the launcher shows the logo; a tap on it opens the landing page. */
    @Test
    public void tapOnLogoOpensLandingPage() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        splash.findViewById(R.id.vanity_cube_text).performClick();
        // Robolectric records the intent passed to startActivity and returns it here without
        // launching that activity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LandingPageActivity.class.getName(), next.getComponent().getClassName());
    }
}
