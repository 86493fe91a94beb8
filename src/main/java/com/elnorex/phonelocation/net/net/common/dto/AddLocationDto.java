/*
 * Body of CommonApiService.addLocation, filled through setters that return this for chaining; Gson
 * sends its private fields by name.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * A location report of the logged-in user.
 */
public class AddLocationDto extends BaseDto {
    private String address;
    /**
     * Renaming latituide or logituide changes the JSON keys the server receives; unset, they go
     * out as 0.
     */
    private double latituide;
    private double logituide;
    private String netName;

    public AddLocationDto setAddress(String address) {
        this.address = address;
        return this;
    }

    public AddLocationDto setLatituide(double latituide) {
        this.latituide = latituide;
        return this;
    }

    public AddLocationDto setLogituide(double logituide) {
        this.logituide = logituide;
        return this;
    }

    public AddLocationDto setNetName(String netName) {
        this.netName = netName;
        return this;
    }
}
