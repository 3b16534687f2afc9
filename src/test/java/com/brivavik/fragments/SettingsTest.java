/*
 * Tests the dashboard's Settings and profile screens, and the terms shown from sign-up. Each test
 * signs up a user through RestWebServices, logs in, writes the area into SharedPref and builds
 * DashboardActivity. Drawer rows are tapped by position, and what an opened screen shows is
 * checked in the content frame with shows, a recursive search for visible text. Password and
 * profile changes are confirmed against the backend by logging in again, then reading the stored
 * user row and the uploaded file.
 */
package com.brivavik.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.activities.DashboardActivity;
import com.brivavik.activities.SignUpActivity;
import com.brivavik.activities.TermsCustomDialogClass;
import com.brivavik.activities.TermsTab;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.database.VcDatabaseQuery;
import com.brivavik.dbmodel.UserModel;
import com.brivavik.webservices.RestWebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.brivavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final SharedPref pref = new SharedPref(VcApplicationContext.getInstance());
    private final RestWebServices rest = new RestWebServices(VcApplicationContext.getInstance());

    /** A new user with this password, signed in with an area, on the dashboard. */
    private DashboardActivity dashboard(String mobile, String password) throws Exception {
        // The email is built from the mobile, so each new user's email is distinct.
        rest.addNewUser("Pia", "p" + mobile + "@example.com", password, mobile, "", false, "2");
        // The password is checked by a real login before the dashboard opens.
        assertEquals("success", rest.login(mobile, password, false));
        pref.putIsLogin(true);
        pref.putAreaId("1");
        pref.putHubId("10");
        pref.putAreaName("Andheri");
        // Built only after the prefs are written, so it opens signed in with Andheri as the area.
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /** Taps a drawer row (0 = profile header, 7 = settings), then a row of the screen it opened, if given. */
    private static void open(DashboardActivity d, int row, int item) {
        // Row 0 is the profile header and row 7 is Settings.
        shadowOf((ListView) d.findViewById(R.id.dash_left_drawer)).performItemClick(row);
        ShadowLooper.idleMainLooper();
        // An item of 0 means open the screen only, without clicking inside it.
        if (item != 0) {
            d.findViewById(item).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    /** True when a shown TextView under v holds the text. */
    private static boolean shows(View v, String text) {
        // A hidden view ends the search for its whole subtree, so text under a hidden parent never
        // counts.
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        // Depth-first over a ViewGroup's children; for any other view the loop ends at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static String str(int id) {
        return VcApplicationContext.getInstance().getString(id);
    }

    /** J8: the sign-up terms link opens the terms dialog; TermsTab; Settings → terms, privacy (HTML), help. */
    @Test
    public void termsPrivacyAndHelp() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(R.id.terms_link).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TermsCustomDialogClass && dialog.isShowing());
        // The decor view is the root of the dialog's window, so the search covers all its content.
        assertTrue(shows(dialog.getWindow().getDecorView(), str(R.string.terms_text)));
        assertTrue(shows(Robolectric.buildActivity(TermsTab.class).setup().get().getWindow().getDecorView(), str(R.string.terms_text)));

        DashboardActivity d = dashboard(newMobile(), "pw123456");
        View frame = d.findViewById(R.id.dash_content_frame);
        open(d, 7, R.id.textTerms);
        assertTrue(shows(frame, str(R.string.terms_text)));
        open(d, 7, R.id.privacyPolicyTextView);
        // Privacy replaces the terms in the same frame, so the terms text must no longer be
        // visible there.
        assertFalse(shows(frame, str(R.string.terms_text)));
        // The first child of insetWebView is the WebView, and the HTML it was given must equal the
        // privacy string.
        WebView web = (WebView) ((ViewGroup) d.findViewById(R.id.insetWebView)).getChildAt(0);
        assertEquals(str(R.string.privacy_policy), shadowOf(web).getLastLoadDataWithBaseURL().data);
        open(d, 7, R.id.textHelp);
        assertTrue(shows(frame, str(R.string.help_text)));
    }

    private static void type(DashboardActivity d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /**
     * Fills the old, new and confirm fields, taps change, and waits for the expected toast.
     */
    private static void changePassword(DashboardActivity d, String old, String pass, String confirm, String toast) throws Exception {
        type(d, R.id.changeOldPassword, old);
        type(d, R.id.changeNewPassword, pass);
        type(d, R.id.changeConfirmPassword, confirm);
        d.findViewById(R.id.changePasswordButton).performClick();
        waitForToast(toast);
    }

    /** J23: wrong old password or mismatched confirmation → refused; right → the new one signs in; none for Facebook accounts. */
    @Test
    public void changePassword() throws Exception {
        String mobile = newMobile();
        DashboardActivity d = dashboard(mobile, "old12345");
        open(d, 7, R.id.textChangePassword);
        // The first two attempts fail, so old12345 is still the current password when the third
        // one runs.
        changePassword(d, "wrong123", "new12345", "new12345", "Password not changed. Please check your old password.");
        changePassword(d, "old12345", "new12345", "new54321", "New password and confirm password do not match.");
        changePassword(d, "old12345", "new12345", "new12345", "Your password has been changed.");
        // After the change the old password is refused and only the new one logs in.
        assertEquals("Invalid password", rest.login(mobile, "old12345", false));
        assertEquals("success", rest.login(mobile, "new12345", false));

        // Once a Facebook ID is stored, reopening Settings with item 0 leaves the change-password
        // row without a click listener.
        pref.putFacebookID("601");
        open(d, 7, 0);
        assertFalse(d.findViewById(R.id.textChangePassword).hasOnClickListeners());
    }

    private static String text(DashboardActivity d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static Object image(DashboardActivity d, int id) {
        // Assumes the ImageView holds a BitmapDrawable; returns its Bitmap so two views can be
        // compared by identity.
        return ((android.graphics.drawable.BitmapDrawable) ((ImageView) d.findViewById(id)).getDrawable()).getBitmap();
    }

    /** J22: the profile shows the user; a bad or taken email is refused; name, DOB and photo are saved on the backend and shown. */
    @Test
    public void profile() throws Exception {
        String mobile = newMobile(), email = "p" + mobile + "@example.com";
        final DashboardActivity d = dashboard(mobile, "pw123456");
        open(d, 0, 0);
        assertEquals("Pia", text(d, R.id.profileName));
        assertEquals(email, text(d, R.id.profileEmail));
        type(d, R.id.profileEmail, "no-email");
        d.findViewById(R.id.profileSave).performClick();
        waitForToast("Please enter a valid email address.");
        type(d, R.id.profileEmail, "asha@example.com");
        d.findViewById(R.id.profileSave).performClick();
        // The other account's email is refused by the backend, giving this toast.
        waitForToast("Profile not updated. Please try again.");

        // The user's own email is put back so the later save can succeed.
        type(d, R.id.profileEmail, email);
        type(d, R.id.profileName, "Pia Rao");
        d.findViewById(R.id.profileDob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 is May and the field reads "1990-05-15".
        picker.updateDate(1990, 4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1990-05-15", text(d, R.id.profileDob));
        d.findViewById(R.id.profileImage).performClick();
        // A 40 by 30 PNG file is returned as the result of the picker Intent that the image tap
        // started.
        File png = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        d.findViewById(R.id.profileSave).performClick();
        waitForToast("Profile updated.");
        assertEquals("Pia Rao", text(d, R.id.drawerUserName));
        // The drawer shows the very same Bitmap object as the profile.
        assertSame(image(d, R.id.profileImage), image(d, R.id.drawerUserImage));

        // Logging in again comes before the stored user row is read and compared with what was
        // saved.
        assertEquals("success", rest.login(mobile, "pw123456", false));
        UserModel saved = new VcDatabaseQuery().retreiveUser();
        assertEquals("Pia Rao", saved.getName());
        assertEquals("1990-05-15", saved.getDOB());
        // The file the backend stored under the saved path must have the same size as the uploaded
        // PNG.
        assertEquals(png.length(), new File("target/backend/uploads/" + saved.getProfileImagePath()).length());
        open(d, 0, 0);
        assertEquals("1990-05-15", text(d, R.id.profileDob));
        waitFor(() -> { // Picasso batches its answers on its own looper: let the clock run
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            return ((ImageView) d.findViewById(R.id.profileImage)).getDrawable() != null;
        });
        // A height of 30 shows that the image now loaded is the uploaded 40 by 30 photo.
        assertEquals(30, ((android.graphics.Bitmap) image(d, R.id.profileImage)).getHeight()); // the uploaded photo
    }
}
