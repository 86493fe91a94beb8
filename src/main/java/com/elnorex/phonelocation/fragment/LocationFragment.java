/*
 * Shows a contact's last known location on a Baidu map, falling back to the city the phone number
 * belongs to. initView creates the LocationHandler, registers on EventBus, wires the buttons and
 * the map, and requests the last location; the answer reaches lastLocation, which draws a marker
 * with an info window of address and time. geocodeAndLocate runs an HTTP geocoding request on a
 * worker thread and reports back through LocationHandler messages: 3 shows progress, 4 hides it, 6
 * shows the located city, 7 opens the fallback dialog and 8 reports failure. The fields location
 * and history are written by both the main thread and that worker thread. onDestroy clears and
 * nulls the handler, which stops later UI work.
 */
package com.elnorex.phonelocation.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.shxjwl.xlddw.R;
import com.elnorex.ad.http.HttpUtils2;
import com.elnorex.phonelocation.activity.HistoryActivity;
import com.elnorex.phonelocation.activity.PanoramaActivity;
import com.elnorex.phonelocation.activity.remote.LastLocationRequester;
import com.elnorex.phonelocation.bean.NumberAddressBean;
import com.elnorex.phonelocation.bean.PhoneAddressBean;
import com.elnorex.phonelocation.location.LocationHelper;
import com.elnorex.phonelocation.help.AddressLookup;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.util.ScreenUtils;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.ToastUtils;
import com.elnorex.phonelocation.util.DateFormatUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

/**
 * 实时定位fragment
 *
 */
