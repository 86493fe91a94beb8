package com.elnorex.phonelocation.net.net.constants;

/**
 * An SOS alert is PENDING until its sender reports being safe.
 */
public enum SosStatusEnum {
    PENDING,
    SAFE
}
