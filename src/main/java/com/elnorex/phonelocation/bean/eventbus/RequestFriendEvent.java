package com.elnorex.phonelocation.bean.eventbus;

/**
 * The friend lists changed: reload them.
 */
public class RequestFriendEvent {
}
