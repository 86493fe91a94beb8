package com.elnorex.phonelocation.util;

import android.content.Context;
import android.text.TextUtils;

import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;

public class PhoneUtils {

    private static long lastClickTime;

    /** A mainland mobile number: 11 digits starting 13-19. */
    public static boolean isPhoneNumber(String phone) {
        return phone.matches("1[3-9]\\d{9}");
    }

    /** Like isPhoneNumber, and tells the user what is wrong with the input. */
    public static boolean checkPhoneNumber(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(context, "请输入手机号码");
            return false;
        }
        if (!isPhoneNumber(phone)) {
            ToastUtils.show(context, "请输入正确的手机号码");
            return false;
        }
        return true;
    }

    /** Passwords may hold only letters and digits. */
    public static boolean containsSpecialChars(String password) {
        return !password.matches("[A-Za-z0-9]*");
    }

    /** True for a second click within one second of the last. */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 1000;
        lastClickTime = now;
        return fast;
    }

    /** Membership: the logged-in user holds the location feature. */
    public static boolean isVip() {
        return CacheUtils.canUse(FeatureEnum.LOCATION);
    }
}
