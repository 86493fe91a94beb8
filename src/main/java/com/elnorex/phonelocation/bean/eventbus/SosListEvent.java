package com.elnorex.phonelocation.bean.eventbus;

import com.elnorex.phonelocation.net.net.common.vo.SosInfoVO;

import java.util.List;

/**
 * A page of received SOS alerts; the list is null when loading failed.
 */
public class SosListEvent {
    private List<SosInfoVO> jPushBeanList;
    private int totalPage;

    public List<SosInfoVO> getjPushBeanList() {
        return jPushBeanList;
    }

    public SosListEvent setjPushBeanList(List<SosInfoVO> jPushBeanList) {
        this.jPushBeanList = jPushBeanList;
        return this;
    }

    public SosListEvent setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        return this;
    }
}
