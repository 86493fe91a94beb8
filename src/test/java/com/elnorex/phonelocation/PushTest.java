/*
 * Tests how the app handles push messages under Robolectric, with two backend accounts. setUp logs
 * in as one account and builds MainActivity. Each test feeds a JSON message into JPushClient,
 * finds the dialog that the message shows by one of its view ids, then checks its text, clicks it
 * and checks the backend or the started activity. Posted counts the EventBus events that the push
 * screens send. The last test checks that pushes stop once stored credentials are cleared.
 */
package com.elnorex.phonelocation;

import android.app.Dialog;
import android.widget.TextView;

import com.elnorex.phonelocation.bean.eventbus.PushRequestSosListEvent;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.gta.utils.thirdParty.jPush.JPushClient;
import com.shxjwl.xlddw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The logged-in account, which every push is addressed to.
     */
    private String me;
    /**
     * The second account, which sends the requests, alerts and answers that me is told about.
     */
    private String a;
    private MainActivity main;

    @Before
    public void setUp() {
        // Must run first: it resets the default EventBus and EventManager's listeners, so
        // subscribers from earlier tests are gone before this test builds any screen.
        TestSupport.backend();
        // Done before MainActivity is built, so the screen's bindService call receives the created
        // LocationService's binder.
        TestSupport.bindLocationService();
        me = TestSupport.newAccount();
        a = TestSupport.newAccount();
        TestSupport.login(me);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the network calls that the screen starts on creation finish, and runs what they
        // post to the main looper.
        TestSupport.settle();
    }

    /** Pushes a message of the kind sendType with the bean's fields, as the push service hands it on. */
    private void push(int sendType, String fields) {
        // fields must hold comma-joined key:value pairs without braces, e.g. sendType 4 with
        // "\"userName\":\"x\"" gives {"sendType":4,"userName":"x"}.
        JPushClient.getInstance().deliverMessage("", 1, "{\"sendType\":" + sendType + "," + fields + "}", "");
        // The push handler's work reaches the screen through the main looper, so no dialog exists
        // until it is idled.
        TestSupport.idle();
    }

    /** The newest showing dialog that has a view with id. */
    private static Dialog dialogWith(int id) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Robolectric's list also keeps dismissed dialogs; the isShowing check skips them, and
            // the loop keeps the last match, so the newest dialog wins.
            if (d.isShowing() && d.findViewById(id) != null) {
                found = d;
            }
        }
        return found;
    }

    private static String text(Dialog d, int id) {
        // Throws if d is null or the view is not a TextView.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Counts the events the push screens post for other screens. */
    public static class Posted {
        /**
         * Registered on the bus that setUp reset, so both counts start at zero in each test.
         */
        int friendEvents;
        int sosEvents;

        @Subscribe
        public void onEvent(RequestFriendEvent event) {
            friendEvents++;
        }

        @Subscribe
        public void onEvent(PushRequestSosListEvent event) {
            sosEvents++;
        }
    }

    @Test
    public void friendRequestPushShowsDialogAndAgreeingMakesFriends() {
        BackendStub.get().call(a, "requestFriend", "{\"otherUserName\":\"" + me + "\"}");
        // A new account has only this one request, so entry 0 is the request from a.
        long id = BackendStub.get().call(me, "friendRequestList", "{\"pageIndex\":0,\"pageSize\":20}")
                .getAsJsonObject("data").getAsJsonArray("content").get(0).getAsJsonObject().get("id").getAsLong();
        // The push carries the backend's request id, so agreeing answers that request.
        push(1, "\"id\":" + id + ",\"userName\":\"" + a + "\",\"otherUserName\":\"" + me + "\",\"requestStatus\":\"PENDING\"");
        Dialog dialog = dialogWith(R.id.tv_content);
        assertEquals(a + "\t请求添加好友", text(dialog, R.id.tv_content));
        dialog.findViewById(R.id.tv_primary).performClick();
        // Agreeing goes over the network; await idles the looper until the backend lists them as
        // friends, or fails after 10 seconds.
        TestSupport.await(() -> BackendStub.get().friendsOf(a).containsKey(me));
    }

    @Test
    public void resultSosAndSafePushesTellAndPostReloads() {
        Posted posted = new Posted();
        EventBus.getDefault().register(posted);
        push(2, "\"userName\":\"" + me + "\",\"otherUserName\":\"" + a + "\",\"requestStatus\":\"ACCEPT\"");
        assertEquals(a + "\t通过好友请求", text(dialogWith(R.id.tv_content), R.id.tv_content));
        // An accepted request posts one RequestFriendEvent so that other screens reload.
        assertEquals(1, posted.friendEvents);
        dialogWith(R.id.tv_content).findViewById(R.id.tv_primary).performClick();
        push(2, "\"userName\":\"" + me + "\",\"otherUserName\":\"" + a + "\",\"requestStatus\":\"DENIED\"");
        assertEquals(a + "\t拒绝好友请求", text(dialogWith(R.id.tv_content), R.id.tv_content));
        // Still 1: a denial is shown but posts no friend event.
        assertEquals(1, posted.friendEvents);

        push(3, "\"userName\":\"" + a + "\",\"latituide\":22.5,\"logituide\":114.0");
        // The help dialog uses tvConfirm and tvContent rather than the friend dialog's ids.
        Dialog help = dialogWith(R.id.tvConfirm);
        assertEquals(a + "正在向你求助", text(help, R.id.tvContent));
        help.findViewById(R.id.tvConfirm).performClick();
        // Confirming opens a screen for result that is given the asker's name.
        assertEquals(a, shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("extra_bean"));
        push(4, "\"userName\":\"" + a + "\"");
        assertEquals(a + "已安全", text(dialogWith(R.id.tvConfirm), R.id.tvContent));
        // One event from the help push and one from the safe push.
        assertEquals(2, posted.sosEvents);
    }

    @Test
    public void locationRequestAnswerIsSentAndAgreementOffersToLook() {
        String ask = "{\"otherUserName\":\"" + me + "\"}";
        // Code 1: a can't read me's location yet.
        assertEquals(1, BackendStub.get().call(a, "lastLocation", ask).get("code").getAsInt());
        push(5, "\"friendUserName\":\"" + a + "\",\"requestCode\":0");
        Dialog dialog = dialogWith(R.id.tv_content);
        assertEquals("(" + a + ")请求获取您的位置，是否允许", text(dialog, R.id.tv_content));
        dialog.findViewById(R.id.tv_primary).performClick();
        // After me allows it, the same query answers code 0.
        TestSupport.await(() -> BackendStub.get().call(a, "lastLocation", ask).get("code").getAsInt() == 0);

        push(6, "\"friendUserName\":\"" + a + "\",\"agreement\":true");
        dialog = dialogWith(R.id.tv_content);
        // An agreeing answer offers a button that opens a's location.
        assertEquals("立即查看", text(dialog, R.id.tv_primary));
        dialog.findViewById(R.id.tv_primary).performClick();
        assertEquals(a, shadowOf(main).getNextStartedActivity().getStringExtra("extra_bean"));
        push(6, "\"friendUserName\":\"" + a + "\",\"agreement\":false");
        // A refusal gives only an acknowledge button.
        assertEquals("我知道了", text(dialogWith(R.id.tv_content), R.id.tv_primary));
    }

    @Test
    public void pushGoesToTheUserAndStopsWhenLoggedOut() {
        // Logging in set the push alias to me.
        assertEquals(me, JPushClient.getInstance().getAlias());
        CacheUtils.setUserNamePassword("", "");
        PushHelper.startPush(RuntimeEnvironment.getApplication());
        // With empty credentials, startPush clears the alias.
        assertNull(JPushClient.getInstance().getAlias());
        push(4, "\"userName\":\"" + a + "\"");
        // No dialog at all: the safe push was not handled.
        assertNull(dialogWith(R.id.tvConfirm));
    }
}
