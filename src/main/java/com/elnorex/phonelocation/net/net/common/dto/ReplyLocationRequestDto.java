/*
 * Body of replyLocationRequest, set once in the constructor; agreement carries the yes-or-no
 * answer.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Answers friendUserName's location request of the given code.
 */
public class ReplyLocationRequestDto extends BaseDto {
    private String friendUserName;
    /**
     * Same field name and type as the requestCode in RequestLocationDto.
     */
    private int requestCode;
    private boolean agreement;

    public ReplyLocationRequestDto(String friendUserName, int requestCode, boolean agreement) {
        this.friendUserName = friendUserName;
        this.requestCode = requestCode;
        this.agreement = agreement;
    }
}
