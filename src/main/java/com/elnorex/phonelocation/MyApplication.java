/*
 * Application class that sets up shared services when the process starts and keeps a static list
 * of activities, so logout can close them all. attachBaseContext installs MultiDex and, on OPPO
 * devices, stops a finalizer daemon by reflection. onCreate first publishes appContext and
 * initializes preferences and CacheUtils, then image loading, HTTP, crash reporting, push, the map
 * SDK and analytics config.
 */
package com.elnorex.phonelocation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.gta.utils.thirdParty.jPush.JPushClient;
import com.tencent.bugly.crashreport.CrashReport;
import com.elnorex.ad.config.AdConfig;
import com.elnorex.ad.utils.ConfigUtils;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.util.ChannelUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    /**
     * Set in onCreate; null before that.
     */
    public static Context appContext;
    /**
     * Filled by addActivity in call order. finishAllActivities walks it from last to first.
     */
    private static List<Activity> activityStack = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        // Runs in attachBaseContext, so it happens before onCreate and before any other setup.
        stopFinalizerWatchdog();
    }

    /**
     * 在OPPO机型上停止FinalizerWatchdogDaemon
     */
    public void stopFinalizerWatchdog() {
        // Looks up java.lang.Daemons$FinalizerWatchdogDaemon, reads its static INSTANCE and
        // invokes the stop method declared on its superclass. Any Throwable is printed, so startup
        // carries on.
        if ("OPPO".equals(Build.MANUFACTURER.toUpperCase())) {
            try {
                Class<?> finalizerWatchdogDaemonRef = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
                Method stop = finalizerWatchdogDaemonRef.getSuperclass().getDeclaredMethod("stop");
                stop.setAccessible(true);
                Field instanceField = finalizerWatchdogDaemonRef.getDeclaredField("INSTANCE");
                instanceField.setAccessible(true);
                Object instance = instanceField.get(null);
                stop.invoke(instance);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        //做本地信息存储的管理类
        SharePreferenceUtils.initSharePreference(this);
        // Preferences and CacheUtils come first because later steps, such as reading the cached
        // user name, depend on them.
        CacheUtils.init(this);

        Fresco.initialize(this);

        try {
            // Called for the side effect of creating the HTTP singleton; a failure is printed and
            // startup continues.
            HttpUtils.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //bugly工具类
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // MainActivity.class is handed to the push client at init time.
        JPushClient.getInstance().init(this, MainActivity.class);
        JPushClient.getInstance().setDebugMode(true);

        initMap();
        initAnalytics();
    }


    /**
     * 初始化百度地图SDK
     */
    private void initMap() {
        try {
            // If initialization with the application context throws, it is retried once with this
            // instance.
            SDKInitializer.initialize(getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
            SDKInitializer.initialize(this);
        }
        // Sets the coordinate type to GCJ02 after either initialization path.
        SDKInitializer.setCoordType(CoordType.GCJ02);
    }

    private void initAnalytics() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            AdConfig.channel = ChannelUtils.getChannel(getApplicationContext());
            AdConfig.umengAppKey = appInfo.metaData.getString("UMENG_APPKEY");
            AdConfig.umengChannel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Assigned even when reading the package metadata failed.
        AdConfig.defaultConfig = ConfigUtils.defaultConfig;
    }

    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static void finishAllActivities() {
        int size = activityStack.size();
        // finish does not remove entries; entries leave the list only through removeActivity.
        for (int i = size - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            activity.finish();
        }
    }

    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }
}
