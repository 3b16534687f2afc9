/*
 * Walks the booking path screen by screen: the services of a category, the cart in
 * BookingSummaryActivity, date and slot in Book, and the address screens. Tests that book call
 * signIn, which signs up and verifies a fresh user through RestWebServices and then writes the
 * login and area state straight into SharedPref. Each screen is built from the Intent the previous
 * one started, taken with nextStarted, or from a hand-made Intent carrying the same extras.
 * Backend work is asynchronous, so the helpers wait on a visible effect (laid-out rows, a closed
 * dialog, a toast) before asserting. The cart lives in SharedPref and is read back through
 * cartIds. Bookings made with takeBothStaff occupy the hub's staff to shape the slot lists.
 */
package com.brivavik.booking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.activities.AddressAddDeleteActivity;
import com.brivavik.activities.BodyPageActivity;
import com.brivavik.activities.Book;
import com.brivavik.activities.BookingSummaryActivity;
import com.brivavik.activities.BookingSummaryDetailActivity;
import com.brivavik.activities.DashboardActivity;
import com.brivavik.activities.MultipleAddressActivity;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.model.ServiceModel;
import com.brivavik.webservices.RestWebServices;
import com.sanjeev.caldroid.CaldroidFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import hirondelle.date4j.DateTime;

import static com.brivavik.TestSupport.newMobile;
import static com.brivavik.TestSupport.nextStarted;
import static com.brivavik.TestSupport.outbox;
import static com.brivavik.TestSupport.waitFor;
import static com.brivavik.TestSupport.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 services of a category, J13 cart, J14 date and slot, J15 addresses. */
@RunWith(RobolectricTestRunner.class)
public class BookingFlowTest {
    /**
     * Set only by signIn, so it stays null in tests that never call it.
     */
    private SharedPref pref;
    private RestWebServices rest;

    /** A new user signed up, verified and signed in as OtpActivity and the area screen leave it: area 1 (hub 10, minimum Rs. 500). */
    private void signIn() throws Exception {
        // Both helpers use the application singleton, the same context the screens under test use.
        rest = new RestWebServices(VcApplicationContext.getInstance());
        pref = new SharedPref(VcApplicationContext.getInstance());
        String mobile = newMobile();
        rest.addNewUser("Tara Test", mobile + "@example.com", "secret12", mobile, "", false, "2");
        // The code is taken from the backend's outbox for this mobile and verified, as the OTP
        // screen would do.
        assertTrue(rest.checkOTP(outbox(mobile, "otp")));
        pref.putIsLogin(true);
        pref.putAreaId("1");
        pref.putHubId("10");
        pref.putAreaName("Andheri");
        pref.putCityId("1");
        // Starts from an empty cart, so cartIds reflects only what the test itself adds.
        pref.clearCartData();
    }

    /**
     * Idles the main looper after the click so that work the click posts has run before the caller
     * asserts.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Class name of the activity an Intent targets, for comparing with X.class.getName().
     */
    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Service type IDs of the cart's items in cart order, joined by single spaces, for example "1
     * 2"; an empty cart gives "".
     */
    private String cartIds() {
        StringBuilder ids = new StringBuilder();
        for (ServiceModel s : pref.getCartData()) ids.append(s.getServiceTypeID()).append(' ');
        return ids.toString().trim();
    }

    /**
     * Opens the services page for a category and waits until at least one row is laid out, since
     * the rows come from an asynchronous fetch.
     */
    private BodyPageActivity services(String id, String name) throws Exception {
        Intent intent = new Intent(VcApplicationContext.getInstance(), BodyPageActivity.class);
        final BodyPageActivity page = Robolectric.buildActivity(BodyPageActivity.class,
                intent.putExtra("ServiceID", id).putExtra("ServiceName", name)).setup().get();
        waitFor(() -> ((ListView) page.findViewById(R.id.listViewBodyPage)).getChildCount() > 0);
        return page;
    }

    /**
     * Reads a TextView inside a laid-out child, so index is a child index; it matches the adapter
     * position only while the list sits at its top.
     */
    private static String row(ViewGroup list, int index, int id) {
        return ((TextView) list.getChildAt(index).findViewById(id)).getText().toString();
    }

