/*
 * Drives the home map screen: it locates the device with the Baidu location SDK, centres the map
 * on the fix, caches it and uploads it at most once a minute, and manages a friend sheet, a
 * missing-person sheet and a slide-in location-share panel. Network calls go out through helper
 * APIs and come back as EventBus events, which the main-thread subscriber methods handle, so the
 * fragment registers with EventBus before it starts any load. A bound location service switches
 * requests: onResume stops them, onStop starts them, and the service calls back to restart the
 * location client. The flags firstLocate and requestingLocation decide whether a fix is processed,
 * and handleLocation stops the client after most fixes, so locating runs once per start. Adding
 * and querying friends first pass a VIP check, which can route through a payment screen and return
 * via onActivityResult.
 */
package com.elnorex.phonelocation.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.NetworkUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.share.ShareUrlSearch;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.ILocationService;
import com.elnorex.phonelocation.ILocationServiceCallback;
import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.activity.remote.FriendApi;
import com.elnorex.phonelocation.activity.remote.LastLocationRequester;
import com.elnorex.phonelocation.adapter.FriendAdapter;
import com.elnorex.phonelocation.adapter.MissingPersonAdapter;
import com.elnorex.phonelocation.location.LocationHelper;
import com.elnorex.phonelocation.dialog.AddFriendDialog;
import com.elnorex.phonelocation.dialog.AddMissingPersonDialog;
import com.elnorex.phonelocation.dialog.CommonDialog;
import com.elnorex.phonelocation.dialog.NotInstallDialog;
import com.elnorex.phonelocation.bean.MissingPersonInfo;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.bean.eventbus.RequestLocationEvent;
import com.elnorex.phonelocation.help.AgreementHelper;
import com.elnorex.phonelocation.net.net.ApiQueryIsFriendResponse;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.AddLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.IsCityFreeDto;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.elnorex.phonelocation.service.LocationService;
import com.elnorex.phonelocation.util.ActionUtils;
import com.elnorex.phonelocation.util.AppUtils;
import com.elnorex.phonelocation.util.BitmapUtils;
import com.elnorex.phonelocation.util.FileUtils;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.PermissionUtils;
import com.elnorex.phonelocation.util.PhoneUtils;
import com.elnorex.phonelocation.util.ScreenUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.ToastUtils;
import com.elnorex.phonelocation.util.UriPathUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, BDLocationListener, BaiduMap.OnMapStatusChangeListener, View.OnClickListener, AddFriendDialog.FriendListener, Animator.AnimatorListener, AddMissingPersonDialog.MissingPersonListener,FriendAdapter.OnContactClickListener {
    //权限常量
    public static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Callbacks the host activity must supply. onAttach throws if the context doesn't implement
     * them, and onClick forwards the slide-bar and customer-service taps to them.
     */
    public interface OnFragmentInteractionListener {
        void toggleSlideBar();

        void showCustomerService();
    }


    /**
     * Set in onAttach and nulled in onDestroy.
     */
    private OnFragmentInteractionListener interactionListener;

    /**
     * Created in initShareSearch and destroyed in onDestroy. URL results arrive in
     * shareUrlListener.
     */
    private ShareUrlSearch shareUrlSearch;


    /**
     * 地图视图
     */
    private MapView mapView = null;
    /**
     * Obtained from mapView in initViews. startLocating and handleLocation both use it, so
     * initViews has to run before locating starts.
     */
    private BaiduMap baiduMap;

    private Intent serviceIntent;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected, which is why onResume
     * and onStop check it first.
     */
    private ILocationService locationService;
    /**
     * 首次定位
     */
    private boolean firstLocate = true;
    /**
     * Set when GPS is enabled from settings or when the service asks for a fix. It lets
     * handleLocation process one more fix after the first, and handleLocation clears it
     * afterwards.
     */
    private boolean requestingLocation = false;
    /**
     * Stopped at the end of handleLocation and restarted by the service callback or by the return
     * from GPS settings. onDestroy stops it and sets it to null.
     */
    private LocationClient locationClient;
    private LocationClientOption locationOption;
    /**
     * Null until a valid fix or cached coordinate exists. moveToCurrentLocation returns while it
     * is null, and shareLocation shows a retry toast instead.
     */
    private LatLng currentLatLng;
    /**
     * 好友列表控件
     */
    private BottomSheetBehavior friendSheet;
    private View bottomSlideContent;
    private View pullView;
    private View goContent;
    private View bottomSlideCloseContent;
    private View locationShareLayout, locationShareCloseButton;
    /**
     * A new instance is created each time showAddFriendDialog runs. The ApiResponse subscriber and
     * handleBackPressed act on the most recent one.
     */
    private AddFriendDialog addFriendDialog;
    private SmartRefreshLayout refreshLayout;
    private View addFriendContainer;
    private EditText phoneInput;
    private TextView addFriendButton;
    private TextView addFriendHint;
    private TextView appNameText;
    /**
     * When AgreementHelper reports agreed, a notice dialog is shown first and the action runs only
     * from its primary button, so cancelling drops the action. Otherwise the action runs at once.
     */
    private void confirmThenRun(final PendingAction action) {
        if (AgreementHelper.isAgreed()) {
            final CommonDialog.Builder builder = new CommonDialog.Builder(activity, "温馨提示", "1、添加对方为好友时，对方同意您的请求后，您方可获取对方的位置、轨迹，用于守护对方。\n" +
                    "\n2、对方还未安装软件时，您可以分享给对方安装。", "确定");
            builder.setSecondaryText("取消");
            builder.setCallback(new CommonDialog.EmptyCallback() {
                @Override
                public void onPrimary() {
                    super.onPrimary();
                    action.run();
                }
            });
            builder.show(false);
        } else {

            action.run();
        }
    }

    /**
     * Deferred step handed to confirmThenRun. Callers pass lambdas.
     */
    interface PendingAction {
        void run();
    }

    /**
     * 缺失人员
     */
    private BottomSheetBehavior missingPersonSheet;
    private View missingPersonSlide;
    /**
     * Created on each tap of the release button. onActivityResult passes the chosen photo to it,
     * so it must exist before a photo result with request code 1002 arrives.
     */
    private AddMissingPersonDialog releaseDialog;
    /**
     * Output file for the camera. onActivityResult reads it back when photoSource is 0.
     */
    private File photoFile;
    private TextView shareButton;
    /**
     * 好友列表
     */
    private RecyclerView friendRecycler;
    /**
     * Built in initMissingPersonSheet, not in initViews, and it depends on friendRecycler, which
     * initViews assigns.
     */
    private FriendAdapter friendAdapter;
    /**
     * 显示位置
     */
    private String currentAddress;
    private TextView shareAddressText;
    /**
     * 本地位置缓存
     */
    private LocationHelper locationStore;
    /**
     * 缺失人员
     */
    private List<MissingPersonInfo> missingPersons = new ArrayList<>();
    /**
     * Wraps the missingPersons list itself, so missingPersonsEvent refills that same list in place
     * and notifies the adapter instead of replacing the list.
     */
    private MissingPersonAdapter missingPersonAdapter;

    /**
     * Animates to the last known position at zoom 18.5, the level handleLocation also uses. It
     * returns quietly before any fix has arrived or before the map exists.
     */
    private void moveToCurrentLocation() {
        if (currentLatLng == null || baiduMap == null) {
            return;
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(currentLatLng).zoom(18.5f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Shows progress and asks for page 0 of friends. The result arrives as a PagedList event in
     * friendEventBus, which hides the progress.
     */
    private void loadFriendList() {
        showProgress();
        FriendApi.getFriendList(new FriendListDto().setPageIndex(0));



    }


    /**
     * From Android M on, runtime permissions must be granted before startLocating runs. Older
     * versions grant them at install time, so locating starts directly.
     */
    private void initLocation() {
        hideZoomControls();
        //定位权限检查
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        } else {
            startLocating();
        }
    }

    /**
     * The result listener is attached once here. shareLocation only sends requests and relies on
     * this listener for the reply.
     */
    private void initShareSearch() {
        shareUrlSearch = ShareUrlSearch.newInstance();
        shareUrlSearch.setOnGetShareUrlResultListener(shareUrlListener);
    }

    /**
     * Wires the missing-person sheet, which starts hidden and is opened from the menu, and also
     * sets up the friend adapter on friendRecycler from initViews.
     */
    private void initMissingPersonSheet(View v) {
        missingPersonSlide = v.findViewById(R.id.llMissingPersonBottomSlide);
        RecyclerView rv = v.findViewById(R.id.recyclerMissingPerson);
        missingPersonAdapter = new MissingPersonAdapter(activity, missingPersons, "：");
        rv.setAdapter(missingPersonAdapter);
        rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        missingPersonSheet = BottomSheetBehavior.from(missingPersonSlide);
        missingPersonSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        v.findViewById(R.id.llMissingPersonPull).setOnClickListener(this);
        v.findViewById(R.id.tvReleaseMissingPerson).setOnClickListener(this);
        friendAdapter = new FriendAdapter(activity, this);
        friendRecycler.setAdapter(friendAdapter);
        friendRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        missingPersonSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }


    /**
     * Empty map callbacks required by the implemented interfaces. Loading or moving the map has no
     * effect on this screen.
     */
    @Override
    public void onMapLoaded() {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }



    /**
     * Creates a new client on every call. It requests high-accuracy bd09ll coordinates from GPS,
     * with address, altitude and direction, every 1000 ms, registers this fragment as the
     * listener, styles the my-location marker and starts. handleLocation stops the client after it
     * handles a fix, so the interval matters only until then.
     */
    public void startLocating() {
        locationClient = new LocationClient(activity.getApplicationContext());
        locationOption = new LocationClientOption();
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式
        locationOption.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型
        locationOption.setOpenGps(true);
        locationOption.setScanSpan(1000);//可选，设置发起定位请求的间隔，int类型，单位ms
        locationOption.setIsNeedAltitude(true);//可选，设置是否需要海拔高度
        locationOption.setIsNeedAddress(true);//可选，设置是否需要当前详细位置信息
        locationOption.setLocationNotify(true);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        locationOption.setNeedDeviceDirect(true);//可选，设置是否需要设备方向
        locationClient.setLocOption(locationOption);

        //注册监听函数
        locationClient.registerLocationListener(this);


        MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_location2);
        // NORMAL mode draws the marker without moving the map. Centring is done by handleLocation
        // instead.
        baiduMap
                .setMyLocationConfiguration(new MyLocationConfiguration(
                        mCurrentMode, true, mCurrentMarker, 0x18641DFF,
                        0x18641DFF));
        locationClient.start();
    }


    /**
     * 初始化View
     */
    public void initViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeToLoadLayout);
        refreshLayout.setEnableLoadMore(false);
        // 应用名称
        appNameText = view.findViewById(R.id.tvAppName);
        appNameText.setText(AppUtils.getAppName());

        addFriendContainer = view.findViewById(R.id.addContainer);
        pullView = view.findViewById(R.id.llPull);
        phoneInput = view.findViewById(R.id.etPhone);
        addFriendButton = view.findViewById(R.id.tvAddFriend);
        addFriendHint = view.findViewById(R.id.tvAddFriendHint);


        locationShareLayout = view.findViewById(R.id.llLocationShare);
        shareAddressText = view.findViewById(R.id.tvShareAddress);
        shareButton = view.findViewById(R.id.tvShare);

        bottomSlideContent = view.findViewById(R.id.llBottomSlideContent);
        pullView = view.findViewById(R.id.llPull);
        goContent = view.findViewById(R.id.llGoContent);
        bottomSlideCloseContent = view.findViewById(R.id.llBottomSlideCloseContent);

        // The friend sheet starts hidden. Its state callback below changes which handle views are
        // visible.
        friendSheet = BottomSheetBehavior.from(bottomSlideContent);
        friendSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        friendRecycler = view.findViewById(R.id.recycler);

        locationShareCloseButton = view.findViewById(R.id.ivLocationShareClose);

        locationShareCloseButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        pullView.setOnClickListener(this);
        view.findViewById(R.id.llGo).setOnClickListener(this);
        view.findViewById(R.id.llBottomSlideClose).setOnClickListener(this);

        view.findViewById(R.id.menu_share).setOnClickListener(this);
        view.findViewById(R.id.menu_missing_person).setOnClickListener(this);

        addFriendButton.setOnClickListener(this);
        view.findViewById(R.id.againLocation).setOnClickListener(this);
        view.findViewById(R.id.againLocation1).setOnClickListener(this);

        view.findViewById(R.id.tvQuery).setOnClickListener(this);

        view.findViewById(R.id.ivSlideBar).setOnClickListener(this);
        view.findViewById(R.id.ivCustomerService).setOnClickListener(this);


        //获取地图控件引用
        mapView = (MapView) view.findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        // The my-location layer has to be enabled for setMyLocationData in handleLocation to draw
        // the marker.
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setIndoorEnable(false);
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapStatusChangeListener(this);

        // Keeps the last coordinates and address across launches. handleLocation falls back to
        // them when a fix is invalid, and the share panel shows the stored address until a fresh
        // one arrives.
        locationStore = new LocationHelper(activity);
        locationStore.getLatitude();
        locationStore.getLongitude();
        friendSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Hidden shows the go button and close bar, collapsed keeps only the close bar,
                // and expanded swaps the close bar for the pull handle.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    goContent.setVisibility(View.VISIBLE);
                    bottomSlideCloseContent.setVisibility(View.VISIBLE);
                    pullView.setVisibility(View.GONE);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    goContent.setVisibility(View.GONE);
                    bottomSlideCloseContent.setVisibility(View.VISIBLE);
                    pullView.setVisibility(View.GONE);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSlideCloseContent.setVisibility(View.GONE);
                    pullView.setVisibility(View.VISIBLE);
                } else if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    showPullOnly();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    private void showPullOnly() {
        bottomSlideCloseContent.setVisibility(View.GONE);
        pullView.setVisibility(View.VISIBLE);
    }


    /**
     * Asks for confirmation before sending a location request for the tapped friend. The dialog
     * cannot be cancelled, and the server's answer comes back as a RequestLocationEvent.
     */
    @Override
    public void onLocationClick(final String phone) {
        CommonDialog.Builder builder = new CommonDialog.Builder(activity, "温馨提示", "查看好友位置需征求对方同意才能查看，是否发送请求信息", "发送");
        builder.setSecondaryText("取消");
        builder.setNotCancelable();
        builder.setCallback(new CommonDialog.EmptyCallback() {
            @Override
            public void onPrimary() {
                LastLocationRequester.requestLocation(phone, 0);
            }
        });
        builder.show(false);
    }

    /**
     * An empty or missing list gives a 14 sp "添加" button with the first-time hint, and a non-empty
     * list gives an 18 sp "+" with the continue hint. A null event keeps the adapter's previous
     * users. The empty-state container shows whenever the adapter ends up with zero items.
     * EventBus matches this subscriber by the erased type PagedList.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendEventBus(PagedList<UserVO> users) {
        hideProgress();
        addFriendButton.setTextSize(users == null || users.getContent() == null || users.getContent().size() == 0 ? 14 : 18);
        addFriendButton.setText(users == null || users.getContent() == null || users.getContent().size() == 0 ? "添加" : "+");
        addFriendHint.setText(users == null || users.getContent() == null || users.getContent().size() == 0 ? "添加新关注的人" : "继续添加新关注的人");
        if (users != null) {
            friendAdapter.setUsers(users.getContent());
        }
        addFriendContainer.setVisibility(friendAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the not-installed hint before each attempt. The reply goes to the ApiResponse
     * subscriber, which shows the hint again for code 101.
     */
    @Override
    public void onAdd(String phone, String remark) {
        addFriendDialog.setNotInstallVisible(false);
        FriendApi.requestFriend(new RequestFriendDto().setOtherUserName(phone).setFriendRemark(remark));
    }

    @Override
    public void onPhotoClick() {
        // The option index matches photoOptions: 0 is the camera and 1 is the album.
        new android.support.v7.app.AlertDialog.Builder(activity).setItems(photoOptions, (dialog, which) -> onPhotoChoice(dialog, which)).show();
    }

    /**
     * The URL request is asynchronous, and shareUrlListener hides the progress that the share
     * button showed. With no fix yet, the progress is hidden here and the user is asked to retry.
     */
    public void shareLocation() {
        if (currentLatLng != null) {
            LocationShareURLOption option = new LocationShareURLOption();
            option.location(currentLatLng).name("分享位置").snippet("分享位置");
            shareUrlSearch.requestLocationShareUrl(option);
        } else {
            hideProgress();
            ToastUtils.show(activity, "正在定位，请稍后再试");
        }
    }

    private String[] photoOptions = new String[]{"拍照", "相册"};
    /**
     * Starts at 1000, which is neither camera (0) nor album (1), so onActivityResult decodes no
     * photo until a choice has been made.
     */
    private int photoSource = 1000;

    /**
     * For the camera, the file is named after the current time to the second inside the photo
     * directory and kept for onActivityResult. Both paths use request code 1002.
     */
    private void onPhotoChoice(DialogInterface dialog, int which) {
        photoSource = which;
        if (which == 0) {
            String name = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
            photoFile = new File(FileUtils.getPhotoDir(), name + ".jpg");
            startCamera(photoFile, 1002);
        } else {
            pickImage(1002);
        }
    }

    /**
     * Request code 2003 brings the user back to queryFriend after a successful payment.
     */
    private void openPayForQuery() {
        startActivityForResult(new Intent(activity, PayActivity.class), 2003);
    }

    /**
     * Asks the server whether the number is already a friend. The reply goes to the
     * ApiQueryIsFriendResponse subscriber.
     */
    private void sendFriendRequest(String phone) {
        showProgress();
        FriendApi.queryIsFriend(new RequestFriendDto().setOtherUserName(phone));
    }

    /**
     * Non-VIP users are sent to payment and VIP users to the friendship query, both behind
     * confirmThenRun. After a RESULT_OK payment, onActivityResult calls this again with the
     * current input, and the VIP status is read again.
     */
    private void queryFriend(String phone) {
        if (!PhoneUtils.isVip()) {
            confirmThenRun(() -> openPayForQuery());
        } else {
            confirmThenRun(() -> sendFriendRequest(phone));
        }
    }

    /**
     * Only location-share results are used. POI and route share results are ignored.
     */
    OnGetShareUrlResultListener shareUrlListener = new OnGetShareUrlResultListener() {
        @Override
        public void onGetPoiDetailShareUrlResult(ShareUrlResult shareUrlResult) {
        }

        @Override
        public void onGetLocationShareUrlResult(ShareUrlResult shareUrlResult) {
            hideProgress();
            String url = shareUrlResult.getUrl();
            // A null URL is treated as a failed share.
            if (url == null) {
                ToastUtils.show(activity, "分享失败，请重试");
                return;
            }
            ActionUtils.shareText(activity, "分享位置", "分享位置：" + url);
        }

        @Override
        public void onGetRouteShareUrlResult(ShareUrlResult shareUrlResult) {

        }
    };

    /**
     * Message 0 polls the server for last locations and reschedules itself every ten minutes
     * (600000 ms). handleLocation also restarts this timer after each processed fix, and onDestroy
     * clears the queue. Message 1 only hides progress.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    LastLocationRequester.getLastLocation(new LastLocationDto());
                    //10分钟定位一次
                    messageHandler.sendEmptyMessageDelayed(0, 10 * 60 * 1000);
                    break;
                case 1:
                    hideProgress();
                    break;
            }
        }
    };

    /**
     * Offers to open AddFriendActivity, prefilled with the trimmed number from the query box.
     * Cancel does nothing.
     */
    private void showNeedFriendDialog() {
        final CommonDialog.Builder builder = new CommonDialog.Builder(activity, "提示", "请先添加为朋友", "添加");
        builder.setSecondaryText("取消");
        builder.setCallback(new CommonDialog.Callback() {
            @Override
            public void onPrimary() {
                AddFriendActivity.start(activity, phoneInput.getText().toString().trim());
            }

            @Override
            public void onSecondary() {
            }
        });
        builder.show(false);
    }

    /**
     * Request code 2004 returns to checkAddFriend after payment.
     */
    private void openPayForAddFriend() {
        startActivityForResult(new Intent(activity, PayActivity.class), 2004);
    }
    /**
     * Same gate as queryFriend, applied to the add button: non-VIP users pay first, and the add
     * dialog opens once the VIP check passes.
     */
    private void checkAddFriend() {
        if (!PhoneUtils.isVip()) {
            confirmThenRun(() -> openPayForAddFriend());
        } else {
            confirmThenRun(() -> showAddFriendDialog());
        }
    }
    private void showAddFriendDialog() {
        addFriendDialog = new AddFriendDialog(activity);
        addFriendDialog.setCallback(this);
        addFriendDialog.show();
    }

    /**
     * Used after the first processed fix when it lacks a province or city and AgreementHelper
     * reports not agreed. No listener is set, so closing it triggers nothing.
     */
    private void showLocationTip() {
        NotInstallDialog dialog = new NotInstallDialog(getActivity());
        dialog.setTips("定位功能需要对方注册、安装、授权，并添加为好友后方可进行定位");
        dialog.setListener(null);
        dialog.show();
    }

    /**
     * The primary button expands the friend sheet so the existing friend can be found in the list.
     */
    private void showAlreadyFriendDialog() {
        final CommonDialog.Builder builder = new CommonDialog.Builder(activity, "提示", "对方已在好友列表，可在好友列表查看好友在哪", "去查看");
        builder.setSecondaryText("取消");
        builder.setCallback(new CommonDialog.Callback() {
            @Override
            public void onPrimary() {
                friendSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            @Override
            public void onSecondary() {
            }
        });
        builder.show(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2002 is the return from location settings and is handled whatever the
        // result code is. The other branches need RESULT_OK.
        if (requestCode == 2002) {
            // With GPS on, the fix is marked as requested and the client restarts. With GPS still
            // off, the non-cancelable prompt appears again and sends the user back to settings.
            if (ActionUtils.isGpsOpen(activity)) {
                requestingLocation = true;
                if (locationClient != null) {
                    locationClient.start();
                }
            } else {
                checkGpsEnabled();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            Bitmap bitmap = null;
            // The camera writes into photoFile. The album returns a URI that is resolved to a file
            // path, using a separate resolver from KitKat on.
            if (photoSource == 0) {
                bitmap = BitmapUtils.getBitmap("" + photoFile, false);
            } else if (photoSource == 1) {
                Uri uri = data.getData();
                String filePath = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    filePath = UriPathUtils.getPathAfterKitKat(activity, uri);
                } else {
                    filePath = UriPathUtils.getPath(activity, uri);
                }
                if (filePath != null) {
                    bitmap = BitmapUtils.getBitmap(filePath, false);
                }
            }
            // Any failure to get a bitmap ends in the retry toast. This includes an unresolved
            // path and a photoSource still at its initial value.
            if (bitmap != null) {
                releaseDialog.setPhoto(bitmap);
            } else {
                ToastUtils.show(activity, "获取照片失败，请重试");
            }
        } else if (requestCode == 2003 && resultCode == Activity.RESULT_OK) {
            //查询付费跳转过来的
            queryFriend(phoneInput.getText().toString().trim());
        } else if (requestCode == 2004 && resultCode == Activity.RESULT_OK) {
            //添加好友付费跳转过来的
            checkAddFriend();
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    /**
     * Only the slide-out animation registers this listener, so the panel is hidden once it has
     * moved off-screen.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        if (locationShareLayout != null) {
            locationShareLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnFragmentInteractionListener) {
            interactionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvQuery:
                // The number is checked for format and must not be the logged-in user's own before
                // queryFriend runs.
                String phone = phoneInput.getText().toString().trim();
                if (PhoneUtils.checkPhoneNumber(activity, phone)) {
                    if (phone.equals(CacheUtils.getLoginData().getUserName())) {
                        ToastUtils.show(activity, "请勿定位本用户号码");
                        return;
                    }
                    queryFriend(phone);
                }
                break;
            case R.id.againLocation:
            case R.id.againLocation1:
                moveToCurrentLocation();
                break;
            case R.id.tvReleaseMissingPerson:
                releaseDialog = new AddMissingPersonDialog(activity);
                releaseDialog.setCallback(this);
                releaseDialog.show();
                // The list is reloaded only when it is empty. Progress stays up until
                // missingPersonsEvent arrives.
                if (missingPersons == null || missingPersons.size() == 0) {
                    showProgress();
                    loadMissingPersons();
                }
                break;
            case R.id.menu_missing_person:
                missingPersonSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.llMissingPersonPull:
                missingPersonSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case R.id.llPull:
                friendSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            case R.id.ivSlideBar:
                interactionListener.toggleSlideBar();
                break;
            case R.id.ivCustomerService:
                interactionListener.showCustomerService();
                break;
            case R.id.menu_share:
                // The panel is made visible and then slides in over 200 ms from 240 dp below its
                // resting place. It shows the current fix's address, or the cached address if
                // there is none.
                locationShareLayout.setVisibility(View.VISIBLE);
                shareAddressText.setText(currentAddress == null ? locationStore.getAddress() : currentAddress);
                ObjectAnimator slideIn = ObjectAnimator.ofFloat(locationShareLayout, "translationY", ScreenUtils.dp2px(activity, 240), 0);
                slideIn.setDuration(200);
                slideIn.start();
                break;
            case R.id.ivLocationShareClose:
                // Reverse slide. Visibility is switched off in onAnimationEnd, not here, so the
                // panel stays drawn while it moves.
                ObjectAnimator slideOut = ObjectAnimator.ofFloat(locationShareLayout, "translationY", 0, ScreenUtils.dp2px(activity, 240));
                slideOut.setDuration(200);
                slideOut.addListener(this);
                slideOut.start();
                break;
            case R.id.tvShare:
                showProgress();
                shareLocation();
                break;
            case R.id.llGo:
                friendSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                goContent.setVisibility(View.GONE);
                break;
            case R.id.tvAddFriend:
                checkAddFriend();
                break;
            case R.id.llBottomSlideClose:
                friendSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
        }
    }

    @Override
    public void onClose() {
        friendSheet.getState();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters. EventBus must be registered before any load posts its result. initViews
        // must assign friendRecycler and baiduMap before initMissingPersonSheet and initLocation
        // use them.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews(view);
        initMissingPersonSheet(view);

        serviceIntent = new Intent(activity, LocationService.class);
        // BIND_AUTO_CREATE creates LocationService if needed. serviceConnection registers the
        // callback once the service connects.
        activity.bindService(serviceIntent, serviceConnection, Service.BIND_AUTO_CREATE);
        initLocation();
        initShareSearch();
        loadFriendList();
        loadMissingPersons();
        //第一次进来检查是否打开GPS，如果没打开就提示打开
        checkGpsEnabled();

        MapView.setMapCustomEnable(true);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown stops events first, then releases the map, the ten-minute poll, the location
        // client, the service binding and the share search.
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        messageHandler = null;
        interactionListener = null;
        // No more fixes reach this fragment, and the service's callback finds no client to start.
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }
        activity.unbindService(serviceConnection);
        shareUrlSearch.destroy();
    }

    /**
     * Hiding or showing through fragment transactions does not call onPause or onResume. So the
     * map is paused and resumed here, and the friend list is refreshed when the fragment is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mapView.onPause();
        } else {
            mapView.onResume();
            loadFriendList();

        }
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Null fixes, and fixes that arrive after the map view is gone, are dropped.
        if (bdLocation == null || mapView == null) {
            return;
        }
        handleLocation(bdLocation);
    }

    /**
     * Closes one layer per back press, in this order: missing-person sheet, friend sheet, share
     * panel, add-friend dialog. Returns false when none is open, so the host can handle back
     * itself.
     */
    public boolean handleBackPressed() {
        if (missingPersonSheet.getState() == BottomSheetBehavior.STATE_EXPANDED
                || missingPersonSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED
                ) {
            missingPersonSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            return true;
        }
        if (friendSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED
                || friendSheet.getState() == BottomSheetBehavior.STATE_EXPANDED
                ) {
            friendSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            return true;
        }
        if (locationShareLayout.getVisibility() == View.VISIBLE) {
            // Clicking the close button reuses the slide-out path, so the panel animates away
            // instead of vanishing.
            locationShareCloseButton.performClick();
            return true;
        }
        if (addFriendDialog != null && addFriendDialog.isShowing()) {
            addFriendDialog.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Locating starts only if every requested permission was granted. Any denial
                // leaves location off for this view.
                if (PermissionUtils.isAllGranted(grantResults)) {
                    startLocating();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * While the screen is shown the fragment stops the service's requests, and onStop starts them
     * again. The friend list is also reloaded on every resume.
     */
    @Override
    public void onResume() {
        mapView.onResume();
        if (locationService != null) {
            try {
                locationService.stopRequest();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        hideZoomControls();
        loadFriendList();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationService != null) {
            try {
                locationService.startRequest();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏放大缩小控件以及一些其他控件
     */
    private void hideZoomControls() {
        // The map view's child at index 1 is hidden when it is an ImageView or ZoomControls.
        // showZoomControls(false) separately hides the built-in zoom buttons.
        View zoom = mapView.getChildAt(1);
        if (zoom != null && (zoom instanceof ImageView || zoom instanceof ZoomControls)) {
            zoom.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    public void checkLocationPermission() {
        // All three permissions from LOCATION_PERMISSIONS must already be granted. If any one is
        // missing, the whole set is requested.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startLocating();
        } else {
            requestLocationPermissions();
        }
    }

    /**
     * 检查gps是否打开，6.0以上才会检查
     */
    private void checkGpsEnabled() {
        // Below Android M no GPS prompt is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!ActionUtils.isGpsOpen(activity)) {
                CommonDialog.Builder builder = new CommonDialog.Builder(activity, "提示", "您的GPS未打开，不能进行定位，请打开GPS", "我知道了");
                // The prompt cannot be cancelled, so its only way out is the settings screen,
                // which returns with request code 2002.
                builder.setNotCancelable();
                builder.setCallback(new CommonDialog.Callback() {
                    @Override
                    public void onPrimary() {
                        //跳转到设置界面
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2002);
                    }

                    @Override
                    public void onSecondary() {
                    }
                });
                builder.show(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriend(RequestFriendEvent event) {
        // Any friend-request event reloads the friend list.
        loadFriendList();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiQueryIsFriendResponse response) {
        hideProgress();
        // A successful query leads to the prompt to add the number as a friend.
        if (response.success()) {
            showNeedFriendDialog();
            return;
        }
        // Code 101 shows the not-installed dialog, code 102 the already-friend dialog, and any
        // other code toasts the server message.
        if (response.getCode() == 101) {
            new NotInstallDialog(activity).show();
        } else if (response.getCode() == 102) {
            //102对方已在好友列表
            showAlreadyFriendDialog();
        } else {
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestLocationEvent(RequestLocationEvent event) {
        if (event.success()) {
            ToastUtils.show(activity, "已发送请求", Toast.LENGTH_SHORT);
        } else {
            ToastUtils.show(activity, event.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiResponse response) {
        // Reply to onAdd. Code 101 shows the dialog's not-installed hint and keeps the dialog
        // open. Other codes toast "成功" or the server message, and a success closes the dialog.
        if (response.getCode() == 101) {
            addFriendDialog.setNotInstallVisible(true);
        } else {
            addFriendDialog.setNotInstallVisible(false);
            Toast.makeText(activity, (response.success() ? "成功" : response.getMessage()), Toast.LENGTH_LONG).show();
            if (response.success()) {
                addFriendDialog.dismiss();
            }
        }
    }

    private void loadMissingPersons() {
        // The request runs on the network IO executor, and its response is posted as an event for
        // missingPersonsEvent on the main thread.
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(HttpUtils.getInstance().getService(CommonApiService.class).missingPersonList(new BaseDto()));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void missingPersonsEvent(DataResponse<List<MissingPersonInfo>> response) {
        hideProgress();
        // Success replaces the list contents in place and notifies the adapter, which holds the
        // same list. Failure keeps the old entries and toasts. EventBus matches this subscriber by
        // the erased type DataResponse.
        if (response.success()) {
            missingPersons.clear();
            missingPersons.addAll(response.getData());
            missingPersonAdapter.notifyDataSetChanged();
        } else {
            ToastUtils.show(activity, response.getMessage());
        }
    }


    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registering serviceCallback lets the service ask this fragment for fixes.
            locationService = ILocationService.Stub.asInterface(service);
            try {
                locationService.registerCallback(serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (locationService != null) {
                try {
                    locationService = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private ILocationServiceCallback.Stub serviceCallback = new ILocationServiceCallback.Stub() {
        @Override
        public void requestLocation() throws RemoteException {
            if (locationClient != null) {
                locationClient.start();
                requestingLocation = true;
            }
        }
    };

    private void uploadLocation(double latitude, double longitude, String wifiName, String userName, String address) {
        // Uploads only when the stored save_time is more than 60000 ms old. Example: saved at
        // 100000 ms, a fix at 150000 ms is skipped (100000 is not below 90000), while one at
        // 170000 ms uploads and stores 170000. Skipped fixes leave save_time unchanged.
        long last = (long) SharePreferenceUtils.get("save_time", 0L);
        //1分钟之内不上传
        if (last < (System.currentTimeMillis() - 1 * 60 * 1000)) {
            LastLocationRequester.addLocation(new AddLocationDto().setAddress(address).setLatituide(latitude).setLogituide(longitude).setNetName(wifiName));
            SharePreferenceUtils.put("save_time", System.currentTimeMillis());
        }
    }

    private void handleLocation(BDLocation bdLocation) {
        //判断是否是首次定位或主动请求定位
        if ((firstLocate || requestingLocation)) {
            currentLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            // Zero or Double.MIN_VALUE coordinates count as invalid and are replaced by the cached
            // position. With no cached position, currentLatLng is cleared and the method returns
            // before stopping the client. The client then keeps running, and both flags stay set
            // for the next fix.
            if (currentLatLng == null || currentLatLng.latitude == 0 || currentLatLng.longitude == 0 || currentLatLng.latitude == Double.MIN_VALUE || currentLatLng.longitude == Double.MIN_VALUE) {
                if (locationStore.getLatitude() == 0 || locationStore.getLongitude() == 0) {
                    currentLatLng = null;
                    return;
                } else {
                    currentLatLng = new LatLng(locationStore.getLatitude(), locationStore.getLongitude());
                }
            }
            //移动到我的位置
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(currentLatLng).zoom(18.5f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            // The cache gets currentLatLng, which may be the cached fallback, while the address
            // always comes from the new fix.
            locationStore.setLatitude(currentLatLng.latitude);
            locationStore.setLongitude(currentLatLng.longitude);
            locationStore.setAddress(bdLocation.getAddrStr());
            String wifiName;
            if (NetworkUtil.isWifiConnected(activity)) {
                wifiName = NetworkUtils.getWifiName(activity);
            } else {
                wifiName = NetworkUtils.getNetworkName(activity);
            }
            Log.e("networkName",wifiName);
            // Double quotes, which Android places around Wi-Fi SSIDs, are removed before upload.
            wifiName = wifiName.replaceAll("\"", "");
            String userName = CacheUtils.getUserPassword().getUserName();
            currentAddress = bdLocation.getAddrStr();
            // The marker uses the raw fix and its accuracy radius, even when currentLatLng came
            // from the cache.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            if (firstLocate) {
                firstLocate = false;
                // Only the first processed fix checks the region. If the province or city is
                // missing, the tip appears when AgreementHelper reports not agreed. Otherwise
                // province and city are joined into one name and checked.
                if (TextUtils.isEmpty(bdLocation.getProvince()) || TextUtils.isEmpty(bdLocation.getCity())) {
                    if (!AgreementHelper.isAgreed()) {
                        showLocationTip();
                    }
                } else {
                    checkCityFree(bdLocation.getProvince() + bdLocation.getCity());
                }
            }
            uploadLocation(currentLatLng.latitude, currentLatLng.longitude, wifiName, userName, bdLocation.getAddrStr());
            // Clearing the flag and restarting the ten-minute timer happen only for processed
            // fixes.
            requestingLocation = false;
            messageHandler.removeMessages(0);
            messageHandler.sendEmptyMessageDelayed(0, 10 * 60 * 1000);
        }
        // Fixes that skip the gate also stop the client here. The client restarts only through the
        // service callback or the GPS-settings return.
        locationClient.stop();
    }

    private void checkCityFree(final String cityName) {
        // Stores the server's free-city flag under cityFree, on the network IO executor. A null or
        // failed first reply triggers one retry, whose data is stored whether or not it reports
        // success. A null retry stores nothing.
        if (TextUtils.isEmpty(cityName)) {
            return;
        }
        final IsCityFreeDto dto = new IsCityFreeDto(cityName);
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                DataResponse<Boolean> response = HttpUtils.getInstance().getService(CommonApiService.class).isCityFree(dto);
                if (response != null && response.success()) {
                    SharePreferenceUtils.put("cityFree", response.getData());
                } else {
                    response = HttpUtils.getInstance().getService(CommonApiService.class).isCityFree(dto);
                    if (response != null) {
                        SharePreferenceUtils.put("cityFree", response.getData());
                    }
                }
            }
        });
    }

    private void requestLocationPermissions() {
        // 用户拒绝过其中任一权限时先弹窗说明再申请
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)|| ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showAlertDialog("权限申请", "感谢使用，为了您更好的使用体验，请授予应用获取位置的权限，否则您可能无法正常使用，谢谢您的支持。", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(LOCATION_PERMISSIONS, 100);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            requestPermissions(LOCATION_PERMISSIONS, 100);
        }
    }

    private void pickImage(int requestCode) {
        // Only checks READ_EXTERNAL_STORAGE. Without it the user gets a toast, and the permission
        // is not requested.
        if (!PermissionUtils.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ToastUtils.show(activity, "请打开读取文件权限");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");//选择所有图片
        startActivityForResult(intent, requestCode);
    }

    private void startCamera(File file, int requestCode) {
        // Needs CAMERA permission, and without it only a toast is shown. When external storage is
        // not mounted, no output location is passed to the camera.
        if (!PermissionUtils.hasPermission(activity, Manifest.permission.CAMERA)) {
            ToastUtils.show(activity, "请打开拍照权限");
            return;
        }
        final Intent intent;
        int currentapiVersion = Build.VERSION.SDK_INT;
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Before Android N a file URI is passed. From N on, file URIs cannot be handed to
            // other apps, so a MediaStore entry for the path is inserted and its content URI is
            // passed instead.
            if (currentapiVersion < Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            } else {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                // Inserting that entry needs storage permission. Without it the method returns
                // without launching the camera.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.show(activity, "请开启存储权限");
                    return;
                }
                Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
        }
        startActivityForResult(intent, requestCode);
    }
}
