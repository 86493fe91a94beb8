/*
 * Converts dp to pixels with the system's display density, either rounded to an int or left as a
 * float.
 */
package com.elnorex.phonelocation.util;

import android.content.res.Resources;
import android.util.TypedValue;

/** dp to pixels for the screen's density. */
public class DensityUtils {

    /**
     * Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which
     * becomes 28.
     */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
