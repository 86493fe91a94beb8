/*
 * Body of registerBySmsCode, set once through its constructor.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Registers an account with the SMS code sent to phone.
 */
public class RegisterBySmsCodeDto extends BaseDto {
    private String userName;
    private String password;
    private String phone;
    private String smsCode;

    /**
     * All four parameters are Strings, so swapped arguments still compile; keep the order
     * userName, password, phone, smsCode.
     */
    public RegisterBySmsCodeDto(String userName, String password, String phone, String smsCode) {
        this.userName = userName;
        this.password = password;
        this.phone = phone;
        this.smsCode = smsCode;
    }
}
