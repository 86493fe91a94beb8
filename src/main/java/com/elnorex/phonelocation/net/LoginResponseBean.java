/*
 * Wraps a login reply's head; setHead returns this so calls can chain.
 */
package com.elnorex.phonelocation.net;

public class LoginResponseBean {
    private ResponseHeadBean head;

    public ResponseHeadBean getHead() {
        return head;
    }

    public LoginResponseBean setHead(ResponseHeadBean head) {
        this.head = head;
        return this;
    }
}
