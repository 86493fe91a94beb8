/*
 * Loads membership products and runs a purchase. Both run on the network I/O executor and answer
 * with EventBus events. pay first creates an order through the API, then branches on payType.
 * ALIPAY_APP runs Alipay's PayTask on the worker thread and posts PayEvent straight from its
 * result. Every other type goes to WeChat, where PayDao keeps the activity and order number until
 * the answer comes back. Both setActivity and setOrderNo must have run before that answer arrives,
 * or PayDao ignores it.
 */
package com.elnorex.phonelocation.activity.remote;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.elnorex.phonelocation.bean.eventbus.PayEvent;
import com.elnorex.phonelocation.net.PayDao;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.common.dto.CreateOrderDto;
import com.elnorex.phonelocation.net.net.common.vo.OrderVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.constants.PayTypeEnum;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Membership products and their payment. Answers through EventBus; code 900 posts TokenEvent.
 */
public class PayManager {
    /** Posts the List&lt;ProductVO&gt; on sale; empty when loading failed. */
    public static void getProducts() {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<List<ProductVO>> response = Replies.api().products(new BaseDto());
            if (Replies.tokenStale(response)) {
                return;
            }
            List<ProductVO> products = response.success() ? response.getData() : null;
            EventBus.getDefault().post(products == null ? new ArrayList<ProductVO>() : products);
        });
    }

    /**
     * Creates a PENDING order for the product and hands it to the chosen payment. Posts PayEvent:
     * succeed with the order number once the payment says paid, else the message why not. WeChat
     * answers later, through WXPayEntryActivity and PayDao.
     */
    public static void pay(Activity activity, ProductVO product, PayTypeEnum payType, String phone) {
        // This is set on the calling thread before the worker starts, and for Alipay as well as
        // WeChat. PayDao.onWxPayResult returns early while no activity is set.
        PayDao.getInstance().setActivity(activity);
        AppExecutors.runNetworkIO(() -> {
            DataResponse<OrderVO> response = Replies.api().createOrder(new CreateOrderDto(product.getId(), payType, phone));
            if (Replies.tokenStale(response)) {
                return;
            }
            // A failed order, or one without data, posts a failing PayEvent carrying the server's
            // message, and no payment is started.
            if (!response.success() || response.getData() == null) {
                EventBus.getDefault().post(new PayEvent().setSucceed(false).setMsg(response.getMessage()));
                return;
            }
            OrderVO order = response.getData();
            if (payType == PayTypeEnum.ALIPAY_APP) {
                // payV2 waits for the user to finish in Alipay, so it has to run here on the
                // worker thread. The order string comes from the server's payParams under
                // "orderInfo".
                Map<String, String> result = new PayTask(activity).payV2(order.getPayParams().get("orderInfo"), true);
                // Only status "9000" counts as paid. Any other status posts a failure with
                // Alipay's memo as the message.
                if ("9000".equals(result.get("resultStatus"))) {
                    EventBus.getDefault().post(new PayEvent().setSucceed(true).setOrderNo(order.getOrderNo()));
                } else {
                    EventBus.getDefault().post(new PayEvent().setSucceed(false).setMsg(result.get("memo")));
                }
            } else {
                // Any payType other than ALIPAY_APP is sent to WeChat.
                payByWechat(activity, order);
            }
        });
    }

    private static void payByWechat(Activity activity, OrderVO order) {
        // The WeChat app id comes from the login config key "wxappId", with "" when it is absent.
        String appId = CacheUtils.getLoginData().getConfig("wxappId", "");
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, true);
        api.registerApp(appId);
        Map<String, String> params = order.getPayParams();
        PayReq req = new PayReq();
        req.appId = appId;
        // Each PayReq field is copied by key from the server's payParams; a missing key leaves
        // that field null.
        req.partnerId = params.get("partnerId");
        req.prepayId = params.get("prepayId");
        req.nonceStr = params.get("nonceStr");
        req.timeStamp = params.get("timeStamp");
        req.packageValue = params.get("packageValue");
        req.sign = params.get("sign");
        // The order number is stored before sendReq so PayDao can report it. onWxPayResult clears
        // it after one answer.
        PayDao.getInstance().setOrderNo(order.getOrderNo());
        // A false return means WeChat could not be started, and only then is a failure posted
        // here. Otherwise the result arrives later through PayDao.
        if (!api.sendReq(req)) {
            EventBus.getDefault().post(new PayEvent().setSucceed(false).setMsg("微信支付启动失败，请重试"));
        }
    }
}
