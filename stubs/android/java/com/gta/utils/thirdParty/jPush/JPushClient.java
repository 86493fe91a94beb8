// Stands in for the JPush wrapper com.gta.utils.thirdParty.jPush.JPushClient: a local push service that delivers what it is handed.
package com.gta.utils.thirdParty.jPush;

import android.content.Context;

public class JPushClient {

    /** Receives a pushed notification or message. */
    public interface PushListener {
        void onReceive(String title, int id, String message, String extras);
    }

    private static final JPushClient INSTANCE = new JPushClient();

    private boolean started;
    private boolean pushEnabled = true;
    private String alias;
    private PushListener messageListener;

    public static JPushClient getInstance() {
        return INSTANCE;
    }

    /** The stand-in has no SDK to set up; openClass is the screen a tapped notification would open. */
    public void init(Context context, Class<?> openClass) {
    }

    public void setDebugMode(boolean debug) {
    }

    /** Connects to the push service: pushes are delivered from now on while push is enabled. */
    public void start() {
        started = true;
    }

    public void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    /** Sets the alias pushes are addressed to; null clears it. */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    /** Only custom messages are delivered here, so a notification listener is not kept. */
    public void setNotificationListener(PushListener listener) {
    }

    public void setMessageListener(PushListener listener) {
        messageListener = listener;
    }

    /** Hands a custom message to the message listener, on the caller's thread, as a push would arrive. */
    public void deliverMessage(String title, int id, String message, String extras) {
        if (started && pushEnabled && messageListener != null) {
            messageListener.onReceive(title, id, message, extras);
        }
    }
}
