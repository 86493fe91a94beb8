package com.elnorex.phonelocation.bean.eventbus;

/**
 * Result of starting a payment: succeed with the order number, or the message why not.
 */
public class PayEvent {
    private boolean succeed;
    private String orderNo;
    private String msg;

    public boolean isSucceed() {
        return succeed;
    }

    public PayEvent setSucceed(boolean succeed) {
        this.succeed = succeed;
        return this;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public PayEvent setOrderNo(String orderNo) {
        this.orderNo = orderNo;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public PayEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
