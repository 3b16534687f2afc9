/*
 * Runs RestWebServices calls under Robolectric against the backend and checks what comes back and
 * what lands in the app's SQLite tables. The static newUserWithBooking helper signs up a user,
 * saves login and area values in SharedPref, then adds an address and one booking, and
 * userCallsAnswerForTheUser builds on that state. Every call uses the one application context, so
 * the tests share its SharedPref and database. paytmChecksum computes the expected HMAC itself and
 * compares it with the backend's answer.
 */
package com.brivavik.webservices;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivavik.TestSupport;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.database.VcTableList;
import com.brivavik.dbmodel.AreaModel;
import com.brivavik.model.BookingListModel;
import com.brivavik.model.ServiceModel;
import com.brivavik.model.UserAddressModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J30: the other public calls of RestWebServices against the backend. */
@RunWith(RobolectricTestRunner.class)
public class RestWebServicesTest {
    private final RestWebServices rest = new RestWebServices(VcApplicationContext.getInstance());

    /**
     * Signs up a new user (OTP from the outbox), chooses Andheri, adds an address and books Fruit
     * Facial for two on a random later day: cash (pay "0", confirmed) or online (pay "1", pending).
     * Returns {user id, email, booking id, yyyy-MM-dd}.
     */
    public static String[] newUserWithBooking(String pay) throws Exception {
        RestWebServices rest = new RestWebServices(VcApplicationContext.getInstance());
        // The email is built from the mobile number, so the account changes whenever the number
        // does.
        String mobile = TestSupport.newMobile(), email = mobile + "@test.example";
        // Index 1 of addNewUser's result is kept as the user id and returned as element 0.
        String id = rest.addNewUser("Tara Test", email, "secret12", mobile, "", false, "2")[1];
        // The code sent to this mobile is read from TestSupport's outbox and must pass checkOTP
        // before the later calls run.
        assertTrue(rest.checkOTP(TestSupport.outbox(mobile, "otp")));
        SharedPref pref = new SharedPref(VcApplicationContext.getInstance());
        pref.putIsLogin(true);
        // Area 1, hub 10 and city 1 match the Andheri row checked in placesFromBackend.
        pref.putAreaId("1");
        pref.putHubId("10");
        pref.putAreaName("Andheri");
        pref.putCityId("1");
        // Index 1 is the new address id, which addBooking takes as its first argument.
        String address = rest.addAddress("1", "1", "1", "Near Mall", "12 Palm Lane")[1];
        ServiceModel facial = new ServiceModel("Fruit Facial", "800", "45", "50", "1", "1", "1");
        // Two people here is what the booking list later reports as persons "2".
        facial.setNumOfPeople("2");
        ArrayList<ServiceModel> services = new ArrayList<ServiceModel>();
        services.add(facial);
        Random random = new Random();
        // The L literal makes the product a long: 101 days is 8,726,400,000 ms, beyond int's
        // 2,147,483,647. Days run from 2 to 101 ahead; for example, nextInt giving 5 gives 7 days.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(
                new Date(System.currentTimeMillis() + (2 + random.nextInt(100)) * 86400000L));
        // Hours run 9 to 18 and minutes are 00 or 30; for example, 9+4 and true give "13:00".
        String time = String.format("%02d:%s", 9 + random.nextInt(10), random.nextBoolean() ? "00" : "30");
        String[] booked = rest.addBooking(address, "1", day, time, "0", false, "0", "", "1", services, pay,
                "0", "0", "1", "", "", null, null, null);
        // Status "1" means the booking was made, and index 1 is its id.
        assertEquals("1", booked[0]);
        return new String[] {id, email, booked[1], day};
    }

    /** Areas, states and cities go to the local tables (areas replaced, not added twice); a city's areas. */
    @Test
    public void placesFromBackend() {
        rest.getAreaDataFromServer();
        // After the second call each area row must still appear once in the dump below.
        rest.getAreaDataFromServer();
        rest.getStateList();
        rest.getCityList();
        SQLiteDatabase db = VcApplicationContext.getInstance().openOrCreateDatabase(VcTableList.DATABASE_NAME, 0, null);
        // rows() joins a row's columns with '|' and ends each row with ','.
        assertEquals("1|Andheri|1|10|500,2|Bandra|1|10|700,3|Kothrud|2|11|400,4|Dwarka Sector 2|3|12|600,"
                + "5|Dwarka Sector 10|3|12|600,6|Shivaji Nagar|1|10|500,7|Shivaji Nagar|2|11|400,", rows(db, VcTableList.TABLE_AREA));
        assertEquals("1|Maharashtra|1,2|Delhi|1,", rows(db, VcTableList.TABLE_STATE));
        assertEquals("1|1|Mumbai|Maharashtra,2|1|Pune|Maharashtra,3|2|New Delhi|Delhi,", rows(db, VcTableList.TABLE_CITY));

        // City 3 has two areas, ids 4 and 5, and the second one returned must be Sector 10.
        Vector<AreaModel> areas = rest.getAreaList("3");
        assertEquals(2, areas.size());
        AreaModel area = areas.get(1);
        assertEquals("5 Dwarka Sector 10 3 New Delhi 12 600", area.getArea_id() + " " + area.getName() + " "
                + area.getCityId() + " " + area.getCity() + " " + area.getHub_id() + " " + area.getMin_amount());
        // An unknown city gives an empty Vector, not null.
        assertTrue(rest.getAreaList("99").isEmpty());
    }

    /**
     * Dumps every column of every row, with no filter or sort, so rows come in whatever order the
     * query returns them.
     */
    private static String rows(SQLiteDatabase db, String table) {
        StringBuilder out = new StringBuilder();
        Cursor c = db.query(table, null, null, null, null, null, null);
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                // A separator goes before every column but the first; for example, columns 1 and
                // Andheri give "1|Andheri". A NULL column yields a null string, which
                // StringBuilder appends as "null".
                out.append(i == 0 ? "" : "|").append(c.getString(i));
            }
            out.append(',');
        }
        c.close();
        return out.toString();
    }

    /** Email check, last address, the user's bookings and a category's images. */
    @Test
    public void userCallsAnswerForTheUser() throws Exception {
        String[] user = newUserWithBooking("0");
        // The second element tells whether the email is taken; the "x"-prefixed address was never
        // registered.
        assertArrayEquals(new String[] {"1", "true"}, rest.checkEmailExists(user[1]));
        assertArrayEquals(new String[] {"1", "false"}, rest.checkEmailExists("x" + user[1]));

        UserAddressModel last = rest.getLastAddress();
        assertEquals("12 Palm Lane, Near Mall, 1 Andheri, Mumbai, Maharashtra", last.getAddress() + ", "
                + last.getLandmark() + ", " + last.getAreaId() + " " + last.getArea() + ", " + last.getCity()
                + ", " + last.getState());
        // After this second address, getLastAddress must return it rather than the helper's first
        // address.
        String second = rest.addAddress("2", "3", "4", "Opp. Park", "7 Hill Road")[1];
        assertEquals(second + " 7 Hill Road Dwarka Sector 2", rest.getLastAddress().getAddressId() + " "
                + rest.getLastAddress().getAddress() + " " + rest.getLastAddress().getArea());
        new SharedPref(VcApplicationContext.getInstance()).putLoginId("0");
        // With login id "0" there is no address, and the model comes back with an empty id, not
        // null.
        assertEquals("", rest.getLastAddress().getAddressId());

        Vector<BookingListModel> bookings = rest.getBookingList(user[0]);
        assertEquals(1, bookings.size());
        BookingListModel b = bookings.get(0);
        assertEquals(user[2] + " " + user[3] + " Fruit Facial 1 2 1400", b.getBookingID() + " " + b.getBookedDate()
                + " " + b.getFacilityName() + " " + b.getServiceTypeIDs() + " " + b.getServiceTypePersons()
                + " " + b.getPrice());
        // The booked time comes back in 12-hour form, with 00 or 30 minutes as the helper chose
        // them.
        assertTrue(b.getBookedTime().matches("\\d\\d:[03]0 [AP]M"));
        assertTrue(rest.getBookingList("0").isEmpty());

        assertArrayEquals(new String[] {"service5_1.png", "service5_2.png"}, rest.getServiceTypeImages("5"));
    }

    /** The Paytm checksum is the backend's signature of the order's fields, asked for with the key in the
     *  request's body, not its URL; no order id gives no checksum. */
    @Test
    public void paytmChecksum() throws Exception {
        Map<String, String> order = new HashMap<String, String>();
        String[][] fields = {{"MID", "merchantId", "M42"}, {"ORDER_ID", "orderId", "77"}, {"CUST_ID", "customerId", "C9"},
                {"INDUSTRY_TYPE_ID", "industryTypeId", "Retail"}, {"CHANNEL_ID", "channelId", "WAP"},
                {"TXN_AMOUNT", "transactionAmt", "1400"}, {"WEBSITE", "website", "APP"},
                {"CALLBACK_URL", "callbackURL", "https://booking.example/cb?a=1&b=2"}};
        // The TreeMap orders entries by backend field name, so the signed string runs callbackURL,
        // channelId, customerId, industryTypeId, merchantId, orderId, transactionAmt, website,
        // with values unescaped (the URL's '&' stays).
        java.util.TreeMap<String, String> signed = new java.util.TreeMap<String, String>();
        for (String[] f : fields) {
            order.put(f[0], f[2]);
            signed.put(f[1], f[1] + "=" + f[2]);
        }
        // TEST_MODE and the merchant key go into the request but not into the signed string; the
        // key is only the HMAC secret.
        order.put("TEST_MODE", "1");
        order.put("PAYTM_MERCHANT_KEY", "k3y");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("k3y".getBytes("UTF-8"), "HmacSHA256"));
        // HMAC-SHA256 over the UTF-8 bytes of the '|'-joined string, encoded as standard Base64.
        String sum = Base64.getEncoder().encodeToString(
                mac.doFinal(String.join("|", signed.values()).getBytes("UTF-8")));
        assertArrayEquals(new String[] {"1", sum}, rest.generatePaytmChecksum(order));
        assertFalse("the merchant key is kept out of request URLs", TestSupport.accessLog().contains("k3y"));

        // An empty ORDER_ID must give status "0".
        order.put("ORDER_ID", "");
        assertEquals("0", rest.generatePaytmChecksum(order)[0]);
    }
}
