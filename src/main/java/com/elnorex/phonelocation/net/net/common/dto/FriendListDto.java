package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * One page (from 0) of a list of the logged-in user.
 */
public class FriendListDto extends BaseDto {
    private int pageIndex;
    private int pageSize = 20;

    public FriendListDto setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }
}
