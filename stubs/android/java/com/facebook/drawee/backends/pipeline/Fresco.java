// Stand-in for Fresco's entry point: the served Fresco cannot start under Robolectric (its SoLoader needs the native library folder of a device).
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    /** Nothing to set up: no image pipeline runs here. */
    public static void initialize(Context context) {
    }
}
