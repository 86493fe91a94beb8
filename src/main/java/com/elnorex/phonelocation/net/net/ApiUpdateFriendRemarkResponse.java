/*
 * Reply type of updateFriendRemark, with only the inherited code and message.
 */
package com.elnorex.phonelocation.net.net;

public class ApiUpdateFriendRemarkResponse extends BaseResponse {
}
