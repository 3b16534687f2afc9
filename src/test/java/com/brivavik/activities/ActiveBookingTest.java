/*
 * Runs the booking screens through the dashboard's drawer. bookings opens a drawer row and waits
 * for the history list, details taps the first row and builds the details screen it starts, and
 * text reads a view's label. Each test creates a user with one booking through newUserWithBooking;
 * the returned array holds the booking id at index 2 and its yyyy-MM-dd date at index 3.
 */
package com.brivavik.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.webservices.RestWebServices;
import com.brivavik.webservices.RestWebServicesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import static com.brivavik.TestSupport.nextStarted;
import static com.brivavik.TestSupport.waitFor;
import static com.brivavik.TestSupport.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActiveBookingTest {
    /**
     * Set by details and used again by receiveResult, which finds the dashboard's pending request
     * by this intent.
     */
    private Intent detailsIntent;

    /** J20: drawer "active" → the booking → its details; edit → the cart in edit mode; cancel → cancelled, list reloads. */
    @Test
    public void activeBookingDetailsEditAndCancel() throws Exception {
        String[] user = RestWebServicesTest.newUserWithBooking("0");
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Drawer row 4 lists active bookings, and the new user should have exactly one.
        ListView list = bookings(dash, 4, 1);
        ActiveBookingActivity details = details(dash, list);
        // Converts the backend's yyyy-MM-dd date into the screen's dd MMM-yyyy form before
        // comparing.
        String date = new SimpleDateFormat("dd MMM-yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(user[3]));
        // The five labels are joined with spaces so a single assertion checks them all; the
        // booking id is shown as VC00 followed by the backend id.
        assertEquals("VC00" + user[2] + " " + date + " 1,400 Confirmed Fruit Facial", text(details, R.id.active_booking_id)
                + " " + text(details, R.id.active_date) + " " + text(details, R.id.active_amount) + " "
                + text(details, R.id.active_status) + " " + text(details, R.id.active_service_name));
        assertEquals(View.VISIBLE, details.findViewById(R.id.activeBookingFooterLayout).getVisibility());

        details.findViewById(R.id.activeBookingEditLayout).performClick();
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(BookingSummaryActivity.class.getName(), edit.getComponent().getClassName());
        // Editing must open the cart in edit mode, carrying the booking id, its one service id and
        // its person count as arrays.
        assertTrue(edit.getBooleanExtra("edit_booking", false));
        assertEquals(user[2], edit.getStringExtra("booking_id"));
        assertArrayEquals(new String[] {"1"}, edit.getStringArrayExtra("serviceIDArray"));
        assertArrayEquals(new String[] {"2"}, edit.getStringArrayExtra("servicePersonsArray"));

        details.findViewById(R.id.activeBookingCancelLayout).performClick();
        // Waiting for the toast also lets the cancel request finish before the finishing state is
        // checked.
        waitForToast("Your booking with ID : VC00" + user[2] + " has been cancelled!");
        assertTrue(details.isFinishing());
        // The result code 100 set by the details screen is handed back to the dashboard below,
        // which reloads its list.
        assertEquals(100, shadowOf(details).getResultCode());
        shadowOf(dash).receiveResult(detailsIntent, 100, new Intent());
        // Once the cancelled booking is gone, the active list reaches zero rows.
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    /**
     * J20: a booking whose payment failed meanwhile can no longer be cancelled: the backend refuses, the screen
     * says so and stays. In the history it shows as "Cancelled" (order status 0), without edit and cancel.
     */
    @Test
    public void refusedCancelAndHistory() throws Exception {
        // With argument "1" the booking shows as Payment Pending, whereas "0" in the test above
        // gives Confirmed.
        String[] user = RestWebServicesTest.newUserWithBooking("1");
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ActiveBookingActivity details = details(dash, bookings(dash, 4, 1));
        assertEquals("Payment Pending", text(details, R.id.active_status));
        // Reports a declined card payment for the booking directly to the backend while the screen
        // stays open, so the cancel that follows is refused.
        new RestWebServices(VcApplicationContext.getInstance()).confirmBooking("card", "-1", "0", user[2], "declined", "1");
        details.findViewById(R.id.activeBookingCancelLayout).performClick();
        waitForToast("This booking cannot be cancelled. Please contact Customer Care.");
        // A refused cancel leaves the details screen open.
        assertFalse(details.isFinishing());

        // Drawer row 5 is the history list, where the same booking now appears.
        ActiveBookingActivity past = details(dash, bookings(dash, 5, 1));
        assertEquals("VC00" + user[2] + " Cancelled", text(past, R.id.active_booking_id) + " " + text(past, R.id.active_status));
        assertEquals(View.GONE, past.findViewById(R.id.activeBookingFooterLayout).getVisibility());
    }

    /** Taps a drawer row and waits for the fragment's booking list to hold count rows. */
    private static ListView bookings(DashboardActivity dash, int drawerRow, int count) throws Exception {
        ((ListView) dash.findViewById(R.id.dash_left_drawer)).performItemClick(null, drawerRow, drawerRow);
        final ListView[] list = new ListView[1];
        // The list is looked up again on each pass because the fragment holding it appears only
        // after the tap, so at first it may be missing or have no adapter.
        waitFor(() -> (list[0] = (ListView) dash.findViewById(R.id.bookingHistoryList)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getCount() == count);
        return list[0];
    }

    /** Taps the list's first row and opens the details screen it starts. */
    private ActiveBookingActivity details(DashboardActivity dash, ListView list) throws Exception {
        // The row is built through the adapter, so it exists even before the list has laid out any
        // children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Fruit Facial", ((TextView) row.findViewById(R.id.bookingRowName)).getText().toString());
        // Clicking with the row at position 0 and id 0 fires the list's item listener, which
        // starts the details screen.
        list.performItemClick(row, 0, 0);
        detailsIntent = nextStarted(dash);
        assertEquals(ActiveBookingActivity.class.getName(), detailsIntent.getComponent().getClassName());
        return Robolectric.buildActivity(ActiveBookingActivity.class, detailsIntent).setup().get();
    }

    private static String text(ActiveBookingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
