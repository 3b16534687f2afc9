/*
 * Checks that list screens render their rows. The hair page and the booking list are built and
 * their header and rows compared. In the third test the booking list's history task is run for a
 * backend user who has one booking, and the test waits until the adapter holds that row.
 * assertRows compares the adapter's count, then inflates every row through the adapter and reads
 * its name view.
 */
package com.brivavik.activities;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.TestSupport;
import com.brivavik.webservices.RestWebServicesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /** J29: the hair page lists its two rows under the "Hair" header. */
    @Test
    public void hairPageShowsItsRows() {
        Activity hair = Robolectric.buildActivity(HairPageActivity.class).setup().get();
        assertEquals("Hair", ((TextView) hair.findViewById(R.id.headerText)).getText().toString());
        // Both hair rows carry the same name, so assertRows checks the count and that every row
        // shows "Jane Doe".
        assertRows((ListView) hair.findViewById(R.id.hairList), R.id.hairRowName, "Jane Doe", 2);
    }

    /** J29: the booking list shows one "Hair" row per facility under "History Booking". */
    @Test
    public void bookingListShowsItsRows() {
        Activity list = Robolectric.buildActivity(BookingListActivity.class).setup().get();
        assertEquals("History Booking", ((TextView) list.findViewById(R.id.headerText)).getText().toString());
        // Four rows, each named "Hair", as the screen shows before any history is fetched.
        assertRows((ListView) list.findViewById(R.id.listViewBookingHistory), R.id.bookingRowName, "Hair", 4);
    }

    /** The booking list's history task lists the user's bookings from the backend. */
    @Test
    public void bookingListFetchesTheHistory() throws Exception {
        // The first element of the returned array is passed to the history task as the user's id.
        String[] user = RestWebServicesTest.newUserWithBooking("0");
        BookingListActivity screen = Robolectric.buildActivity(BookingListActivity.class).setup().get();
        // GetBookingHistoryDataAsyncTask is an inner class, so it needs the screen instance as its
        // outer object. execute() runs it in the background, which is why the next step polls.
        screen.new GetBookingHistoryDataAsyncTask(user[0]).execute();
        final ListView list = (ListView) screen.findViewById(R.id.listViewBookingHistory);
        // Polls until the adapter holds exactly the one booking the user was given.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertRows(list, R.id.bookingRowName, "Fruit Facial", 1);
    }

    private static void assertRows(ListView list, int nameId, String name, int count) {
        assertEquals(count, list.getAdapter().getCount());
        for (int i = 0; i < count; i++) {
            // Passing null as the convert view makes the adapter inflate a new row each time. This
            // reads the row even when the ListView has laid out no children.
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(nameId);
            assertEquals(name, row.getText().toString());
        }
    }
}
