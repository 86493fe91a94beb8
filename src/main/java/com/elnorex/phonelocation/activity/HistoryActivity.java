/*
 * Shows one phone number's location track for a chosen day on a Baidu map. initViews reads the
 * number and a starting LatLng from the intent, registers with EventBus, centres the map on that
 * point and asks HistoryQueryRequester for today's history. The reply comes back on the main
 * thread as a List<LocationHistory> event in historyEvent. historyEvent fills in the date label
 * and passes the points to drawTrack, which draws a polyline with start and end markers. The day
 * popup calls back one of three item handlers, which update the header and query again. The
 * EventBus registration made in initViews is removed in onDestroy.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.activity.remote.HistoryQueryRequester;
import com.elnorex.phonelocation.dialog.HistoryMenuPopup;
import com.elnorex.phonelocation.location.LocationHelper;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.AppUtils;
import com.elnorex.phonelocation.util.DateFormatUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener, View.OnClickListener,
        HistoryMenuPopup.HistoryMenuListener {

    /**
     * Number whose history is queried. It comes from the "phoneNumber" extra, is sent as
     * otherUserName in each query and is shown in userNameView.
     */
    private String phoneNumber;
    /**
     * Initial map centre from the "latLng" extra. moveToStartLocation replaces it with
     * LocationHelper's coordinates when it is null or either coordinate is exactly 0.
     */
    private LatLng location;

    private BaiduMap map;

    private MapView mapView = null;

    private TextView userNameView;
    private TextView locationTimeView;
    private TextView dayText;
    /**
     * Label used only in the "no records" toast. Each menu handler keeps it in step with the
     * chosen day.
     */
    private String selectedDay = "今天";
    private View selectDataView;
    /**
     * Three labels shown both in the popup and in the header. Index 0, 1 and 2 pair with day
     * offsets 0, -1 and -2 in the menu handlers.
     */
    private String[] dayOptions;

    //设置起始点覆盖物

    private void drawTrack(List<LatLng> points) {

        // All overlays are cleared first so an earlier day's track and markers do not stay. An
        // empty result therefore leaves the map blank apart from the toast.
        map.clear();
        if (points == null || points.size() == 0) {
            Toast.makeText(activity, "无" + selectedDay + "的记录", Toast.LENGTH_LONG).show();
            return;
        }
        // A failure while adding the polyline is only printed; the markers and camera move below
        // still run.
        try {
            //添加线覆盖物
            OverlayOptions mOverlayOptions = new PolylineOptions()
                    .width(13)
                    .color(getResources().getColor(R.color.colorPrimaryDark))
                    .points(points);
            Polyline mPolyline = (Polyline) map.addOverlay(mOverlayOptions);
            mPolyline.setZIndex(3);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //添加起点图标
        LatLng mStartLatLng = points.get(0);
        // The markers use zIndex 8, so they draw above the polyline at zIndex 3.
        BitmapDescriptor mStartIcon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_start);
        OverlayOptions mStartOptions = new MarkerOptions().position(mStartLatLng).icon(mStartIcon).zIndex(8).draggable(true);
        map.addOverlay(mStartOptions);

        //添加终点图标
        LatLng mEndLatLng = points.get(points.size() - 1);
        BitmapDescriptor mEndIcon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_end);
        OverlayOptions mEndOptions = new MarkerOptions().position(mEndLatLng).icon(mEndIcon).zIndex(8).draggable(true);
        map.addOverlay(mEndOptions);

        // The view centres on the plain average of the first and last points. The zoom spans twice
        // the farthest point's distance from that centre, so a looping track stays on screen too.
        double mLatitude = (mStartLatLng.latitude + mEndLatLng.latitude) / 2;
        double mLongitude = (mStartLatLng.longitude + mEndLatLng.longitude) / 2;
        LatLng mLatLng = new LatLng(mLatitude, mLongitude);

        // Distance thresholds in metres, since DistanceUtil measures in metres, ordered from
        // largest to smallest.
        int[] zoomList = new int[]{2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};

        // Twice the largest distance from the centre to any point, truncated to int. For example,
        // a farthest point 1500 m away gives 3000.
        int mDistance = 0;
        for (LatLng point : points) {
            mDistance = Math.max(mDistance, (int) (2 * DistanceUtil.getDistance(mLatLng, point)));
        }
        int zoom = 0;

        // 找到第一个小于两点距离的档位
        while (zoom < zoomList.length && zoomList[zoom] >= mDistance) {
            zoom++;
        }
        // The index is shifted by 3 before it is used as the zoom level, so the result always
        // falls between 3 and 20.
        zoom += 3;

        // 地图设置全览视图坐标
        MapStatusUpdate mLatLngCenter = MapStatusUpdateFactory.newLatLngZoom(mLatLng, zoom);
        map.animateMapStatus(mLatLngCenter);
    }

    /**
     * 向服务器查询轨迹
     */
    private void queryHistory(String day) {
        //需要网络
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Without a network the activity shows a toast and closes instead of staying on an
            // empty map.
            Toast.makeText(activity, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // 加载动画
        showLoading();
        // The request is asynchronous. The result arrives through EventBus in historyEvent, which
        // dismisses the loading shown above.
        HistoryQueryRequester.queryHistory(new QueryLocationHistoryDto().setDay(day).setOtherUserName(phoneNumber));
        // The date label is cleared until the new result fills it. It stays empty if that day has
        // no records.
        locationTimeView.setText("");
    }

    /**
     * 隐藏缩放控件
     */
    private void hideZoomControls() {
        // Hides the MapView's second child when it is an ImageView or ZoomControls, then turns off
        // the built-in zoom controls. onMapLoaded calls this once the map has loaded.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    /**
     * 包含定位点的时间轨迹
     */
    private void showTrackPoints(List<LocationHistory> histories) {
        // A null list is ignored. An empty list still reaches drawTrack, which shows the "no
        // records" toast.
        if (histories == null) {
            return;
        }
        List<LatLng> points = new ArrayList<LatLng>();
        for (LocationHistory history : histories) {
            // Points keep the list order, so the first and last records become the start and end
            // markers.
            points.add(new LatLng(history.getLatituide(), history.getLogituide()));
        }
        drawTrack(points);
    }

    /**
     * Only the first record's date is shown, as year-month-day. Callers check for null first; an
     * empty list leaves the label as queryHistory cleared it.
     */
    private void showTrackDate(List<LocationHistory> histories) {
        if (histories.size() == 0) {
            return;
        }
        LocationHistory locationHistory = histories.get(0);
        if (locationHistory != null) {
            locationTimeView.setText(DateFormatUtil.formatDate(locationHistory.getLocationTime().getTime(), "yyyy年MM月dd日"));
        }
    }


    /**
     * 平滑移动到当前位置
     */
    private void moveToStartLocation() {
        LocationHelper locationHelper = new LocationHelper(HistoryActivity.this);
        // When the intent gave no usable start point, the map centres on the position cached in
        // LocationHelper.
        if (location == null || location.latitude == 0.0D || location.longitude == 0.0D) {
            location = new LatLng(locationHelper.getLatitude(), locationHelper.getLongitude());
        }
        MapStatus.Builder mMapStatusBuilder = new MapStatus.Builder();
        // This close-up view is temporary; drawTrack animates to the track's own centre and zoom
        // once results arrive.
        mMapStatusBuilder.target(location).zoom(18.5f);
        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatusBuilder.build()));
    }

    /**
     * The LatLng is passed as a Parcelable extra and read back with getParcelableExtra in
     * initViews.
     */
    public static void start(Context context, String phoneNumber, LatLng location) {
        Intent intent = new Intent(context, HistoryActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("latLng", location);
        context.startActivity(intent);
    }


    /**
     * Each menu handler sets the toast label, shows the matching dayOptions entry and queries with
     * day offset 0, -1 or -2.
     */
    @Override
    public void onItem1Click() {
        selectedDay = "今天";
        dayText.setText(dayOptions[0]);
        queryHistory(DateFormatUtil.getDateString(0));
    }

    @Override
    public void onItem2Click() {
        selectedDay = "昨天";
        dayText.setText(dayOptions[1]);
        queryHistory(DateFormatUtil.getDateString(-1));
    }

    @Override
    public void onItem3Click() {
        selectedDay = "前天";
        dayText.setText(dayOptions[2]);
        queryHistory(DateFormatUtil.getDateString(-2));
    }

    /**
     * Runs on the main thread because it touches views and the map. The progress dialog is
     * dismissed even when the list is null, so loading never stays on screen. The date label is
     * set before the track is drawn.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void historyEvent(List<LocationHistory> histories) {
        dismissProgressDialog();
        if (histories == null) {
            return;
        }
        showTrackDate(histories);
        showTrackPoints(histories);
    }

    /**
     * Turns off the my-location layer and indoor maps. Registers this activity for map-loaded
     * callbacks, which hide the zoom controls, and for status changes, whose handlers are empty.
     */
    private void initMap() {
        map.setMyLocationEnabled(false);
        map.setIndoorEnable(false);
        map.setOnMapLoadedCallback(this);
        map.setOnMapStatusChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llSelectData:
                // The popup is anchored to the day selector. The choice comes back through the
                // HistoryMenuListener item callbacks.
                HistoryMenuPopup menuPopup = new HistoryMenuPopup(activity, dayOptions);
                menuPopup.setAnchor(selectDataView);
                menuPopup.setListener(this);
                menuPopup.showMenu();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops history events from reaching a destroyed activity; the MapView is
        // then destroyed.
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        hideZoomControls();
    }

    @Override
    public void onMapStatusChange(MapStatus arg0) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus arg0) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus arg0) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus arg0, int arg1) {

    }

    @Override
    protected void onPause() {
        // MapView needs the activity lifecycle forwarded to it; pause and resume follow the
        // activity's.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    public void initViews() {
        // Registration happens before the first query is sent, so its reply is not missed.
        EventBus.getDefault().register(this);
        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
            location = getIntent().getParcelableExtra("latLng");
        }
        setTitle("历史轨迹");
        mapView = (MapView) findViewById(R.id.bmapView);
        map = mapView.getMap();
        // initMap uses map, so it must come after map is read from the view.
        initMap();
        userNameView = (TextView) findViewById(R.id.tvUserName);
        locationTimeView = (TextView) findViewById(R.id.tvLocationTime);
        dayText = (TextView) findViewById(R.id.tvRightText);

        selectDataView = findViewById(R.id.llSelectData);
        selectDataView.setOnClickListener(this);

        AppUtils.styleTextView(locationTimeView);
        userNameView.setText(phoneNumber);

        dayOptions = new String[3];
        dayOptions[0] = "今天";
        dayOptions[1] = "昨天";
        // The first two labels are fixed text, while the third comes from DateFormatUtil for two
        // days back.
        dayOptions[2] = DateFormatUtil.getDateLabel(-2);


        // The map is centred on the start point first, then today's track is requested. drawTrack
        // re-centres the map when the result comes in.
        moveToStartLocation();
        queryHistory(DateFormatUtil.getDateString(0));

    }


}
