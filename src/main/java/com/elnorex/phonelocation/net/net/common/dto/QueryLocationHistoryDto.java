/*
 * Body of queryLocationHistory, built with chained setters; the reply is a list of
 * LocationHistory.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Asks for the locations otherUserName reported on one day (yyyy-MM-dd).
 */
public class QueryLocationHistoryDto extends BaseDto {
    private String day;
    /**
     * Left unset, otherUserName is null and Gson omits it from the JSON.
     */
    private String otherUserName;

    public QueryLocationHistoryDto setDay(String day) {
        this.day = day;
        return this;
    }

    public QueryLocationHistoryDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
