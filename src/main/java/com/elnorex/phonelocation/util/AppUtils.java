package com.elnorex.phonelocation.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import com.elnorex.phonelocation.MyApplication;

/**
 * App name, version, package info and the manifest's meta-data settings.
 */
public class AppUtils {

    public static String getAppName() {
        Context context = MyApplication.appContext;
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static PackageInfo getPackageInfo() {
        Context context = MyApplication.appContext;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    /** The app's page in the Tencent app store, shared when the server configures no download URL. */
    public static String getDownloadUrl() {
        return "https://a.app.qq.com/o/simple.jsp?pkgname=" + MyApplication.appContext.getPackageName();
    }

    /** A manifest meta-data value (KEFU_QQ, COMPANY_NAME, BAIDUKEY ...) as text, "" when absent. */
    public static String getConfigValue(String key) {
        Context context = MyApplication.appContext;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Opens the system screen where the user allows this app to draw over other apps. */
    public static void requestOverlayPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void styleTitle(TextView titleView) {
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(18);
    }

    public static void styleTextView(TextView textView) {
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
