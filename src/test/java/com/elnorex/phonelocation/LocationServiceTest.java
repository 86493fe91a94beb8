/*
 * Checks that the location service uploads the device's fix while MainActivity's home screen is
 * stopped, and that it does so at most once a minute. setUp opens the home screen on a Shenzhen
 * fix, waits for that first upload, then moves the device to 22.6,114.1, so a later map move or
 * upload can be traced to the new fix. Time is advanced with idleFor; the save_time preference is
 * backdated where a full minute must seem to have passed since the last upload.
 */
package com.elnorex.phonelocation;

import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.shxjwl.xlddw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private String me;
    private ActivityController<MainActivity> home;
    private BaiduMap map;

    @Before
    public void setUp() {
        TestSupport.backend();
        me = TestSupport.loggedInMember();
        home = HomeMapTest.openHome(true, HomeMapTest.fix(22.5431, 114.0579, "深圳市福田区", "深圳市"));
        map = ((MapView) HomeMapTest.homeView(home.get()).findViewById(R.id.bmapView)).getMap();
        TestSupport.await(() -> BackendStub.get().lastLocation(me) != null);
        moveDevice(22.6, 114.1);
    }

    private void moveDevice(double lat, double lng) {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, HomeMapTest.fix(lat, lng, "深圳市南山区", "深圳市"));
    }

    /** Robolectric's looper clock does not move System.currentTimeMillis: the last upload is dated a minute back instead. */
    private void aMinutePassesSinceTheUpload() {
        // The backdate is 61 seconds, just over the one-minute limit that the upload is measured
        // against.
        SharePreferenceUtils.put("save_time", System.currentTimeMillis() - 61 * 1000);
    }

    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Settling after the clock moves lets the work queued by the timer finish before
        // assertions run.
        TestSupport.settle();
    }

    @Test
    public void stoppedHomeScreenUploadsTheNextFixOnTheServicesRequest() {
        // Once the screen is stopped and a minute has passed since the upload, the next fix, 22.6,
        // reaches the server.
        home.pause().stop();
        aMinutePassesSinceTheUpload();
        idleFor(61);
        TestSupport.await(() -> BackendStub.get().lastLocation(me).get("latituide").getAsDouble() == 22.6);
        assertEquals(114.1, BackendStub.get().lastLocation(me).get("logituide").getAsDouble(), 1e-9);
    }

    @Test
    public void requestsOnlyWhileStoppedAndUploadsAtMostOnceAMinute() {
        // While the screen is resumed, 61 seconds bring no new fix: the map stays on 22.5431.
        idleFor(61);
        assertEquals(22.5431, map.getMapStatus().target.latitude, 1e-9);
        home.pause().stop();
        idleFor(61);
        // Once stopped, the map moves to 22.6, but the upload stays at 22.5431 because save_time
        // was not backdated and less than a minute has passed.
        assertEquals(22.6, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(22.5431, BackendStub.get().lastLocation(me).get("latituide").getAsDouble(), 1e-9);
        // Back in the foreground, neither a new fix nor a backdated save_time changes the map or
        // the upload.
        home.start().resume();
        moveDevice(22.7, 114.2);
        aMinutePassesSinceTheUpload();
        idleFor(61);
        assertEquals(22.6, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(22.5431, BackendStub.get().lastLocation(me).get("latituide").getAsDouble(), 1e-9);
    }
}
