/*
 * Checks runtime permissions: whether one permission is held, or whether a permission request
 * granted everything it asked for.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when every result of a permission request is a grant. */
    public static boolean isAllGranted(int[] grantResults) {
        // An empty results array counts as all granted; Android returns empty arrays when the
        // request was cancelled.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
