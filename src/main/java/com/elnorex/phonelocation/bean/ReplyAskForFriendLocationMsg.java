package com.elnorex.phonelocation.bean;

/**
 * Push: friendUserName's answer to this user's location request.
 */
public class ReplyAskForFriendLocationMsg {
    private String friendUserName;
    private boolean agreement;

    public String getFriendUserName() {
        return friendUserName;
    }

    public boolean getAgreement() {
        return agreement;
    }
}
