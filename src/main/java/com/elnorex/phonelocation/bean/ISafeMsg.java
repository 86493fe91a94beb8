/*
 * Carries the same user and app identity fields as HelpMeMsg, but without network name, address or
 * coordinates. Every field is a String that starts as null until its setter is called, and the
 * setters accept null or empty values unchanged.
 */
package com.elnorex.phonelocation.bean;

public class ISafeMsg {

    private String userId;
    private String nickName;
    private String appPackage;
    private String application;
    private String userName;

    public String getAppPackage() {
        return appPackage;
    }

    public String getApplication() {
        return application;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
