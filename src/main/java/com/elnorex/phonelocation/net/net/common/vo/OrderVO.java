package com.elnorex.phonelocation.net.net.common.vo;

import com.elnorex.phonelocation.net.net.constants.PayStatusEnum;

import java.util.Map;

/**
 * An order; payParams are what the chosen payment SDK needs to start paying it.
 */
public class OrderVO {
    private String orderNo;
    private PayStatusEnum payStatus;
    private Map<String, String> payParams;

    public String getOrderNo() {
        return orderNo;
    }

    public PayStatusEnum getPayStatus() {
        return payStatus;
    }

    public Map<String, String> getPayParams() {
        return payParams;
    }
}
