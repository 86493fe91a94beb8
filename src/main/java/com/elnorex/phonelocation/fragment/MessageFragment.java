/*
 * Shows two switchable lists on one screen, received SOS alerts and incoming follow requests,
 * whose data is requested through helper calls and comes back later as EventBus events handled on
 * the main thread. The loading methods only send a request and show progress, and the subscriber
 * methods hide progress, fill the adapters and decide the empty hints. Friend requests are paged:
 * pageIndex and currentMode are set before each send and read again when the matching event
 * arrives, so the handler relies on them not changing in between. A successful
 * ApiRequestFriendResponse reloads the requests from page 0.
 */
package com.elnorex.phonelocation.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.activity.remote.FriendApi;
import com.elnorex.phonelocation.activity.remote.SosRequests;
import com.elnorex.phonelocation.adapter.FriendRequestMessageAdapter;
import com.elnorex.phonelocation.adapter.SosMessageAdapter;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.eventbus.MessageGetRequestAddFriendListEvent;
import com.elnorex.phonelocation.bean.eventbus.PushRequestSosListEvent;
import com.elnorex.phonelocation.bean.eventbus.SosListEvent;
import com.elnorex.phonelocation.dialog.HintDialog;
import com.elnorex.phonelocation.net.net.ApiRequestFriendResponse;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.ReceivedSosListDto;
import com.elnorex.phonelocation.net.net.common.vo.SosInfoVO;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for the refresh layout, both adapters' item clicks and the two tab
 * views.
 */
public class MessageFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener, FriendRequestMessageAdapter.OnRequestClickListener, SosMessageAdapter.OnSosClickListener {

    private TextView sosTab;
    private RecyclerView sosRecyclerView;
    private View sosEmptyHint;

    private TextView friendRequestTab;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView friendRequestRecyclerView;
    private View friendRequestEmptyHint;

    /**
     * True while the SOS tab is current; event handlers reveal an empty hint only for the current
     * tab.
     */
    private boolean showSos = true;
    private SosMessageAdapter sosAdapter;
    private FriendRequestMessageAdapter friendRequestAdapter;

    /**
     * Zero-based page of friend requests last asked for; onLoadMore raises it before sending and a
     * failed response lowers it again.
     */
    private int pageIndex = 0;
    // whether the latest friend-request load replaces the list (refresh) or appends a page (load more)
    private int refreshMode = 0;
    private int loadMoreMode = 1;
    /**
     * Starts in refresh mode, so the first load from onCreateView replaces the still-empty list.
     */
    private int currentMode = refreshMode;
    /**
     * Holds every page loaded so far; the same instance is handed to the adapter after each
     * response.
     */
    private List<JPushBean> requestList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration lasts until onDestroy, not until the view is destroyed, so onCreateView can
        // run again while still registered; EventBus throws on a second register of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        // Views must be found before the adapters are attached to them, and the adapters must
        // exist before any list event arrives.
        initViews(view);
        initRecyclerViews();
        loadSosList();
        // Called directly, so this first request goes out without the network check that
        // reloadFromFirstPage and onLoadMore make.
        loadFriendRequests();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void initViews(View contentView) {
        sosTab = contentView.findViewById(R.id.tvSosMessage);
        sosRecyclerView = contentView.findViewById(R.id.recyclerSos);
        sosEmptyHint = contentView.findViewById(R.id.tvNotSosDataHint);

        friendRequestTab = contentView.findViewById(R.id.tvFriendRequestMessage);
        refreshLayout = contentView.findViewById(R.id.swipeToLoadLayout);
        friendRequestRecyclerView = contentView.findViewById(R.id.recyclerFriendRequest);
        friendRequestEmptyHint = contentView.findViewById(R.id.tvNotFriendRequestDataHint);

        sosTab.setOnClickListener(this);
        friendRequestTab.setOnClickListener(this);
    }

    /**
     * Sends the page in pageIndex. The result comes back as a MessageGetRequestAddFriendListEvent.
     * There is no network check here; reloadFromFirstPage and onLoadMore check before calling.
     */
    private void loadFriendRequests() {
        // Hides a stale hint while loading; requestListEvent shows it again only when page 0 comes
        // back empty.
        friendRequestEmptyHint.setVisibility(View.GONE);

        showProgress();
        FriendApi.loadFriendRequests(new FriendListDto().setPageIndex(pageIndex));
    }

    private void loadSosList() {
        // When offline this returns after the toast, before any progress is shown, so no event is
        // expected.
        if (!checkNetwork()) {
            return;
        }

        sosEmptyHint.setVisibility(View.GONE);
        showProgress();
        ReceivedSosListDto sosDto = new ReceivedSosListDto();
        SosRequests.loadReceivedSosList(sosDto);
    }

