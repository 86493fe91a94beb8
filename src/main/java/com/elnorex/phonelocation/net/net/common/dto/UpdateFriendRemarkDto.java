/*
 * Body of updateFriendRemark, built with chained setters that each return this.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Renames a followed user.
 */
public class UpdateFriendRemarkDto extends BaseDto {
    private String otherUserName;
    /**
     * friendRemark is the new name; if it is never set, it is null and Gson leaves it out.
     */
    private String friendRemark;

    public UpdateFriendRemarkDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }

    public UpdateFriendRemarkDto setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
        return this;
    }
}
