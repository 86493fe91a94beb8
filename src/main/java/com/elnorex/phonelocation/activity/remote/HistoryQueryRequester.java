/*
 * Fetches one day's location history on the network I/O executor and posts it through EventBus as
 * a list, or only TokenEvent on code 900.
 */
package com.elnorex.phonelocation.activity.remote;

import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HistoryQueryRequester {
    /** Posts the day's List&lt;LocationHistory&gt;, oldest first; empty when there is none or loading failed. */
    public static void queryHistory(QueryLocationHistoryDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<List<LocationHistory>> response = Replies.api().queryLocationHistory(dto);
            if (Replies.tokenStale(response)) {
                return;
            }
            List<LocationHistory> histories = response.success() ? response.getData() : null;
            // A failed reply or null data becomes an empty ArrayList, so subscribers never receive
            // null.
            EventBus.getDefault().post(histories == null ? new ArrayList<LocationHistory>() : histories);
        });
    }
}
