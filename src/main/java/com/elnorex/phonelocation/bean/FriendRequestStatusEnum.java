/*
 * Status of a friend request, each with a display label; getPendingFriendRequests keeps only
 * PENDING.
 */
package com.elnorex.phonelocation.bean;

public enum FriendRequestStatusEnum {
    PENDING("待处理"),
    ACCEPT("已同意"),
    DENIED("已拒绝");

    private final String desc;

    FriendRequestStatusEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
