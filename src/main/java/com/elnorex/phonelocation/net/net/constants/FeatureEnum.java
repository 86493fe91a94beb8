package com.elnorex.phonelocation.net.net.constants;

/**
 * Paid features a user can hold.
 */
public enum FeatureEnum {
    /** 查看好友位置 */
    LOCATION
}
