/*
 * Body of deleteFriend; Gson sends otherUserName under its field name and omits it when it is
 * never set.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Stops following otherUserName.
 */
public class DeleteFriendDto extends BaseDto {
    private String otherUserName;

    public DeleteFriendDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
