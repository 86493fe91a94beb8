// Stand-in for the Baidu map SDK class com.baidu.mapapi.SDKInitializer.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;
    private static CoordType coordType;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    /** The application context given to initialize, used to load resources. */
    public static Context getContext() {
        return context;
    }
}
