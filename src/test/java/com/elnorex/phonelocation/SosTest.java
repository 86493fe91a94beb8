/*
 * Tests the SOS screen's countdown, sending, cancelling and the safe state. setUp makes two
 * accounts friends through the backend. Most tests mark the friend as emergency contact, open
 * SOSActivity as me and move the main-looper clock past the countdown. They then check what the
 * backend recorded for the contact and the stored is_sos flag.
 */
package com.elnorex.phonelocation;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.SOSActivity;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.shxjwl.xlddw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SosTest {
    private BackendStub backend;
    private String me;
    private String contact;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        me = TestSupport.newAccount();
        contact = TestSupport.newAccount();
        TestSupport.befriend(me, contact);
    }

    private void markContact() {
        // me has one friend, so entry 0 is the friendship with contact.
        String id = backend.call(me, "friendList", "{\"pageIndex\":0}").getAsJsonObject("data")
                .getAsJsonArray("content").get(0).getAsJsonObject().get("friendshipId").getAsString();
        backend.call(me, "markEmergencyContact", "{\"friendshipId\":" + id + ",\"emergencyContact\":true}");
    }

    private SOSActivity open() {
        // Logged in before the screen is built, so its requests go out as me.
        TestSupport.login(me);
        return Robolectric.buildActivity(SOSActivity.class).setup().get();
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void waitSeconds(int seconds) {
        // The countdown runs on the main looper, so moving its clock runs the ticks without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void sosSentFromTheScreenReachesTheEmergencyContact() {
        markContact();
        open();
        // 11 seconds passes the 10-second countdown shown at start.
        waitSeconds(11);
        // Sending goes over the network; await idles the looper until the contact holds one alert.
        TestSupport.await(() -> backend.receivedSos(contact).size() == 1);
        assertEquals(me, backend.receivedSos(contact).get(0).getAsJsonObject().get("userName").getAsString());
    }

    @Test
    public void countdownShowsSecondsAndCancelSendsNothing() {
        markContact();
        SOSActivity screen = open();
        assertEquals("10S倒计时后发起求助", text(screen, R.id.tvCountDownHint));
        waitSeconds(3);
        // After 3 seconds the hint reads 7 (10 - 3): one step per second.
        assertEquals("7S倒计时后发起求助", text(screen, R.id.tvCountDownHint));
        // A volume key is the system's: the countdown goes on.
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.tvCallPolice).performClick();
        // The police button dials 110 through a tel: intent.
        assertEquals("tel:110", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.tvCancelAndSafety).performClick();
        assertTrue(screen.isFinishing());
        // A further 10 seconds would have ended the countdown if cancelling had not stopped it.
        waitSeconds(10);
        // No condition marks that nothing was sent, so settle gives any pending call time to land
        // before the count is read.
        TestSupport.settle();
        assertEquals(0, backend.receivedSos(contact).size());
    }

    @Test
    public void withoutEmergencyContactTheRefusalIsShownAndNoAlertIsKept() {
        SOSActivity screen = open();
        waitSeconds(11);
        // Without an emergency contact the send is refused with this toast.
        TestSupport.await(() -> "请先设置紧急联系人".equals(ShadowToast.getTextOfLatestToast()));
        // The flag stays false and the button keeps its cancel label: no alert is kept.
        assertFalse((Boolean) SharePreferenceUtils.get("is_sos", false));
        assertFalse("我已安全".equals(text(screen, R.id.tvCancelAndSafety)));
    }

    @Test
    public void aSentAlertHoldsTheScreenUntilIAmSafe() {
        markContact();
        SOSActivity first = open();
        waitSeconds(11);
        // Once the alert is sent, the cancel button turns into the safe button.
        TestSupport.await(() -> "我已安全".equals(text(first, R.id.tvCancelAndSafety)));
        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back is refused with a toast while an alert is on, and the screen stays.
        assertEquals("请将状态设置我已安全", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());

        SOSActivity again = Robolectric.buildActivity(SOSActivity.class).setup().get();
        // A new instance shows the safe button too, so the alert state is stored rather than held
        // in the first screen.
        assertEquals("我已安全", text(again, R.id.tvCancelAndSafety));
        again.findViewById(R.id.tvCancelAndSafety).performClick();
        TestSupport.await(again::isFinishing);
        // Marking safe sets the status on the alert that was already sent, so the contact still
        // holds one entry.
        assertEquals("SAFE", backend.receivedSos(contact).get(0).getAsJsonObject().get("status").getAsString());
        assertEquals(1, backend.receivedSos(contact).size());
        assertFalse((Boolean) SharePreferenceUtils.get("is_sos", false));
    }
}
