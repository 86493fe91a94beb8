/*
 * Reply type of deleteFriend; adds nothing to BaseResponse's code and message.
 */
package com.elnorex.phonelocation.net.net;

public class ApiFriendDeleteResponse extends BaseResponse {
}
