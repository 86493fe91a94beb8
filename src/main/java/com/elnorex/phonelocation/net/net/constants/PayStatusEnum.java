package com.elnorex.phonelocation.net.net.constants;

/**
 * An order's pay status: PENDING until the payment is confirmed.
 */
public enum PayStatusEnum {
    PENDING,
    PAID,
    REFUNDED,
    CLOSED
}
