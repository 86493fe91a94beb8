/*
 * Body of CommonApiService.requestLocation; both fields are fixed by the constructor and sent by
 * Gson under their own names.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Asks otherUserName to allow viewing their location.
 */
public class RequestLocationDto extends BaseDto {
    private String otherUserName;
    private int requestCode;

    public RequestLocationDto(String otherUserName, int requestCode) {
        this.otherUserName = otherUserName;
        this.requestCode = requestCode;
    }
}
