package com.elnorex.phonelocation.net.net;

/**
 * The code/message part every server reply carries. Code 0 is success, 900 a stale token.
 * The reply types extend this, not each other, so an EventBus post reaches only its own subscribers.
 */
public abstract class BaseResponse {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean success() {
        return code == 0;
    }
}
