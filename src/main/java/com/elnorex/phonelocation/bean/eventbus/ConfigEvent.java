/*
 * Carries one server config flag and a message through EventBus, built with chained setters that
 * return this.
 */
package com.elnorex.phonelocation.bean.eventbus;

/**
 * The app's server config as the register screen needs it.
 */
public class ConfigEvent {
    /**
     * Stays false unless set.
     */
    private boolean needVerificationCode;
    private String msg;

    public boolean isNeedVerificationCode() {
        return needVerificationCode;
    }

    public ConfigEvent setNeedVerificationCode(boolean needVerificationCode) {
        this.needVerificationCode = needVerificationCode;
        return this;
    }

    public ConfigEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
