/*
 * Reply type of markEmergencyContact, with only the inherited code and message.
 */
package com.elnorex.phonelocation.net.net;

public class ApiFriendMarkEmergencyContactResponse extends BaseResponse {
}
