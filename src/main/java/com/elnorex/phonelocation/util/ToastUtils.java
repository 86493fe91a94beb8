/*
 * Shows a toast with a given duration, or with the short or long one.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Toasts need a thread with a Looper, normally the main thread.
     */
    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }
}
