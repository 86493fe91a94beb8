/*
 * Tests the register screen against the backend stub. open reaches the screen through the login
 * screen's register link, waits until the configs load ends and ticks both agreement boxes.
 * register taps the button and agrees in the ProtocolDialog. The tests cover a plain sign-up,
 * sign-up with an SMS code, the order of the local input checks and a number that is already
 * taken. The SMS-code config is set per test and put back in tearDown.
 */
package com.elnorex.phonelocation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.RegisterActivity;
import com.elnorex.phonelocation.dialog.ProtocolDialog;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.shxjwl.xlddw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @After
    public void tearDown() {
        // The stub is shared through BackendStub.get(), so the code setting would outlast this
        // test; the first test expects the code row hidden.
        BackendStub.get().setConfig("need_sms_verification_code", "false");
    }

    /** The register screen as "register now" opens it, once its configs reply arrived. */
    private static RegisterActivity open() {
        // Set before the login screen is built, so that screen starts with the stored flag already
        // true.
        SharePreferenceUtils.put("is_read_protocol", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvNowRegister).performClick();
        // Robolectric records but doesn't launch started activities; building RegisterActivity
        // from that intent stands in for the navigation.
        Intent intent = shadowOf(login).getNextStartedActivity();
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // Right after setup the newest dialog is the loading one; once it hides, the config reply
        // has been applied, e.g. whether the code row shows.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.await(() -> !loading.isShowing());
        ((CheckBox) screen.findViewById(R.id.cbAgreement)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.cbPrivacy)).setChecked(true);
        // Both boxes are ticked here so that the checks pass; one test unticks privacy to reach
        // that refusal.
        return screen;
    }

    private static void fill(Activity screen, String phone, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.account_edt)).setText(phone);
        ((EditText) screen.findViewById(R.id.pwd_edt)).setText(password);
        ((EditText) screen.findViewById(R.id.con_edt)).setText(confirm);
    }

    /** Taps register and agrees in the ProtocolDialog, whose button waits for its box. */
    private static void register(Activity screen) {
        screen.findViewById(R.id.ivRegister).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if any input check stopped the click before the agreement dialog.
        assertTrue(dialog instanceof ProtocolDialog);
        // The OK button stays disabled until the dialog's own box is ticked.
        assertFalse(dialog.findViewById(R.id.bt_ok).isEnabled());
        ((CheckBox) dialog.findViewById(R.id.cbProtocol)).setChecked(true);
        dialog.findViewById(R.id.bt_ok).performClick();
    }

    @Test
    public void newNumberRegistersThroughTheScreenAndCanLogIn() {
        RegisterActivity screen = open();
        // Hidden while need_sms_verification_code is false.
        assertEquals(View.GONE, screen.findViewById(R.id.llVerification).getVisibility());
        String phone = TestSupport.newNumber();
        fill(screen, phone, TestSupport.PASSWORD, TestSupport.PASSWORD);
        register(screen);
        // The screen closes only after a successful reply.
        TestSupport.await(screen::isFinishing);
        assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
        // Logging in with the new number and the shared password proves that the account exists.
        TestSupport.login(phone);
        assertTrue(CacheUtils.getLoginData().getToken().length() > 0);
    }

    @Test
    public void codeRowSendsCodeCountsDownAndRegistersOnlyWithTheSentCode() {
        // Set before open, because the screen reads the config when it opens.
        BackendStub.get().setConfig("need_sms_verification_code", "true");
        RegisterActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llVerification).getVisibility());
        Button send = screen.findViewById(R.id.btSend);
        ((EditText) screen.findViewById(R.id.account_edt)).setText("12345678901");
        send.performClick();
        // This number fails the phone check, so no code is requested.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        String phone = TestSupport.newNumber();
        fill(screen, phone, TestSupport.PASSWORD, TestSupport.PASSWORD);
        send.performClick();
        TestSupport.await(() -> send.getText().toString().endsWith("秒后重发"));
        // While the countdown runs, the label ends in the resend text and the button is disabled.
        assertFalse(send.isEnabled());
        // Moves the main-looper clock 91 seconds, enough for the countdown to finish and restore
        // the label and the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        String code = BackendStub.get().lastSmsCode(phone);
        ((EditText) screen.findViewById(R.id.etVerification)).setText("000000".equals(code) ? "111111" : "000000");
        register(screen);
        TestSupport.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the screen open for another try.
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.etVerification)).setText(code);
        register(screen);
        // Only the sent code creates the account and closes the screen.
        TestSupport.await(() -> BackendStub.get().hasAccount(phone) && screen.isFinishing());
    }

    @Test
    public void checksStopBeforeTheAgreementDialogInTheCodesOrder() {
        RegisterActivity screen = open();
        // Each row fails exactly one more check than the next row: row 1 has both a bad number and
        // a short password, yet reports the length, so the length is checked before the number.
        // Row 3 adds the character check, and row 4 the confirm match.
        String[][] cases = {
                {"12345678901", "abc1", "abc1", "密码长度不能少于6位"},
                {"12345678901", "abc123", "abc123", "请输入正确的手机号码"},
                {"13800000000", "abc12!", "abc12!", "密码只能输入字母和数字"},
                {"13800000000", "abc123", "abc124", "两次输入的密码不一致"},
        };
        for (String[] c : cases) {
            fill(screen, c[0], c[1], c[2]);
            screen.findViewById(R.id.ivRegister).performClick();
            // Each click must show its own new toast, or the previous row's text would still be
            // read.
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        fill(screen, "13800000000", "abc123", "abc123");
        ((CheckBox) screen.findViewById(R.id.cbPrivacy)).setChecked(false);
        screen.findViewById(R.id.ivRegister).performClick();
        assertEquals("请先阅读并勾选同意《用户协议》和《隐私政策》后再注册", ShadowToast.getTextOfLatestToast());
        // The newest dialog is still the loading one from open: no agreement dialog opened.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProtocolDialog);
    }

    @Test
    public void numberWithAnAccountIsRefusedWithTheServersMessage() {
        // The number already has an account before the screen opens.
        String phone = TestSupport.newAccount();
        RegisterActivity screen = open();
        fill(screen, phone, TestSupport.PASSWORD, TestSupport.PASSWORD);
        register(screen);
        // The server's refusal text is shown as the toast.
        TestSupport.await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }
}
