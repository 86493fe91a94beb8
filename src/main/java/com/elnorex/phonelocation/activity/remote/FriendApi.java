/*
 * Sends friend-related API calls and reports their results as EventBus events instead of return
 * values. Each method hands a task to AppExecutors.runNetworkIO and calls Replies.api(). Code 900
 * goes through Replies, which posts TokenEvent and suppresses the normal event. Subscribers tell
 * results apart by event type. loadFriendRequests and getPendingFriendRequests call the same
 * friendRequestList endpoint but post different event classes, and the latter keeps only PENDING
 * requests. No state is kept between calls.
 */
package com.elnorex.phonelocation.activity.remote;

import com.elnorex.phonelocation.bean.FriendRequestStatusEnum;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.eventbus.GetRequestAddFriendListEvent;
import com.elnorex.phonelocation.bean.eventbus.MessageGetRequestAddFriendListEvent;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.net.net.ApiRequestFriendResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.AttentionPagedList;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.dto.DeleteFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.UpdateFriendRemarkDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend calls. Each runs on the network I/O executor and answers through EventBus; code 900
 * posts TokenEvent instead of the result.
 */
public class FriendApi {
    /** Posts the page of followed users as PagedList; an empty page when loading failed. */
    public static void getFriendList(FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<UserVO>> response = Replies.api().friendList(dto);
            // A success with null data falls to the else branch and is handled like a failure.
            if (response.success() && response.getData() != null) {
                EventBus.getDefault().post(response.getData());
            } else if (!Replies.tokenStale(response)) {
                // The fallback content is an empty list here, not null, unlike getAttentionList's
                // fallback.
                EventBus.getDefault().post(new PagedList<UserVO>().setContent(new ArrayList<>()));
            }
        });
    }

    /** Posts the page as AttentionPagedList; its content is null when loading failed. */
    public static void getAttentionList(FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<AttentionPagedList<UserVO>> response = Replies.api().attentionList(dto);
            if (response.success() && response.getData() != null) {
                EventBus.getDefault().post(response.getData());
            } else if (!Replies.tokenStale(response)) {
                // Unlike getFriendList, this fallback page leaves its content unset.
                EventBus.getDefault().post(new AttentionPagedList<UserVO>());
            }
        });
    }

    /** Posts the ApiResponse: 0 sent, 101 no account, 102 already friends, else the message. */
    public static void requestFriend(RequestFriendDto dto) {
        AppExecutors.runNetworkIO(() -> Replies.post(Replies.api().requestFriend(dto)));
    }

    /** Posts ApiQueryIsFriendResponse: 0 not yet a friend, 101 no account, 102 already a friend. */
    public static void queryIsFriend(RequestFriendDto dto) {
        AppExecutors.runNetworkIO(() -> Replies.post(Replies.api().queryIsFriend(dto)));
    }

    /** Posts the page of received friend requests as MessageGetRequestAddFriendListEvent. */
    public static void loadFriendRequests(FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<JPushBean>> response = Replies.api().friendRequestList(dto);
            MessageGetRequestAddFriendListEvent event = new MessageGetRequestAddFriendListEvent();
            // On a failure other than code 900 the event is posted untouched, with a null list and
            // totalPage 0.
            if (response.success() && response.getData() != null) {
                event.setjPushBeanList(response.getData().getContent()).setTotalPage(response.getData().getTotalPages());
            } else if (Replies.tokenStale(response)) {
                return;
            }
            EventBus.getDefault().post(event);
        });
    }

    /** Posts the page's still pending friend requests as GetRequestAddFriendListEvent. */
    public static void getPendingFriendRequests(FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<JPushBean>> response = Replies.api().friendRequestList(dto);
            GetRequestAddFriendListEvent event = new GetRequestAddFriendListEvent();
            if (response.success() && response.getData() != null) {
                // Only requests whose status is PENDING are kept; ACCEPT, DENIED and null statuses
                // are dropped.
                List<JPushBean> pending = new ArrayList<>();
                if (response.getData().getContent() != null) {
                    for (JPushBean request : response.getData().getContent()) {
                        if (request.getRequestStatus() == FriendRequestStatusEnum.PENDING) {
                            pending.add(request);
                        }
                    }
                }
                // totalPage is the server's page count over all requests, not just pending ones.
                // So a page can come out empty while later pages still hold pending requests: a
                // page of one ACCEPT and one DENIED gives an empty list with the server's total
                // unchanged.
                event.setjPushBeanList(pending).setTotalPage(response.getData().getTotalPages());
            } else if (Replies.tokenStale(response)) {
                return;
            }
            EventBus.getDefault().post(event);
        });
    }

    /** Posts ApiRequestFriendResponse; an accepted request also posts RequestFriendEvent. */
    public static void processFriendRequest(ProcessRequestFriendDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiRequestFriendResponse response = Replies.api().processRequestFriend(dto);
            // The reply, or TokenEvent on code 900, is posted before any RequestFriendEvent.
            Replies.post(response);
            // Only an accepted request changes the friend lists, so a rejection triggers no
            // reload.
            if (response.success() && dto.isAccept()) {
                EventBus.getDefault().post(new RequestFriendEvent());
            }
        });
    }

    /**
     * Posts the server's reply as it is; subscribers match it by its response class.
     */
    public static void updateFriendRemark(UpdateFriendRemarkDto dto) {
        AppExecutors.runNetworkIO(() -> Replies.post(Replies.api().updateFriendRemark(dto)));
    }

    /**
     * Posts the delete reply as it is, or only TokenEvent on code 900.
     */
    public static void deleteFriend(DeleteFriendDto dto) {
        AppExecutors.runNetworkIO(() -> Replies.post(Replies.api().deleteFriend(dto)));
    }
}