    /** J12: the Face cell lists area 1's face services; a tick goes to the cart; Book → the cart screen. */
    @Test
    public void categoryCellListsServicesAndBooks() throws Exception {
        signIn();
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Grid position 2 is expected to be the Face cell, which must start the services page with
        // ServiceID "1".
        shadowOf((GridView) dash.findViewById(R.id.dash_grid)).performItemClick(2);
        Intent intent = nextStarted(dash);
        assertEquals("1", intent.getStringExtra("ServiceID"));
        BodyPageActivity page = Robolectric.buildActivity(BodyPageActivity.class, intent).setup().get();
        final ListView list = page.findViewById(R.id.listViewBodyPage);
        // Also waits until the page has stored a convenience fee of "49", which happens while it
        // loads.
        waitFor(() -> list.getChildCount() > 0 && "49".equals(pref.getConvienceFee()));
        assertEquals(2, list.getAdapter().getCount()); // Gold Facial is offered in areas 1 and 2 only
        assertEquals("Fruit Facial", row(list, 0, R.id.bodyServiceName));
        assertEquals("Face", ((TextView) page.findViewById(R.id.headerText)).getText().toString());
        // With nothing ticked, the footer only shows a toast and starts no screen.
        click(page, R.id.common_footer_layout);
        waitForToast("Please select a service to move forward.");
        // Ticking row 0, Fruit Facial, puts its type ID 1 into the cart.
        shadowOf(list).performItemClick(0);
        assertEquals("1", cartIds());
        click(page, R.id.common_footer_layout);
        Intent cart = nextStarted(page);
        assertEquals(BookingSummaryActivity.class.getName(), started(cart));
        // itemChecked flags rows by position, while services_list carries every row of the page,
        // ticked or not.
        assertTrue(cart.getBooleanArrayExtra("itemChecked")[0]);
        assertEquals(2, cart.getParcelableArrayListExtra("services_list").size());
    }

    /** The cart holds one category: another category asks first and Yes replaces the cart; then same-category ticks add, unticks remove. */
    @Test
    public void cartKeepsOneCategory() throws Exception {
        signIn();
        // Pre-fills the cart with a service of type ID 8 from another category before the Face
        // page opens.
        pref.putCartData(new ServiceModel("Haircut", "500", "30", "0", "2", "8", "5"));
        ListView list = services("1", "Face").findViewById(R.id.listViewBodyPage);
        shadowOf(list).performItemClick(0);
        // Ticking a Face row while the cart holds a foreign item opens this dialog, and the cart
        // stays unchanged until it is answered.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Cart", shadowOf(dialog).getTitle().toString());
        assertEquals("8", cartIds());
        // Yes empties the cart and adds the ticked row; the looper is idled so the work this posts
        // has finished.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1", cartIds());
        shadowOf(list).performItemClick(1);
        assertEquals("1 2", cartIds());
        // A same-category tick opens no new dialog: the latest dialog is still the one answered
        // earlier.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dialog);
        // Clicking a ticked row again unticks it and removes it from the cart, leaving only ID 2.
        shadowOf(list).performItemClick(0);
        assertEquals("2", cartIds());
    }

    /** No to the replace-cart dialog: the cart stays and the row goes on to the cart screen unticked. */
    @Test
    public void declinedCartReplaceLeavesRowUnticked() throws Exception {
        signIn();
        pref.putCartData(new ServiceModel("Haircut", "500", "30", "0", "2", "8", "5"));
        BodyPageActivity page = services("1", "Face");
        shadowOf((ListView) page.findViewById(R.id.listViewBodyPage)).performItemClick(0);
        // No keeps the cart as it was, with ID 8.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(page, R.id.common_footer_layout);
        // Row 0 reaches the cart screen unticked, since the replacement was declined.
        assertFalse(nextStarted(page).getBooleanArrayExtra("itemChecked")[0]);
        assertEquals("8", cartIds());
    }

