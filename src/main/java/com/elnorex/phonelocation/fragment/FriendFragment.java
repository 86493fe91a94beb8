/*
 * Lists friends in a vertical paged list and shows an empty-state container when the list is
 * empty; tapping an entry opens LocationActivity for its phone. Pages are requested through
 * FriendApi and come back as PagedList events on the main thread, where pageIndex and requestMode
 * choose between replace and append. Opening the add dialog and running the friendship query both
 * need VIP status. Without it PayActivity opens with request code 2005 or 2003, and a RESULT_OK
 * reply resumes the matching step. Replies to friend requests and friendship queries also arrive
 * as EventBus events.
 */
package com.elnorex.phonelocation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.activity.remote.FriendApi;
import com.elnorex.phonelocation.adapter.FriendAdapter;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.dialog.AddFriendDialog;
import com.elnorex.phonelocation.dialog.CommonDialog;
import com.elnorex.phonelocation.net.net.ApiQueryIsFriendResponse;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.elnorex.phonelocation.util.PhoneUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class FriendFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener,
    OnLoadMoreListener, AddFriendDialog.FriendListener {
  private RecyclerView recyclerView;
  private LinearLayout addContainer;
  private SmartRefreshLayout refreshLayout;
  private FriendAdapter friendAdapter;
  /**
   * Zero-based page last requested; refreshList resets it and onLoadMore advances it.
   */
  private int pageIndex = 0;
  private int refreshMode = 0;
  private int loadMoreMode = 1;
  /**
   * Holds refreshMode or loadMoreMode for the request in flight, so friendEventBus knows whether
   * to replace or append.
   */
  private int requestMode = 0;
  /**
   * Name sent in the friendship query, and passed to AddFriendActivity from the hint dialog and to
   * LocationActivity when the query returns 102.
   */
  private String userName;
  private AddFriendDialog friendDialog;

  private void showRequestDialog() {
    if (!PhoneUtils.isVip()) {
      startActivityForResult(new Intent(activity, PayActivity.class), 2005);
    } else {
      friendDialog = new AddFriendDialog(activity);
      friendDialog.setCallback(this);
      friendDialog.show();
    }
  }

  private void showAddFriendHint() {
    // The primary button opens AddFriendActivity for userName; the secondary callback takes no
    // action here.
    CommonDialog.Builder builder = new CommonDialog.Builder(activity, "提示", "请先添加为朋友", "添加");
    builder.setSecondaryText("取消");
    builder.setCallback(new CommonDialog.Callback() {

      @Override
      public void onSecondary() {

      }

      @Override
      public void onPrimary() {
        AddFriendActivity.start(activity, userName);
      }
    });
    builder.show(false);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    // Only tvAddFriend is handled; any other view routed to this listener does nothing.
    switch (v.getId()) {
      case R.id.tvAddFriend:
        showRequestDialog();
        break;
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_friend, container, false);
    // Registered once, by the first view creation, and unregistered in onDestroy.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    setHasOptionsMenu(true);
    initView(view);
    // On the first view creation pageIndex is 0 and requestMode equals refreshMode, so this reply
    // replaces the list.
    loadFriends();
    return view;
  }

  @Override
  public void onClose() {

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MainThread)
  public void refreshFriend(RequestFriendEvent event) {
    refreshList();
  }

  @Subscribe(threadMode = ThreadMode.MainThread)
  public void requestFriend(ApiResponse response) {
    // Shares the ApiResponse event type with every other subscriber. Code 101 only shows the
    // not-installed hint and keeps the dialog open. Other codes show a toast, and success closes
    // the dialog.
    if (response.getCode() == 101) {
      friendDialog.setNotInstallVisible(true);
    } else {
      friendDialog.setNotInstallVisible(false);
      Toast.makeText(activity, response.success() ? "成功" : response.getMessage(), Toast.LENGTH_LONG)
          .show();
      if (response.success()) {
        friendDialog.dismiss();
      }
    }
  }

  public void initView(View v) {
    ((TextView) v.findViewById(R.id.toolbar_title)).setText("定位关注的人");
    recyclerView = v.findViewById(R.id.recycler);
    addContainer = v.findViewById(R.id.addContainer);
    refreshLayout = v.findViewById(R.id.swipeToLoadLayout);
    v.findViewById(R.id.tvAddFriend).setOnClickListener(this);
    // Item taps pass the entry's phone to LocationActivity, with an empty string as the second
    // argument.
    friendAdapter = new FriendAdapter(activity, phone -> LocationActivity.start(activity, phone, ""));
    recyclerView.setAdapter(friendAdapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setOnLoadMoreListener(this);
  }

  @Subscribe(threadMode = ThreadMode.MainThread)
  public void requestFriend(ApiQueryIsFriendResponse response) {
    // Success leads to the add-friend prompt, and 101 to a not-installed notice. 102 opens
    // LocationActivity for userName directly, and any other code shows a toast of the server
    // message.
    if (response.success()) {
      showAddFriendHint();
    } else if (response.getCode() == 101) {
      (new CommonDialog.Builder(activity, "提示", "对方未安装软件", "确定")).show(false);
    } else if (response.getCode() == 102) {
      LocationActivity.start(activity, userName, "");
    } else {
      Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
    }
  }

  public void refreshList() {
    requestMode = refreshMode;
    pageIndex = 0;
    loadFriends();
  }

  private void sendFriendRequest() {
    if (!PhoneUtils.isVip()) {
      // Request code 2003 lets onActivityResult rerun this query after payment, separately from
      // 2005, which reopens the add dialog.
      startActivityForResult(new Intent(activity, PayActivity.class), 2003);
    } else {
      FriendApi.queryIsFriend(new RequestFriendDto().setOtherUserName(userName));
    }
  }

  @Override
  public void onRefresh(@NonNull RefreshLayout refreshlayout) {
    refreshList();
  }

  @Subscribe(threadMode = ThreadMode.MainThread)
  public void friendEventBus(PagedList<UserVO> pageList) {
    hideProgress();
    // A null page is ignored, apart from hiding the progress dialog above.
    if (pageList != null) {
      // Load more stays on only while pageIndex is below totalPages - 1. With 2 pages, index 0
      // enables it and index 1 disables it.
      refreshLayout.setEnableLoadMore(pageIndex < pageList.getTotalPages() - 1);
      if (requestMode == refreshMode) {
        friendAdapter.setUsers(pageList.getContent());
        refreshLayout.finishRefresh();
      } else {
        // Appends after the existing rows and notifies only that range. With 20 rows and 10 new,
        // start is 20 and the count is 10.
        int startInsertPosition = friendAdapter.getUsers().size();
        friendAdapter.getUsers().addAll(pageList.getContent());
        int endInsertPosition = friendAdapter.getUsers().size();
        friendAdapter.notifyItemRangeInserted(startInsertPosition, endInsertPosition - startInsertPosition);
        refreshLayout.finishLoadMore();
      }
      // Checked after either path, so the empty-state container appears whenever the adapter ends
      // up with no items.
      addContainer.setVisibility(friendAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public void onAdd(String userName, String remark) {
    FriendApi.requestFriend(new RequestFriendDto().setOtherUserName(userName).setFriendRemark(remark));
  }

  @Override
  public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
    requestMode = loadMoreMode;
    // Advanced before the request is sent, and the reply is appended rather than replacing the
    // list.
    pageIndex++;
    loadFriends();
  }

  private void loadFriends() {
    showProgress();
    // The result arrives later as a PagedList event, handled by friendEventBus.
    FriendApi.getFriendList(new FriendListDto().setPageIndex(pageIndex));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 2003 && resultCode == Activity.RESULT_OK) {
      sendFriendRequest();
    } else if (requestCode == 2005 && resultCode == Activity.RESULT_OK) {
      showRequestDialog();
    }
  }
}
