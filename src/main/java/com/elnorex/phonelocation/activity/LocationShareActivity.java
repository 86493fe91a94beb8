/*
 * Shows the device's own position on a Baidu map and shares it as a Baidu short link. A
 * LocationClient delivers a bd09ll fix every 10 s to onReceiveLocation and then updateLocation.
 * updateLocation falls back to the LocationHelper cache for an unusable fix, recentres the map,
 * redraws a single marker and the address, and writes the position back to the cache.
 * currentLocation is the shared state: the relocate button recentres on it, and share asks
 * ShareUrlSearch for a short URL for it. That search's listener hides the loading indicator and
 * opens a text share. onDestroy stops the client and destroys the map and the search.
 */
package com.elnorex.phonelocation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.share.ShareUrlSearch;
import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.location.LocationHelper;
import com.elnorex.phonelocation.util.ActionUtils;
import com.elnorex.phonelocation.util.ToastUtils;

/**
 * 位置分享界面
 */

public class LocationShareActivity extends BaseActivity implements View.OnClickListener, BDLocationListener {

    private MapView mapView = null;
    private View returnButton;

    /**
     * Cache of the last known latitude, longitude and address. It is read when a fix is unusable
     * and written after every accepted one.
     */
    private LocationHelper locationCache;

    /**
     * Stays null until a usable fix or cached position exists. The relocate and share buttons read
     * it.
     */
    private LatLng currentLocation;

    private View relocateView;
    private TextView shareView;
    private TextView addressView;

    private BaiduMap baiduMap;
    private LocationClient locationClient;
    private LocationClientOption clientOption;

    private void initLocation() {

        // initLocation uses mapView, so it has to run after initViews has bound the views.
        locationCache = new LocationHelper(activity);

        hideZoomControls();
        //1.获取BaiduMap实例
        baiduMap = mapView.getMap();

        //2.显示定位点
        baiduMap.setMyLocationEnabled(true);

        //3.创建定位对象
        locationClient = new LocationClient(activity.getApplicationContext());
        clientOption = new LocationClientOption();
        clientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式，高精度
        clientOption.setCoorType("bd09ll"); //设置返回的定位结果坐标系
        clientOption.setOpenGps(true);//使用gps
        // A 10000 ms interval gives repeated fixes, and each one recentres the map.
        clientOption.setScanSpan(10000); //设置发起定位请求的间隔
        clientOption.setIsNeedAltitude(true);//设置定位时是否需要海拔信息
        clientOption.setIsNeedAddress(true); //设置是否需要地址信息
        clientOption.setLocationNotify(true); //设置是否当gps有效时输出GPS结果
        clientOption.setNeedDeviceDirect(true); //设置是否需要设备方向结果
        locationClient.setLocOption(clientOption); //设置定位参数

        // Each fix is delivered to this activity's onReceiveLocation.
        locationClient.registerLocationListener(this);

        // NORMAL mode with direction enabled. null keeps the SDK's default icon, and the last two
        // arguments are the accuracy circle's fill and stroke colours.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                true, null, 0xAAFFFF88, 0xAA00FF00);
        baiduMap.setMyLocationConfiguration(config);

        //4.启动定位
        locationClient.start();
    }


    private ShareUrlSearch shareSearch;

    private void initShareSearch() {
        //初始化短串分享检索模块实例
        //并注册分享短串结果的监听
        shareSearch = ShareUrlSearch.newInstance();
        // The listener must be set before any request. onCreate calls this right after
        // initLocation.
        shareSearch.setOnGetShareUrlResultListener(shareUrlListener);
    }

    /**
     * 隐藏缩放控件
     */
    private void hideZoomControls() {
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // mapView is set to null in onDestroy, so fixes that arrive afterwards are dropped here.
        if (bdLocation == null || mapView == null) {
            return;
        }
        updateLocation(bdLocation);
    }

