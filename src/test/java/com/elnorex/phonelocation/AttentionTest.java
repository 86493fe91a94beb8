/*
 * Tests AttentionFragment hosted in a bare FragmentActivity, with accounts, friendships, remarks
 * and membership set up directly on the backend. The helpers share the current controller, host
 * and grid through fields. open replaces the hosted screen, cell scrolls a position into view, and
 * fix sets the device's last GPS location. The tests cover the grid of followed users behind a
 * leading add cell, the map marker that follows the latest fix, and paging the grid. They also
 * cover opening the pay, location and add-friend screens and sharing from the add dialog.
 */
package com.elnorex.phonelocation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.fragment.AttentionFragment;
import com.shxjwl.xlddw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttentionTest {
    private BackendStub backend;
    /**
     * Kept so that open, and the map test, can take down the current screen before another is
     * built.
     */
    private ActivityController<FragmentActivity> shown;
    private FragmentActivity host;
    private RecyclerView grid;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
    }

    /**
     * Creates a new account, befriends it and sets the caller's remark for it, so the grid cell
     * shows the remark as the name. The remark is spliced into the JSON as is, so it must not
     * contain quotes.
     */
    private String follow(String me, String remark) {
        String other = TestSupport.newAccount();
        TestSupport.befriend(me, other);
        backend.call(me, "updateFriendRemark", "{\"otherUserName\":\"" + other + "\",\"friendRemark\":\"" + remark + "\"}");
        return other;
    }

    /** The fragment in a plain activity; the one shown before is left first. */
    private void open() {
        // Destroying the old screen first leaves only one fragment loading pages and following
        // location fixes.
        if (shown != null) {
            shown.pause().stop().destroy();
        }
        shown = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = shown.get();
        // commitNow makes the fragment's view exist before findViewById runs on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AttentionFragment()).commitNow();
        grid = host.findViewById(R.id.recycler);
        // The count is above zero even with no followed users, because position 0 holds the add
        // cell.
        TestSupport.await(() -> grid.getAdapter().getItemCount() > 0);
    }

    private View cell(int i) {
        // RecyclerView binds holders only for rows that are laid out, so the grid is scrolled and
        // the looper idled first. Without this, an off-screen position would give a null holder.
        grid.scrollToPosition(i);
        TestSupport.idle();
        return grid.findViewHolderForAdapterPosition(i).itemView;
    }

    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Each call replaces the GPS provider's last known location. The map test shows the screen
        // picks up the value set here on its next request.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void gridShowsThePlaceholderAndTheTwoFollowedUsers() {
        String me = TestSupport.loggedInMember();
        follow(me, "小明");
        follow(me, "小红");
        open();
        // Three cells: the add cell at position 0, then the two followed users in the order they
        // were added.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertNotNull(cell(0).findViewById(R.id.itemHeaderRoot));
        assertEquals("小明", ((TextView) cell(1).findViewById(R.id.tvName)).getText().toString());
        assertEquals("小红", ((TextView) cell(2).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void mapKeepsOneMarkerOnTheLatestFix() {
        TestSupport.login(TestSupport.newAccount());
        fix(22.54, 114.05);
        open();
        BaiduMap map = ((MapView) host.findViewById(R.id.bmapView)).getMap();
        fix(39.9, 116.4);
        // Ten seconds of main-looper time lets the screen's repeated location requests run and
        // move the map to the second fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A single overlay means the first fix's marker was replaced rather than joined by a
        // second one.
        assertEquals(1, map.getOverlays().size());
        assertEquals(39.9, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(116.4, map.getMapStatus().target.longitude, 1e-9);
        // Once the screen is gone, the device is no longer asked for fixes.
        shown.pause().stop().destroy();
        shown = null;
        fix(31.23, 121.47);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(39.9, map.getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void gridLoadsMoreAndCellsOpenTheirScreens() {
        TestSupport.login(TestSupport.newAccount());
        open();
        cell(0).performClick();
        // A user without membership is sent to PayActivity for a result instead of getting the add
        // dialog.
        ShadowActivity.IntentForResult pay = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        // Requests started from a fragment carry the support library's fragment index in the upper
        // 16 bits, so only the low 16 bits are compared with 2005.
        assertEquals(2005, pay.requestCode & 0xffff);

        String me = TestSupport.loggedInMember();
        String first = follow(me, "一");
        for (int i = 0; i < 20; i++) {
            follow(me, "友");
        }
        open();
        // 21 is the add cell plus a first page of 20 of the 21 followed users.
        assertEquals(21, grid.getAdapter().getItemCount());
        cell(20);
        // A negative drag is an upward pull at the end of the list, which loads the next page. 22
        // is the add cell plus all 21 users.
        TestSupport.pull(host.findViewById(R.id.swipeToLoadLayout), -200);
        TestSupport.await(() -> grid.getAdapter().getItemCount() == 22);

        cell(1).findViewById(R.id.clItemRoot).performClick();
        Intent location = shadowOf(host).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), location.getComponent().getClassName());
        // The first followed user sits at position 1, and its cell passes that account name to
        // LocationActivity as extra_bean.
        assertEquals(first, location.getStringExtra("extra_bean"));
    }

    @Test
    public void addDialogAddsAndSendSharesTheQrCode() {
        TestSupport.loggedInMember();
        open();
        cell(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText("老李");
        ((EditText) dialog.findViewById(R.id.etPhone)).setText(TestSupport.newNumber());
        dialog.findViewById(R.id.tv_add).performClick();
        // A number with no account shows the not-installed notice and keeps the dialog open, so
        // the same dialog is then used for a registered account.
        TestSupport.await(() -> dialog.findViewById(R.id.tvNotInstall).getVisibility() == View.VISIBLE);
        String other = TestSupport.newAccount();
        ((EditText) dialog.findViewById(R.id.etPhone)).setText(other);
        dialog.findViewById(R.id.tv_add).performClick();
        TestSupport.await(() -> !dialog.isShowing());
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        // Adding by account leaves exactly one pending friend request for that user on the
        // backend.
        assertEquals(1, backend.pendingRequestsFor(other).size());

        // The send button is clicked through the closed dialog's view. It starts a chooser whose
        // EXTRA_INTENT is an image share carrying EXTRA_STREAM.
        dialog.findViewById(R.id.tvSend).performClick();
        TestSupport.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent share = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertTrue(share.hasExtra(Intent.EXTRA_STREAM));
    }
}
