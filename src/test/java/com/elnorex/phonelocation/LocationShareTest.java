/*
 * Tests LocationShareActivity, which marks the device's fix on the map, shows its address, keeps
 * it through LocationHelper and shares it as a link. fix sets the last known GPS location with
 * only an address extra, and nextScan advances the main looper by ten seconds to reach the next
 * report. The tests cover the missing-fix toast, moving the one marker, re-centring, and falling
 * back to the kept point when a fix has a zero coordinate.
 */
package com.elnorex.phonelocation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.activity.LocationShareActivity;
import com.elnorex.phonelocation.location.LocationHelper;
import com.shxjwl.xlddw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationShareTest {
    private LocationShareActivity activity;
    private BaiduMap map;

    @Before
    public void setUp() {
        TestSupport.backend();
        // Only fine location is granted here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Sets the device's fix; the location client reports it at start and every 10 s. */
    private static void fix(double lat, double lng, String address) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        Bundle extras = new Bundle();
        extras.putString("addrStr", address);
        location.setExtras(extras);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private void open() {
        activity = Robolectric.buildActivity(LocationShareActivity.class).setup().get();
        TestSupport.idle();
        // The map is read only after idling, once setup's pending work has run.
        map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
    }

    private static void nextScan() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private void assertShownAt(double lat, double lng, String address) {
        // Exactly one overlay: each new fix moves the one marker rather than adding another.
        assertEquals(1, map.getOverlays().size());
        assertEquals(lat, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-9);
        assertEquals(lng, ((Marker) map.getOverlays().get(0)).getPosition().longitude, 1e-9);
        assertEquals(lat, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(address, ((TextView) activity.findViewById(R.id.tv_location_address)).getText().toString());
    }

    @Test
    public void sharingOffersALinkNamingTheFix() {
        open();
        activity.findViewById(R.id.tv_share).performClick();
        TestSupport.idle();
        // Before any fix, share starts nothing and only shows the still-locating toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("正在定位，请稍后再试", ShadowToast.getTextOfLatestToast());
        fix(22.54, 114.06, "深圳市福田区");
        nextScan();
        activity.findViewById(R.id.tv_share).performClick();
        TestSupport.idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("分享位置：http"));
        // The link names the fix as lat,lng, here 22.54,114.06.
        assertTrue(text, text.contains("22.54,114.06"));
    }

    @Test
    public void eachFixMovesTheOneMarkerAndIsKept() {
        fix(31.23, 121.47, "上海市黄浦区");
        open();
        assertShownAt(31.23, 121.47, "上海市黄浦区");
        fix(22.54, 114.06, "深圳市福田区");
        nextScan();
        assertShownAt(22.54, 114.06, "深圳市福田区");
        LocationHelper kept = new LocationHelper(activity);
        assertEquals(22.54, kept.getLatitude(), 1e-9);
        assertEquals("深圳市福田区", kept.getAddress());
        // After the map is panned away to 30,120, againLocation recentres it on the last fix,
        // 22.54.
        map.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(30, 120), 10f));
        activity.findViewById(R.id.againLocation).performClick();
        assertEquals(22.54, map.getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void zeroFixFallsBackToTheKeptPoint() {
        // A 0,0 fix adds no marker and leaves the address on its placeholder text.
        fix(0, 0, "无效");
        open();
        assertTrue(map.getOverlays().isEmpty());
        assertEquals("正在定位...", ((TextView) activity.findViewById(R.id.tv_location_address)).getText().toString());
        activity.findViewById(R.id.tv_share).performClick();
        assertEquals("正在定位，请稍后再试", ShadowToast.getTextOfLatestToast());
        fix(31.23, 121.47, "上海市黄浦区");
        nextScan();
        // A fix with latitude 0 also falls back: the marker stays at the kept 31.23,121.47, but
        // the address text takes the new fix's 上海市.
        fix(0, 121.47, "上海市");
        nextScan();
        assertShownAt(31.23, 121.47, "上海市");
    }
}
