/*
 * Tests the privacy-agreement flow on first and later starts of LoginActivity, and the
 * UserAgreementActivity pages it links to. The stored is_read_protocol preference ties these
 * together. Agreeing in the dialog or accepting on the combined page sets it, and refusing or
 * rejecting leaves it false. Once it is true, the login screen skips the dialog and fills in the
 * saved account.
 */
package com.elnorex.phonelocation;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.UserAgreementActivity;
import com.elnorex.phonelocation.dialog.PrivacyDialog;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.shxjwl.xlddw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void firstStartShowsPrivacyDialogAndAgreeingStoresFlag() {
        // With no stored flag, the login screen shows PrivacyDialog as soon as it is set up.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        dialog.findViewById(R.id.btOpen).performClick();
        assertFalse(dialog.isShowing());
        // The preference is read with false as the default, so a missing key counts as not agreed.
        assertTrue((Boolean) SharePreferenceUtils.get("is_read_protocol", false));
        // Agreeing moves on to the runtime permission request, made with request code 100.
        assertEquals(100, shadowOf(login).getLastRequestedPermission().requestCode);
    }

    @Test
    public void refusingClosesTheScreenAndAsksAgainNextStart() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btClose).performClick();
        // Refusing finishes the login screen and leaves the flag unset, so the dialog appears
        // again on the next start.
        assertTrue(login.isFinishing());
        assertFalse((Boolean) SharePreferenceUtils.get("is_read_protocol", false));
    }

    @Test
    public void linksOpenTheAgreementPages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The two arrays pair up by index: the agreement link gives type 1 and protocol.html, and
        // the privacy link gives type 2 and privacy_policy.html.
        int[] links = {R.id.tvUserAgreement, R.id.tvPrivacy};
        String[] pages = {"protocol.html", "privacy_policy.html"};
        for (int i = 0; i < 2; i++) {
            dialog.findViewById(links[i]).performClick();
            Intent intent = shadowOf(login).getNextStartedActivity();
            assertEquals(i + 1, intent.getIntExtra("type", 0));
            UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
            assertEquals("file:///android_asset/" + pages[i], shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
            // Pages opened only for reading hide the bottom bar with the accept and reject
            // buttons.
            assertEquals(View.GONE, page.findViewById(R.id.llBottom).getVisibility());
        }
        // Following the links leaves the dialog showing. The login screen's own privacy link also
        // gives type 2.
        assertTrue(dialog.isShowing());
        login.findViewById(R.id.tvPrivacy).performClick();
        assertEquals(2, shadowOf(login).getNextStartedActivity().getIntExtra("type", 0));
    }

    @Test
    public void combinedPageAcceptStoresFlagAndOpensMainRejectOnlyCloses() {
        Intent intent = new Intent().putExtra("type", UserAgreementActivity.TYPE_USER_AGREEMENT_AND_PRIVACY_POLICY);
        UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
        assertEquals("file:///android_asset/user_agreement_and_privacy_policy.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        page.findViewById(R.id.btReject).performClick();
        // Rejecting closes the page without storing the flag. Because this page is finishing, a
        // new one is built for the accept path.
        assertTrue(page.isFinishing());
        assertFalse((Boolean) SharePreferenceUtils.get("is_read_protocol", false));

        page = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.llBottom).getVisibility());
        page.findViewById(R.id.btCommit).performClick();
        assertTrue((Boolean) SharePreferenceUtils.get("is_read_protocol", false));
        // Accepting stores the flag, starts MainActivity and closes the agreement page.
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void secondStartShowsNoDialogAndFillsTheStoredAccount() {
        SharePreferenceUtils.put("is_read_protocol", true);
        CacheUtils.setUserNamePassword("13800000000", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idling first gives any dialog the screen posts a chance to appear before the test
        // asserts there is none.
        TestSupport.settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("13800000000", ((EditText) login.findViewById(R.id.account_edt)).getText().toString());
        assertFalse(login.isFinishing());
    }
}
