package com.elnorex.phonelocation.net.net;

import java.util.List;

/**
 * A page of the attention list: PagedList's shape, a type of its own so that the friend lists'
 * PagedList subscribers do not receive it.
 */
public class AttentionPagedList<T> {
    private List<T> content;
    private int totalPages;

    public List<T> getContent() {
        return content;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
