/*
 * Carries whether the SMS code request succeeded, with its message, through EventBus. Setters
 * return this for chained building.
 */
package com.elnorex.phonelocation.bean.eventbus;

/**
 * Result of asking for a registration SMS code.
 */
public class SendSMSEvent {
    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public SendSMSEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public SendSMSEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
