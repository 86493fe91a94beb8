/*
 * Element of the lastLocation and queryLocationHistory replies, parsed by HttpUtils.GSON; its
 * setters return this, so one can also be built in code.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import java.sql.Timestamp;

/**
 * One location a user reported.
 */
public class LocationHistory {
    private String userName;
    private double latituide;
    private double logituide;
    private String address;
    /**
     * No setter: only Gson fills it, from epoch milliseconds through the Timestamp adapter, and it
     * stays null on a LocationHistory built in code.
     */
    private Timestamp locationTime;

    public String getUserName() {
        return userName;
    }

    public LocationHistory setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public double getLatituide() {
        return latituide;
    }

    public LocationHistory setLatituide(double latituide) {
        this.latituide = latituide;
        return this;
    }

    public double getLogituide() {
        return logituide;
    }

    public LocationHistory setLogituide(double logituide) {
        this.logituide = logituide;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public LocationHistory setAddress(String address) {
        this.address = address;
        return this;
    }

    public Timestamp getLocationTime() {
        return locationTime;
    }
}
