package com.elnorex.phonelocation.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store. The type of a value follows the default given to get (or the value given to put).
 */
public class SharePreferenceUtils {

    /**
     * Stays null until initSharePreference runs, and every other method needs it set.
     */
    private static SharedPreferences preferences;

    /**
     * Uses the application context, so the store never holds on to the caller's activity.
     */
    public static void initSharePreference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("phone_location", Context.MODE_PRIVATE);
    }

    public static Object get(String key, Object defaultValue) {
        // The default's type picks the getter. If the stored value has a different type, the
        // SharedPreferences getter throws ClassCastException.
        if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Float) {
            return preferences.getFloat(key, (Float) defaultValue);
        }
        // Any other default, null included, is read as a String.
        return preferences.getString(key, (String) defaultValue);
    }

    /** A null value removes the key. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types, such as a Double, are stored as their string form and must be read back
            // with a String default. Putting a null string removes the key.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply writes to disk in the background, while get sees the new value at once.
        editor.apply();
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
