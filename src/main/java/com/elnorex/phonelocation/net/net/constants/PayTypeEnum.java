/*
 * The two app-based ways an order can be paid, Alipay and WeChat.
 */
package com.elnorex.phonelocation.net.net.constants;

public enum PayTypeEnum {
    ALIPAY_APP,
    WXPAY_APP
}
