/*
 * Stores the last LoginVO as Gson JSON, and the user name and password as plain strings, in one
 * private SharedPreferences file that init opens and the static methods use. Reads parse the
 * stored JSON anew on each call, so callers see whatever setLoginData wrote last, and canUse
 * checks the logged-in user's features from it. HttpUtils reads the token from here on each
 * request.
 */
package com.elnorex.phonelocation.net.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;

/**
 * The login data and the stored credentials, kept in SharedPreferences across restarts.
 */
public class CacheUtils {
    private static final String LOGIN_DATA = "login_data";
    private static final String USER_NAME = "user_name";
    private static final String PASSWORD = "password";
    /**
     * Null until init runs, so init must come before any other call.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("cache_utils", Context.MODE_PRIVATE);
    }

    /** The last login's data; an empty LoginVO when there is none. */
    public static LoginVO getLoginData() {
        // With nothing stored, the default "null" parses to a JSON null, so the first run gets a
        // fresh LoginVO whose token is null.
        LoginVO loginVO = HttpUtils.GSON.fromJson(preferences.getString(LOGIN_DATA, "null"), LoginVO.class);
        return loginVO == null ? new LoginVO() : loginVO;
    }

    public static void setLoginData(LoginVO loginData) {
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        preferences.edit().putString(LOGIN_DATA, HttpUtils.GSON.toJson(loginData)).apply();
    }

    public static void setUserNamePassword(String userName, String password) {
        preferences.edit().putString(USER_NAME, userName).putString(PASSWORD, password).apply();
    }

    public static UserPassword getUserPassword() {
        return new UserPassword(preferences.getString(USER_NAME, ""), preferences.getString(PASSWORD, ""));
    }

    /** Whether the logged-in user holds a usable paid feature of this kind. */
    public static boolean canUse(FeatureEnum feature) {
        if (getLoginData().getUserFeatures() == null) {
            return false;
        }
        // getLoginData parses the stored JSON again here, a second time within this method.
        for (UserFeatureVO userFeature : getLoginData().getUserFeatures()) {
            if (userFeature.canUse(feature)) {
                return true;
            }
        }
        return false;
    }

    public static class UserPassword {
        private final String userName;
        private final String password;

        UserPassword(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }
    }
}
