/*
 * Tests LoginActivity's phone-and-password login against BackendStub. setUp resets the backend and
 * sets is_read_protocol to true before any screen is built. type fills both fields and taps the
 * login button. A good login finishes the screen, starts MainActivity and leaves a token and the
 * credentials in CacheUtils. The tests also cover the server's rejection message, the order of
 * local checks before any request, and logging in again on its own from the stored account.
 */
package com.elnorex.phonelocation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elnorex.phonelocation.activity.LoginActivity;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() {
        TestSupport.backend();
        SharePreferenceUtils.put("is_read_protocol", true);
    }

    private static LoginActivity typeAndLogin(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, phone, password);
        return login;
    }

    private static void type(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.account_edt)).setText(phone);
        ((EditText) login.findViewById(R.id.pwd_edt)).setText(password);
        login.findViewById(R.id.ivLogin).performClick();
    }

    private static void assertOpensMain(LoginActivity login) {
        // The screen finishes only after the server replies, so the test waits for it before
        // reading the started intent.
        TestSupport.await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeredAccountLogsInFromTheScreenAndMainOpens() {
        String phone = TestSupport.newAccount();
        LoginActivity login = typeAndLogin(phone, TestSupport.PASSWORD);
        assertOpensMain(login);
        // Success stores a non-empty token together with the typed user name and password.
        assertTrue(CacheUtils.getLoginData().getToken().length() > 0);
        assertEquals(phone, CacheUtils.getUserPassword().getUserName());
        assertEquals(TestSupport.PASSWORD, CacheUtils.getUserPassword().getPassword());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndClearsOnlyThePassword() {
        String phone = TestSupport.newAccount();
        LoginActivity login = typeAndLogin(phone, "wrong12");
        TestSupport.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Only the password field is cleared: the phone number stays, and the screen stays open.
        assertEquals("", ((EditText) login.findViewById(R.id.pwd_edt)).getText().toString());
        assertEquals(phone, ((EditText) login.findViewById(R.id.account_edt)).getText().toString());
        assertFalse(login.isFinishing());
        // A failed login leaves no token and an empty stored user name.
        assertNull(CacheUtils.getLoginData().getToken());
        assertEquals("", CacheUtils.getUserPassword().getUserName());
    }

    @Test
    public void checksStopBeforeTheRequestInTheCodesOrder() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row holds a phone, a password and the expected toast, and each row fails only the
        // first check in order; for example 12345678901 with a 17-character password fails the
        // 16-character limit before the phone-format check.
        String[][] cases = {
                {"", "abc123", "手机号不能为空"},
                {"13800", "abc123", "手机号长度不能少于6位"},
                {"12345678901", "abc12345678901234", "密码长度不能超过16位"},
                {"12345678901", "abc123", "请输入正确的手机号码"},
                {"13800000000", "abc 123", "密码只能输入字母和数字"},
        };
        for (String[] c : cases) {
            type(login, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        ((CheckBox) login.findViewById(R.id.cbAgreement)).setChecked(false);
        type(login, "13800000000", "abc123");
        assertEquals("请先阅读并勾选同意《用户协议》和《隐私政策》后再登录", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.cbAgreement)).setChecked(true);
        ConnectivityManager network = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the login stops at a toast, and no dialog is ever shown.
        shadowOf(network).setActiveNetworkInfo(null);
        type(login, "13800000000", "abc123");
        assertEquals("请链接网络", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void nextStartFillsTheStoredAccountAndLogsInByItself() {
        String phone = TestSupport.newAccount();
        // Logging in once stores the account, so a newly built login screen fills the phone number
        // in and logs in without a click.
        TestSupport.login(phone);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(phone, ((EditText) login.findViewById(R.id.account_edt)).getText().toString());
        assertOpensMain(login);
    }
}
