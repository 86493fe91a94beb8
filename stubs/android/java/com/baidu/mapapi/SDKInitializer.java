// Stand-in for the Baidu map SDK class com.baidu.mapapi.SDKInitializer.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /** The stand-in has no SDK to set up. */
    public static void initialize(Context ctx) {
    }

    /** Coordinates are taken as they come: nothing is converted on the map. */
    public static void setCoordType(CoordType type) {
    }
}
