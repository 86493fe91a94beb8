/*
 * Holds one message's sender identity, source app details, network name, address and a
 * latitude/longitude pair, all set and read through plain accessors. There is no constructor or
 * validation, so fields never set stay null for strings and 0.0 for the coordinates.
 */
package com.elnorex.phonelocation.bean;

public class HelpMeMsg {

    private String netName;
    private String address;
    private String nickName;
    /**
     * A coordinate that was never set reads as 0.0, which cannot be told apart from a real zero
     * value.
     */
    private double logituide;
    private String userId;
    private String userName;
    private String application;
    private String appPackage;
    /**
     * Read by getLatituide and written by setLatituide; it is separate from logituide, so callers
     * must set both to form a position.
     */
    private double latituide;

    public String getAddress() {
        return address;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getApplication() {
        return application;
    }

    public double getLatituide() {
        return latituide;
    }

    public double getLogituide() {
        return logituide;
    }

    public String getNetName() {
        return netName;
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

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setLatituide(double latituide) {
        this.latituide = latituide;
    }

    public void setLogituide(double logituide) {
        this.logituide = logituide;
    }

    public void setNetName(String netName) {
        this.netName = netName;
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
