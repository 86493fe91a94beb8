// Stand-in for the Baidu map SDK class com.baidu.mapapi.SDKInitializer.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Coordinates are taken as they come: nothing is converted on the map. */
    public static void setCoordType(CoordType type) {
    }

    /** The application context given to initialize, used to load resources. */
    public static Context getContext() {
        return context;
    }
}
