/*
 * Shows on a Baidu map where a phone number is registered. The number comes from the "extra_bean"
 * intent extra or from the query field. queryLocalAddress resolves it to province, city, area and
 * carrier type with AddressLookup, and queryAddress geocodes that city on a worker thread through
 * the Baidu geocoder web API. The worker never touches views; it posts numbered messages to
 * MessageHandler, which shows or hides loading (3, 4), draws the result (6) or toasts a failure
 * (8). latLng and locationHistory, written by the worker, are then read by showLocation, the
 * re-centre button and the panorama button.
 */
package com.elnorex.phonelocation.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.shxjwl.xlddw.R;
import com.elnorex.ad.http.HttpUtils2;
import com.elnorex.phonelocation.bean.NumberAddressBean;
import com.elnorex.phonelocation.bean.PhoneAddressBean;
import com.elnorex.phonelocation.help.AddressLookup;
import com.elnorex.phonelocation.location.LocationHelper;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.util.AppUtils;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.PhoneUtils;
import com.elnorex.phonelocation.util.ScreenUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import java.lang.ref.WeakReference;

public class AddressActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener, PanoramaViewListener, View.OnClickListener {

    private MapView mapView = null;
    private BaiduMap baiduMap;
    /**
     * Set to null in onDestroy. The worker thread and showLocation check for null so that work
     * stops once the screen is gone.
     */
    private MessageHandler handler;
    private NumberAddressBean addressBean;
    /**
     * Map point of the geocoded city. It stays null until a lookup succeeds, and showLocation
     * replaces it with LocationHelper coordinates when it is null or zero.
     */
    private LatLng latLng;
    private String phone;
    private EditText phoneInput;
    private TextView queryButton;
    /**
     * Filled only after a successful geocode; whether it is set decides if showLocation adds a
     * marker and info window.
     */
    private LocationHistory locationHistory;

