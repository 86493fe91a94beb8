package com.elnorex.phonelocation.bean.eventbus;

import com.elnorex.phonelocation.bean.JPushBean;

import java.util.List;

/**
 * A page of pending friend requests for the start-up dialogs; the list is null when loading failed.
 */
public class GetRequestAddFriendListEvent {
    private List<JPushBean> jPushBeanList;
    private int totalPage;

    public List<JPushBean> getjPushBeanList() {
        return jPushBeanList;
    }

    public GetRequestAddFriendListEvent setjPushBeanList(List<JPushBean> jPushBeanList) {
        this.jPushBeanList = jPushBeanList;
        return this;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public GetRequestAddFriendListEvent setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        return this;
    }
}
