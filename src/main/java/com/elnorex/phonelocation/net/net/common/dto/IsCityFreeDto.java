package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Asks whether a city (province + city, e.g. 广东省深圳市) is free of charge.
 */
public class IsCityFreeDto extends BaseDto {
    private String cityName;

    public IsCityFreeDto(String cityName) {
        this.cityName = cityName;
    }
}
