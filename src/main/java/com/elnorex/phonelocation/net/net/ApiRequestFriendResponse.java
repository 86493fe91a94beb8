/*
 * Reply type of processRequestFriend, carrying only the inherited code and message.
 */
package com.elnorex.phonelocation.net.net;

public class ApiRequestFriendResponse extends BaseResponse {
}
