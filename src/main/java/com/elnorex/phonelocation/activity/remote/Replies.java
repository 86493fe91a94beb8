package com.elnorex.phonelocation.activity.remote;

import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.net.BaseResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;

import de.greenrobot.event.EventBus;

/**
 * What the request classes share: the API, and TokenEvent in place of a reply of code 900.
 */
final class Replies {
    private Replies() {
    }

    static CommonApiService api() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    /** Posts TokenEvent and returns true when the reply says the token is stale. */
    static boolean tokenStale(BaseResponse reply) {
        if (reply.getCode() != 900) {
            return false;
        }
        EventBus.getDefault().post(new TokenEvent());
        return true;
    }

    /** Posts the reply itself for its subscribers, or TokenEvent for code 900. */
    static void post(BaseResponse reply) {
        if (!tokenStale(reply)) {
            EventBus.getDefault().post(reply);
        }
    }
}
