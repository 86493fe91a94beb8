package com.elnorex.phonelocation.bean.eventbus;

import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.List;

/**
 * The user's emergency contacts; the list is null when loading failed.
 */
public class FriendEmergencyContactListEvent {
    private List<UserVO> jPushBeanList;

    public List<UserVO> getjPushBeanList() {
        return jPushBeanList;
    }

    public FriendEmergencyContactListEvent setjPushBeanList(List<UserVO> jPushBeanList) {
        this.jPushBeanList = jPushBeanList;
        return this;
    }
}
