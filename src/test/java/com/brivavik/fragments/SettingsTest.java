package com.brivavik.fragments;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.activities.DashboardActivity;
import com.brivavik.activities.SignUpActivity;
import com.brivavik.activities.TermsCustomDialogClass;
import com.brivavik.activities.TermsTab;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.webservices.RestWebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.brivavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final SharedPref pref = new SharedPref(VcApplicationContext.getInstance());
    private final RestWebServices rest = new RestWebServices(VcApplicationContext.getInstance());

    /** A new user with this password, signed in with an area, on the dashboard. */
    private DashboardActivity dashboard(String mobile, String password) throws Exception {
        rest.addNewUser("Pia", "p" + mobile + "@example.com", password, mobile, "", false, "2");
        assertEquals("success", rest.login(mobile, password, false));
        pref.putIsLogin(true);
        pref.putAreaId("1");
        pref.putHubId("10");
        pref.putAreaName("Andheri");
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /** Taps a drawer row (0 = profile header, 7 = settings), then a row of the screen it opened, if given. */
    private static void open(DashboardActivity d, int row, int item) {
        shadowOf((ListView) d.findViewById(R.id.dash_left_drawer)).performItemClick(row);
        ShadowLooper.idleMainLooper();
        if (item != 0) {
            d.findViewById(item).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    /** True when a shown TextView under v holds the text. */
    private static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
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
        assertTrue(shows(dialog.getWindow().getDecorView(), str(R.string.terms_text)));
        assertTrue(shows(Robolectric.buildActivity(TermsTab.class).setup().get().getWindow().getDecorView(), str(R.string.terms_text)));

        DashboardActivity d = dashboard(newMobile(), "pw123456");
        View frame = d.findViewById(R.id.dash_content_frame);
        open(d, 7, R.id.textTerms);
        assertTrue(shows(frame, str(R.string.terms_text)));
        open(d, 7, R.id.privacyPolicyTextView);
        assertFalse(shows(frame, str(R.string.terms_text)));
        WebView web = (WebView) ((ViewGroup) d.findViewById(R.id.insetWebView)).getChildAt(0);
        assertEquals(str(R.string.privacy_policy), shadowOf(web).getLastLoadDataWithBaseURL().data);
        open(d, 7, R.id.textHelp);
        assertTrue(shows(frame, str(R.string.help_text)));
    }

    private static void type(DashboardActivity d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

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
        changePassword(d, "wrong123", "new12345", "new12345", "Password not changed. Please check your old password.");
        changePassword(d, "old12345", "new12345", "new54321", "New password and confirm password do not match.");
        changePassword(d, "old12345", "new12345", "new12345", "Your password has been changed.");
        assertEquals("Invalid password", rest.login(mobile, "old12345", false));
        assertEquals("success", rest.login(mobile, "new12345", false));

        pref.putFacebookID("601");
        open(d, 7, 0);
        assertFalse(d.findViewById(R.id.textChangePassword).hasOnClickListeners());
    }
}
