/*
 * Shows the user's own position on a Baidu map and, in a bottom sheet, a five-column grid of
 * followed users. The first cell of that grid is a blank placeholder entry. The location client
 * calls onReceiveLocation, which recenters the map and redraws its single marker. List pages are
 * requested through FriendApi and come back as EventBus events on the main thread, where pageIndex
 * and requestMode decide whether to replace or append. onCreateView must run initView before
 * initAdapter and initLocation, because both read the views it looks up. Opening the
 * follow-request dialog needs VIP status; without it the payment screen opens first.
 */
package com.elnorex.phonelocation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.activity.remote.FriendApi;
import com.elnorex.phonelocation.adapter.FriendHeaderAdapter;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.location.LocationHelper;
import com.elnorex.phonelocation.dialog.AddAttentionDialog;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AttentionPagedList;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.elnorex.phonelocation.util.ActionUtils;
import com.elnorex.phonelocation.util.AppUtils;
import com.elnorex.phonelocation.util.DensityUtils;
import com.elnorex.phonelocation.util.PhoneUtils;
import com.elnorex.phonelocation.util.QrCodeUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class AttentionFragment extends BaseFragment implements BDLocationListener,
    OnRefreshListener, OnLoadMoreListener, FriendHeaderAdapter.OnHeaderClickListener,
    AddAttentionDialog.AttentionListener {

  private LocationClient locationClient;
  private LocationClientOption locationOption;
  private TextureMapView mapView = null;
  private BaiduMap baiduMap;
  private LatLng latLng;
  private BottomSheetBehavior bottomSheet;
  private SmartRefreshLayout refreshLayout;
  private LinearLayout contentLayout;
  private RecyclerView recyclerView;
  private FriendHeaderAdapter headerAdapter;
  /**
   * Zero-based page last requested. refreshList resets it and onLoadMore advances it, and it is
   * compared against the total page count when results arrive.
   */
  private int pageIndex = 0;
  private int refreshMode = 0;
  private int loadMoreMode = 1;
  /**
   * Holds refreshMode or loadMoreMode for the request in flight, so attentionEventBus knows
   * whether to replace the list or append to it.
   */
  private int requestMode = 0;
  private AddAttentionDialog requestDialog;
  /**
   * Stored coordinates that updateLocation uses when a new fix carries no usable position.
   */
  private LocationHelper savedLocation;

  private void onCancelClick(View view) {
    setSheetExpanded(false);
  }

  /**
   * Runs on the worker thread started by onSend, so the 200 dp square QR code for the URL is built
   * off the UI thread. Only the sharing and hideProgress are posted back to the UI thread.
   */
  private void shareApp(String downloadUrl) {
    final Bitmap shareBitmap = QrCodeUtils
        .createQrCode(downloadUrl, DensityUtils.dp2px(200.0F), DensityUtils.dp2px(200.0F),
            null);
    FragmentActivity hostActivity = getActivity();
    hostActivity.runOnUiThread(() -> {
      // When no QR bitmap could be made, the plain URL is shared as text instead.
      if (shareBitmap != null) {
        ActionUtils.shareImage(activity, "分享应用", shareBitmap);
      } else {
        ActionUtils.shareText(activity, "分享应用", downloadUrl);
      }
      hideProgress();
    });
  }

  private void hideZoomControls() {
    // Index 1 is the child position checked for the built-in zoom widget. It is hidden only if it
    // is an ImageView or ZoomControls, so any other view there stays visible.
    View zoom = mapView.getChildAt(1);
    if (zoom != null && (zoom instanceof ImageView || zoom instanceof ZoomControls)) {
      zoom.setVisibility(View.INVISIBLE);
    }
    mapView.showZoomControls(false);
  }

  private void showRequestDialog() {
    // Non-VIP users go to PayActivity with request code 2005. A RESULT_OK reply makes
    // onActivityResult call this method again, which then opens the dialog.
    if (!PhoneUtils.isVip()) {
      startActivityForResult(new Intent(activity, PayActivity.class), 2005);
    } else {
      // A new dialog is made on each call, and requestFriend(ApiResponse) acts on whichever
      // instance was created last.
      requestDialog = new AddAttentionDialog(activity);
      requestDialog.setCallback(this);
      requestDialog.show();
    }
  }

  private void refreshList() {
    // Page 0 in refresh mode makes the next attentionEventBus replace the whole list rather than
    // append to it.
    requestMode = refreshMode;
    pageIndex = 0;
    requestFriendList();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 2005 && resultCode == Activity.RESULT_OK) {
      showRequestDialog();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Registered once, by the first view creation, and unregistered in onDestroy.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    View v = inflater.inflate(R.layout.fragment_attention, container, false);
    initView(v);
    initAdapter();
    initLocation();
    refreshList();
    return v;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    // Stops periodic fixes so onReceiveLocation is no longer called, then releases the map view.
    locationClient.stop();
    mapView.onDestroy();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // FragmentTransaction hide/show does not fire onPause/onResume, so the map is paused and
    // resumed here. The list is also reloaded each time the fragment is shown again.
    if (hidden) {
      mapView.onPause();
    } else {
      mapView.onResume();
      refreshList();
    }
  }

  @Override
  public void onPause() {
    mapView.onPause();
    super.onPause();
  }

  @Override
  public void onReceiveLocation(BDLocation location) {
    // Null fixes, and fixes that arrive while mapView is still null, are dropped.
    if (location != null && mapView != null) {
      updateLocation(location);
    }
  }

  @Override
  public void onResume() {
    mapView.onResume();
    hideZoomControls();
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    mapView.onSaveInstanceState(outState);
  }

  @Subscribe(threadMode = ThreadMode.MainThread)
  public void refreshFriend(RequestFriendEvent event) {
    refreshList();
  }

  @Subscribe(threadMode = ThreadMode.MainThread)
  public void requestFriend(ApiResponse response) {
    // Every ApiResponse posted on the bus reaches this handler. Code 101 only shows the
    // not-installed hint and keeps the dialog open. Any other code shows a toast, and only a
    // success closes the dialog.
    if (response.getCode() == 101) {
      requestDialog.setNotInstallVisible(true);
    } else {
      requestDialog.setNotInstallVisible(false);
      Toast.makeText(activity, response.success() ? "成功" : response.getMessage(), Toast.LENGTH_LONG)
          .show();
      if (response.success()) {
        requestDialog.dismiss();
      }
    }
  }

  public void initLocation() {
    locationClient = new LocationClient(activity.getApplicationContext());
    hideZoomControls();
    locationOption = new LocationClientOption();
    // High-accuracy mode with GPS, bd09ll coordinates, address and altitude, and a repeat interval
    // of 10000 ms so fixes keep arriving while the client runs.
    locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
    locationOption.setCoorType("bd09ll");
    locationOption.setOpenGps(true); // 打开gps
    locationOption.setScanSpan(10000);
    locationOption.setIsNeedAltitude(true);
    locationOption.setIsNeedAddress(true);
    locationOption.setLocationNotify(true);
    locationClient.setLocOption(locationOption);
    // The listener is registered before start() so the first fix already reaches
    // onReceiveLocation.
    locationClient.registerLocationListener(this);
    MyLocationConfiguration configuration = new MyLocationConfiguration(
        MyLocationConfiguration.LocationMode.NORMAL, true, null, 0xAAFFFF88, 0xAA00FF00);
    baiduMap.setMyLocationConfiguration(configuration);
    locationClient.start();

  }

  public void setSheetExpanded(boolean expanded) {
    bottomSheet.setState(expanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
  }

  @Override
  public void onHeaderClick() {
    showRequestDialog();
  }

  @Subscribe(threadMode = ThreadMode.MainThread)
  public void attentionEventBus(AttentionPagedList<UserVO> pageList) {
    hideProgress();
    // Load more stays enabled only while pages remain after the current one. With 3 total pages,
    // pageIndex 1 gives 1 < 2 (enabled) and pageIndex 2 gives 2 < 2 (disabled).
    refreshLayout.setEnableLoadMore(pageIndex < pageList.getTotalPages() - 1);
    if (requestMode == refreshMode) {
      List<UserVO> data;
      if (pageList.getContent() == null) {
        data = new ArrayList<>();
      } else {
        data = pageList.getContent();
      }
      // A blank UserVO is put at position 0 ahead of the fetched users. With no content the list
      // holds just this entry.
      data.add(0, new UserVO());
      headerAdapter.setUsers(data);
      refreshLayout.finishRefresh();
    } else {
      refreshLayout.finishLoadMore();
      if (pageList.getContent() == null) {
        // Undoes the increment from onLoadMore so the next load-more asks for the same page again.
        pageIndex--;
        return;
      }
      // Appends after what is already shown and notifies only the new range. With 11 items shown
      // and 10 received, start is 11 and the count is 10.
      int startInsertPosition = headerAdapter.getUsers().size();
      headerAdapter.getUsers().addAll(pageList.getContent());
      int endInsertPosition = headerAdapter.getUsers().size();
      headerAdapter.notifyItemRangeInserted(startInsertPosition, endInsertPosition - startInsertPosition);
    }
  }

  @Override
  public void onSend() {
    // Uses AppUtils.getDownloadUrl() when the configured value is null or blank.
    String downloadUrl = CacheUtils.getLoginData().getConfig("app_download_url", "");
    if (downloadUrl == null || downloadUrl.trim().equals("")) {
      downloadUrl = AppUtils.getDownloadUrl();
    }
    showProgress();
    final String finalDownloadUrl = downloadUrl;
    // The progress dialog shown above is hidden by shareApp once sharing starts.
    new Thread(() -> shareApp(finalDownloadUrl)).start();
  }

  @Override
  public void onRefresh(@NonNull RefreshLayout refreshlayout) {
    refreshList();
  }

  @Override
  public void onAdd(String userName, String remark) {
    FriendApi.requestFriend(new RequestFriendDto().setOtherUserName(userName).setFriendRemark(remark));
  }

  @Override
  public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
    requestMode = loadMoreMode;
    // Advanced before the request is sent. attentionEventBus steps it back if that page arrives
    // without content.
    pageIndex++;
    requestFriendList();
  }

  private void updateLocation(BDLocation location) {
    latLng = new LatLng(location.getLatitude(), location.getLongitude());
    // A latitude or longitude of 0 or Double.MIN_VALUE counts as no fix. The saved coordinates
    // replace it if both are nonzero; otherwise the map is left as it is.
    if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0 || latLng.latitude == Double.MIN_VALUE
        || latLng.longitude == Double.MIN_VALUE) {
      if (savedLocation.getLatitude() != 0 && savedLocation.getLongitude() != 0) {
        latLng = new LatLng(savedLocation.getLatitude(), savedLocation.getLongitude());
      } else {
        return;
      }
    }
    MapStatus.Builder builder = new MapStatus.Builder();
    builder.target(latLng).zoom(18.5f);
    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    BitmapDescriptor bitmap = BitmapDescriptorFactory
        .fromResource(R.mipmap.ic_location);
    MarkerOptions option = new MarkerOptions().position(latLng).icon(bitmap);
    // Every overlay is cleared before the new one is added, so exactly one location marker remains
    // on the map.
    baiduMap.clear();
    baiduMap.addOverlay(option);
  }

  private void requestFriendList() {
    showProgress();
    // The reply is not returned here. It arrives later as an AttentionPagedList event, handled by
    // attentionEventBus.
    FriendApi.getAttentionList(new FriendListDto().setPageIndex(pageIndex));
  }

  private void initAdapter() {
    headerAdapter = new FriendHeaderAdapter(getActivity(), this);
    recyclerView.setAdapter(headerAdapter);
    recyclerView.setHasFixedSize(true);
    // Five users per row.
    recyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setOnLoadMoreListener(this);
  }

  public void initView(View v) {
    // Created first because updateLocation reads it whenever a fix has no usable coordinates.
    savedLocation = new LocationHelper(activity);
    contentLayout = v.findViewById(R.id.ll_content);
    // The bottom sheet is attached to ll_content. setSheetExpanded switches it between expanded
    // and collapsed, and the cancel view collapses it.
    bottomSheet = BottomSheetBehavior.from(contentLayout);
    v.findViewById(R.id.cancel_View)
        .setOnClickListener(w -> onCancelClick(w));
    refreshLayout = v.findViewById(R.id.swipeToLoadLayout);
    recyclerView = v.findViewById(R.id.recycler);
    mapView = v.findViewById(R.id.bmapView);
    baiduMap = mapView.getMap();
    // Turns on the own-location layer that the configuration set in initLocation then styles.
    baiduMap.setMyLocationEnabled(true);
    baiduMap.setIndoorEnable(false);
  }
}
