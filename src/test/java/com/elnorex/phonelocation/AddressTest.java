/*
 * Tests the phone-number lookup screen under Robolectric, using the backend that
 * TestSupport.backend prepares before each test. A test either opens AddressActivity with a number
 * in the extra_bean extra or types a number into the query field. It then waits for the map to
 * show a marker and info window and checks the coordinates, place, area code and carrier. The
 * other cases check that invalid or unknown numbers, or a failed lookup, add nothing to the map.
 */
package com.elnorex.phonelocation;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.elnorex.phonelocation.activity.AddressActivity;
import com.shxjwl.xlddw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /**
     * Runs the activity through its full start-up with the number as the extra_bean string, so the
     * lookup starts as soon as the screen is shown.
     */
    private static AddressActivity open(String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class).putExtra("extra_bean", phone);
        return Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
    }

    private static BaiduMap map(AddressActivity activity) {
        return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads the newest overlay, so markers left by earlier lookups do not hide the latest one.
     * Only the map centre's latitude is compared. The three info-window fields must match the
     * place, area code and carrier strings exactly.
     */
    private static void assertShown(BaiduMap map, double lat, double lng, String place, String area, String carrier) {
        Marker marker = (Marker) map.getOverlays().get(map.getOverlays().size() - 1);
        assertEquals(lat, marker.getPosition().latitude, 1e-9);
        assertEquals(lng, marker.getPosition().longitude, 1e-9);
        assertEquals(lat, map.getMapStatus().target.latitude, 1e-9);
        View info = map.getInfoWindow().getView();
        assertEquals(place, text(info, R.id.tvAddressText));
        assertEquals(area, text(info, R.id.tvAreaText));
        assertEquals(carrier, text(info, R.id.tvSIMTypeText));
    }

    /**
     * Takes the same path a user takes: set the field's text, then tap the query button.
     */
    private static void query(AddressActivity activity, String phone) {
        ((EditText) activity.findViewById(R.id.etPhone)).setText(phone);
        activity.findViewById(R.id.tvQuery).performClick();
    }

    @Test
    public void numberInPhoneDbLandsOnItsCity() {
        BaiduMap map = map(open("13901001234"));
        // The lookup does not finish within setup, so the test waits until the info window exists
        // before reading it.
        TestSupport.await(() -> map.getInfoWindow() != null);
        assertShown(map, 39.915119, 116.403963, "北京 北京", "010", "中国移动");
    }

    @Test
    public void typedNumbersMoveTheMapAndInvalidOnesAreRefused() {
        AddressActivity activity = open("13901001234");
        BaiduMap map = map(activity);
        TestSupport.await(() -> map.getInfoWindow() != null);
        query(activity, "18620001234");
        // Two overlays shows the first marker stays and the new one is added after it, which is
        // why assertShown reads the last one.
        TestSupport.await(() -> map.getOverlays().size() == 2);
        assertShown(map, 23.135336, 113.271431, "广东 广州", "020", "中国联通");
        // Five digits fail the number check, so the overlay count and the map centre stay where
        // the second lookup left them.
        query(activity, "12345");
        TestSupport.settle();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(2, map.getOverlays().size());
        assertEquals(23.135336, map.getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void unknownPrefixDrawsNothingAndUnreachableGeocoderToasts() {
        BaiduMap map = map(open("13801234567"));
        // Waits until a dialog has been shown and then closed, which marks the end of the lookup
        // for a number the phone data does not know.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(map.getOverlays().isEmpty());
        assertNull(map.getInfoWindow());
        assertNull(ShadowToast.getTextOfLatestToast());

        String port = System.getProperty("http.proxyPort");
        // Port 1 points HTTP traffic at a proxy that cannot answer, so looking up a known number
        // fails and the screen shows the not-found toast instead of a marker.
        System.setProperty("http.proxyPort", "1");
        try {
            BaiduMap other = map(open("13901001234"));
            TestSupport.await(() -> "无法找到该号码归属地！".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(other.getOverlays().isEmpty());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
