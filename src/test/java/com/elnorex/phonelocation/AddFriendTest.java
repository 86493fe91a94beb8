/*
 * Robolectric tests of adding friends from three places: the home screen's number query, its
 * add-friend dialog and the separate add-friend screen. Each test sets up a member or a plain
 * account on the stubbed backend, drives views by id, and checks toasts, started screens, dialogs
 * and the backend's pending friend requests. Network results arrive asynchronously, so
 * TestSupport.await holds each assertion until the expected state appears.
 */
package com.elnorex.phonelocation;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.widget.EditText;

import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.dialog.NotInstallDialog;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.shxjwl.xlddw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {
    private MainActivity main;
    private View home;

    @Before
    public void setUp() {
        TestSupport.backend();
        // The flag is stored before any screen opens, so screens read it as already set.
        SharePreferenceUtils.put("is_read_protocol", true);
    }

    private void openHome() {
        // Opens the home screen with a fixed location fix; every caller sets up the account before
        // calling this.
        main = HomeMapTest.openHome(true, HomeMapTest.fix(22.5431, 114.0579, "深圳市福田区", "深圳市")).get();
        home = HomeMapTest.homeView(main);
    }

    /** Types the number, taps tvQuery and confirms the notice; returns the dialog shown then. */
    private Dialog query(String phone) {
        ((EditText) home.findViewById(R.id.etPhone)).setText(phone);
        home.findViewById(R.id.tvQuery).performClick();
        // The query first shows a notice. After it is confirmed, the wait skips both that notice
        // and the lookup's progress dialog, so the dialog returned is the lookup's answer.
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.tv_primary).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != notice && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    private AddFriendActivity addFriendScreen(String phone) {
        // The number reaches the screen in the phone extra, the same extra the query's next intent
        // carries. Tapping btAdd sends the request, so checks read the result afterwards.
        AddFriendActivity screen = Robolectric.buildActivity(AddFriendActivity.class, new Intent().putExtra("phone", phone)).setup().get();
        screen.findViewById(R.id.btAdd).performClick();
        return screen;
    }

    @Test
    public void memberAddsARegisteredNumberFromTheQuery() {
        String me = TestSupport.loggedInMember();
        String other = TestSupport.newAccount();
        openHome();
        // Confirming the answer for a registered stranger starts the add-friend screen with that
        // number.
        query(other).findViewById(R.id.tv_primary).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(other, next.getStringExtra("phone"));
        AddFriendActivity screen = addFriendScreen(next.getStringExtra("phone"));
        // The screen finishes itself after a successful send, which signals that the toast and the
        // backend can be checked.
        TestSupport.await(screen::isFinishing);
        assertEquals("发送请求成功", ShadowToast.getTextOfLatestToast());
        // The backend holds exactly one pending request to other, and it comes from me.
        assertEquals(Collections.singletonList(me), BackendStub.get().pendingRequestsFor(other));
    }

    @Test
    public void queryRefusesBadAndOwnNumbersAndTellsFriendsAndStrangersApart() {
        String me = TestSupport.loggedInMember();
        String friend = TestSupport.newAccount();
        TestSupport.befriend(me, friend);
        openHome();
        ((EditText) home.findViewById(R.id.etPhone)).setText("1380013800");
        home.findViewById(R.id.tvQuery).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.etPhone)).setText(me);
        home.findViewById(R.id.tvQuery).performClick();
        assertEquals("请勿定位本用户号码", ShadowToast.getTextOfLatestToast());
        // For an existing friend, confirming the answer expands the bottom sheet; idling one
        // second lets the sheet settle before its state is read.
        query(friend).findViewById(R.id.tv_primary).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(home.findViewById(R.id.llBottomSlideContent)).getState());
        // A number with no account gets the not-installed dialog.
        assertTrue(query(TestSupport.newNumber()) instanceof NotInstallDialog);
    }

    @Test
    public void nonMemberIsSentToPaymentAndNothingIsAsked() {
        String me = TestSupport.newAccount();
        TestSupport.login(me);
        String other = TestSupport.newAccount();
        openHome();
        ((EditText) home.findViewById(R.id.etPhone)).setText(other);
        home.findViewById(R.id.tvQuery).performClick();
        // For a non-member, confirming the notice opens payment instead of the lookup.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_primary).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        // Masking keeps the low 16 bits, so the check holds whether a support Fragment or the
        // activity made the call. 2003 belongs to the query and 2004 to adding a friend.
        assertEquals(2003, pay.requestCode & 0xffff);
        home.findViewById(R.id.tvAddFriend).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.tv_primary).performClick();
        assertEquals(2004, shadowOf(main).getNextStartedActivityForResult().requestCode & 0xffff);
        TestSupport.settle();
        // The notice is still the latest dialog once everything settles, so no add-friend dialog
        // or request followed.
        assertEquals(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void addFriendDialogHintsAtUnregisteredNumbersAndClosesOnSuccess() {
        String me = TestSupport.loggedInMember();
        String other = TestSupport.newAccount();
        openHome();
        home.findViewById(R.id.tvAddFriend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_primary).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The hint is taken before the first attempt so it can be watched across both attempts.
        View hint = dialog.findViewById(R.id.NotInstall);
        ((EditText) dialog.findViewById(R.id.etPhone)).setText(TestSupport.newNumber());
        dialog.findViewById(R.id.tv_add).performClick();
        // An unregistered number keeps the dialog open and shows the hint.
        TestSupport.await(() -> hint.getVisibility() == View.VISIBLE);
        ((EditText) dialog.findViewById(R.id.etPhone)).setText(other);
        dialog.findViewById(R.id.tv_add).performClick();
        // A registered number sends the request and closes the dialog.
        TestSupport.await(() -> !dialog.isShowing());
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(me), BackendStub.get().pendingRequestsFor(other));
    }

    @Test
    public void addFriendScreenRefusesEmptyBadOwnAndRepeatedRequests() {
        String me = TestSupport.loggedInMember();
        String other = TestSupport.newAccount();
        // The empty, malformed and own-number cases are each answered with a toast.
        addFriendScreen("");
        assertEquals("请输入朋友手机号码", ShadowToast.getTextOfLatestToast());
        addFriendScreen("2380013800");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        addFriendScreen(me);
        assertEquals("不能添加自己为好友", ShadowToast.getTextOfLatestToast());
        // The first valid request succeeds and its screen closes.
        TestSupport.await(addFriendScreen(other)::isFinishing);
        AddFriendActivity again = addFriendScreen(other);
        // The backend answers the second request to the same number as already sent, and that
        // screen stays open.
        TestSupport.await(() -> "已发送过请求，请等待对方同意".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }
}