public class LocationFragment extends BaseFragment
        implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener{

    private TextView titleView;
    private MapView mapView = null;
    private OnFragmentInteractionListener listener;
    private String phoneNumber;
    private BaiduMap baiduMap;
    /**
     * Current map target, set by the last-location event, by geocoding or by the device position
     * fallback; the recentre button, the history activity and the panorama use it.
     */
    private LatLng location;
    /**
     * Record behind the marker and its info window; while it is null, showLocationMarker only
     * moves the camera.
     */
    private LocationHistory history;

    /**
     * Created in initView and nulled in onDestroy; code on other threads checks it for null before
     * posting.
     */
    private LocationHandler handler;

    public LocationFragment() {
        // Required empty public constructor
    }

    /**
     * initView reads the phone number back under "extra_bean"; the other three values go under
     * their own keys.
     */
    public static LocationFragment newInstance(String phoneNumber, String name, String friendUserName,
                                               long friendshipId) {
        LocationFragment fragment = new LocationFragment();
        Bundle args = new Bundle();
        args.putString("extra_bean", phoneNumber);
        args.putString("extra_name", name);
        args.putString("extra_fiend_user_name", friendUserName);
        args.putLong("friendshipId", friendshipId);
        fragment.setArguments(args);
        return fragment;
    }

    private void requestLastLocation(){
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(activity, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // Message 3 opens the progress dialog; lastLocation sends 4 to close it once the answer
        // arrives.
        handler.sendEmptyMessage(3);
        LastLocationRequester.queryLastLocation(new LastLocationDto().setOtherUserName(phoneNumber));
    }

    private void showLastLocation(LocationHistory loc){
        // A null record or a zero or negative latitude or longitude counts as no location: a toast
        // is shown and the fields keep their old values.
        if (loc == null || loc.getLatituide() <= 0 || loc.getLogituide() <= 0) {
            ToastUtils.show(getContext(), "该好友暂未使用定位");
            return;
        }
        history = loc;
        location = new LatLng(history.getLatituide(), history.getLogituide());
        showLocationMarker();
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

    private void openPanorama(){
        if (location != null) {
            PanoramaActivity.start(activity, location);
        } else {
            ToastUtils.show(activity, "该好友暂未使用定位");
        }
    }

    /**
     * 显示定位地址和定位时间
     * @param locationTime
     */
    private void showInfoWindow(String locationTime){
        // Reads history.getAddress(), so history must be set; showLocationMarker checks that
        // before calling. The window is anchored at location with an 85 dp offset.
        View infoWindowView = LayoutInflater.from(activity).inflate(R.layout.infowindow_location, null, false);
        TextView tvAddress = infoWindowView.findViewById(R.id.tvAddress);
        TextView tvTime = infoWindowView.findViewById(R.id.tvLocationTime);
        tvAddress.setText(history.getAddress());
        tvTime.setText(locationTime);
        InfoWindow infoWindow = new InfoWindow(infoWindowView, location,
                ScreenUtils.dp2px(activity, 85));
        baiduMap.showInfoWindow(infoWindow);
    }

    /**
     * 显示手机号对应的地址
     * @param address
     */
    private void showLocatedCity(String address){
        // Runs on the main thread through message 6, after the worker has already set history and
        // location to the geocoded point. The three replace calls strip fixed words from the
        // address before it goes into the toast.
        showLocationMarker();
        address = address.replace("联通", "").replace("移动", "").replace("电信", "");
        Toast.makeText(getActivity(), "定位到该号码归属地：" + address, Toast.LENGTH_LONG).show();
    }

    /**
     * 定位精准点显示
     */
    private void showLocationMarker() {
        // A null handler means the fragment is destroyed, so nothing is drawn.
        if (handler == null) {
            return;
        }
        LocationHelper locationHelper = new LocationHelper(getActivity());
        // A missing or zero coordinate falls back to the device position from LocationHelper; the
        // camera then moves there at zoom 18.5 even when no history exists.
        if (location == null || location.latitude == 0 || location.longitude == 0) {
            location = new LatLng(locationHelper.getLatitude(), locationHelper.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder().target(location).zoom(18.5f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        if (this.history == null) {
            return;
        }
        String timeText;
        Timestamp locationTime = history.getLocationTime();
        // A null or zero timestamp gives an empty time line rather than a date formatted from
        // epoch zero.
        if (locationTime != null && locationTime.getTime() != 0) {
            timeText = DateFormatUtil.formatDate(locationTime.getTime(), "yyyy-MM-dd HH:mm");
        } else {
            timeText = "";
        }

        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_location2);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(location).icon(descriptor);
        baiduMap.addOverlay(markerOptions);
        showInfoWindow(timeText);
    }

    /**
     * Static and holding the fragment through a WeakReference, so queued messages do not keep a
     * destroyed fragment alive; a message arriving after the fragment is collected is dropped.
     */
    private static class LocationHandler extends Handler {

        WeakReference<LocationFragment> reference;

        private LocationHandler(LocationFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LocationFragment fragment = reference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 3:
                    fragment.showProgressDialog(true);
                    break;
                case 4:
                    fragment.hideProgress();
                    break;
                case 6:
                    String address = (String) msg.obj;
                    fragment.showLocatedCity(address);
                    break;
                case 7:
                    fragment.showLocateDialog();
                    break;
                case 8:
                    ToastUtils.show(fragment.getActivity(), "无法找到该号码归属地！");
                    break;
            }
        }
    }

    /**
     * 根据运营商查询并定位
     *
     * @param location
     * @param phoneNumber
     */
    private void geocodeAndLocate(final String location, final String phoneNumber) {
        // The parameter location is a city name and hides the LatLng field of the same name;
        // inside the Runnable the field has to be reached as LocationFragment.this.location.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        if (handler == null) return;
        handler.sendEmptyMessage(3);
        // The HTTP call blocks, so it runs on a new thread; every UI step goes back through
        // handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (handler == null) {
                        return;
                    }
                    // Gson parses the JSON answer into PhoneAddressBean; only an OK status with a
                    // non-null result changes the map.
                    String json = HttpUtils2.get("http://api.map.baidu.com/geocoder?address=" +
                            location + "&output=json&key=YOUR_API_KEY&city=%E5%8C%97%E4%BA%AC%E5%B8%82");
                    Gson gson = new Gson();
                    PhoneAddressBean addressBean = gson.fromJson(json, PhoneAddressBean.class);
                    // Progress is closed after parsing whether or not the status is OK; a non-OK
                    // answer shows nothing further.
                    handler.sendEmptyMessage(4);
                    if (addressBean != null && addressBean.getResult() != null && "OK".equalsIgnoreCase(
                            addressBean.getStatus())){
                        addressBean.getResult().setPhoneNumber(phoneNumber);
                        PhoneAddressBean.ResultBean.LocationBean locBean = addressBean.getResult().getLocation();
                        history = new LocationHistory()
                                .setLatituide(locBean.getLat())
                                .setLogituide(locBean.getLng())
                                .setUserName(phoneNumber)
                                .setAddress(location);
                        LocationFragment.this.location = new LatLng(history.getLatituide(), history.getLogituide());
                        // Message 6 carries the city name string, not the coordinates;
                        // showLocatedCity reads the coordinates from the fields set just above.
                        handler.sendMessage(handler.obtainMessage(6, location));
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    // onDestroy may have nulled the handler while the request ran, so the failure
                    // path checks again before sending 4 and then 8.
                    if (handler == null) {
                        return;
                    }
                    handler.sendEmptyMessage(4);
                    handler.sendEmptyMessage(8);
                }
            }
        }).start();

    }

    /**
     * 归属地定位弹框
     */
    private void showLocateDialog() {
        // Not cancelable, so the user must pick a button. The positive button looks up the
        // number's city with AddressLookup and geocodes it.
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("该号码未使用过本软件，无法精确定位，是否定位到该号码归属地？")
                .setPositiveButton("定位归属地", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NumberAddressBean addressBean = AddressLookup.getNumberAddress(phoneNumber, activity.getPackageName());
                        geocodeAndLocate(addressBean.getCity(), phoneNumber);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    public LatLng getLocation() {
        return location;
    }

    public void initView(View view) {
        // The handler must exist before requestLastLocation below, which sends message 3 through
        // it, and before showLocationMarker, which returns early on a null handler.
        handler = new LocationHandler(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        titleView = (TextView) view.findViewById(R.id.toolbar_title);
        view.findViewById(R.id.ivReturn).setOnClickListener(this);
        view.findViewById(R.id.againLocation).setOnClickListener(this);
        view.findViewById(R.id.switchover).setOnClickListener(this);

        if (getArguments() != null) {
            phoneNumber = getArguments().getString("extra_bean");
        }
        // Shows the phone number from the arguments, or nothing when there are none.
        titleView.setText(phoneNumber);

        mapView = (MapView) view.findViewById(R.id.bmapView);

        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(false);
        baiduMap.setIndoorEnable(false);
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapStatusChangeListener(this);

        requestLastLocation();
    }

    /**
     * 启动定位
     * @param loc
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void lastLocation(LocationHistory loc) {
        // Progress is closed after the location is shown, also when showLastLocation rejects the
        // record.
        showLastLocation(loc);
        handler.sendEmptyMessage(4);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivReturn:
                getActivity().onBackPressed();
                break;
            case R.id.againLocation:
                // Recentres at the same 18.5 zoom as showLocationMarker; it does nothing until a
                // location is known.
                if (this.location != null && baiduMap != null){
                    MapStatus.Builder builder = new MapStatus.Builder().target(this.location).zoom(18.5f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
                break;
            case R.id.switchover:
                // Opens the history screen with the phone number and the current location, which
                // may still be null.
                HistoryActivity.start(activity, this.phoneNumber, this.location);
                break;
            case R.id.panorama:
                openPanorama();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onMapLoaded() {
        hideZoomControls();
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
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mapView.onPause();
        } else {
            mapView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
        // Dropping pending messages and nulling the handler makes the worker thread's null checks
        // and showLocationMarker stop instead of touching a destroyed view.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    public interface OnFragmentInteractionListener {
    }
}
