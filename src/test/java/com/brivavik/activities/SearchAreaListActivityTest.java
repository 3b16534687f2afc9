/*
 * Tests the area picker that follows sign-up or Settings. signUp registers a fresh user through
 * the REST client, confirms the OTP from the outbox and sets the login flag. The screen then loads
 * the cities, and tapping a city swaps the list to that city's areas. Tapping an area stores the
 * city, area, hub and area name, empties the cart, sends the location and opens Dashboard, or only
 * closes when opened from Settings. rows reads the adapter's SearchAreaModel names, and tap clicks
 * a row by its name. Back is refused until an area is stored.
 */
package com.brivavik.activities;

import android.content.Intent;
import android.widget.ListView;

import com.brivavik.R;
import com.brivavik.TestSupport;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.model.SearchAreaModel;
import com.brivavik.model.ServiceModel;
import com.brivavik.webservices.RestWebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchAreaListActivityTest {

    /** Signs a new user up on the backend through the app's calls; returns the mobile number. */
    static String signUp() throws Exception {
        // A fresh number so the registration cannot clash with earlier runs or seeded users.
        String mobile = TestSupport.newMobile();
        RestWebServices ws = new RestWebServices(VcApplicationContext.getInstance());
        ws.addNewUser("Asha Rao", mobile + "@mail.example", "secret1", mobile, "", false, "Female");
        // The code read from the outbox completes registration, so the account exists before the
        // screen sends its location.
        assertTrue(ws.checkOTP(TestSupport.outbox(mobile, "otp")));
        new SharedPref(VcApplicationContext.getInstance()).putIsLogin(true);
        return mobile;
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<String>();
        // A list with no adapter counts as empty, so waitFor can poll while the cities load.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            names.add(((SearchAreaModel) list.getAdapter().getItem(i)).getName());
        return names;
    }

    private static void tap(ListView list, String name) {
        // The name must be listed: indexOf returns -1 for a missing name, and getView(-1) would
        // then fail.
        int i = rows(list).indexOf(name);
        // The position and the id are both the row index, and the clicked view is a freshly
        // inflated row.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** J9: cities in natural order; a city lists its areas; an area is saved, the cart cleared, the location sent, Dashboard. */
    @Test
    public void choosingCityAndAreaSavesItAndOpensDashboard() throws Exception {
        String mobile = signUp();
        SharedPref pref = new SharedPref(VcApplicationContext.getInstance());
        // The cart gets one item so that clearing it on area choice can be checked.
        pref.putCartData(new ServiceModel("Facial", "500", "60", "0", "1", "3", "1"));
        final SearchAreaListActivity screen = Robolectric.buildActivity(SearchAreaListActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.searcharealist);
        TestSupport.waitFor(() -> rows(list).size() == 3);
        assertEquals(Arrays.asList("Mumbai", "New Delhi", "Pune"), rows(list));

        // With no area stored yet, back is refused with a toast and the screen stays.
        screen.onBackPressed();
        assertEquals("Please select an area to move forward", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        tap(list, "New Delhi");
        assertEquals("3", pref.getCityId());
        // The same ListView now shows New Delhi's areas instead of the cities.
        assertEquals(Arrays.asList("Dwarka Sector 2", "Dwarka Sector 10"), rows(list));
        // Choosing this area stores area "5", hub "12" and its name, then opens Dashboard.
        tap(list, "Dwarka Sector 10");
        assertEquals("5", pref.getAreaId());
        assertEquals("12", pref.getHubId());
        assertEquals("Dwarka Sector 10", pref.getAreaName());
        assertTrue(pref.getCartData().isEmpty());
        Intent next = TestSupport.nextStarted(screen);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // the backend stored the location: signing in again brings the area back
        pref.putAreaId("-1");
        new RestWebServices(VcApplicationContext.getInstance()).login(mobile, "secret1", false);
        assertEquals("5", pref.getAreaId());
    }

    /** From Settings the chosen area only closes the screen; with an area stored, back is allowed. */
    @Test
    public void fromSettingsAreaClosesScreenAndBackIsAllowedOnceAreaSet() throws Exception {
        signUp();
        // The came_from_settings extra switches the area choice from opening Dashboard to only
        // closing the screen.
        final SearchAreaListActivity screen = Robolectric.buildActivity(SearchAreaListActivity.class,
                new Intent().putExtra("came_from_settings", true)).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.searcharealist);
        TestSupport.waitFor(() -> rows(list).size() == 3);
        tap(list, "Mumbai");
        tap(list, "Bandra");
        // Polls because the screen finishes only after the area has been handled, not during the
        // tap.
        TestSupport.waitFor(screen::isFinishing);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The area stored in the previous step is what lets back finish this second screen.
        SearchAreaListActivity again = Robolectric.buildActivity(SearchAreaListActivity.class).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    /** An area whose name another city also has is saved with its own city's hub. */
    @Test
    public void areaAlsoNamedInAnotherCityKeepsItsHub() throws Exception {
        // No sign-up here: only the locally stored area and hub are checked.
        SharedPref pref = new SharedPref(VcApplicationContext.getInstance());
        final ListView list = (ListView) Robolectric.buildActivity(SearchAreaListActivity.class).setup().get()
                .findViewById(R.id.searcharealist);
        TestSupport.waitFor(() -> rows(list).size() == 3);
        tap(list, "Mumbai");
        // An area of this name also exists in another city. Area "6" with hub "10" shows Mumbai's
        // own entry was used.
        tap(list, "Shivaji Nagar");
        assertEquals("6", pref.getAreaId());
        assertEquals("10", pref.getHubId());
    }
}
