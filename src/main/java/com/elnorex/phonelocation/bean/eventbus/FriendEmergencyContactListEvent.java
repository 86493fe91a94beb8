package com.elnorex.phonelocation.bean.eventbus;

import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.List;

/**
 * The user's emergency contacts; the list is null when loading failed.
 */
public class FriendEmergencyContactListEvent {
    private List<UserVO> contactList;

    public List<UserVO> getContactList() {
        return contactList;
    }

    public FriendEmergencyContactListEvent setContactList(List<UserVO> contactList) {
        this.contactList = contactList;
        return this;
    }
}
