/*
 * Drives the booking summary screen under Robolectric against a backend reached over HTTP. Each
 * test first registers a fresh user through signIn, then opens the summary through open with one
 * service and a slot time, then acts through view clicks. It checks both the amounts on screen and
 * what the backend now reports. The cash and online paths each end by reading the next started
 * intent, through payCash or nextStarted. backend, failures and http read the backend's REST
 * answers and redirects, and loyaltyCodesSent reads target/backend/outbox.txt. signIn must run
 * before any of these, because mobile and the login id in pref come from it.
 */
package com.brivavik.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.TestSupport;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.model.ServiceModel;
import com.brivavik.webservices.RestWebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.brivavik.TestSupport.nextStarted;
import static com.brivavik.TestSupport.waitFor;
import static com.brivavik.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16–J19: the booking summary (discounts, coupon, slot timer, loyalty points), cash and online payment, confirmation. */
@RunWith(RobolectricTestRunner.class)
public class BookingSummaryDetailActivityTest {
    // [name, price, minutes, discount, category, type id, service id] as in the backend's seed
    private static final String[] FACIAL = {"Fruit Facial", "800", "45", "50", "1", "1", "1"};
    /**
     * Costs less than the discounts a referred new user gets, so couponAndZeroTotalRules uses it
     * to drive the total to zero.
     */
    private static final String[] THREADING = {"Eyebrow Threading", "60", "10", "0", "1", "13", "9"};
    /**
     * open increments this before each use, so every call books a later day than the call before
     * it, and repeated 10:00 slots fall on different dates.
     */
    private static int day;
    /**
     * mobile and pref are both set by signIn and read by the helpers below, so a test must call
     * signIn before anything else.
     */
    private String mobile;
    private SharedPref pref;

    /** J16, J19: amount, discounts, fee and timer; cash → confirmation (VC00 id, name, home, active); edit mode changes the booking. */
    @Test
    public void cashBookingIsConfirmedAndEdited() throws Exception {
        // The user is referred by 9000000001, so the referral discount is added to the
        // first-booking and service discounts.
        String address = signIn("9000000001");
        // The fee is stored before open, and open passes convience_fee true here. The other tests
        // pass false, and their totals carry no fee.
        pref.putConvienceFee("49");
        BookingSummaryDetailActivity a = open(address, null, "10:00", true, FACIAL);
        assertEquals("800", text(a, R.id.amount));
        assertEquals("200", text(a, R.id.bookingSummaryDetailfirstDiscount)); // 50 off the facial, 100 first booking, 50 referral
        assertEquals("49", text(a, R.id.bookingSummaryDetailConvienceFee));
        // 800 + 49 fee − 200 discounts = 649.
        assertEquals("649", text(a, R.id.bookingSummaryDetailTotal));
        // signIn started a 300 s hold moments earlier, so the countdown reads 04:xx or 05:xx.
        assertTrue(text(a, R.id.roundedTimerTextView).matches("0[45]:\\d\\d"));
        Intent confirmed = payCash(a);
        String id = confirmed.getStringExtra("booking_id");
        // The backend's active list for this user must already hold the id that the confirmation
        // intent carries.
        assertTrue(backend("getActiveBookingsByUserId").contains("\"booking_id\": \"" + id + "\""));

        BookingConfirmationActivity c = Robolectric.buildActivity(BookingConfirmationActivity.class, confirmed).setup().get();
        // The screen shows the id with the VC00 prefix in front.
        assertEquals("VC00" + id, text(c, R.id.bookingid));
        // The sign-up name was sent in lower case, yet the screen shows it capitalised and
        // followed by the mobile.
        assertEquals("Riya " + mobile, text(c, R.id.usernametextview));
        c.findViewById(R.id.footerButton).performClick();
        Intent home = shadowOf(c).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        // The home button reopens the dashboard with CLEAR_TOP set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // A fresh instance is built so that the next started intent read below comes only from the
        // active-bookings button.
        c = Robolectric.buildActivity(BookingConfirmationActivity.class, confirmed).setup().get();
        c.findViewById(R.id.activebook).performClick();
        assertTrue(shadowOf(c).getNextStartedActivity().getBooleanExtra("show_active", false));

        // Edit mode for the same booking id at a new time. The date also moves on by one day,
        // because open advances day.
        a = open(address, id, "12:30", true, FACIAL);
        assertEquals("649", text(a, R.id.bookingSummaryDetailTotal)); // the booking's own discounts
        Intent edited = payCash(a);
        // Editing keeps the existing booking id; no new booking is created.
        assertEquals(id, edited.getStringExtra("booking_id"));
        assertTrue(edited.getBooleanExtra("edit_booking", false));
        // The backend stores the changed time in 12-hour form.
        assertTrue(backend("getActiveBookingsByUserId").contains("\"BookTime\": \"12:30 PM\""));
    }

