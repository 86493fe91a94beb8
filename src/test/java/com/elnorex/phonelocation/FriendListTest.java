/*
 * Tests FriendActivity's friend list against the backend. It covers paging with a pull at the end
 * of the list, and the empty state with its add area. It also covers reloading by pulling down or
 * by remaking the fragment's view, opening a friend's location, and the add-friend path for
 * non-members and members. Friends are created on the backend before the screen opens, and open
 * waits until either rows or the empty state are showing.
 */
package com.elnorex.phonelocation;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.FriendActivity;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.shxjwl.xlddw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendListTest {
    private BackendStub backend;
    private FriendActivity screen;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
    }

    /**
     * Creates count new accounts, each befriended by me, and returns them in creation order.
     */
    private String[] friendsOf(String me, int count) {
        String[] friends = new String[count];
        for (int i = 0; i < count; i++) {
            friends[i] = TestSupport.newAccount();
            TestSupport.befriend(me, friends[i]);
        }
        return friends;
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.recycler);
    }

    /**
     * Either condition ends the wait: a loaded list, or the add container shown when there are no
     * friends. The adapter is checked for null first because it may not be set yet.
     */
    private void open() {
        screen = Robolectric.buildActivity(FriendActivity.class).setup().get();
        TestSupport.await(() -> list().getAdapter() != null && list().getAdapter().getItemCount() > 0
                || screen.findViewById(R.id.addContainer).getVisibility() == View.VISIBLE);
    }

    /** A finger drag on the refresh layout by dy pixels, then the reply. */
    private void pull(int dy) {
        TestSupport.pull(screen.findViewById(R.id.swipeToLoadLayout), dy);
        TestSupport.settle();
    }

    /**
     * Scrolls first so the row is laid out and its holder bound, since rows off screen have no
     * holder.
     */
    private String phoneAt(int i) {
        list().scrollToPosition(i);
        TestSupport.idle();
        return ((TextView) list().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvPhone)).getText().toString();
    }

    @Test
    public void loadMoreAppendsTheSecondPage() {
        String me = TestSupport.loggedInMember();
        String[] friends = friendsOf(me, 22);
        open();
        // The first page holds 20 of the 22 friends.
        assertEquals(20, list().getAdapter().getItemCount());
        // Bringing the last row into view puts the list at its end, where the upward pull loads
        // the second page.
        phoneAt(19);
        pull(-200);
        assertEquals(22, list().getAdapter().getItemCount());
        // Rows come back in the order the friends were made, so the last row holds the last
        // friend.
        assertEquals(friends[21], phoneAt(21));
    }

    @Test
    public void emptyListShowsAddThenPullDownReloadsAndRowOpensLocation() {
        String me = TestSupport.loggedInMember();
        open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.addContainer).getVisibility());
        String friend = friendsOf(me, 1)[0];
        // The friend is added after the screen has loaded, so only the downward pull's reload
        // shows it.
        pull(200);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.addContainer).getVisibility());
        // The fragment's view made again, as on a return from the back stack, loads the list again.
        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        screen.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        TestSupport.await(() -> list().getAdapter().getItemCount() == 1);
        // With one friend there is no second page, so loading more leaves the single row.
        pull(-200);
        assertEquals(1, list().getAdapter().getItemCount());

        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.location).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(friend, next.getStringExtra("extra_bean"));
    }

    @Test
    public void addFriendNeedsMembershipAndAnAccount() {
        TestSupport.login(TestSupport.newAccount());
        open();
        screen.findViewById(R.id.tvAddFriend).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, because the support library puts a fragment index in
        // the upper bits of fragment requests.
        assertEquals(2005, pay.requestCode & 0xffff);

        // A member is logged in and a new screen opened, so the button now shows the add dialog
        // instead of the pay screen.
        TestSupport.loggedInMember();
        open();
        screen.findViewById(R.id.tvAddFriend).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPhone)).setText(TestSupport.newNumber());
        dialog.findViewById(R.id.tv_add).performClick();
        // An unregistered number shows the not-installed notice and keeps the dialog open for
        // another try.
        TestSupport.await(() -> dialog.findViewById(R.id.NotInstall).getVisibility() == View.VISIBLE);
        assertTrue(dialog.isShowing());

        String other = TestSupport.newAccount();
        ((EditText) dialog.findViewById(R.id.etPhone)).setText(other);
        dialog.findViewById(R.id.tv_add).performClick();
        TestSupport.await(() -> !dialog.isShowing());
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        // Exactly one friend request waits for the added account.
        assertEquals(1, backend.pendingRequestsFor(other).size());
    }
}