    private void showInfoWindow() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.infowindow_address, null, false);
        TextView tvAddressText = (TextView) contentView.findViewById(R.id.tvAddressText);
        TextView tvAreaText = (TextView) contentView.findViewById(R.id.tvAreaText);
        TextView tvSIMTypeText = (TextView) contentView.findViewById(R.id.tvSIMTypeText);
        // addressBean must already have been set by queryLocalAddress; it holds the local number
        // lookup, not the geocoder result.
        tvAddressText.setText(addressBean.getProvince() + " " + addressBean.getCity());
        tvAreaText.setText(addressBean.getArea());
        tvSIMTypeText.setText("中国" + addressBean.getType());
        // The window is anchored at latLng and offset on the y axis by 85 dp, converted to pixels
        // for this screen.
        InfoWindow infoWindow = new InfoWindow(contentView, latLng, ScreenUtils.dp2px(activity, 85f));
        this.baiduMap.showInfoWindow(infoWindow);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address;
    }

    @Override
    public void initViews() {
        handler = new MessageHandler(this);
        this.showReturnButton();
        phoneInput = (EditText) findViewById(R.id.etPhone);
        queryButton = (TextView) findViewById(R.id.tvQuery);
        findViewById(R.id.againLocation).setOnClickListener(this);

        queryButton.setOnClickListener(this);

        if (getIntent() != null) {
            phone = getIntent().getStringExtra("extra_bean");
            setTitle(phone);
        }

        this.mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = this.mapView.getMap();
        baiduMap.setMyLocationEnabled(false);
        baiduMap.setIndoorEnable(false);
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapStatusChangeListener(this);
        // Without a number in the intent, the map stays idle until the user queries one.
        if (!TextUtils.isEmpty(phone)) {
            queryLocalAddress();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvQuery:
                String phone = phoneInput.getText().toString();
                // Only a number that passes PhoneUtils.checkPhoneNumber replaces the stored phone
                // and starts a new lookup.
                if (PhoneUtils.checkPhoneNumber(activity, phone)) {
                    this.phone = phone;
                    showReturnButton();
                    queryLocalAddress();
                }
                break;
            case R.id.againLocation:
                // Re-centring does nothing until a location is known, and it uses the same 18.5
                // zoom as showLocation.
                if (latLng == null || baiduMap == null) {
                    return;
                }
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(latLng).zoom(18.5f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView receives each lifecycle event (pause, resume, save state, destroy) alongside
        // the activity's own.
        this.mapView.onDestroy();
        if (handler != null) {
            // Pending messages are dropped and the handler is nulled, so a worker that finishes
            // later does not post results to a destroyed screen. The worker checks for null at its
            // start and in its error path.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    @Override
    public void onLoadPanoramaError(final String message) {
        // runOnUiThread makes the toast on the UI thread, whatever thread reports the panorama
        // error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AddressActivity.this, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onMapLoaded() {
        hideZoomControls();
    }

    @Override
    protected void onPause() {
        this.mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        this.mapView.onResume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.mapView.onSaveInstanceState(bundle);
    }

    public void panoramaClick(View view) {
        // Passes latLng as it stands, which is null before the first successful lookup.
        PanoramaActivity.start(this, latLng);
    }

    private void queryAddress(final String address, final String phone) {
        // Without a network the screen closes instead of waiting.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessage(3);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (handler == null) {
                        return;
                    }
                    // The city name goes into the address parameter, and the key is read from app
                    // config under BAIDUKEY. The city parameter is a fixed percent-encoded value.
                    String url = "http://api.map.baidu.com/geocoder?address=" + address + "&output=json&key=" + AppUtils.getConfigValue("BAIDUKEY")
                            + "&city=%E5%8C%97%E4%BA%AC%E5%B8%82";
                    String result = HttpUtils2.get(url);
                    PhoneAddressBean phoneBean = new com.google.gson.Gson().fromJson(result, PhoneAddressBean.class);
                    // Loading is dismissed as soon as a reply is parsed, before it is checked, so
                    // a non-OK status ends with no marker and no error toast.
                    handler.sendEmptyMessage(4);
                    // Only a non-null body that has a result and status "OK" (case ignored) fills
                    // locationHistory and latLng, then posts message 6 carrying the address.
                    if (phoneBean != null && phoneBean.getResult() != null && "OK".equalsIgnoreCase(phoneBean.getStatus())) {
                        phoneBean.getResult().setPhoneNumber(phone);
                        PhoneAddressBean.ResultBean.LocationBean location = phoneBean.getResult().getLocation();
                        locationHistory = new LocationHistory().setLatituide(location.getLat())
                                .setLogituide(location.getLng())
                                .setUserName(phone)
                                .setAddress(address);
                        latLng = new LatLng(locationHistory.getLatituide(), locationHistory.getLogituide());
                        handler.sendMessage(handler.obtainMessage(6, address));
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(4);
                        handler.sendEmptyMessage(8);
                    }
                }
            }
        }).start();
    }

    private void queryLocalAddress() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(activity, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        handler.sendEmptyMessage(3);
        // The city from the local number lookup is what gets geocoded, so the map shows that city
        // rather than a handset position.
        addressBean = AddressLookup.getNumberAddress(phone, activity.getPackageName());
        queryAddress(addressBean.getCity(), phone);
    }

    /**
     * 隐藏地图的第二个子视图（图片或缩放控件）以及缩放控件
     */
    private void hideZoomControls() {
        View child = mapView.getChildAt(1);
        // The child at index 1 is hidden only when it is an ImageView or ZoomControls, so any
        // other view in that slot is left as is.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        //隐藏缩放控件
        mapView.showZoomControls(false);
    }

    private void onLocationReady() {
        showLocation();
    }


    @Override
    public void onLoadPanoramaEnd(String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onLoadPanoramaBegin() {

    }

    @Override
    public void onDescriptionLoadEnd(String s) {

    }

    @Override
    public void onMessage(String s, int i) {

    }

    @Override
    public void onCustomMarkerClick(String s) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onMoveEnd() {

    }

    /**
     * 定位到位置，以及显示地址。
     */
    private void showLocation() {
        if (handler == null) {
            return;
        }
        LocationHelper helper = new LocationHelper(this);
        // A missing or zero coordinate falls back to LocationHelper's latitude and longitude, so
        // the map still moves somewhere.
        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
            latLng = new LatLng(helper.getLatitude(), helper.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng)
                .zoom(18.5f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        // Without a geocoded history the map only moves; no marker or info window is added.
        if (locationHistory == null) {
            return;
        }
        //添加标记
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_location);
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .icon(bitmapDescriptor);
        // Each call adds another overlay, and earlier markers are not cleared here.
        baiduMap.addOverlay(options);
        showInfoWindow();
    }

    private static class MessageHandler extends Handler {

        /**
         * The weak reference lets queued messages avoid keeping a finished activity alive; once
         * the activity is collected, handleMessage returns early.
         */
        WeakReference<AddressActivity> activityRef;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddressActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 3://开始查询数据。
                    activity.showLoading();
                    break;
                case 4://结束查询数据。
                    activity.dismissProgressDialog();
                    break;
                case 6://显示位置
                    activity.onLocationReady();
                    break;
                case 7://号码未使用过本软件

                    activity.showNotUsedDialog();

                    break;
                case 8:
                    ToastUtils.show(activity, "无法找到该号码归属地！");
                    break;
            }
        }

        private MessageHandler(AddressActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * The positive choice redoes the number lookup and geocodes its city, and the negative choice
     * closes the screen. The dialog cannot be cancelled, so one of the two must be picked.
     */
    private void showNotUsedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("该号码未使用过本软件，无法精确定位，是否定位到该号码归属地？")
                .setPositiveButton("定位归属地", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NumberAddressBean bean = AddressLookup.getNumberAddress(phone, activity.getPackageName());
                        queryAddress(bean.getCity(), phone);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setCancelable(false)
                .create()
                .show();
    }
}
