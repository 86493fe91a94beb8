/*
 * Tests FriendSettingActivity and the rename screen it opens, with a fresh account as me in every
 * test and friends made on the backend. row and id find a friendship and its id on the backend's
 * first friend-list page. open passes that id and the friend's name in the intent, logs in as me
 * and lets the screen's requests finish. The tests cover renaming, the three-contact limit on the
 * emergency switch, and deleting a friend, including one already removed on the backend.
 */
package com.elnorex.phonelocation;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import com.elnorex.phonelocation.activity.ChangeNameActivity;
import com.elnorex.phonelocation.activity.FriendSettingActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.shxjwl.xlddw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendSettingTest {
    private BackendStub backend;
    private String me;
    private ActivityController<FriendSettingActivity> shown;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        me = TestSupport.newAccount();
    }

    private String friend() {
        String other = TestSupport.newAccount();
        TestSupport.befriend(me, other);
        return other;
    }

    /**
     * Searches only page 0 of me's friend list, matching on userName, and returns null when the
     * friend is not on it.
     */
    private JsonObject row(String friend) {
        for (JsonElement e : backend.call(me, "friendList", "{\"pageIndex\":0}").getAsJsonObject("data").getAsJsonArray("content")) {
            if (e.getAsJsonObject().get("userName").getAsString().equals(friend)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private long id(String friend) {
        return row(friend).get("friendshipId").getAsLong();
    }

    /** The settings screen for friend (the one shown before is left), once its emergency contact list is in. */
    private FriendSettingActivity open(String friend) {
        if (shown != null) {
            shown.pause().stop().destroy();
        }
        // Logging in again before each screen makes me the account the screen acts for.
        TestSupport.login(me);
        // The friend's account fills both the phone and friend user-name extras. The display name
        // is left empty.
        Intent intent = new Intent().putExtra("extra_phone", friend).putExtra("extra_name", "")
                .putExtra("extra_fiend_user_name", friend).putExtra("friendshipId", id(friend));
        shown = Robolectric.buildActivity(FriendSettingActivity.class, intent).setup();
        TestSupport.settle();
        return shown.get();
    }

    private String tapSwitch(FriendSettingActivity screen) {
        // Clearing toasts first makes the wait below end on this tap's toast rather than one from
        // an earlier step.
        ShadowToast.reset();
        Switch toggle = screen.findViewById(R.id.switchs);
        // The switch is held pressed during the click, as it would be under a finger, and released
        // afterwards.
        toggle.setPressed(true);
        toggle.performClick();
        toggle.setPressed(false);
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void renamingThereChangesTheRemarkTheFriendListReturns() {
        String friend = friend();
        FriendSettingActivity settings = open(friend);
        settings.findViewById(R.id.changeName).performClick();
        Intent request = shadowOf(settings).getNextStartedActivity();
        ChangeNameActivity rename = Robolectric.buildActivity(ChangeNameActivity.class, request).setup().get();
        EditText name = rename.findViewById(R.id.etName);
        // A name of only spaces counts as no name: the rename screen refuses it with a toast and
        // stays open.
        name.setText("  ");
        rename.findViewById(R.id.confirm).performClick();
        assertEquals("请输入称呼", ShadowToast.getTextOfLatestToast());
        name.setText("老王");
        rename.findViewById(R.id.confirm).performClick();
        TestSupport.await(rename::isFinishing);
        // The remark is read back from the backend's friend list, not from the screen.
        assertEquals("老王", row(friend).get("friendRemark").getAsString());
        // Passing the rename result back to the settings screen makes it finish with result code
        // 1001.
        shadowOf(settings).receiveResult(request, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertTrue(settings.isFinishing());
        assertEquals(1001, shadowOf(settings).getResultCode());
    }

    @Test
    public void emergencySwitchMarksUnmarksAndStopsAtThree() {
        String[] friends = {friend(), friend(), friend(), friend()};
        // Marks three friends as emergency contacts directly on the backend, filling the limit
        // before any screen opens.
        for (int i = 0; i < 3; i++) {
            backend.call(me, "markEmergencyContact", "{\"friendshipId\":" + id(friends[i]) + ",\"emergencyContact\":true}");
        }
        FriendSettingActivity fourth = open(friends[3]);
        // With three already marked, the fourth friend's tap is refused with the limit toast. The
        // switch flips back off and the backend still lists only the original three.
        assertEquals("紧急联系人已满3人", tapSwitch(fourth));
        assertFalse(((Switch) fourth.findViewById(R.id.switchs)).isChecked());
        assertFalse(backend.emergencyContactsOf(me).contains(friends[3]));

        FriendSettingActivity first = open(friends[0]);
        // The switch starts checked for a friend who is already marked. Tapping it unmarks that
        // friend, which frees a place for the fourth.
        assertTrue(((Switch) first.findViewById(R.id.switchs)).isChecked());
        assertEquals("设置成功", tapSwitch(first));
        assertFalse(backend.emergencyContactsOf(me).contains(friends[0]));

        assertEquals("设置成功", tapSwitch(open(friends[3])));
        assertTrue(backend.emergencyContactsOf(me).contains(friends[3]));
    }

    @Test
    public void deleteAsksThenRemovesTheFriend() {
        String friend = friend();
        FriendSettingActivity screen = open(friend);
        // The delete button asks in a dialog first. Confirming removes the friendship, shows a
        // toast and finishes with 1001.
        screen.findViewById(R.id.attention).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        TestSupport.await(screen::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1001, shadowOf(screen).getResultCode());
        assertFalse(backend.friendsOf(me).containsKey(friend));

        String gone = friend();
        FriendSettingActivity stale = open(gone);
        // The friendship is deleted on the backend after the screen opened, so the screen's own
        // delete fails with the not-in-list toast and the screen stays open.
        backend.call(me, "deleteFriend", "{\"otherUserName\":\"" + gone + "\"}");
        stale.findViewById(R.id.attention).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        TestSupport.await(() -> "对方不在好友列表".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.isFinishing());
    }
}
