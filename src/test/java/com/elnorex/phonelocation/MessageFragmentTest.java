/*
 * Robolectric tests of MessageFragment hosted in a plain FragmentActivity, with its two tabs: SOS
 * alerts and friend requests. open logs in, attaches the fragment synchronously and waits until
 * both adapters have received their first lists. Helpers then lay out a list to reach its rows,
 * answer requests through the row dialog, and pull the swipe layout to page. Server-side state is
 * prepared through BackendStub before or during each test, and the screen's reaction is checked
 * through row texts, visibilities and toasts.
 */
package com.elnorex.phonelocation;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnorex.phonelocation.adapter.FriendRequestMessageAdapter;
import com.elnorex.phonelocation.adapter.SosMessageAdapter;
import com.elnorex.phonelocation.bean.eventbus.PushRequestSosListEvent;
import com.elnorex.phonelocation.fragment.MessageFragment;
import com.shxjwl.xlddw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    private String me;
    private FragmentActivity host;
    /**
     * The fragment's root view, set by open and used for every lookup.
     */
    private View view;

    @Before
    public void setUp() {
        TestSupport.backend();
        me = TestSupport.newAccount();
    }

    private void open() {
        TestSupport.login(me);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageFragment fragment = new MessageFragment();
        // commitNow creates the fragment's view before it returns, so getView on the next line is
        // not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        view = fragment.getView();
        // Both adapter lists are null until their first load returns, so waiting for both to be
        // non-null means both initial requests have finished.
        TestSupport.await(() -> ((SosMessageAdapter) list(R.id.recyclerSos).getAdapter()).getSosList() != null
                && ((FriendRequestMessageAdapter) list(R.id.recyclerFriendRequest).getAdapter()).getRequestList() != null);
    }

    private RecyclerView list(int id) {
        return view.findViewById(id);
    }

    private int requests() {
        return list(R.id.recyclerFriendRequest).getAdapter().getItemCount();
    }

    /** Row i of the list, laid out as on screen. */
    private View row(int listId, int i) {
        RecyclerView list = list(listId);
        // Robolectric performs no layout pass, so the list is measured and laid out by hand at
        // 480x5000 to bind rows up to position 20. Each spec is the size OR'd with the EXACTLY
        // mode bits.
        list.measure(480 | View.MeasureSpec.EXACTLY, 5000 | View.MeasureSpec.EXACTLY);
        list.layout(0, 0, 480, 5000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private String text(View row) {
        return ((TextView) row.findViewById(R.id.tvContent)).getText().toString();
    }

    private String request(int i) {
        return text(row(R.id.recyclerFriendRequest, i));
    }

    private void pull(int dy) {
        // A negative dy loads the next page and a positive one refreshes.
        // loadMoreAppendsThePageAndRefreshStartsOver shows this with -200 growing the list from 20
        // to 21 rows and +200 returning it to 20.
        TestSupport.pull(view.findViewById(R.id.swipeToLoadLayout), dy);
        TestSupport.idle();
    }

    /** Each of from asks me to be friends; then the screen opens on its request tab. */
    private void openRequests(String... from) {
        // Requests are sent before open so that the first load already contains them.
        for (String user : from) {
            BackendStub.get().call(user, "requestFriend", "{\"otherUserName\":\"" + me + "\"}");
        }
        open();
        view.findViewById(R.id.tvFriendRequestMessage).performClick();
    }

    /** Taps request row i and then a button of its dialog. */
    private void answer(int i, int button) {
        row(R.id.recyclerFriendRequest, i).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** from follows me, marks me as emergency contact and calls for help. */
    private void sos(String from) {
        TestSupport.befriend(from, me);
        // from has befriended only me, so the first entry of its friend list holds the friendship
        // id needed to mark me as an emergency contact.
        long id = BackendStub.get().call(from, "friendList", "{\"pageIndex\":0,\"pageSize\":20}").getAsJsonObject("data").getAsJsonArray("content").get(0).getAsJsonObject().get("friendshipId").getAsLong();
        BackendStub.get().call(from, "markEmergencyContact", "{\"friendshipId\":" + id + ",\"emergencyContact\":true}");
        BackendStub.get().call(from, "sendSos", "{\"latituide\":22.5,\"logituide\":114.0,\"netName\":\"wifi\",\"address\":\"深圳\"}");
    }

    private String status(int i) {
        return ((TextView) row(R.id.recyclerFriendRequest, i).findViewById(R.id.tvStatus)).getText().toString();
    }

    /** Answered requests stay in the list with their status, no arrow and no dialog on a tap. */
    @Test
    public void answeredRequestsShowTheirStatusAndMakeFriends() {
        String b = TestSupport.newAccount();
        String c = TestSupport.newAccount();
        openRequests(b, c);
        // b asked before c, but c is row 0, so newer requests come first.
        assertEquals(c + " 请求关注你", request(0));
        assertEquals("待处理", status(0));
        // Row 0 (c) is accepted and row 1 (b) is refused. Both rows stay in the list with the
        // statuses 已同意 and 已拒绝, so the count stays 2.
        answer(0, R.id.tvConfirm);
        TestSupport.await(() -> "已同意".equals(status(0)));
        answer(1, R.id.tvCancel);
        TestSupport.await(() -> "已拒绝".equals(status(1)));
        assertEquals(2, requests());
        assertTrue(BackendStub.get().friendsOf(c).containsKey(me));
        assertTrue(BackendStub.get().friendsOf(b).isEmpty());
        View answered = row(R.id.recyclerFriendRequest, 0);
        // An answered row hides its arrow. Clicking it opens nothing, so the latest dialog is
        // still the dismissed one from the last answer.
        assertEquals(View.INVISIBLE, answered.findViewById(R.id.ivClick).getVisibility());
        answered.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Which of the two lists and empty hints show. */
    private String shownParts() {
        // The result joins the entry names of the visible parts in a fixed order. For example,
        // "recyclerSos tvNotSosDataHint" means the SOS list and its empty hint both show while the
        // other tab's parts are hidden.
        String parts = "";
        for (int id : new int[]{R.id.recyclerSos, R.id.tvNotSosDataHint, R.id.recyclerFriendRequest, R.id.tvNotFriendRequestDataHint}) {
            parts += view.findViewById(id).getVisibility() == View.VISIBLE ? view.getResources().getResourceEntryName(id) + " " : "";
        }
        return parts.trim();
    }

    @Test
    public void tabsSwitchListsAndEmptyHints() {
        open();
        assertEquals("recyclerSos tvNotSosDataHint", shownParts());
        view.findViewById(R.id.tvFriendRequestMessage).performClick();
        assertEquals("recyclerFriendRequest tvNotFriendRequestDataHint", shownParts());
        view.findViewById(R.id.tvSosMessage).performClick();
        assertEquals("recyclerSos tvNotSosDataHint", shownParts());
    }

    @Test
    public void loadMoreAppendsThePageAndRefreshStartsOver() {
        // 21 senders make one more than a page: the first load shows 20 rows.
        String[] from = new String[21];
        for (int i = 0; i < from.length; i++) {
            from[i] = TestSupport.newAccount();
        }
        openRequests(from);
        assertEquals(20, requests());
        pull(-200);
        // The test waits for any change from 20 and then asserts 21, so a wrong count fails on the
        // assertion instead of timing out.
        TestSupport.await(() -> requests() != 20);
        assertEquals(21, requests());
        // After loading more, from[20] (the newest) is row 0 and from[0] (the oldest) is row 20.
        assertEquals(from[20] + " 请求关注你", request(0));
        assertEquals(from[0] + " 请求关注你", request(20));
        pull(200);
        TestSupport.await(() -> requests() == 20);
    }

    @Test
    public void sosAlertOpensSenderAndReloadsOnPush() {
        String a = TestSupport.newAccount();
        sos(a);
        open();
        View alert = row(R.id.recyclerSos, 0);
        assertEquals(a + " 正在向你求助", text(alert));
        alert.performClick();
        // Tapping an SOS row starts an activity for result with the sender's name in extra_bean.
        assertEquals(a, shadowOf(host).getNextStartedActivityForResult().intent.getStringExtra("extra_bean"));
        BackendStub.get().call(a, "sendIsafe", "{}");
        // The server change alone does not update the screen; posting PushRequestSosListEvent
        // makes it reload. The new row text has two spaces before 已安全.
        EventBus.getDefault().post(new PushRequestSosListEvent());
        TestSupport.await(() -> (a + "  已安全").equals(text(row(R.id.recyclerSos, 0))));
    }

    @Test
    public void requestAnsweredElsewhereTellsWhy() {
        String b = TestSupport.newAccount();
        openRequests(b);
        // The friendship is made after the screen loaded, so the server already counts the request
        // as handled when it is confirmed, and the row stays in the list.
        TestSupport.befriend(b, me);
        answer(0, R.id.tvConfirm);
        TestSupport.await(() -> "该请求已处理".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, requests());
    }
}
