// Stands in for the maker's library class com.elnorex.ad.config.AdConfig: the app-wide settings the app fills in at start.
package com.elnorex.ad.config;

public class AdConfig {
    public static String channel;
    public static String umengAppKey;
    public static String umengChannel;
    /** The library's default configuration (ConfigUtils.defaultConfig). */
    public static String defaultConfig;
}
