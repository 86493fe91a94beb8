package com.elnorex.phonelocation.location;

import android.content.Context;

import com.elnorex.phonelocation.util.SharePreferenceUtils;

/**
 * The last known latitude, longitude and address, kept in SharePreferenceUtils so they outlive a restart
 * (0 and "" until a fix is stored).
 */
public class LocationHelper {

    private static final String KEY_LATITUDE = "last_latitude";
    private static final String KEY_LONGITUDE = "last_longitude";
    private static final String KEY_ADDRESS = "last_address";

    /** The context is the caller's screen; the values live in the app-wide store. */
    public LocationHelper(Context context) {
    }

    public double getLatitude() {
        return Double.parseDouble((String) SharePreferenceUtils.get(KEY_LATITUDE, "0"));
    }

    public void setLatitude(double latitude) {
        SharePreferenceUtils.put(KEY_LATITUDE, String.valueOf(latitude));
    }

    public double getLongitude() {
        return Double.parseDouble((String) SharePreferenceUtils.get(KEY_LONGITUDE, "0"));
    }

    public void setLongitude(double longitude) {
        SharePreferenceUtils.put(KEY_LONGITUDE, String.valueOf(longitude));
    }

    public String getAddress() {
        return (String) SharePreferenceUtils.get(KEY_ADDRESS, "");
    }

    public void setAddress(String address) {
        SharePreferenceUtils.put(KEY_ADDRESS, address);
    }
}
