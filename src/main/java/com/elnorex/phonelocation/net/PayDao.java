package com.elnorex.phonelocation.net;

import android.app.Activity;

import com.elnorex.phonelocation.bean.eventbus.PayEvent;

import de.greenrobot.event.EventBus;

/**
 * The pay screen waiting for a WeChat payment and the order it pays. WXPayEntryActivity hands
 * WeChat's answer here; a paid answer starts the pay screen's order-status check.
 */
public class PayDao {
    private static final PayDao INSTANCE = new PayDao();
    private Activity activity;
    private String orderNo;

    public static PayDao getInstance() {
        return INSTANCE;
    }

    public synchronized void setActivity(Activity activity) {
        this.activity = activity;
    }

    public synchronized void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /** WeChat's pay answer: 0 paid, -2 cancelled, anything else failed. Ignored when no pay screen waits. */
    public synchronized void onWxPayResult(int errCode) {
        if (activity == null || orderNo == null) {
            return;
        }
        if (errCode == 0) {
            EventBus.getDefault().post(new PayEvent().setSucceed(true).setOrderNo(orderNo));
        } else {
            EventBus.getDefault().post(new PayEvent().setSucceed(false).setMsg(errCode == -2 ? "支付已取消" : "支付失败，请重试"));
        }
        orderNo = null;
    }
}
