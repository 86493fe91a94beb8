package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Registers this installation with the server.
 */
public class ApplicationDto extends BaseDto {
}
