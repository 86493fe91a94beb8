/*
 * Tests LocationActivity, which shows a friend's last uploaded location fetched from the backend.
 * setUp creates a fresh account; friend creates a second one, befriends it and, if asked, posts a
 * Beijing point for it through addLocation, then logs in as the first account. Each test opens
 * LocationActivity with the friend's phone number and checks the marker, the info window, the
 * intents for street view and track, and the toasts shown when there is no location or no network.
 */
package com.elnorex.phonelocation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.activity.HistoryActivity;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.activity.PanoramaActivity;
import com.shxjwl.xlddw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LastLocationTest {
    private String me;

    @Before
    public void setUp() {
        TestSupport.backend();
        // A plain new account: the login happens later, inside friend.
        me = TestSupport.newAccount();
    }

    /** A friend the logged-in user follows; reports a point in Beijing when located. */
    private String friend(boolean located) {
        String friend = TestSupport.newAccount();
        TestSupport.befriend(me, friend);
        if (located) {
            // The posted point, 39.9 and 116.4 with the address 北京市东城区, is what the tests assert
            // against.
            BackendStub.get().call(friend, "addLocation", "{\"address\":\"北京市东城区\",\"latituide\":39.9,\"logituide\":116.4,\"netName\":\"wifi\"}");
        }
        // Logging in as me comes after the friend's upload, so the screen is opened as the
        // following user.
        TestSupport.login(me);
        return friend;
    }

    private static LocationActivity open(String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)
                .putExtra("extra_bean", phone).putExtra("extra_name", "");
        return Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
    }

    private static BaiduMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void friendsUploadedPointCarriesMarkerAndAddress() {
        String friend = friend(true);
        BaiduMap map = map(open(friend));
        // The info window appears only after the server's reply, so its presence marks the fetch
        // as done.
        TestSupport.await(() -> map.getInfoWindow() != null);
        // The first overlay is the friend's marker, placed exactly at the uploaded point.
        LatLng marker = ((Marker) map.getOverlays().get(0)).getPosition();
        assertEquals(39.9, marker.latitude, 1e-9);
        assertEquals(116.4, marker.longitude, 1e-9);
        assertEquals(39.9, map.getMapStatus().target.latitude, 1e-9);
        View info = map.getInfoWindow().getView();
        assertEquals("北京市东城区", text(info, R.id.tvAddress));
        long time = BackendStub.get().lastLocation(friend).get("locationTime").getAsLong();
        // The time is the server's locationTime in milliseconds, formatted to the minute as
        // yyyy-MM-dd HH:mm in the China locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time)), text(info, R.id.tvLocationTime));
    }

    @Test
    public void streetViewAndTrackOpenAtTheFriendsPoint() {
        String friend = friend(true);
        LocationActivity activity = open(friend);
        TestSupport.await(() -> map(activity).getInfoWindow() != null);
        activity.findViewById(R.id.btPanorama).performClick();
        // The panorama screen is built from the exact intent LocationActivity started, so its
        // coordinates come from that intent's extras.
        PanoramaActivity panorama = Robolectric.buildActivity(PanoramaActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        PanoramaView view = panorama.findViewById(R.id.panorama);
        // Street view coordinates are only checked to within 0.01 degrees.
        assertEquals(39.9, view.getLatitude(), 0.01);
        assertEquals(116.4, view.getLongitude(), 0.01);
        activity.findViewById(R.id.switchover).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        // The track screen receives the friend's phone number and the point as a LatLng extra.
        assertEquals(friend, history.getStringExtra("phoneNumber"));
        assertEquals(39.9, ((LatLng) history.getParcelableExtra("latLng")).latitude, 1e-9);
    }

    @Test
    public void friendWithoutLocationOrNetworkGetsAToast() {
        String friend = friend(false);
        LocationActivity activity = open(friend);
        // A friend with no upload gets this toast, and the map stays without a marker or info
        // window.
        TestSupport.await(() -> "该好友暂未使用定位".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map(activity).getOverlays().isEmpty());
        assertNull(map(activity).getInfoWindow());
        // Resetting first ensures the next toast comes from the street view click and not from the
        // load.
        ShadowToast.reset();
        activity.findViewById(R.id.btPanorama).performClick();
        assertEquals("该好友暂未使用定位", ShadowToast.getTextOfLatestToast());
        // Without a point, street view starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With no active network, even a friend who has uploaded a point gets the
        // connect-to-network toast and no marker.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LocationActivity offline = open(friend(true));
        TestSupport.settle();
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
        assertTrue(map(offline).getOverlays().isEmpty());
    }
}
