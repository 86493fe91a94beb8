package com.elnorex.phonelocation.bean.eventbus;

import com.elnorex.phonelocation.net.net.common.vo.SosInfoVO;

import java.util.List;

/**
 * A page of received SOS alerts; the list is null when loading failed.
 */
public class SosListEvent {
    private List<SosInfoVO> sosList;
    private int totalPage;

    public List<SosInfoVO> getSosList() {
        return sosList;
    }

    public SosListEvent setSosList(List<SosInfoVO> sosList) {
        this.sosList = sosList;
        return this;
    }

    public SosListEvent setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        return this;
    }
}
