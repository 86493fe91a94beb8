package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * An account's user name (phone number) and password.
 */
public class RegisterUserDto extends BaseDto {
    private String userName;
    private String password;

    public RegisterUserDto(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}