    /** J16 rules: an invalid coupon shows the reason; a valid one replaces the first-booking and referral discounts; removing it restores them; a cash booking with nothing to pay is confirmed. */
    @Test
    public void couponAndZeroTotalRules() throws Exception {
        String address = signIn("9000000001");
        final BookingSummaryDetailActivity a = open(address, null, "10:00", false, FACIAL);
        // No fee and 200 of discounts: 800 − 200 = 600.
        assertEquals("600", text(a, R.id.bookingSummaryDetailTotal));
        ((EditText) a.findViewById(R.id.couponEditText)).setText("NOPE");
        a.findViewById(R.id.couponApplyTextView).performClick();
        // The coupon check answers asynchronously, so the test polls for the error view instead of
        // asserting at once.
        waitFor(() -> a.findViewById(R.id.couponErrorTextView).getVisibility() == View.VISIBLE);
        assertEquals("Invalid coupon code", text(a, R.id.couponErrorTextView));
        ((EditText) a.findViewById(R.id.couponEditText)).setText("WELCOME100");
        a.findViewById(R.id.couponApplyTextView).performClick();
        // A valid coupon turns the apply link into Remove, and that change marks when the
        // discounts have been recomputed.
        waitFor(() -> text(a, R.id.couponApplyTextView).equals("Remove"));
        assertEquals("100", text(a, R.id.bookingSummaryDetailcouponDiscount));
        assertEquals("50", text(a, R.id.bookingSummaryDetailfirstDiscount));
        // 800 − 100 coupon − 50 service discount = 650. The first-booking and referral amounts
        // drop out of the 200, leaving 50.
        assertEquals("650", text(a, R.id.bookingSummaryDetailTotal));
        // This click now acts as Remove. The assertions that follow run without waiting, so
        // removal takes effect at once.
        a.findViewById(R.id.couponApplyTextView).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.couponDiscountLayout).getVisibility());
        assertEquals("200", text(a, R.id.bookingSummaryDetailfirstDiscount));
        assertEquals("600", text(a, R.id.bookingSummaryDetailTotal));

        BookingSummaryDetailActivity free = open(address, null, "11:00", false, THREADING);
        // 60 − 150 would be −90, but the shown total stops at 0.
        assertEquals("0", text(free, R.id.bookingSummaryDetailTotal)); // 60 less 150 of discounts
        // A cash booking with a zero total still reaches confirmation and carries a booking id.
        assertTrue(payCash(free).getStringExtra("booking_id") != null);
    }

    /** J16: an expired slot hold shows "Time Slot Expired"; OK sends the user back to choose a slot. */
    @Test
    public void expiredSlotAsksForANewOne() throws Exception {
        String address = signIn("");
        // Puts the hold's start 301 s in the past, one second beyond the 300 s timer from signIn,
        // so the summary finds it expired as it opens.
        pref.putTimeStamp(String.valueOf(System.currentTimeMillis() / 1000 - 301));
        final BookingSummaryDetailActivity a = open(address, null, "10:00", false, FACIAL);
        // The expiry dialog is raised while open runs, so it is the latest alert dialog.
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Time Slot Expired", shadowOf(expired).getTitle().toString());
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> a.isFinishing());
        // The result tells the caller to go back to slot selection.
        assertEquals("yes", shadowOf(a).getResultIntent().getStringExtra("select_time_slot"));
    }

    /** J17: available and redeemable points; redeem → OTP; resend → a new OTP; right OTP → discount; edit → points released, discount taken off. */
    @Test
    public void loyaltyPointsAreRedeemedAndReleased() throws Exception {
        // No referrer, so the discounts are 50 for the service plus 100 for the first booking, 150
        // in all.
        String address = signIn("");
        final BookingSummaryDetailActivity a = open(address, null, "10:00", false, FACIAL);
        final TextView box = (TextView) a.findViewById(R.id.useLoyaltyCb);
        // The points balance arrives from the backend asynchronously, so the box only becomes
        // visible later.
        waitFor(() -> box.getVisibility() == View.VISIBLE);
        assertEquals("Use your 200 VLCC Reward Club points", box.getText().toString());
        box.performClick();
        waitFor(() -> a.findViewById(R.id.loyaltyPointLen).getVisibility() == View.VISIBLE);
        assertEquals("160", text(a, R.id.loyaltyPointsEditText)); // 20% of the 800 bill
        assertEquals("of 200 redeemable points of this booking", text(a, R.id.loyaltyTextUse));
        a.findViewById(R.id.redeemButton).performClick();
        waitForToast("Otp sent successfully to registered mobile number");
        // Counted from the outbox before resending, so that exactly one more loyalty code can be
        // checked for.
        int sent = loyaltyCodesSent();
        a.findViewById(R.id.resendOTPButton).performClick();
        waitForToast("OTP sent successfully.");
        assertEquals(sent + 1, loyaltyCodesSent());
        ((EditText) a.findViewById(R.id.otpLoyaltyEditText)).setText(TestSupport.outbox(mobile, "loyalty"));
        a.findViewById(R.id.submitOtpButton).performClick();
        waitForToast("EasyRewardz points Redeemed  successfully.");
        // 150 of discounts + 160 points = 310, and 800 − 310 = 490.
        assertEquals("310", text(a, R.id.bookingSummaryDetailfirstDiscount));
        assertEquals("490", text(a, R.id.bookingSummaryDetailTotal));
        // On screen, editing drops the points at once, back to 150 and 650. The backend's release
        // is polled, because it completes later.
        a.findViewById(R.id.editPoints).performClick();
        assertEquals("150", text(a, R.id.bookingSummaryDetailfirstDiscount));
        assertEquals("650", text(a, R.id.bookingSummaryDetailTotal));
        waitFor(() -> backend("getEasyRewardzAvailablePointsAction&apiData=%5B%22" + pref.getLoginId() + "%22%5D")
                .contains("\"AvailablePoints\": 200"));
    }

    /** J18: card and Paytm answer unpaid → failure recorded and shown; wallet: the page's cancel → failure recorded; a paid end (set by the test) → confirmation. */
    @Test
    public void onlinePaymentFailuresAndWallet() throws Exception {
        String address = signIn("");
        final BookingSummaryDetailActivity a = open(address, null, "10:00", false, FACIAL);
        // Index 0 of the payment-method dialog. The backend answers unpaid, so a Payment Failed
        // entry appears in history.
        payOnline(a, 0);
        waitFor(() -> failures() == 1);
        // A failed payment passes payment_id -1 to the next screen.
        assertEquals("-1", nextStarted(a).getStringExtra("payment_id"));
        payOnline(a, 2);
        // Index 2 also shows a failure toast before the failure is recorded.
        waitForToast("Payment Transaction Failed, Please Try Again");
        waitFor(() -> failures() == 2);
        assertEquals("-1", nextStarted(a).getStringExtra("payment_id"));

        // Index 1 starts OnlinePaymentActivity with the wallet page's URL instead of failing at
        // once.
        payOnline(a, 1);
        Intent wallet = nextStarted(a);
        String id = wallet.getStringExtra("booking_id");
        // 650 is 800 less the 150 of discounts.
        String html = http(wallet.getStringExtra("url"));
        assertTrue(html.contains("Pay Rs. 650 with mobikwik"));
        // Captures the path of the cancel link in the page.
        Matcher cancel = Pattern.compile("id=\"cancel\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(cancel.find());
        // The payment activity is built from the same intent the summary started.
        OnlinePaymentActivity page = Robolectric.buildActivity(OnlinePaymentActivity.class, wallet).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(wallet.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        // http does not follow redirects, so it hands back the cancel link's Location target. That
        // target is fed to the WebViewClient as though the page had navigated there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, http("https://booking.example" + cancel.group(1)));
        // Passes the page's result code and intent back to the summary, as onActivityResult would.
        shadowOf(a).receiveResult(wallet, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitFor(() -> failures() == 3);
        assertEquals("-1", nextStarted(a).getStringExtra("payment_id"));

        // the wallet stand-in answers unpaid; the test alone takes the page to its paid end
        payOnline(a, 1);
        // A new wallet attempt, carrying its own booking id.
        wallet = nextStarted(a);
        id = wallet.getStringExtra("booking_id");
        page = Robolectric.buildActivity(OnlinePaymentActivity.class, wallet).setup().get();
        web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Navigating to the success URL for this booking makes the page finish with RESULT_OK.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://booking.example/payment/success?booking_id=" + id);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        shadowOf(a).receiveResult(wallet, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        // A paid result leads to confirmation for the same booking id.
        Intent confirmed = nextStarted(a);
        assertEquals(BookingConfirmationActivity.class.getName(), confirmed.getComponent().getClassName());
        assertEquals(id, confirmed.getStringExtra("booking_id"));
    }

    /** A new user (referred by ref), signed in through the OTP, area Andheri, a slot held for 300 s; returns a new address id. */
    private String signIn(String ref) throws Exception {
        RestWebServices ws = new RestWebServices(VcApplicationContext.getInstance());
        // A new mobile on each call makes every test a new user on a first booking.
        mobile = TestSupport.newMobile();
        ws.addNewUser("riya " + mobile, mobile + "@test.example", "secret12", mobile, ref, false, "2");
        // The OTP is read from the outbox for this mobile, and it must verify before the test goes
        // on.
        assertTrue(ws.checkOTP(TestSupport.outbox(mobile, "otp")));
        pref = new SharedPref(VcApplicationContext.getInstance());
        pref.putAreaId("1");
        pref.putHubId("10");
        // A 300 s hold starting now, in whole seconds. The summary measures its countdown and its
        // expiry from these two values.
        pref.putTimer("300");
        pref.putTimeStamp(String.valueOf(System.currentTimeMillis() / 1000));
        // Element 1 of the array returned by addAddress is taken as the address id.
        return ws.addAddress("1", "1", "1", "Near Park", "1 Test Street")[1];
    }

    /** The summary with the extras MultipleAddressActivity passes on from Book, once discounts and the timer show. */
    private BookingSummaryDetailActivity open(String address, String bookingId, String time, boolean fee, String[] s)
            throws Exception {
        ArrayList<ServiceModel> services = new ArrayList<ServiceModel>();
        // The summary always receives a single service, built from the seven fields in array
        // order.
        services.add(new ServiceModel(s[0], s[1], s[2], s[3], s[4], s[5], s[6]));
        Calendar date = Calendar.getInstance();
        // The increment comes before use, so the first call in a run books tomorrow.
        date.add(Calendar.DATE, ++day);
        Intent intent = new Intent(VcApplicationContext.getInstance(), BookingSummaryDetailActivity.class)
                .putExtra("services_list", services)
                .putExtra("date", new SimpleDateFormat("dd-MM-yyyy ").format(date.getTime()))
                .putExtra("time", time).putExtra("address", address).putExtra("address_area", "1")
                .putExtra("edit_booking", bookingId != null).putExtra("booking_id", bookingId)
                .putExtra("convience_fee", fee).putExtra("return_address", true);
        final BookingSummaryDetailActivity a = Robolectric.buildActivity(BookingSummaryDetailActivity.class, intent)
                .setup().get();
        // Returns only once the discount layout is visible, that is, after the discounts have
        // loaded.
        waitFor(() -> a.findViewById(R.id.firstBookingDiscountLayout).getVisibility() == View.VISIBLE);
        // Advances the main looper's clock by one second, so the countdown has rendered before
        // callers read it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    private Intent payCash(BookingSummaryDetailActivity a) throws Exception {
        // The payment option is picked before the footer submits the booking.
        a.findViewById(R.id.cashlayout).performClick();
        a.findViewById(R.id.common_footer_layout).performClick();
        Intent next = nextStarted(a);
        assertEquals(BookingConfirmationActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private void payOnline(BookingSummaryDetailActivity a, int method) {
        a.findViewById(R.id.onlineLayout).performClick();
        a.findViewById(R.id.common_footer_layout).performClick();
        // Chooses the method at the given index in the dialog that the footer opens.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(method);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int failures() throws Exception {
        // Split with limit -1 keeps trailing empty pieces, so n matches always give n + 1 pieces.
        // For example, two matches, one of them at the end, give 3 pieces and a count of 2.
        return backend("getHistoryBookingsByUserId").split("Payment Failed", -1).length - 1;
    }

    private int loyaltyCodesSent() throws Exception {
        int n = 0;
        // The outbox lines for this user's loyalty codes start with the mobile, then " loyalty ".
        for (String line : Files.readAllLines(Paths.get("target/backend/outbox.txt")))
            if (line.startsWith(mobile + " loyalty ")) n++;
        return n;
    }

    private String backend(String method) throws Exception {
        // The userid comes from pref, so signIn must have run. Callers may add further query
        // parameters inside method.
        return http("https://beauty-booking.example/app/public/b2b/wsdl/rest?method=" + method + "&userid=" + pref.getLoginId());
    }

    /** The body of a GET, or where it redirects. */
    private static String http(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so that the Location header can be returned.
        c.setInstanceFollowRedirects(false);
        // When the response redirects, its target is returned instead of a body.
        if (c.getHeaderField("Location") != null) return c.getHeaderField("Location");
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 (or 0) and decodes the bytes as UTF-8.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
