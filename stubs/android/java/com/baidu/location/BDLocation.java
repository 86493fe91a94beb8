// Stand-in for the Baidu location SDK class com.baidu.location.BDLocation.
package com.baidu.location;

import android.location.Location;
import android.os.Bundle;

/** A fix from Android's LocationManager; the address parts come from the fix's extras when present. */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String addrStr;
    private final String province;
    private final String city;

    BDLocation(Location fix) {
        Bundle extras = fix.getExtras();
        // Coordinates stay as Android reports them, whereas the SDK converts them to the
        // coordinate type its option names.
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        radius = fix.getAccuracy();
        addrStr = extras == null ? null : extras.getString("addrStr");
        province = extras == null ? null : extras.getString("province");
        city = extras == null ? null : extras.getString("city");
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