    /**
     * Builds the cart screen and waits until the most recently shown dialog has closed, taken as
     * the sign that its loading is over.
     */
    private BookingSummaryActivity cart(Intent intent) throws Exception {
        final BookingSummaryActivity cart = Robolectric.buildActivity(BookingSummaryActivity.class, intent).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return cart;
    }

    /** J13: from the services page: rows, people, totals and the fee below the area's Rs. 500; Next → Book. */
    @Test
    public void cartFromServicesShowsTotalsAndGoesToBook() throws Exception {
        signIn();
        // Stored directly, because no services page runs in this test to store it.
        pref.putConvienceFee("49");
        // Service types of category 9 from the backend; the first row is expected to be Eyebrow
        // Threading.
        ArrayList<ServiceModel> threading = rest.getServiceTypes("9");
        Intent intent = new Intent(VcApplicationContext.getInstance(), BookingSummaryActivity.class)
                .putExtra("services_list", threading).putExtra("itemChecked", new boolean[] {true});
        BookingSummaryActivity cart = cart(intent);
        ViewGroup rows = cart.findViewById(R.id.summaryList);
        assertEquals("Eyebrow Threading", row(rows, 0, R.id.summaryRowName));
        assertEquals("1", row(rows, 0, R.id.summaryRowCount));
        // Plus adds one person to the row: the count goes from 1 to 2 and the row price and total
        // are expected at Rs. 120.
        rows.getChildAt(0).findViewById(R.id.summaryRowPlus).performClick();
        assertEquals("2", row(rows, 0, R.id.summaryRowCount));
        assertEquals("Rs. 120", row(rows, 0, R.id.summaryRowPrice));
        assertEquals("Total: Rs. 120", ((TextView) cart.findViewById(R.id.summaryTotal)).getText().toString());
        TextView fee = cart.findViewById(R.id.summaryFee);
        assertEquals(View.VISIBLE, fee.getVisibility());
        // A total of Rs. 120 is under the area's Rs. 500 minimum, so the fee line is shown and
        // names both the fee and the minimum.
        assertTrue(fee.getText().toString().contains("Rs. 49") && fee.getText().toString().contains("Rs. 500"));
        // The new person count is written back into the cart in SharedPref, not only onto the
        // screen.
        assertEquals("2", pref.getCartData().get(0).getNumOfPeople());
        click(cart, R.id.common_footer_layout);
        Intent book = nextStarted(cart);
        assertEquals(Book.class.getName(), started(book));
        // The fee decision is carried forward to Book in the convience_fee extra.
        assertTrue(book.getBooleanExtra("convience_fee", false));
        assertArrayEquals(new int[] {0, 10}, book.getIntArrayExtra("max_required_time"));
    }

    /** J13: the dashboard's cart button shows the saved cart (no fee at Rs. 800); an edit's services replace the cart. */
    @Test
    public void cartFromDashboardAndFromEdit() throws Exception {
        signIn();
        // A Rs. 800 item, above the area's Rs. 500 minimum.
        pref.putCartData(new ServiceModel("Fruit Facial", "800", "45", "50", "1", "1", "1"));
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The cart button sits in the action bar's custom view, not in the activity layout.
        dash.getActionBar().getCustomView().findViewById(R.id.cartButton).performClick();
        BookingSummaryActivity cart = cart(nextStarted(dash));
        assertEquals("Fruit Facial", row((ViewGroup) cart.findViewById(R.id.summaryList), 0, R.id.summaryRowName));
        // At Rs. 800 the minimum is met, so the fee line is gone and the flag sent to Book is
        // false.
        assertEquals(View.GONE, cart.findViewById(R.id.summaryFee).getVisibility());
        click(cart, R.id.common_footer_layout);
        assertFalse(nextStarted(cart).getBooleanExtra("convience_fee", true));

        // Parallel arrays: index i pairs a service ID with its person count, so service 8 gets 2
        // people and service 12 gets 1.
        Intent edit = new Intent(VcApplicationContext.getInstance(), BookingSummaryActivity.class)
                .putExtra("serviceIDArray", new String[] {"8", "12"}).putExtra("servicePersonsArray", new String[] {"2", "1"})
                .putExtra("edit_booking", true).putExtra("booking_id", "77");
        cart = cart(edit);
        ViewGroup rows = cart.findViewById(R.id.summaryList);
        assertEquals(2, rows.getChildCount());
        assertEquals("Haircut", row(rows, 0, R.id.summaryRowName));
        assertEquals("2", row(rows, 0, R.id.summaryRowCount));
        // The total covers both rows, with service 8 counted for two people.
        assertEquals("Total: Rs. 1300", ((TextView) cart.findViewById(R.id.summaryTotal)).getText().toString());
        // Loading the edit's services replaces the Fruit Facial cart with IDs 8 and 12 in array
        // order.
        assertEquals("8 12", cartIds());
        click(cart, R.id.common_footer_layout);
        // booking_id is passed on, so the later screens edit booking 77 rather than create a new
        // one.
        assertEquals("77", nextStarted(cart).getStringExtra("booking_id"));
    }

