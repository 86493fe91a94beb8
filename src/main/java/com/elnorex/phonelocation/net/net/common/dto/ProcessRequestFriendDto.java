/*
 * Body of processRequestFriend, built with chained setters; requestId picks the request, and
 * accept says whether to take it.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Answers a friend request addressed to the logged-in user.
 */
public class ProcessRequestFriendDto extends BaseDto {
    private long requestId;
    /**
     * Left unset, accept goes out as false.
     */
    private boolean accept;

    public ProcessRequestFriendDto setRequestId(long requestId) {
        this.requestId = requestId;
        return this;
    }

    public boolean isAccept() {
        return accept;
    }

    public ProcessRequestFriendDto setAccept(boolean accept) {
        this.accept = accept;
        return this;
    }
}
