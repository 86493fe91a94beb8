package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * First page of the SOS alerts the logged-in user received.
 */
public class ReceivedSosListDto extends BaseDto {
    private int pageIndex = 0;
    private int pageSize = 20;
}