    /**
     * A new booking, with no date preselected.
     */
    private Book book(String people) throws Exception {
        return book(people, null);
    }

    /** Book for a facial; editDate, as an edit of a booking passes it, preselects that date. */
    private Book book(String people, Date editDate) throws Exception {
        ServiceModel facial = new ServiceModel("Fruit Facial", "800", "45", "50", "1", "1", "1");
        // The person count multiplies the work to be fitted into a slot, which is what
        // noFreeSlotAndNoSlotChosen relies on.
        facial.setNumOfPeople(people);
        Intent intent = new Intent(VcApplicationContext.getInstance(), Book.class)
                .putExtra("services_list", new ArrayList<>(Arrays.asList(facial)))
                .putExtra("max_required_time", new int[] {0, 45})
                .putExtra("edit_booking_date", editDate == null ? null : new SimpleDateFormat("dd MMM-yyyy").format(editDate));
        final Book book = Robolectric.buildActivity(Book.class, intent).setup().get();
        final ViewGroup slots = book.findViewById(R.id.time_layout);
        waitFor(() -> slots.getChildCount() > 0); // today's slots come first
        return book;
    }

    /** Picks a date in the calendar, as a tap on its cell does, and waits for its slots. */
    private static CaldroidFragment pickDate(Book book, Date date) throws Exception {
        // The calendar is looked up through the support fragment manager by its container ID.
        CaldroidFragment cal = (CaldroidFragment) book.getSupportFragmentManager().findFragmentById(R.id.bookCalenderFragment);
        // Calls the calendar's listener directly with a null view instead of tapping a cell.
        cal.getCaldroidListener().onSelectDate(date, null);
        // Waits until the most recently shown dialog has closed, taken as the sign that the date's
        // slots have loaded.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return cal;
    }

