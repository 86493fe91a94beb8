/*
 * Robolectric tests of MainActivity: friend-request dialogs shown at start-up, the drawer's user
 * and member lines, the drawer toggle, and the reaction to a token the server no longer knows.
 * setUp creates an account but does not log in. open logs in and then builds the screen, while
 * staleTokenAsksToLogInAgain does these steps itself around a server-side deletion. requestDialog
 * and drawerText locate the views that the assertions read.
 */
package com.elnorex.phonelocation;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.DrawerLayout;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.PayActivity;
import com.shxjwl.xlddw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private String me;
    /**
     * Set by open or by the test itself; null until then.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.bindLocationService();
        me = TestSupport.newAccount();
    }

    private void open() {
        // Logging in before the activity is built makes its start-up requests run as this account.
        TestSupport.login(me);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    /** The showing CommonDialog's message, or null. */
    private static Dialog requestDialog() {
        Dialog found = null;
        // All shown dialogs are scanned, and the last one that is still showing and has tv_content
        // wins. Once every request has been answered, none is showing and the method returns null.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tv_content) != null) {
                found = d;
            }
        }
        return found;
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.tv_content)).getText().toString();
    }

    private TextView drawerText(int id) {
        // The id is looked up only inside the DrawerLayout's second child, which by DrawerLayout's
        // convention is the drawer panel after the main content.
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getChildAt(1).findViewById(id);
    }

    @Test
    public void pendingRequestsShowOneAfterAnother() {
        String a = TestSupport.newAccount();
        String b = TestSupport.newAccount();
        // a asks first and b second, yet b's dialog appears first and a's follows, so the newest
        // pending request is shown first.
        BackendStub.get().call(a, "requestFriend", "{\"otherUserName\":\"" + me + "\"}");
        BackendStub.get().call(b, "requestFriend", "{\"otherUserName\":\"" + me + "\"}");
        open();
        TestSupport.await(() -> requestDialog() != null);
        Dialog first = requestDialog();
        assertEquals(b + "\t请求添加好友", message(first));
        // tv_primary accepts b's request, and b ends up with me as its only friend.
        first.findViewById(R.id.tv_primary).performClick();
        Dialog second = requestDialog();
        // Clicking one dialog's button dismisses it and shows the next one without any wait.
        assertFalse(first.isShowing());
        assertEquals(a + "\t请求添加好友", message(second));
        // tv_secondary refuses a's request, so a has no friends afterwards.
        second.findViewById(R.id.tv_secondary).performClick();
        assertNull(requestDialog());
        // The answers reach the server asynchronously, so the test waits until nothing is pending.
        TestSupport.await(() -> BackendStub.get().pendingRequestsFor(me).isEmpty());
        assertEquals(Collections.singleton(me), BackendStub.get().friendsOf(b).keySet());
        assertTrue(BackendStub.get().friendsOf(a).isEmpty());
    }

    @Test
    public void drawerShowsUserAndMemberLineRefreshesAfterPay() {
        open();
        assertEquals(me, drawerText(R.id.tvName).getText().toString());
        assertEquals("暂未开通Plus会员", drawerText(R.id.tvMember).getText().toString());
        main.findViewById(R.id.cvMember).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        BackendStub.get().markOrderPaid(lastOrderAfterBuying());
        TestSupport.login(me);
        // The member line refreshes even though the pay screen returns RESULT_CANCELED, so the
        // refresh does not depend on a RESULT_OK result.
        shadowOf(main).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
        assertEquals("已开通Plus会员", drawerText(R.id.tvMember).getText().toString());
    }

    /** Buys the first product as the pay screen would, and returns the order. */
    private String lastOrderAfterBuying() {
        // The product id is taken from the first product and inserted unquoted into the
        // createOrder JSON, as a number.
        String productId = BackendStub.get().call(me, "products", "{}").getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        BackendStub.get().call(me, "createOrder", "{\"productId\":" + productId + ",\"payType\":\"ALIPAY_APP\",\"phone\":\"" + me + "\"}");
        return BackendStub.get().lastOrderNo(me);
    }

    /** Runs the drawer's slide: Robolectric draws no frames, so the test calls computeScroll as each drawn frame would. */
    private static void animate(DrawerLayout drawer) {
        // Thirty steps of 20 ms advance the main looper 600 ms in total, and computeScroll moves
        // the drawer once after each step.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void slideBarTogglesDrawerAndBackClosesIt() {
        open();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.ivSlideBar).performClick();
        animate(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        main.onBackPressed();
        animate(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.END));
    }

    /** The account was deleted on another phone: the server no longer knows the cached token and answers 900. */
    @Test
    public void staleTokenAsksToLogInAgain() {
        TestSupport.login(me);
        // The server deletes the account while the device still holds the login from the line
        // above.
        BackendStub.get().call(me, "deleteUserBySelf", "{\"password\":\"" + TestSupport.PASSWORD + "\"}");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // showedToast matches any toast shown so far, not only the latest one.
        TestSupport.await(() -> ShadowToast.showedToast("登录失效，请退出重新登录！"));
    }
}
