/*
 * Reads screen size and status bar height from a context's resources, and converts dp to pixels.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The status bar's height in pixels, 0 when the system names none. */
    public static int getStatusHeight(Context context) {
        // Looks up the framework dimension by name; getIdentifier returns 0 when no such resource
        // exists.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel using the context's density: 3 dp at density 1.5 gives 4.5 +
        // 0.5, which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
