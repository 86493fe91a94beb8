/*
 * Body of CommonApiService.sendSos, filled through chained setters; it carries the same four
 * fields as AddLocationDto.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * An SOS alert from the logged-in user at this location.
 */
public class SendSosDto extends BaseDto {
    private double latituide;
    /**
     * Both coordinates go out as 0 when their setter is skipped, since primitives always
     * serialize.
     */
    private double logituide;
    private String netName;
    private String address;

    public SendSosDto setLatituide(double latituide) {
        this.latituide = latituide;
        return this;
    }

    public SendSosDto setLogituide(double logituide) {
        this.logituide = logituide;
        return this;
    }

    public SendSosDto setNetName(String netName) {
        this.netName = netName;
        return this;
    }

    public SendSosDto setAddress(String address) {
        this.address = address;
        return this;
    }
}