    private void switchTab(boolean showSos) {
        // Clicking the tab that is already selected changes nothing.
        if (this.showSos == showSos) {
            return;
        }

        this.showSos = showSos;

        // The selected tab gets the blue oval and white text, the other the empty oval and primary
        // color, and only the matching list stays visible.
        sosTab.setBackgroundResource(this.showSos ? R.drawable.oval_blue_click_background : R.drawable.oval_null);
        sosTab.setTextColor(getResources().getColor(this.showSos ? R.color.ad_prefix_white : R.color.colorPrimary));
        sosRecyclerView.setVisibility(this.showSos ? View.VISIBLE : View.GONE);

        friendRequestTab.setBackgroundResource(this.showSos ? R.drawable.oval_null : R.drawable.oval_blue_click_background);
        friendRequestTab.setTextColor(getResources().getColor(this.showSos ? R.color.colorPrimary : R.color.ad_prefix_white));
        friendRequestRecyclerView.setVisibility(this.showSos ? View.GONE : View.VISIBLE);

        // Both hints are hidden first, then only the current tab's hint is shown if its adapter
        // list is null or empty; switching to requests before any arrived shows that hint.
        sosEmptyHint.setVisibility(View.GONE);
        friendRequestEmptyHint.setVisibility(View.GONE);
        if (this.showSos) {
            sosEmptyHint.setVisibility(sosAdapter.getSosList() == null || sosAdapter.getSosList().size() == 0 ? View.VISIBLE : View.GONE);
        } else {
            friendRequestEmptyHint.setVisibility(friendRequestAdapter.getRequestList() == null || friendRequestAdapter.getRequestList().size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void initRecyclerViews() {
        sosAdapter = new SosMessageAdapter(activity, this);
        sosRecyclerView.setAdapter(sosAdapter);
        sosRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        friendRequestAdapter = new FriendRequestMessageAdapter(activity, this);
        friendRequestRecyclerView.setAdapter(friendRequestAdapter);
        friendRequestRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        // Pull-to-refresh and load-more on this layout only drive friend-request paging; the SOS
        // list has no paging here.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    private boolean checkNetwork() {
        // On false a toast asks the user to connect, and every caller returns without sending.
        boolean netAvailable = NetworkUtils.isNetworkAvailable(activity);
        if (!netAvailable) {
            ToastUtils.show(activity, "请连接网络");
        }
        return netAvailable;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        reloadFromFirstPage();
    }

    private void reloadFromFirstPage() {
        if (!checkNetwork()) {
            return;
        }

        // Refresh mode with page 0 makes the response replace the whole accumulated list.
        currentMode = refreshMode;
        pageIndex = 0;
        loadFriendRequests();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (!checkNetwork()) {
            return;
        }

        // Mode and page are set before sending because requestListEvent reads both; from page 0
        // this asks for page 1 and appends it.
        currentMode = loadMoreMode;
        ++pageIndex;
        loadFriendRequests();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void getSosListEvent(SosListEvent evt) {
        hideProgress();

        List<SosInfoVO> sosList = evt.getSosList();
        // Null means the request failed and the adapter keeps its old list.
        if (sosList == null) {
            ToastUtils.show(activity, "请求失败，请重试");
        } else if (sosList.size() != 0) {
            sosAdapter.setSosList(sosList);
        } else {
            if (showSos) {
                sosEmptyHint.setVisibility(View.VISIBLE);
            }
            // An empty list is still passed on so earlier alerts are cleared from the adapter.
            sosAdapter.setSosList(sosList);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(MessageGetRequestAddFriendListEvent evt) {
        hideProgress();
        // Both are finished whichever gesture started the request, so neither indicator keeps
        // spinning.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();

        List<JPushBean> jPushBeanList = evt.getjPushBeanList();
        // On failure the page advanced by onLoadMore is given back, so the next attempt asks for the same
        // page. Page 0 stays 0.
        if (jPushBeanList == null) {
            ToastUtils.show(activity, "请求失败，请重试");
            if (pageIndex != 0) {
                --pageIndex;
            }
            return;
        }

        // Only a refresh drops earlier pages; load more keeps them and appends.
        if (currentMode == refreshMode) {
            requestList.clear();
        }
        // Load more stays on until the last page: with totalPage 3 it is on at pages 0 and 1 and
        // off at page 2, and with totalPage 0 or 1 it is off at page 0.
        refreshLayout.setEnableLoadMore(pageIndex < evt.getTotalPage() - 1);

        requestList.addAll(jPushBeanList);
        friendRequestAdapter.setRequestList(requestList);
        // Only an empty first page on the visible request tab shows the hint; on the SOS tab
        // switchTab works it out later from the adapter list.
        if (jPushBeanList.size() == 0 && pageIndex == 0 && !showSos) {
            friendRequestEmptyHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestClick(final JPushBean jPushBean) {
        // Agreeing sends an accept and disagreeing a refusal for this request's id, while closing
        // sends nothing.
        final HintDialog hintDialog = new HintDialog(activity, "请求添加关注", jPushBean.getUserName() + "正在请求关注你", "同意被关注后，对方能看到你的定位和轨迹信息", "同意", "不同意");
        hintDialog.setCancelableFlag(false);
        hintDialog.setDismissOnClick(true);

        hintDialog.setCallback(new HintDialog.HintListener() {
            @Override
            public void onClose(HintDialog dialog) {
            }

            @Override
            public void onConfirm(HintDialog dialog) {
                FriendApi.processFriendRequest(new ProcessRequestFriendDto().setRequestId(jPushBean.getId()).setAccept(true));
            }

            @Override
            public void onCancel(HintDialog dialog) {
                FriendApi.processFriendRequest(new ProcessRequestFriendDto().setRequestId(jPushBean.getId()).setAccept(false));
            }
        });
        hintDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriendResult(ApiRequestFriendResponse evt) {
        // Code 0 counts as success and reloads from page 0 to show the server's current list; any
        // other code shows the server message.
        if (evt.getCode() == 0) {
            reloadFromFirstPage();
        } else {
            ToastUtils.show(activity, evt.getMessage());
        }
    }

    @Override
    public void onSosClick(SosInfoVO sos) {
        // Passes the alert's user name for all three string arguments.
        LocationActivity.startForResult(getActivity(), sos.getUserName(), sos.getUserName(), sos.getUserName(), -1);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void pushRefreshSosList(PushRequestSosListEvent evt) {
        // A push asks for a fresh SOS list, still subject to the network check.
        loadSosList();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvSosMessage:
                switchTab(true);
                break;

            case R.id.tvFriendRequestMessage:
                switchTab(false);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again both lists are reloaded, and friend
        // requests restart at page 0.
        if (!hidden) {
            loadSosList();
            reloadFromFirstPage();
        }
    }
}
