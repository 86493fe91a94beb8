/*
 * Another code-and-message reply type, adding no fields to BaseResponse.
 */
package com.elnorex.phonelocation.net.net;

public class ApiSendSosResponse extends BaseResponse {
}
