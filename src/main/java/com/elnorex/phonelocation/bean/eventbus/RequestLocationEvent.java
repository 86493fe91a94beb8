/*
 * Carries the server's reply code and message for a location request through EventBus.
 */
package com.elnorex.phonelocation.bean.eventbus;

/**
 * Result of asking a friend for their location.
 */
public class RequestLocationEvent {
    private int code;
    private String message;

    public RequestLocationEvent setCode(int code) {
        this.code = code;
        return this;
    }

    /**
     * Only code 0 is success. A code of 101 gives false together with the server's message. Code
     * 900 never reaches here, because LastLocationRequester posts TokenEvent instead.
     */
    public boolean success() {
        return code == 0;
    }

    public String getMessage() {
        return message;
    }

    public RequestLocationEvent setMessage(String message) {
        this.message = message;
        return this;
    }
}
