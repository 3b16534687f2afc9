/*
 * Lists, filters and invites the device's contacts through the contact-picking screen. Contacts
 * serves ContactsContract queries from an in-memory SQLite database held in static fields, so that
 * test code and the registered provider share it. Each test first registers the provider, which
 * runs onCreate and empties the tables. Only then can add insert contacts, and only then can the
 * screen be built. The tests check the sorted, filtered list and the SMS sent to a ticked contact.
 * They also check relisting after a rotation, a reload after a content change with no duplicates,
 * and that every details cursor the provider handed out ends up closed.
 */
package com.brivavik.activities;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import com.brivavik.R;
import com.brivavik.TestSupport;
import com.brivavik.model.ContactsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MobileContactRetrieverTest {

    /** The device's contacts for the test: contacts, raw_contacts and data tables in SQLite, queried as the screen asks. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so that add and the tests reach the same database the provider queries. It is
         * replaced on every onCreate, so each registration starts empty.
         */
        static SQLiteDatabase db;
        /** The cursors handed out for a contact's details. */
        static List<Cursor> details;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lasts only as long as this object.
            db = SQLiteDatabase.create(null);
            details = new ArrayList<Cursor>();
            // The columns carry ContactsContract's column names, so projections and selections
            // built from those constants resolve against these tables.
            db.execSQL("CREATE TABLE contacts (_id INTEGER, display_name TEXT, contact_status TEXT, contact_presence INTEGER, lookup TEXT, has_phone_number INTEGER)");
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER, version INTEGER)");
            db.execSQL("CREATE TABLE data (contact_id INTEGER, raw_contact_id INTEGER, version INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB)");
            return true;
        }

        static void add(int id, String first, String last, String phone) {
            // The lookup key is "k" plus the id, and has_phone_number is 1 only when a phone is
            // given. For example, add(3, "Nina", "Das", null) stores "Nina Das" with
            // has_phone_number 0 and no phone row.
            db.execSQL("INSERT INTO contacts VALUES (?, ?, '', 0, ?, ?)", new Object[]{id, first + " " + last, "k" + id, phone == null ? 0 : 1});
            db.execSQL("INSERT INTO raw_contacts VALUES (?, 1)", new Object[]{id});
            // StructuredName keeps the display name in data1, the given name in data2 and the
            // family name in data3. The phone row below puts the number in data1 and type 2,
            // Phone.TYPE_MOBILE, in data2.
            db.execSQL("INSERT INTO data VALUES (?, ?, 1, ?, ?, ?, ?, NULL)", new Object[]{id, id, StructuredName.CONTENT_ITEM_TYPE, first + " " + last, first, last});
            if (phone != null)
                db.execSQL("INSERT INTO data VALUES (?, ?, 1, ?, ?, '2', NULL, NULL)", new Object[]{id, id, Phone.CONTENT_ITEM_TYPE, phone});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            // A raw_contacts path reads raw_contacts. Any other path with more than one segment
            // reads data, and a single segment reads contacts.
            String table = path.get(0).equals("raw_contacts") ? "raw_contacts" : path.size() > 1 ? "data" : "contacts";
            if (table.equals("data"))
                selection = "contact_id = " + path.get(3) + " AND (" + selection + ")";
            // The COLLATE LOCALIZED suffix is removed, so the sort runs on this database's default
            // collation.
            Cursor cursor = db.query(table, projection, selection, args, null, null, sort == null ? null : sort.replace(" COLLATE LOCALIZED", ""));
            // Each data cursor is recorded so that detailCursorsClosed can check it afterwards.
            if (table.equals("data")) details.add(cursor);
            return cursor;
        }

        /**
         * The remaining provider methods are required by ContentProvider. They write nothing and
         * return null or 0.
         */
        @Override
        public String getType(Uri uri) { return null; }
        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Collects the first names of the adapter's ContactsModel items. A list with no adapter yet
     * counts as empty, so waitFor can poll before loading ends.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            names.add(((ContactsModel) list.getAdapter().getItem(i)).getFname());
        return names;
    }

    /** J26: contacts with phone numbers listed, filtered by search; the ticked one gets the invite by SMS. */
    @Test
    public void invitesTickedContactsBySms() throws Exception {
        // Registering runs onCreate, which must happen before Contacts.add touches db.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Contacts.add(1, "Zara", "Khan", "+91 98200-11111");
        Contacts.add(2, "Arjun", "Mehta", "(022) 555-0100");
        // This contact has no phone, so it is left out and only two rows are expected, sorted by
        // name.
        Contacts.add(3, "Nina", "Das", null);
        MobileContactRetriever screen = Robolectric.buildActivity(MobileContactRetriever.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.myfriendlist);
        TestSupport.waitFor(() -> rows(list).size() == 2);
        assertEquals(Arrays.asList("Arjun", "Zara"), rows(list));

        ((EditText) screen.findViewById(R.id.searchContactEditText)).setText("zar");
        TestSupport.waitFor(() -> rows(list).equals(Arrays.asList("Zara")));
        // Ticks the first filtered row's check box through a freshly inflated row view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.friendCheckBox).performClick();
        screen.findViewById(R.id.footerButton).performClick();

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The number stored as "+91 98200-11111" is sent as "+919820011111", without spaces or
        // hyphens.
        assertEquals("+919820011111", sms.getDestinationAddress());
        assertEquals("Hi Install Brivavik, All the beauty services at home", sms.getText());
        // Besides sending the SMS, the screen starts an activity that carries the same address as
        // the "address" extra.
        assertEquals("+919820011111", shadowOf(screen).getNextStartedActivity().getStringExtra("address"));
        assertTrue(screen.isFinishing());
    }

    /** Two contacts with numbers on the device, and the screen with both listed. */
    private static ActivityController<MobileContactRetriever> loaded() throws Exception {
        // Same provider set-up as the first test, returning the controller so tests can recreate
        // the screen or reach its loader.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Contacts.add(1, "Zara", "Khan", "+91 98200-11111");
        Contacts.add(2, "Arjun", "Mehta", "(022) 555-0100");
        ActivityController<MobileContactRetriever> screen = Robolectric.buildActivity(MobileContactRetriever.class).setup();
        TestSupport.waitFor(() -> rows(list(screen)).size() == 2);
        return screen;
    }

    private static ListView list(ActivityController<MobileContactRetriever> screen) {
        // Goes through screen.get() each time, so after recreate() it reads the new activity's
        // list.
        return (ListView) screen.get().findViewById(R.id.myfriendlist);
    }

    /** After a rotation the kept cursor goes to the new screen, which lists the contacts again. */
    @Test
    public void rotationListsContactsAgain() throws Exception {
        // recreate() destroys the activity and builds a new one, as a configuration change does.
        ActivityController<MobileContactRetriever> screen = loaded().recreate();
        TestSupport.waitFor(() -> rows(list(screen)).equals(Arrays.asList("Arjun", "Zara")));
    }

    /** A change to the contacts reloads the list with each contact once. */
    @Test
    public void changedContactsListedOnce() throws Exception {
        ActivityController<MobileContactRetriever> screen = loaded();
        Contacts.add(3, "Nina", "Das", "98200 33333");
        // Loader 0 is told its content changed, as a provider notification would do, which makes
        // it load again.
        screen.get().getLoaderManager().getLoader(0).onContentChanged();
        TestSupport.waitFor(() -> rows(list(screen)).contains("Nina"));
        // Exactly three names in sorted order shows the reload replaced the list instead of
        // appending to it.
        assertEquals(Arrays.asList("Arjun", "Nina", "Zara"), rows(list(screen)));
    }

    /** Each contact's details cursor is closed once the list is built. */
    @Test
    public void detailCursorsClosed() throws Exception {
        loaded();
        // Each data cursor is opened while the list is built, so by the time loaded() returns
        // every one must be closed.
        for (Cursor details : Contacts.details) assertTrue(details.isClosed());
    }
}
