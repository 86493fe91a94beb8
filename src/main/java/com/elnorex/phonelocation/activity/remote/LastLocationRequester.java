package com.elnorex.phonelocation.activity.remote;

import com.elnorex.phonelocation.bean.eventbus.RequestLocationEvent;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.common.dto.AddLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.ReplyLocationRequestDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestLocationDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;

import de.greenrobot.event.EventBus;

/**
 * Location reports and requests. Code 900 posts TokenEvent.
 */
public class LastLocationRequester {
    /** Reports the user's location; nothing is posted on success. */
    public static void addLocation(AddLocationDto dto) {
        AppExecutors.runNetworkIO(() -> Replies.tokenStale(Replies.api().addLocation(dto)));
    }

    /** The home screen's periodic check of the user's last reported location; nothing is posted on success. */
    public static void getLastLocation(LastLocationDto dto) {
        AppExecutors.runNetworkIO(() -> Replies.tokenStale(Replies.api().lastLocation(dto)));
    }

    /** Posts the friend's last LocationHistory; an empty one (no coordinates) when there is none or loading failed. */
    public static void queryLastLocation(LastLocationDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LocationHistory> response = Replies.api().lastLocation(dto);
            if (Replies.tokenStale(response)) {
                return;
            }
            LocationHistory history = response.success() ? response.getData() : null;
            EventBus.getDefault().post(history == null ? new LocationHistory() : history);
        });
    }

    /** Asks otherUserName to share their location; posts RequestLocationEvent. */
    public static void requestLocation(String otherUserName, int requestCode) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = Replies.api().requestLocation(new RequestLocationDto(otherUserName, requestCode));
            if (!Replies.tokenStale(response)) {
                EventBus.getDefault().post(new RequestLocationEvent().setCode(response.getCode()).setMessage(response.getMessage()));
            }
        });
    }

    /** Answers friendUserName's location request of this code. */
    public static void replyLocationRequest(String friendUserName, int requestCode, boolean agreement) {
        AppExecutors.runNetworkIO(() -> Replies.tokenStale(
                Replies.api().replyLocationRequest(new ReplyLocationRequestDto(friendUserName, requestCode, agreement))));
    }
}
