package com.elnorex.phonelocation.util;

import android.content.Context;

import com.elnorex.phonelocation.net.net.CacheUtils;

/** Invites someone to install the app. */
public class InstallUtils {

    /** Shares the app by its name, for when no download URL is configured. */
    public static void shareApp(Context context) {
        ActionUtils.shareText(context, "分享应用", "推荐你安装" + AppUtils.getAppName());
    }

    /** Shares the download URL from the server's login config. */
    public static void shareDownloadUrl(Context context) {
        ActionUtils.shareText(context, "分享应用", CacheUtils.getLoginData().getConfig("app_download_url", AppUtils.getDownloadUrl()));
    }
}
