/*
 * Reply of calls that return no data, such as register or sendSmsCode.
 */
package com.elnorex.phonelocation.net.net;

public class ApiResponse extends BaseResponse {
}
