/*
 * Tests the track views: HistoryActivity and the track tab of LocationActivity draw a friend's
 * reported points for a chosen day on the Baidu map. friendWith logs in a new user who is
 * befriended to a friend whose points are posted to the backend today, so each test starts with a
 * known day of data. Overlays are read by position: for a track, the line comes first, then the
 * start and end markers. The day menu and the tabs switch days, and losing the network closes the
 * screen.
 */
package com.elnorex.phonelocation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.elnorex.phonelocation.activity.HistoryActivity;
import com.elnorex.phonelocation.activity.LocationActivity;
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
import java.util.List;
import java.util.Locale;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Three points rising north-east. The start and end latitudes, 39.90 and 40.00, put the map
     * centre at (39.90 + 40.00) / 2 = 39.95.
     */
    private static final double[][] TODAY = {{39.90, 116.40}, {39.95, 116.45}, {40.00, 116.50}};

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** A friend of the logged-in user who reported these points today. */
    private static String friendWith(double[]... points) {
        String me = TestSupport.newAccount();
        String friend = TestSupport.newAccount();
        TestSupport.befriend(me, friend);
        for (double[] p : points) {
            // Points are posted as the friend, under the backend's latituide and logituide keys as
            // they stand.
            BackendStub.get().call(friend, "addLocation", "{\"address\":\"北京\",\"latituide\":" + p[0] + ",\"logituide\":" + p[1] + "}");
        }
        // Logging in as me last means the screen requests the friend's track as me.
        TestSupport.login(me);
        return friend;
    }

    /**
     * The friend's account goes in the phoneNumber extra.
     */
    private static HistoryActivity open(String friend) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class).putExtra("phoneNumber", friend);
        return Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
    }

    private static BaiduMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
    }

    private static double lat(Overlay marker) {
        return ((Marker) marker).getPosition().latitude;
    }

    /**
     * Opens the day popup and taps one of its items. The popup is found as the application's
     * latest PopupWindow.
     */
    private static void pickDay(Activity activity, int item) {
        activity.findViewById(R.id.llSelectData).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(item).performClick();
    }

    @Test
    public void todaysThreePointsMakeTheTrack() {
        HistoryActivity activity = open(friendWith(TODAY));
        BaiduMap map = map(activity);
        TestSupport.await(() -> !map.getOverlays().isEmpty());
        List<Overlay> overlays = map.getOverlays();
        // The polyline holds all three points and is the first overlay. The start marker at 39.90
        // follows it, then the end marker at 40.00.
        assertEquals(3, ((Polyline) overlays.get(0)).getPoints().size());
        assertEquals(39.90, lat(overlays.get(1)), 1e-9);
        assertEquals(40.00, lat(overlays.get(2)), 1e-9);
        // centred between start and end, zoomed for their 14 km
        assertEquals(39.95, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(11f, map.getMapStatus().zoom, 0f);
        // The date label shows today's date, formatted with this pattern and a China locale.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date()),
                ((TextView) activity.findViewById(R.id.tvLocationTime)).getText().toString());
    }

    @Test
    public void onePointDayHasMarkersWithoutLineAtTopZoom() {
        BaiduMap map = map(open(friendWith(new double[]{31.23, 121.47})));
        TestSupport.await(() -> !map.getOverlays().isEmpty());
        // A single point draws no line, only start and end markers on the same spot, and the map
        // zooms in to 20.
        assertEquals(2, map.getOverlays().size());
        assertEquals(31.23, lat(map.getOverlays().get(0)), 1e-9);
        assertEquals(31.23, lat(map.getOverlays().get(1)), 1e-9);
        assertEquals(20f, map.getMapStatus().zoom, 0f);
    }

    @Test
    public void dayMenuQueriesItsDayAndOfflineCloses() {
        HistoryActivity activity = open(friendWith(TODAY));
        BaiduMap map = map(activity);
        TestSupport.await(() -> !map.getOverlays().isEmpty());
        pickDay(activity, R.id.menu_item2);
        // Yesterday has no points, so the screen shows a toast, clears the map, shows the
        // yesterday label and empties the date.
        TestSupport.await(() -> "无昨天的记录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map.getOverlays().isEmpty());
        assertEquals("昨天", ((TextView) activity.findViewById(R.id.tvRightText)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.tvLocationTime)).getText().toString());
        pickDay(activity, R.id.menu_item1);
        // Going back to today redraws the line and both markers.
        TestSupport.await(() -> map.getOverlays().size() == 3);

        // With no active network, picking a day shows the connect-to-network toast and closes the
        // screen instead of querying.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pickDay(activity, R.id.menu_item3);
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trackTabsOfTheLocationScreen() {
        String friend = friendWith(TODAY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class).putExtra("extra_bean", friend);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        TestSupport.settle();
        // switchTab selects the tab by its label. The track tab draws today's line and markers the
        // same way HistoryActivity does, zoom 11 included.
        activity.switchTab("轨迹");
        TestSupport.idle();
        BaiduMap map = map(activity);
        TestSupport.await(() -> map.getOverlays().size() == 3);
        assertEquals(40.00, lat(map.getOverlays().get(2)), 1e-9);
        assertEquals(11f, map.getMapStatus().zoom, 0f);
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        TestSupport.await(() -> "没有找到昨天历史轨迹记录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map.getOverlays().isEmpty());
    }
}
