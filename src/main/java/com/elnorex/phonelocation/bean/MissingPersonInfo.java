/*
 * Groups a phone number, an image URL and a list of text lines, with package-visible fields that
 * same-package code can also read or write directly.
 */
package com.elnorex.phonelocation.bean;

import java.util.List;

public class MissingPersonInfo {
    List<String> contents;
    String headUrl;
    String phone;

    public List<String> getContents() {
        // Returns the stored list reference itself, so changes made through it affect this object.
        return contents;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setContents(List<String> contents) {
        this.contents = contents;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
