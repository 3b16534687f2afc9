/*
 * Checks the dashboard, its side drawer and the fragments it shows in dash_content_frame under
 * Robolectric. open seeds a signed-in user into the local database, and an area, a hub and two
 * cart services into shared preferences, before building the activity. Every test that goes
 * through open therefore starts from the same state. shown idles the main looper before looking up
 * the current fragment, because fragment transactions commit asynchronously; pick clicks a drawer
 * row and then calls shown. Offer banners and the profile photo load in the background, so those
 * checks poll with TestSupport.waitFor.
 */
package com.brivavik.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.TestSupport;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.database.VcDatabaseQuery;
import com.brivavik.database.VcTableList;
import com.brivavik.dbmodel.UserModel;
import com.brivavik.fragments.BookingHistoryFragment;
import com.brivavik.fragments.DashboardFragment;
import com.brivavik.fragments.GalleryFragment;
import com.brivavik.fragments.NotificationFragment;
import com.brivavik.fragments.ProfileFragment;
import com.brivavik.fragments.SettingsFragment;
import com.brivavik.model.ServiceModel;
import com.brivavik.settings.ApplicationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    private static DashboardActivity open(Intent intent) {
        // With the default photo, the drawer image decodes to 64 px wide in the first test.
        return open(intent, "asha.png");
    }

    /** Signed in as Asha (photo: a file name on the backend) with Bandra (hub 10) chosen and two services in the cart. */
    private static DashboardActivity open(Intent intent, String photo) {
        UserModel user = new UserModel();
        user.setID("1");
        user.setName("Asha Rao");
        user.setProfileImagePath(photo);
        // Stored in the local database, where the drawer header's name and photo come from.
        new VcDatabaseQuery().insertUser(user);
        SharedPref pref = new SharedPref(VcApplicationContext.getInstance());
        pref.putIsLogin(true);
        pref.putLoginId("1");
        pref.putAreaId("2");
        // A hub id other than -1 keeps the dashboard from sending the user to area search, the
        // case dashboardWithoutAreaAsksForOne covers.
        pref.putHubId("10");
        pref.putAreaName("Bandra");
        // Two cart entries, so the cart badge shows a count of 2.
        pref.putCartData(new ServiceModel("Facial", "500", "60", "0", "1", "3", "1"));
        pref.putCartData(new ServiceModel("Haircut", "300", "30", "0", "2", "8", "5"));
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    private static View header(DashboardActivity a, int id) {
        // Header views live in the action bar's custom view, not in the activity layout.
        return a.getActionBar().getCustomView().findViewById(id);
    }

    private static Fragment shown(DashboardActivity a) {
        // Lets pending fragment transactions commit, so the lookup sees the fragment just chosen.
        ShadowLooper.idleMainLooper();
        return a.getSupportFragmentManager().findFragmentById(R.id.dash_content_frame);
    }

    private static Fragment pick(DashboardActivity a, int position) {
        ListView drawer = (ListView) a.findViewById(R.id.dash_left_drawer);
        // The view argument is null, and position and id are the same value.
        drawer.performItemClick(null, position, position);
        return shown(a);
    }

    private static String title(DashboardActivity a) {
        return ((TextView) header(a, R.id.headerText)).getText().toString();
    }

    /** J10: 14 category cells, the backend's offer banners, area name, cart count, drawer name, area and photo. */
    @Test
    public void dashboardShowsCategoriesOffersAreaCartAndDrawer() throws Exception {
        final DashboardActivity a = open(new Intent());
        View content = shown(a).getView();
        GridView grid = (GridView) content.findViewById(R.id.dash_grid);
        assertEquals(14, grid.getAdapter().getCount());
        assertEquals("Hand and Feet", ((TextView) grid.getAdapter().getView(4, null, grid).findViewById(R.id.dashGridText)).getText());
        final ViewPager offers = (ViewPager) content.findViewById(R.id.DashPager);
        // Offer banners come from the backend asynchronously, so the test polls until all four
        // pages exist.
        TestSupport.waitFor(() -> offers.getAdapter().getCount() == 4);
        assertEquals("Bandra", ((TextView) header(a, R.id.areaTextView)).getText());
        // The badge text has a leading space before the count.
        assertEquals(" 2", ((TextView) header(a, R.id.cartButton)).getText());

        ListView drawer = (ListView) a.findViewById(R.id.dash_left_drawer);
        View top = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("Asha Rao", ((TextView) top.findViewById(R.id.drawerUserName)).getText());
        assertEquals("Bandra", ((TextView) top.findViewById(R.id.drawerUserLocation)).getText());
        final ImageView photo = (ImageView) top.findViewById(R.id.drawerUserImage);
        // Polls until the photo has been fetched and decoded to a 64 px wide bitmap.
        TestSupport.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);

        // a cell opens its category: id and label taken at the same position
        grid.performItemClick(null, 4, 4);
        Intent next = TestSupport.nextStarted(a);
        assertEquals(BodyPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("ServiceID"));
        assertEquals("Hand and Feet", next.getStringExtra("ServiceName"));
    }

    /** The fourth offer banner, past the three dots, can be paged to. */
    @Test
    public void fourthOfferPageOpens() throws Exception {
        final ViewPager offers = (ViewPager) shown(open(new Intent())).getView().findViewById(R.id.DashPager);
        TestSupport.waitFor(() -> offers.getAdapter().getCount() == 4);
        offers.setCurrentItem(3);
        // setCurrentItem posts work, so the looper is idled before the current item is read.
        ShadowLooper.idleMainLooper();
        assertEquals(3, offers.getCurrentItem());
    }

    /** A 1600 px profile photo is decoded at half size for the drawer (asked to fit 800 px). */
    @Test
    public void largeProfilePhotoIsScaledDown() throws Exception {
        // The file is written into the backend's uploads folder before open, so the photo request
        // finds a 1600 px image.
        ImageIO.write(new BufferedImage(1600, 1600, BufferedImage.TYPE_INT_RGB), "png", new File("target/backend/uploads/big.png"));
        ListView drawer = (ListView) open(new Intent(), "big.png").findViewById(R.id.dash_left_drawer);
        final ImageView photo = (ImageView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.drawerUserImage);
        // 1600 px fitted to 800 px gives a factor of 2, hence a bitmap 800 px wide.
        TestSupport.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 800);
    }

    /** Without an area the dashboard sends the user to choose one. */
    @Test
    public void dashboardWithoutAreaAsksForOne() throws Exception {
        // A hub id of -1 means no area is chosen. No user or login is seeded in this test.
        new SharedPref(VcApplicationContext.getInstance()).putHubId("-1");
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(SearchAreaListActivity.class.getName(), TestSupport.nextStarted(a).getComponent().getClassName());
    }

    /** J11: each drawer row (header = 0 ... logout = 9) opens its screen. */
    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        final DashboardActivity a = open(new Intent());
        assertTrue(pick(a, 0) instanceof ProfileFragment);
        assertEquals("Profile", title(a));
        assertTrue(pick(a, 1) instanceof DashboardFragment);
        assertEquals(View.VISIBLE, header(a, R.id.areaLayout).getVisibility());
        assertTrue(pick(a, 2) instanceof NotificationFragment);
        assertTrue(pick(a, 3) instanceof GalleryFragment);
        // Rows 4 and 5 use one fragment class, and only the header title tells active bookings
        // from history.
        assertTrue(pick(a, 4) instanceof BookingHistoryFragment);
        assertEquals("Active Booking", title(a));
        assertTrue(pick(a, 5) instanceof BookingHistoryFragment);
        assertEquals("History Booking", title(a));

        ListView drawer = (ListView) a.findViewById(R.id.dash_left_drawer);
        // The invite row starts collapsed.
        assertEquals(View.GONE, drawer.getAdapter().getView(6, null, drawer).findViewById(R.id.drawerInviteLayout).getVisibility());
        // Picking row 6 expands its invite options, so the row view is fetched again to read the
        // new state.
        pick(a, 6);
        View invite = drawer.getAdapter().getView(6, null, drawer);
        assertEquals(View.VISIBLE, invite.findViewById(R.id.drawerInviteLayout).getVisibility());
        invite.findViewById(R.id.drawerInviteContacts).performClick();
        assertEquals(MobileContactRetriever.class.getName(), TestSupport.nextStarted(a).getComponent().getClassName());
        invite.findViewById(R.id.drawerInviteShare).performClick();
        // The share intent is wrapped in a chooser, and the actual share sits in EXTRA_INTENT.
        Intent share = TestSupport.nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ApplicationSettings.MARKET_URL, share.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(pick(a, 7) instanceof SettingsFragment);
        pick(a, 8);
        Intent dial = TestSupport.nextStarted(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550123456", dial.getDataString());

        // A stored notification makes it possible to see that logout clears the table.
        new VcDatabaseQuery().insertNotification("Your booking is confirmed");
        pick(a, 9);
        assertEquals(SignInPageActivity.class.getName(), TestSupport.nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertFalse(new SharedPref(VcApplicationContext.getInstance()).getIsLogin());
        // Logout starts sign-in, finishes the dashboard, clears the login flag and empties the
        // notification table.
        assertTrue(new VcDatabaseQuery().getNotifications().isEmpty());
    }

    /** J24: the rows of the notification table are listed, newest first. */
    @Test
    public void notificationsListTheStoredRows() throws Exception {
        // Inserted oldest first, so the second row is the newest.
        new VcDatabaseQuery().insertNotification("Offer: 20% off facials");
        new VcDatabaseQuery().insertNotification("Your booking is confirmed");
        // The notification extra opens the notification fragment directly instead of the dashboard
        // grid.
        DashboardActivity a = open(new Intent().putExtra("notification", true));
        ListView list = (ListView) shown(a).getView().findViewById(R.id.notificationList);
        assertEquals(2, list.getAdapter().getCount());
        // The newest row is listed first.
        assertEquals("Your booking is confirmed", list.getAdapter().getItem(0));
        assertEquals("Notification", title(a));
    }

    /** J25: the gallery pagers; a thumbnail is highlighted and its page shown. */
    @Test
    public void galleryThumbnailHighlightsAndTurnsPage() throws Exception {
        DashboardActivity a = open(new Intent());
        View g = pick(a, 3).getView();
        ViewPager images = (ViewPager) g.findViewById(R.id.imagePager);
        assertEquals(11, images.getAdapter().getCount());
        assertEquals(11, ((ViewPager) g.findViewById(R.id.categoryPager)).getAdapter().getCount());
        // The fifth thumbnail maps to page 8 of the image pager, not to page 5.
        g.findViewById(R.id.galleryImage5).performClick();
        // Called only to idle the looper so the pager change lands.
        shown(a);
        assertEquals(8, images.getCurrentItem());
        // The chosen thumbnail gets an opaque white background and the others opaque black.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) g.findViewById(R.id.galleryImage5).getBackground()).getColor());
        assertEquals(0xFF000000, ((ColorDrawable) g.findViewById(R.id.galleryImage1).getBackground()).getColor());
        g.findViewById(R.id.galleryImage1).performClick();
        // Thumbnail 1 maps to page 0 and takes the highlight back from thumbnail 5.
        assertEquals(0, images.getCurrentItem());
        assertEquals(0xFF000000, ((ColorDrawable) g.findViewById(R.id.galleryImage5).getBackground()).getColor());
    }
}
