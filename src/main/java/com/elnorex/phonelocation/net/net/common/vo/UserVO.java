package com.elnorex.phonelocation.net.net.common.vo;

/**
 * A user the logged-in user follows: the phone number, the name given to them, and the friendship.
 */
public class UserVO {
    private String userName;
    private String friendRemark;
    private long friendshipId;
    /** Marks the list's "add friend" entry; never travels. */
    private transient boolean addFriendItem;

    public String getUserName() {
        return userName;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public long getFriendshipId() {
        return friendshipId;
    }

    public boolean isAddFriendItem() {
        return addFriendItem;
    }
}
