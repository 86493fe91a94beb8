// Stands in for the maker's library class com.elnorex.ad.utils.ConfigUtils: holds the library's default configuration.
package com.elnorex.ad.utils;

public class ConfigUtils {
    /** The default configuration, as JSON: no settings of its own. */
    public static String defaultConfig = "{}";
}