    /**
     * Now shifted by the given number of days, keeping the current time of day.
     */
    private static Date inDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return day.getTime();
    }

    /**
     * Each slot row holds three cells, timeSlot1 to timeSlot3, from left to right.
     */
    private static TextView slot(ViewGroup slots, int row, int id) {
        return (TextView) slots.getChildAt(row).findViewById(id);
    }

    /** Two one-person facials at time on day: both facial staff of hub 10 are then busy. */
    private void takeBothStaff(Date day, String time) throws Exception {
        // Element 1 of addAddress's result is passed to addBooking as the address; each addBooking
        // result must start with "1".
        String address = rest.addAddress("1", "1", "1", "Near Mall", "12 Palm Lane")[1];
        ArrayList<ServiceModel> facial = new ArrayList<>(Arrays.asList(new ServiceModel("Fruit Facial", "800", "45", "50", "1", "1", "1")));
        // Two identical bookings, one per facial staff member of hub 10.
        for (int i = 0; i < 2; i++)
            assertEquals("1", rest.addBooking(address, "1", new SimpleDateFormat("yyyy-MM-dd").format(day), time, "0", false,
                    "0", "", "1", facial, "0", "0", "0", "1", "", "", null, null, null)[0]);
    }

    /** J14: calendar from today to +120 days; a date → its free slots in rows of three; a slot → selected; Next → staff held, address screen. */
    @Test
    public void dateAndSlotGoToAddresses() throws Exception {
        signIn();
        Book book = book("1");
        // Day 100 lies inside the calendar's window, which the next lines check runs from today to
        // today plus 120.
        CaldroidFragment cal = pickDate(book, inDays(100));
        DateTime today = DateTime.today(java.util.TimeZone.getDefault());
        // Caldroid keeps its limits in its data map under _minDateTime and _maxDateTime.
        assertTrue(today.isSameDayAs((DateTime) cal.getCaldroidData().get("_minDateTime")));
        assertTrue(today.plusDays(120).isSameDayAs((DateTime) cal.getCaldroidData().get("_maxDateTime")));
        ViewGroup slots = book.findViewById(R.id.time_layout);
        // 09:00 to 20:00 leave 45 minutes before the 21:00 close: 23 slots, 8 rows, the last with two
        assertEquals(8, slots.getChildCount());
        assertEquals(View.INVISIBLE, book.findViewById(R.id.no_time_slot_found).getVisibility());
        assertEquals("09:00 AM", slot(slots, 0, R.id.timeSlot1).getText().toString());
        assertEquals("08:00 PM", slot(slots, 7, R.id.timeSlot2).getText().toString());
        // The third cell of the last row is hidden because 23 slots are 7 full rows of three plus
        // 2.
        assertEquals(View.INVISIBLE, slot(slots, 7, R.id.timeSlot3).getVisibility());
        // Row 1 cell 1 is 10:30, since row 0 holds 09:00, 09:30 and 10:00; the next tap on row 0
        // cell 2, 09:30, replaces it, which is why Next sends "09:30:00".
        slot(slots, 1, R.id.timeSlot1).performClick();
        slot(slots, 0, R.id.timeSlot2).performClick();
        assertTrue(slot(slots, 0, R.id.timeSlot2).isSelected());
        assertFalse(slot(slots, 1, R.id.timeSlot1).isSelected());
        click(book, R.id.common_footer_layout);
        Intent next = nextStarted(book);
        assertEquals(MultipleAddressActivity.class.getName(), started(next));
        assertEquals("09:30:00", next.getStringExtra("time"));
        // The date is expected in "dd-MM-yyyy " form, trailing space included.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy ").format(inDays(100)), next.getStringExtra("date"));
        assertEquals("300", pref.getTimer());
        // Next has held a staff member, so the stored staff ID must be neither "-1" nor empty.
        assertFalse("-1".equals(pref.getStaffId()) || pref.getStaffId().isEmpty());
    }

    /** A date with no free slot (765 minutes of work) → "no time slot"; Next without a slot → its toast. */
    @Test
    public void noFreeSlotAndNoSlotChosen() throws Exception {
        signIn();
        // 17 people at 45 minutes each is 765 minutes, more than the 720 between the 09:00 start
        // and the 21:00 close, so no slot fits.
        Book book = book("17");
        pickDate(book, inDays(101));
        assertEquals(View.VISIBLE, book.findViewById(R.id.no_time_slot_found).getVisibility());
        ViewGroup slots = book.findViewById(R.id.time_layout);
        // Even with no slot, one row remains, with its cells hidden.
        assertEquals(1, slots.getChildCount());
        assertEquals(View.INVISIBLE, slot(slots, 0, R.id.timeSlot1).getVisibility());
        click(book, R.id.common_footer_layout);
        waitForToast("Please select a timeslot");
    }

    /** A slot taken after the list was shown: Next's staff re-check refuses it; the screen says why and stays. */
    @Test
    public void takenSlotIsRefusedOnNext() throws Exception {
        signIn();
        Book book = book("1");
        // Its own day offset keeps this test's bookings off the days other tests use, so both
        // staff are free until takeBothStaff runs.
        pickDate(book, inDays(104));
        slot((ViewGroup) book.findViewById(R.id.time_layout), 0, R.id.timeSlot1).performClick();
        // Both staff are taken at 09:00 after the list was shown and the slot chosen, so the list
        // on screen is stale.
        takeBothStaff(inDays(104), "09:00");
        click(book, R.id.common_footer_layout);
        waitForToast("This time slot is no longer available");
        // The refused Next starts no activity.
        assertNull(shadowOf(book).getNextStartedActivity());
    }

    /** Editing a booking: the calendar preselects its date, and the slots shown are that date's (11:30 to 12:30 taken). */
    @Test
    public void editShowsTheSlotsOfTheBookingDate() throws Exception {
        signIn();
        // The bookings are made before Book opens, so the preselected date's slot list already
        // leaves them out.
        takeBothStaff(inDays(110), "12:00");
        ViewGroup slots = book("1", inDays(110)).findViewById(R.id.time_layout);
        assertEquals("09:00 AM", slot(slots, 0, R.id.timeSlot1).getText().toString());
        // Row 0 is 09:00, 09:30 and 10:00; row 1 is 10:30, 11:00 and then 01:00 PM, because 11:30,
        // 12:00 and 12:30 are gone.
        assertEquals("01:00 PM", slot(slots, 1, R.id.timeSlot3).getText().toString());
    }

    /** The add-address screen, once its area suggestions have come. */
    private static AddressAddDeleteActivity addAddress(Intent intent) throws Exception {
        // Waits until the area field has an adapter, taken as the sign that its suggestions have
        // come.
        AddressAddDeleteActivity add = Robolectric.buildActivity(AddressAddDeleteActivity.class, intent).setup().get();
        final AutoCompleteTextView area = add.findViewById(R.id.autoCompleteTextView1);
        waitFor(() -> area.getAdapter() != null);
        return add;
    }

    /** Picks the area suggestion "Andheri, Mumbai", as a tap on it does. */
    private static void pickAndheri(AddressAddDeleteActivity add) {
        // The item listener is handed a new TextView holding the suggestion's text, with a null
        // parent, position 0 and ID 0.
        TextView suggestion = new TextView(add);
        suggestion.setText("Andheri, Mumbai");
        ((AutoCompleteTextView) add.findViewById(R.id.autoCompleteTextView1)).getOnItemClickListener()
                .onItemClick(null, suggestion, 0, 0);
    }

    /** J15: list, add (each missing field → its toast), edit, pick (back to Book, or on to the summary), delete. */
    @Test
    public void addressesListAddEditPickDelete() throws Exception {
        signIn();
        final MultipleAddressActivity addresses = Robolectric.buildActivity(MultipleAddressActivity.class).setup().get();
        final ListView list = addresses.findViewById(R.id.addressList);
        waitFor(() -> list.getAdapter() != null);
        // A new user starts with no saved address.
        assertEquals(0, list.getAdapter().getCount());
        click(addresses, R.id.common_footer_layout);
        Intent intent = nextStarted(addresses);
        final AddressAddDeleteActivity add = addAddress(intent);
        // Each tap on an incomplete form gives one toast, in the order city, landmark, address.
        click(add, R.id.common_footer_layout);
        waitForToast("Please select a valid city.");
        pickAndheri(add);
        // Picking the area fills in its city.
        assertEquals("Mumbai", ((TextView) add.findViewById(R.id.city)).getText().toString());
        click(add, R.id.common_footer_layout);
        waitForToast("Please Enter Landmark");
        ((EditText) add.findViewById(R.id.landmark_edittext)).setText("Near Lake");
        click(add, R.id.common_footer_layout);
        waitForToast("Please Enter Address");
        ((EditText) add.findViewById(R.id.fulladdress_edittext)).setText("7 Test Lane");
        click(add, R.id.common_footer_layout);
        waitForToast("Address added successfully");
        // The add screen finishes with result code 101, and the result is handed back by hand
        // because Robolectric does not pass results between activities built separately.
        assertEquals(101, shadowOf(add).getResultCode());
        shadowOf(addresses).receiveResult(intent, 101, shadowOf(add).getResultIntent());
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("7 Test Lane", row(list, 0, R.id.addressRowText));

        // A long press opens a dialog whose item 0 edits the address and item 1 deletes it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        intent = nextStarted(addresses);
        AddressAddDeleteActivity edit = Robolectric.buildActivity(AddressAddDeleteActivity.class, intent).setup().get();
        EditText street = edit.findViewById(R.id.fulladdress_edittext);
        assertEquals("7 Test Lane", street.getText().toString());
        street.setText("9 Test Lane");
        click(edit, R.id.common_footer_layout);
        waitForToast("Address updated successfully");
        // The edit screen answers with RESULT_OK; the list must then show the new street.
        shadowOf(addresses).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitFor(() -> "9 Test Lane".equals(row(list, 0, R.id.addressRowText)));

        // With return_address, a tap on an address returns it to the caller instead of opening it.
        Intent change = new Intent(addresses, MultipleAddressActivity.class).putExtra("return_address", true);
        MultipleAddressActivity pick = Robolectric.buildActivity(MultipleAddressActivity.class, change).setup().get();
        final ListView pickList = pick.findViewById(R.id.addressList);
        waitFor(() -> pickList.getChildCount() == 1);
        shadowOf(pickList).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("1", shadowOf(pick).getResultIntent().getStringExtra("address_area_id"));
        // The returned address reads street, landmark and area, in that order.
        assertTrue(shadowOf(pick).getResultIntent().getStringExtra("address").startsWith("9 Test Lane, Near Lake, Andheri"));
        // putExtra changes the same Intent, so this second screen gets return_address and a date,
        // which make a tap move on to the booking summary.
        pick = Robolectric.buildActivity(MultipleAddressActivity.class, change.putExtra("date", "01-01-2030 ")).setup().get();
        final ListView summaryList = pick.findViewById(R.id.addressList);
        waitFor(() -> summaryList.getChildCount() == 1);
        shadowOf(summaryList).performItemClick(0);
        assertEquals(BookingSummaryDetailActivity.class.getName(), started(nextStarted(pick)));

        // Back on the first list, item 1 of the long-press dialog, confirmed with Yes, deletes the
        // address.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        // The address is also gone on the backend.
        assertTrue(rest.getAllAddresses().isEmpty());
    }

    /** An area picked while the city list has not come (its request held back) fills in the area's city. */
    @Test
    public void areaPickedBeforeCitiesArrive() throws Exception {
        final int[] tasks = {0};
        // The counter lets the first AsyncTask submitted run nowhere and sends every later one to
        // the thread pool; the test counts on the city-list request being that first task.
        ShadowPausedAsyncTask.overrideExecutor(r -> { if (tasks[0]++ > 0) AsyncTask.THREAD_POOL_EXECUTOR.execute(r); });
        // Built with a null Intent and no signed-in user.
        AddressAddDeleteActivity add = addAddress(null);
        pickAndheri(add);
        // The city still comes from the area, though the city list never arrived.
        assertEquals("Mumbai", ((TextView) add.findViewById(R.id.city)).getText().toString());
    }

    /** An address added from Book is taken by Book and reads with the area, city and state names. */
    @Test
    public void addressAddedFromBookShownWithNames() throws Exception {
        signIn();
        Book book = book("1");
        // The add-address button on Book opens the add screen.
        click(book, R.id.addnewaddress);
        Intent intent = nextStarted(book);
        final AddressAddDeleteActivity add = addAddress(intent);
        // picked again until the city list has come and the state is shown
        waitFor(() -> { pickAndheri(add);
            return ((TextView) add.findViewById(R.id.state)).length() > 0; });
        ((EditText) add.findViewById(R.id.landmark_edittext)).setText("Near Lake");
        ((EditText) add.findViewById(R.id.fulladdress_edittext)).setText("7 Test Lane");
        click(add, R.id.common_footer_layout);
        waitForToast("Address added successfully");
        // Book receives whatever result code and Intent the add screen set.
        shadowOf(book).receiveResult(intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Book shows street, landmark, area, city and state joined by spaces.
        assertEquals("7 Test Lane Near Lake Andheri Mumbai Maharashtra", ((TextView) book.findViewById(R.id.bookAddressEditText)).getText().toString());
    }
}
