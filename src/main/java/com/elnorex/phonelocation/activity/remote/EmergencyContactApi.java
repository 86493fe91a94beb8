package com.elnorex.phonelocation.activity.remote;

import com.elnorex.phonelocation.bean.eventbus.FriendEmergencyContactListEvent;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.common.dto.MarkEmergencyContactDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Emergency contacts (the friends who receive the user's SOS). Answers through EventBus; code 900
 * posts TokenEvent instead.
 */
public class EmergencyContactApi {
    /** Posts ApiFriendMarkEmergencyContactResponse. */
    public static void markEmergencyContact(MarkEmergencyContactDto dto) {
        AppExecutors.runNetworkIO(() -> Replies.post(Replies.api().markEmergencyContact(dto)));
    }

    /** Posts FriendEmergencyContactListEvent; its list is null when loading failed. */
    public static void requestEmergencyContactList() {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<List<UserVO>> response = Replies.api().emergencyContactList(new BaseDto());
            if (Replies.tokenStale(response)) {
                return;
            }
            EventBus.getDefault().post(new FriendEmergencyContactListEvent()
                    .setContactList(response.success() ? response.getData() : null));
        });
    }
}
