package com.elnorex.phonelocation.bean;

/**
 * A friend request: userName asks to follow otherUserName. createTime is in epoch milliseconds.
 */
public class JPushBean {
    private long id;
    private String userName;
    private String otherUserName;
    private FriendRequestStatusEnum requestStatus;
    private long createTime;

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getOtherUserName() {
        return otherUserName;
    }

    public FriendRequestStatusEnum getRequestStatus() {
        return requestStatus;
    }

    public long getCreateTime() {
        return createTime;
    }
}
