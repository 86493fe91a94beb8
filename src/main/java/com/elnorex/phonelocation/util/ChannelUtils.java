/*
 * Reads the app's distribution channel name from the manifest's meta-data.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtils {

    /** The distribution channel named by the manifest's UMENG_CHANNEL meta-data, "" when absent. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, and getString gives null
            // for a missing or non-string value; all of these cases become "".
            String channel = info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
            return channel == null ? "" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