    private void updateLocation(BDLocation location) {
        currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // A coordinate of exactly 0 or Double.MIN_VALUE counts as no fix. The cached position is
        // used instead, and if the cache is also 0 nothing on screen changes and there is no
        // location yet.
        if (currentLocation == null || currentLocation.latitude == 0D || currentLocation.longitude == 0D
                || currentLocation.latitude == Double.MIN_VALUE || currentLocation.longitude == Double.MIN_VALUE) {
            if (locationCache.getLatitude() == 0 || locationCache.getLongitude() == 0) {
                currentLocation = null;
                return;
            }
            currentLocation = new LatLng(locationCache.getLatitude(), locationCache.getLongitude());
        }

        // Every accepted fix recentres at zoom 18.5, so manual panning is undone on the next fix.
        MapStatus.Builder mMapStatusBuilder = new MapStatus.Builder();
        mMapStatusBuilder.target(currentLocation).zoom(18.5f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatusBuilder.build()));

        locationCache.setLatitude(currentLocation.latitude);
        locationCache.setLongitude(currentLocation.longitude);
        // The address saved and shown always comes from the current fix, even when the coordinates
        // came from the cache.
        locationCache.setAddress(location.getAddrStr());

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.location_icon_1);

        MarkerOptions markerOptions = new MarkerOptions()
                .position(currentLocation)
                .icon(bitmap);

        // Clearing first leaves only one position marker on the map.
        baiduMap.clear();
        baiduMap.addOverlay(markerOptions);
        addressView.setText(location.getAddrStr());

    }


    //创建短串分享监听
    OnGetShareUrlResultListener shareUrlListener = new OnGetShareUrlResultListener() {
        @Override
        public void onGetPoiDetailShareUrlResult(ShareUrlResult shareUrlResult) {
            //兴趣点短串分享结果
        }

        @Override
        public void onGetLocationShareUrlResult(ShareUrlResult result) {
            dismissProgressDialog();
            String shareUrl = result.getUrl();
            // The loading indicator is already dismissed, so a missing URL only shows the retry
            // toast.
            if (shareUrl == null) {
                ToastUtils.show(activity, "分享失败，请重试");
                return;
            }
            ActionUtils.shareText(activity, "分享位置", "分享位置：" + shareUrl); //生成位置分享短串结果
        }

        @Override
        public void onGetRouteShareUrlResult(ShareUrlResult shareUrlResult) {
            //路线短串分享结果
        }
    };


    public void requestShareUrl() {
        // The request is asynchronous, and its result arrives in shareUrlListener. The name and
        // snippet are fixed text.
        LocationShareURLOption locationShareOption = new LocationShareURLOption();
        locationShareOption.location(currentLocation);  //设置位置分享的地理位置坐标
        locationShareOption.name("分享位置"); //设置位置分享的地理信息
        locationShareOption.snippet("分享位置"); //设置分享短串的描述信息
        shareSearch.requestLocationShareUrl(locationShareOption); // 发起检索请求
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivReturn:
                onBackPressed();
                break;
            case R.id.againLocation:
                // Recentring does nothing until a location is known.
                if (currentLocation != null && baiduMap != null) {
                    MapStatus.Builder mMapStatusBuilder = new MapStatus.Builder();
                    mMapStatusBuilder.target(currentLocation).zoom(18.5f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatusBuilder.build()));
                }
                break;
            case R.id.tv_share:
                // Before the first fix there is no location to share.
                if (currentLocation == null) {
                    ToastUtils.show(activity, "正在定位，请稍后再试");
                    break;
                }
                requestShareUrl();
                // The loading indicator shown here is dismissed in onGetLocationShareUrlResult.
                showLoading();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("位置分享");
        initLocation();
        initShareSearch();
    }

    @Override
    protected void onDestroy() {
        // The location client stops before the map is destroyed. mapView is then nulled so late
        // callbacks return early in onReceiveLocation.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        shareSearch.destroy();
        mapView = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // MapView needs the activity lifecycle forwarded to it.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location_share;
    }

    @Override
    protected void initViews() {
        // initLocation and hideZoomControls depend on mapView being bound here.
        mapView = (MapView) findViewById(R.id.bmapView);
        returnButton = findViewById(R.id.ivReturn);
        relocateView = findViewById(R.id.againLocation);
        shareView = (TextView) findViewById(R.id.tv_share);
        addressView = (TextView) findViewById(R.id.tv_location_address);

        returnButton.setOnClickListener(this);
        relocateView.setOnClickListener(this);
        shareView.setOnClickListener(this);
    }
}
