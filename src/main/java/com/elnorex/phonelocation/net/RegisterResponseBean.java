/*
 * Reply holding only a ResponseHeadBean result head; setHead returns this so calls chain.
 */
package com.elnorex.phonelocation.net;

public class RegisterResponseBean {
    private ResponseHeadBean head;

    public ResponseHeadBean getHead() {
        return head;
    }

    public RegisterResponseBean setHead(ResponseHeadBean head) {
        this.head = head;
        return this;
    }
}
