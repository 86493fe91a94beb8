/*
 * Drives MainActivity's home map screen under Robolectric against BackendStub, following one
 * device fix to the map, to the point kept by LocationHelper and to the server upload. Each test
 * resets the backend and logs a member in, then calls open. That sets permissions, the GPS switch
 * and the last known fix on the shadow LocationManager before the activity is built, so they are
 * in place when locating starts. Tests advance the main looper with idleFor or wait on conditions
 * through TestSupport, because fixes, uploads and dialogs arrive asynchronously. The static
 * helpers fix, openHome and homeView are reused by LocationServiceTest.
 */
package com.elnorex.phonelocation;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.elnorex.phonelocation.location.LocationHelper;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.google.gson.JsonObject;
import com.shxjwl.xlddw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {
    /**
     * Account of the logged-in member, used as the key for reading that member's uploads from
     * BackendStub.lastLocation.
     */
    private String me;
    /**
     * These three fields are filled only by open, so each test must call open before touching
     * them.
     */
    private ActivityController<MainActivity> home;
    private View view;
    private BaiduMap map;

    @Before
    public void setUp() {
        TestSupport.backend();
        me = TestSupport.loggedInMember();
    }

    /** A device fix; the Baidu location stand-in reads the address parts from its extras. */
    static Location fix(double lat, double lng, String address, String city) {
        // Only the address and city vary: the province extra is always 广东省, and a null address or
        // city is stored as a null extra.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        Bundle extras = new Bundle();
        extras.putString("addrStr", address);
        extras.putString("province", "广东省");
        extras.putString("city", city);
        fix.setExtras(extras);
        return fix;
    }

    /** MainActivity with the location permissions granted, GPS on or off and the device holding this fix. */
    static ActivityController<MainActivity> openHome(boolean gps, Location fix) {
        // Granting the permissions on the application before the activity is built means the
        // permission checks during setup already pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Both the GPS switch and the fix must be set before setup, since setup starts locating; a
        // null fix leaves no last known location at all.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        TestSupport.bindLocationService();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        return home;
    }

    static View homeView(MainActivity main) {
        // The home screen is whatever fragment sits in fragment_container, so all of its views are
        // found through that fragment's view.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private void open(boolean gps, Location fix) {
        home = openHome(gps, fix);
        view = homeView(home.get());
        map = ((MapView) view.findViewById(R.id.bmapView)).getMap();
    }

    @Test
    public void deviceFixIsShownStoredAndUploaded() {
        // The free city is registered as 深圳 while the fix carries 深圳市, yet the test still expects
        // the cityFree preference to turn true.
        BackendStub.get().addFreeCity("深圳");
        open(true, fix(22.5431, 114.0579, "深圳市福田区深南大道", "深圳市"));
        assertEquals(22.5431, map.getMapStatus().target.latitude, 1e-9);
        // The map is expected to centre on the fix at exactly zoom 18.5.
        assertEquals(18.5f, map.getMapStatus().zoom, 0);
        assertEquals(114.0579, map.getLocationData().longitude, 1e-9);
        LocationHelper stored = new LocationHelper(home.get());
        assertEquals(22.5431, stored.getLatitude(), 1e-9);
        assertEquals("深圳市福田区深南大道", stored.getAddress());
        // Both the upload and the cityFree flag arrive asynchronously, so the test waits for both
        // before reading them.
        TestSupport.await(() -> BackendStub.get().lastLocation(me) != null && (Boolean) SharePreferenceUtils.get("cityFree", false));
        JsonObject last = BackendStub.get().lastLocation(me);
        // The server spells its keys latituide and logituide; joining the three fields gives
        // 22.5431,114.0579,深圳市福田区深南大道 for this fix.
        assertEquals("22.5431,114.0579,深圳市福田区深南大道", last.get("latituide").getAsDouble() + ","
                + last.get("logituide").getAsDouble() + "," + last.get("address").getAsString());
    }

    @Test
    public void gpsOffPromptsAndUnusableFixFallsBackToStoredPoint() {
        // GPS is off and the fix lies at 0,0 with no address, a point the screen is expected to
        // treat as unusable.
        open(false, fix(0, 0, null, null));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The GPS prompt must survive a back press, so it cannot be dismissed that way.
        prompt.onBackPressed();
        assertTrue(prompt.isShowing());
        // The primary button is expected to open the system location settings.
        prompt.findViewById(R.id.tv_primary).performClick();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(home.get()).getNextStartedActivity().getAction());
        view.findViewById(R.id.menu_share).performClick();
        // With no usable point, the share panel shows an empty address and sharing only raises the
        // still-locating toast.
        assertEquals("", ((TextView) view.findViewById(R.id.tvShareAddress)).getText().toString());
        view.findViewById(R.id.tvShare).performClick();
        assertEquals("正在定位，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(map.getLocationData());
        TestSupport.settle();
        // Nothing is uploaded for the unusable fix.
        assertNull(BackendStub.get().lastLocation(me));
        // A point kept from an earlier session: the client still runs, and its next unusable fix falls back to it.
        LocationHelper stored = new LocationHelper(home.get());
        // Storing a point and then advancing one second makes the next unusable fix fall back to
        // it: the map recentres on 31.2304 and that point is uploaded.
        stored.setLatitude(31.2304);
        stored.setLongitude(121.4737);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(31.2304, map.getMapStatus().target.latitude, 1e-9);
        TestSupport.await(() -> BackendStub.get().lastLocation(me) != null);
        assertEquals(121.4737, BackendStub.get().lastLocation(me).get("logituide").getAsDouble(), 1e-9);
    }

    @Test
    public void friendSheetAsksForAFriendsLocation() {
        open(true, fix(22.5431, 114.0579, "深圳市福田区", "深圳市"));
        TextView add = view.findViewById(R.id.tvAddFriend);
        // With no friends yet the label reads 添加; it becomes + once a friend exists and the screen
        // reloads.
        assertEquals("添加", add.getText().toString());
        String friend = TestSupport.newAccount();
        TestSupport.befriend(me, friend);
        // Pausing and resuming is what makes the screen fetch the new friend list.
        home.pause().resume();
        TestSupport.await(() -> "+".equals(add.getText().toString()));
        view.findViewById(R.id.llGo).performClick();
        TestSupport.idle();
        RecyclerView list = view.findViewById(R.id.recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.location).performClick();
        // Confirming the dialog sends the location request, which the server acknowledges with
        // 已发送请求.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_primary).performClick();
        TestSupport.await(() -> "已发送请求".equals(ShadowToast.getTextOfLatestToast()));
        // The friend's account is gone: the server's refusal is shown instead.
        BackendStub.get().call(friend, "deleteUserBySelf", "{\"password\":\"" + TestSupport.PASSWORD + "\"}");
        list.getChildAt(0).findViewById(R.id.location).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_primary).performClick();
        TestSupport.await(() -> "该号码尚未注册".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sharesTheCurrentPoint() {
        open(true, fix(22.5431, 114.0579, "深圳市福田区", "深圳市"));
        view.findViewById(R.id.menu_share).performClick();
        View panel = view.findViewById(R.id.llLocationShare);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("深圳市福田区", ((TextView) view.findViewById(R.id.tvShareAddress)).getText().toString());
        view.findViewById(R.id.tvShare).performClick();
        TestSupport.idle();
        Intent chooser = shadowOf(home.get()).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is a link that carries the fix as lat,lng, here 22.5431,114.0579.
        assertTrue(text, text.startsWith("分享位置：http") && text.contains("22.5431,114.0579"));
        view.findViewById(R.id.ivLocationShareClose).performClick();
        // The panel is expected to be GONE only after the main looper has advanced, not straight
        // after the close click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void withoutAFixShareEndsItsWaitAndAClosedHomeTakesNoFix() {
        // No last known fix at all, so the screen never gets a point.
        open(true, null);
        view.findViewById(R.id.menu_share).performClick();
        view.findViewById(R.id.tvShare).performClick();
        // Any wait dialog is already dismissed by the time the still-locating toast appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("正在定位，请稍后再试", ShadowToast.getTextOfLatestToast());
        // After the activity is destroyed, a new fix plus two seconds of looper time must leave
        // the stored latitude at 0, so a destroyed screen takes no more fixes.
        home.pause().stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(22.5431, 114.0579, "深圳市福田区", "深圳市"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, new LocationHelper(RuntimeEnvironment.getApplication()).getLatitude(), 0);
    }
}
