/*
 * Routes push messages to the foreground screen. Screens register a Listener, and dispatch, which
 * may be called from any thread, posts the message to the main looper. There deliver takes the
 * most recently added listener, parses the JSON with Gson into the class for sendType and calls
 * the matching method. Only that one listener receives each message.
 */
package com.elnorex.phonelocation.util.push;

import android.os.Handler;
import android.os.Looper;

import com.elnorex.phonelocation.bean.HelpMeMsg;
import com.elnorex.phonelocation.bean.ISafeMsg;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.ReplyAskForFriendLocationMsg;
import com.elnorex.phonelocation.bean.RequestAskForFriendLocationMsg;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands parsed push messages to the open screen (the newest live listener) on the main thread.
 */
public class EventManager {

    // sendType: 1 friend request, 2 friend request result (JPushBean), 3 SOS help (HelpMeMsg), 4 safe notice (ISafeMsg), 5 location request (RequestAskForFriendLocationMsg), 6 location reply (ReplyAskForFriendLocationMsg)
    public static final int FRIEND_REQUEST = 1;
    public static final int FRIEND_REQUEST_RESULT = 2;
    public static final int HELP = 3;
    public static final int SAFE = 4;
    public static final int ASK_LOCATION = 5;
    public static final int REPLY_LOCATION = 6;

    private static final EventManager INSTANCE = new EventManager();

    /**
     * The list is kept in registration order and only its last entry is served, so a screen left
     * registered after it closes still gets messages while it is last.
     */
    private final List<Listener> listeners = new ArrayList<>();
    private final Gson gson = new Gson();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Calls the open screen's Listener method for sendType with json parsed as that kind's bean; unknown kinds are dropped. */
    public void dispatch(final int sendType, final String json) {
        // Posting defers the choice, so the listener is picked when the message runs, not when it
        // arrives. A fresh Handler per call still feeds the single main queue.
        new Handler(Looper.getMainLooper()).post(() -> deliver(sendType, json));
    }

    private void deliver(int sendType, String json) {
        Listener listener;
        synchronized (this) {
            // With no listener the message is dropped before it is parsed.
            if (listeners.isEmpty()) {
                return;
            }
            // The listener is read under the lock but called outside it, so other threads adding
            // or removing listeners are not held up while the screen handles the message.
            listener = listeners.get(listeners.size() - 1);
        }
        // An unknown sendType leaves the switch without any call; malformed JSON makes fromJson
        // throw on the main thread.
        switch (sendType) {
            case FRIEND_REQUEST:
                listener.onFriendRequest(gson.fromJson(json, JPushBean.class));
                break;
            case FRIEND_REQUEST_RESULT:
                listener.onFriendRequestResult(gson.fromJson(json, JPushBean.class));
                break;
            case HELP:
                listener.showHelpAlert(gson.fromJson(json, HelpMeMsg.class));
                break;
            case SAFE:
                listener.showSafeNotice(gson.fromJson(json, ISafeMsg.class));
                break;
            case ASK_LOCATION:
                listener.showAskLocationDialog(gson.fromJson(json, RequestAskForFriendLocationMsg.class));
                break;
            case REPLY_LOCATION:
                listener.onReplyAskLocation(gson.fromJson(json, ReplyAskForFriendLocationMsg.class));
                break;
        }
    }

    public interface Listener {
        void onFriendRequest(JPushBean jPushBean);

        void onFriendRequestResult(JPushBean jPushBean);

        void showHelpAlert(HelpMeMsg message);

        void showSafeNotice(ISafeMsg msg);

        void showAskLocationDialog(RequestAskForFriendLocationMsg message);

        void onReplyAskLocation(ReplyAskForFriendLocationMsg message);
    }
}
