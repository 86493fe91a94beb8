/*
 * Reply type of queryIsFriend; its answer lies in code and message.
 */
package com.elnorex.phonelocation.net.net;

public class ApiQueryIsFriendResponse extends BaseResponse {
}
