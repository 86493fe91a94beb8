package com.elnorex.phonelocation.bean;

/**
 * Push: friendUserName asks to see this user's location; the reply carries requestCode back.
 */
public class RequestAskForFriendLocationMsg {
    private String friendUserName;
    private int requestCode;

    public String getFriendUserName() {
        return friendUserName;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
