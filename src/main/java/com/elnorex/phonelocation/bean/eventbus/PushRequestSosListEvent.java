package com.elnorex.phonelocation.bean.eventbus;

/**
 * A push about an SOS alert arrived: reload the SOS list.
 */
public class PushRequestSosListEvent {
}
