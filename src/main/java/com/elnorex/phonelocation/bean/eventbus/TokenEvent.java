package com.elnorex.phonelocation.bean.eventbus;

/**
 * The login token is no longer valid.
 */
public class TokenEvent {
}
