package com.elnorex.phonelocation.net;

/**
 * Result head of a login or register reply: resultCode "0" on success, else resultMsg says why.
 */
public class ResponseHeadBean {
    private String resultCode;
    private String resultMsg;

    public String getResultCode() {
        return resultCode;
    }

    public ResponseHeadBean setResultCode(String resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public ResponseHeadBean setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
        return this;
    }
}
