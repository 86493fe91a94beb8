/*
 * Starts JPush and ties it to the signed-in user. The alias is the cached user name, and push
 * stays enabled only when that name is non-empty. Two listeners are installed. Notification
 * payloads are parsed as JSON. Custom messages are parsed with Gson and forwarded to EventManager
 * using their integer sendType.
 */
package com.elnorex.phonelocation;

import android.content.Context;
import android.text.TextUtils;

import com.gta.utils.thirdParty.jPush.JPushClient;
import com.elnorex.phonelocation.net.net.CacheUtils;

import com.elnorex.phonelocation.util.push.EventManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;


import org.json.JSONException;
import org.json.JSONObject;

public class PushHelper {

    public static void setPushEnabled(boolean value) {
        JPushClient.getInstance().setPushEnabled(value);
    }

    public static void startPush(Context context) {
        JPushClient.getInstance().start();

        // 先开启推送
        setPushEnabled(true);

        // The alias comes from CacheUtils at call time; signing in again only takes effect on a
        // later call.
        String userNameValue = CacheUtils.getUserPassword().getUserName();
        //当不为空的时候，才开始
        if (!TextUtils.isEmpty(userNameValue)) {

            JPushClient.getInstance().setAlias(userNameValue);
        } else {
            JPushClient.getInstance().setAlias(null);
            // 未登录时不接收推送
            setPushEnabled(false);
        }

        JPushClient.getInstance().setNotificationListener(new JPushClient.PushListener() {
            @Override
            public void onReceive(String title, int id, String message, String callType) {

                try {
                    // sendType and detailId are read; a malformed payload or a missing key raises
                    // JSONException, which is printed.
                    JSONObject jsonObject = new JSONObject(message);
                    long sendType = jsonObject.getLong("sendType");
                    String detailId = jsonObject.getString("detailId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        JPushClient.getInstance().setMessageListener(new JPushClient.PushListener() {
            @Override
            public void onReceive(String title, int id, String message, String extras) {
                // Payloads that are null are dropped before parsing.
                if (message == null) {
                    return;
                }
                try {
                    Gson messageGson = new Gson();
                    // The kind travels as sendType, as the notification listener reads it.
                    JsonObject push = messageGson.fromJson(message, JsonObject.class);
                    // A missing sendType makes get return null, and the resulting exception is
                    // caught below, so no event is dispatched.
                    EventManager.getInstance().dispatch(push.get("sendType").getAsInt(), message);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

}
