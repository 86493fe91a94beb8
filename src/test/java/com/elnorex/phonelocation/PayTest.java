/*
 * Robolectric tests of PayActivity against BackendStub: which pay types show for the server
 * config, checks on the contact phone and the network, order creation, and polling the order after
 * a PayEvent until it is paid, closed or refunded. openPay logs in and waits for the product list.
 * PayEvent posts on EventBus play the payment app's answer, and server-side changes such as
 * markOrderPaid or setOrderStatus decide what the poll finds. The stub is kept in a field so that
 * the tests and the @After method can change its config and orders.
 */
package com.elnorex.phonelocation;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.adapter.ProductAdapter;
import com.elnorex.phonelocation.bean.eventbus.PayEvent;
import com.elnorex.phonelocation.util.PhoneUtils;
import com.shxjwl.xlddw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private BackendStub backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
    }

    @After
    public void restoreConfig() {
        // Undoes the config that payTypesFollowConfigAndInputIsChecked sets: an empty WeChat app
        // id and Alipay enabled, which give the Alipay-only layout the other tests assume.
        backend.setConfig("wxappId", "");
        backend.setConfig("disableAlipay", "false");
    }

    private PayActivity openPay(String phone) {
        TestSupport.login(phone);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        RecyclerView products = pay.findViewById(R.id.recycler);
        // The pay button needs a selected product, so the screen is returned only after products
        // have loaded.
        TestSupport.await(() -> products.getAdapter().getItemCount() > 0);
        return pay;
    }

    private void payWith(PayActivity pay, String contact) {
        ((EditText) pay.findViewById(R.id.etPhone)).setText(contact);
        pay.findViewById(R.id.pay_btn).performClick();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Without an alert dialog this returns "", so awaits on the message keep polling instead
        // of failing.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The payment app would answer paid after the buyer paid: the screen then polls the order until the test marks it paid. */
    @Test
    public void paidOrderTurnsUserIntoMemberThroughPoll() {
        String phone = TestSupport.newAccount();
        PayActivity pay = openPay(phone);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.alipay).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.wechatPay).getVisibility());
        // The first product is selected when the list loads.
        assertTrue(((ProductAdapter) ((RecyclerView) pay.findViewById(R.id.recycler)).getAdapter()).getSelectedProduct().isChecked());

        payWith(pay, phone);
        // The pay step ends with the user-cancelled toast, but the order was created on the server
        // and the user is still not a member.
        TestSupport.await(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));
        String orderNo = backend.lastOrderNo(phone);
        assertNotNull(orderNo);
        assertFalse(PhoneUtils.isVip());

        // A succeeded PayEvent with the order number starts the poll. The order is still unpaid,
        // so the screen shows the syncing message and the user stays a non-member.
        EventBus.getDefault().post(new PayEvent().setSucceed(true).setOrderNo(orderNo));
        TestSupport.settle();
        assertEquals("正在同步支付数据,请稍后...", dialogMessage());
        assertFalse(PhoneUtils.isVip());

        // Once the order is paid on the server, the poll ends with 开通成功 and membership is set.
        backend.markOrderPaid(orderNo);
        TestSupport.await(() -> "开通成功".equals(dialogMessage()));
        assertTrue(PhoneUtils.isVip());
        // Confirming the success dialog finishes the screen with RESULT_OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(PayActivity.RESULT_OK, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payTypesFollowConfigAndInputIsChecked() {
        // A non-empty WeChat app id shows WeChat Pay, and disableAlipay hides Alipay.
        backend.setConfig("wxappId", "wx0001");
        backend.setConfig("disableAlipay", "true");
        String phone = TestSupport.newAccount();
        PayActivity pay = openPay(phone);
        assertEquals(View.GONE, pay.findViewById(R.id.alipay).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.wechatPay).getVisibility());

        // An empty contact phone is refused before any order is created.
        payWith(pay, "");
        assertEquals("请输入联系手机", ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastOrderNo(phone));

        // With a valid phone the order is created, then the WeChat launch fails with a retry
        // toast.
        payWith(pay, phone);
        TestSupport.await(() -> "微信支付启动失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(backend.lastOrderNo(phone));

        // With no active network the click is refused with a toast that is already showing when
        // the line returns.
        shadowOf((ConnectivityManager) pay.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        payWith(pay, phone);
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());

        // An empty ArrayList posted on the bus makes the screen show the init-failure dialog and
        // stop the pay button from being clickable.
        EventBus.getDefault().post(new ArrayList<>());
        assertEquals("初始化数据失败，请重试！", dialogMessage());
        assertFalse(pay.findViewById(R.id.pay_btn).isClickable());
    }

    @Test
    public void closedOrRefundedOrderLeavesUserNonMember() {
        String phone = TestSupport.newAccount();
        openPay(phone);
        // The order is created directly on the server as the pay screen would, without tapping
        // pay.
        String productId = backend.call(phone, "products", "{}").getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        backend.call(phone, "createOrder", "{\"productId\":" + productId + ",\"payType\":\"ALIPAY_APP\",\"phone\":\"" + phone + "\"}");
        String orderNo = backend.lastOrderNo(phone);

        // A CLOSED order and then a REFUNDED one each end the poll with their own message, and
        // neither grants membership or any usable feature.
        backend.setOrderStatus(orderNo, "CLOSED");
        EventBus.getDefault().post(new PayEvent().setSucceed(true).setOrderNo(orderNo));
        TestSupport.await(() -> "交易已关闭".equals(dialogMessage()));
        backend.setOrderStatus(orderNo, "REFUNDED");
        EventBus.getDefault().post(new PayEvent().setSucceed(true).setOrderNo(orderNo));
        TestSupport.await(() -> "已退款".equals(dialogMessage()));
        assertFalse(PhoneUtils.isVip());
        assertTrue(backend.usableFeatures(phone).isEmpty());
    }
}
