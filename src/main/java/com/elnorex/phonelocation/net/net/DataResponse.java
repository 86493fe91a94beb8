package com.elnorex.phonelocation.net.net;

/**
 * A reply that carries data besides code and message.
 */
public class DataResponse<T> extends BaseResponse {
    private T data;

    public T getData() {
        return data;
    }
}
