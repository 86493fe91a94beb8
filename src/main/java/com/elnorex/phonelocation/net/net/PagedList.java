package com.elnorex.phonelocation.net.net;

import java.util.List;

/**
 * One page of a list: pages count from 0, totalPages is how many pages the whole list fills.
 */
public class PagedList<T> {
    private List<T> content;
    private int totalPages;

    public List<T> getContent() {
        return content;
    }

    public PagedList<T> setContent(List<T> content) {
        this.content = content;
        return this;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
