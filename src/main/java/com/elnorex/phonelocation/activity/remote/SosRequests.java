/*
 * Loads the received SOS list and sends SOS and iSafe alerts, each on the network I/O executor,
 * with results delivered only as EventBus events. All three methods treat server code 900 as a
 * token problem and post TokenEvent instead of a result. The two send methods copy the generic
 * ApiResponse into a dedicated response class before posting. They post that object for both
 * success and ordinary failure, so subscribers check its code themselves.
 */
package com.elnorex.phonelocation.activity.remote;

import com.elnorex.phonelocation.bean.eventbus.SosListEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.ApiSendIsafeResponse;
import com.elnorex.phonelocation.net.net.ApiSendSosResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.ReceivedSosListDto;
import com.elnorex.phonelocation.net.net.common.dto.SendSosDto;
import com.elnorex.phonelocation.net.net.common.vo.SosInfoVO;

import de.greenrobot.event.EventBus;

public class SosRequests {
    public static void loadReceivedSosList(ReceivedSosListDto model) {
        AppExecutors.runNetworkIO(() -> {
            CommonApiService service = HttpUtils.getInstance().getService(CommonApiService.class);
            DataResponse<PagedList<SosInfoVO>> response = service.receivedSosList(model);
            // On success, the page content and total page count go into one SosListEvent. Any
            // other non-900 failure posts an empty SosListEvent with no list set.
            if (response.success()) {
                PagedList<SosInfoVO> pagedList = response.getData();
                SosListEvent event = new SosListEvent();
                event.setSosList(pagedList.getContent());
                event.setTotalPage(pagedList.getTotalPages());
                EventBus.getDefault().post(event);
            } else if (900 == response.getCode()) {
                EventBus.getDefault().post(new TokenEvent());
            } else {
                EventBus.getDefault().post(new SosListEvent());
            }
        });
    }

    public static void sendIsafe() {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                CommonApiService service = HttpUtils.getInstance().getService(CommonApiService.class);

                ApiResponse response = service.sendIsafe(new BaseDto());
                // Code and message are copied into ApiSendIsafeResponse because EventBus picks
                // subscribers by the posted object's class. A dedicated class lets a subscriber
                // for iSafe results tell them apart from SOS results and other responses.
                ApiSendIsafeResponse result = new ApiSendIsafeResponse();
                result.setCode(response.getCode());
                result.setMessage(response.getMessage());

                // The success and ordinary-failure branches post the same object; only code 900
                // changes what is posted.
                if (result.success()) {
                    EventBus.getDefault().post(result);
                } else if (900 == result.getCode()) {
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    EventBus.getDefault().post(result);
                }
            }
        });
    }

    public static void sendSos(SendSosDto model) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                CommonApiService service = HttpUtils.getInstance().getService(CommonApiService.class);

                ApiResponse response = service.sendSos(model);
                // The result is copied into ApiSendSosResponse for the same reason as in
                // sendIsafe.
                ApiSendSosResponse result = new ApiSendSosResponse();
                result.setCode(response.getCode());
                result.setMessage(response.getMessage());

                // As in sendIsafe, only code 900 diverts to TokenEvent; otherwise the copied
                // result is posted whether or not it succeeded.
                if (result.success()) {
                    EventBus.getDefault().post(result);
                } else if (900 == result.getCode()) {
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    EventBus.getDefault().post(result);
                }
            }
        });
    }
}
