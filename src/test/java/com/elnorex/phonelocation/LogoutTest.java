/*
 * Robolectric tests of account cancellation and logout, run against the BackendStub server and the
 * app's cached credentials and preferences. Each test starts with a fresh account that has
 * accepted the agreement and is logged in. cancelAccount clicks through the main screen's chain of
 * cancellation dialogs. assertLogsOut seeds preference and address values, logs out through a
 * given screen, and checks that they are cleared and that the login screen is started.
 * loginStarted reads the activity's started-intent queue to find the login intent.
 */
package com.elnorex.phonelocation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.Setting1Activity;
import com.elnorex.phonelocation.activity.SettingActivity;
import com.elnorex.phonelocation.location.LocationHelper;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.shxjwl.xlddw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private String phone;

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.bindLocationService();
        // The tests later check this flag: drawer and SettingActivity logouts keep it true, and
        // Setting1Activity's logout sets it false.
        SharePreferenceUtils.put("is_read_protocol", true);
        phone = TestSupport.newAccount();
        TestSupport.login(phone);
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle runs after setup so the work the main screen starts on creation has run before
        // the caller clicks anything.
        TestSupport.settle();
        return main;
    }

    /** The login screen among those the activity started, or null. */
    private static Intent loginStarted(Activity activity) {
        // getNextStartedActivity removes each intent it returns, so this loop consumes every start
        // up to and including the login one, and a later call sees only newer starts.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Implicit intents have no component and are skipped rather than dereferenced.
            if (i.getComponent() != null && LoginActivity.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private static void cancelAccount(MainActivity main, String password) {
        main.findViewById(R.id.rlLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_primary).performClick();
        // The dialogs open in sequence: rlLayout opens the first one, its tv_primary opens the
        // password dialog, and tv_query submits. getLatestDialog is read again after each click so
        // that it picks up the newest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPhone)).setText(password);
        dialog.findViewById(R.id.tv_query).performClick();
    }

    @Test
    public void cancellingWithTheRightPasswordRemovesTheAccountSoTheSameLoginFails() {
        MainActivity main = main();
        cancelAccount(main, TestSupport.PASSWORD);
        // The server reply arrives asynchronously, so the test waits for the success toast before
        // it inspects the stub.
        TestSupport.await(() -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(BackendStub.get().hasAccount(phone));
        Intent intent = loginStarted(main);
        assertNotNull(intent);
        // The login screen is built from the intent MainActivity actually sent, so any extras on
        // that intent reach it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.account_edt)).setText(phone);
        ((EditText) login.findViewById(R.id.pwd_edt)).setText(TestSupport.PASSWORD);
        login.findViewById(R.id.ivLogin).performClick();
        TestSupport.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refused login keeps the login screen open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndKeepsTheAccount() {
        MainActivity main = main();
        cancelAccount(main, "wrong12");
        TestSupport.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(BackendStub.get().hasAccount(phone));
        // The cached user name is still the phone, so a refused cancellation leaves the local
        // login in place.
        assertEquals(phone, CacheUtils.getUserPassword().getUserName());
        assertFalse(main.isFinishing());
    }

    /** Logs out through the screen's tvLogout and its dialog's confirm button, then checks what was cleared and opened. */
    private static void assertLogsOut(Activity screen, int confirm) {
        // Values are seeded so that the clearing can be seen. is_sos is later read with default
        // true, so it must end up stored as false rather than just removed. save_time is read with
        // default -1, so it must be gone or stored as -1.
        SharePreferenceUtils.put("is_sos", true);
        SharePreferenceUtils.put("save_time", 5L);
        new LocationHelper(screen).setAddress("深圳市");
        screen.findViewById(R.id.tvLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(confirm).performClick();
        assertTrue(screen.isFinishing());
        assertNotNull(loginStarted(screen));
        assertEquals("", CacheUtils.getUserPassword().getUserName());
        assertEquals("", CacheUtils.getUserPassword().getPassword());
        assertFalse((Boolean) SharePreferenceUtils.get("is_sos", true));
        assertEquals(-1L, SharePreferenceUtils.get("save_time", -1L));
        // A second LocationHelper reads the address back, so the check does not depend on the
        // first instance's state.
        assertEquals("", new LocationHelper(screen).getAddress());
    }

    @Test
    public void drawerLogoutClearsTheUserDataAndOpensLoginCancelKeepsIt() {
        MainActivity main = main();
        main.findViewById(R.id.tvLogout).performClick();
        // Cancel comes first: the screen stays open and the cached user is untouched.
        // assertLogsOut then confirms on the same activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        assertFalse(main.isFinishing());
        assertEquals(phone, CacheUtils.getUserPassword().getUserName());
        assertLogsOut(main, R.id.tvConfirm);
        assertTrue((Boolean) SharePreferenceUtils.get("is_read_protocol", false));
    }

    @Test
    public void settingsLogoutsClearTheDataAndSetting1AlsoTheAgreementFlag() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestSupport.idle();
        assertLogsOut(settings, R.id.tv_primary);
        assertTrue((Boolean) SharePreferenceUtils.get("is_read_protocol", false));
        // The first logout blanked the credentials, so they are cached again; otherwise the
        // blank-name checks for Setting1Activity would pass without it doing anything.
        CacheUtils.setUserNamePassword(phone, TestSupport.PASSWORD);
        assertLogsOut(Robolectric.buildActivity(Setting1Activity.class).setup().get(), R.id.tvConfirm);
        // The default here is true, so false means Setting1Activity's logout stored false for the
        // agreement flag.
        assertFalse((Boolean) SharePreferenceUtils.get("is_read_protocol", true));
    }
}
