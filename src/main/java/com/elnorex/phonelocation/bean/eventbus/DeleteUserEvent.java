/*
 * Carries the account-deletion outcome and its message through EventBus. Each setter returns this,
 * so the event is built in one chained expression.
 */
package com.elnorex.phonelocation.bean.eventbus;

/**
 * Result of deleting the account.
 */
public class DeleteUserEvent {
    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public DeleteUserEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public DeleteUserEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
