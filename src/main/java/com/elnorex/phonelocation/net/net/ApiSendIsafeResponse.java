/*
 * A code-and-message reply type with no fields of its own.
 */
package com.elnorex.phonelocation.net.net;

public class ApiSendIsafeResponse extends BaseResponse {
}
