/*
 * Shows a tracked phone's location history for one of three days as a track on a Baidu map.
 * initView registers on EventBus, reads the phone number from the arguments, sets up the map and
 * three day tabs, then queries today's history. Selecting a tab updates dayLabel and queries that
 * day, with showProgress before the request. A List<LocationHistory> posted on EventBus reaches
 * historyEvent, which hides the progress and hands the points through showHistoryTrack to
 * drawTrack. The fragment's lifecycle callbacks forward to the MapView, and onDestroy unregisters
 * from EventBus.
 */
package com.elnorex.phonelocation.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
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
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.activity.remote.HistoryQueryRequester;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.util.DensityUtils;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.DateFormatUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史轨迹fragment
 *
 */
public class HistoryFragment extends BaseFragment
        implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener,
        View.OnClickListener {

    private TabLayout tabLayout;
    private MapView mapView = null;
    private OnFragmentInteractionListener listener;
    private String phoneNumber;
    private BaiduMap baiduMap;
    /**
     * Names the selected day in the empty-track toast; onTabSelected resets it before every query
     * so it stays in step with the selected tab.
     */
    private String dayLabel = "今天";

    public HistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the phone number under "phoneNumber" and the location under "latLng". initView reads
     * the phone number back under the same key, so the two must stay in step.
     */
    public static HistoryFragment newInstance(String phoneNumber, LatLng location) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString("phoneNumber", phoneNumber);
        args.putParcelable("latLng", location);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces whatever is on the map with the given track. It draws a polyline through all points
     * in list order, a start marker on the first point and an end marker on the last. The first
     * and last points decide the camera centre; the zoom takes in every point.
     */
    private void drawTrack(List<LatLng> hisLatLngList){
        // Clearing first means the previous day's track and markers go away even when the new list
        // is empty and only the toast is shown.
        baiduMap.clear();
        if (hisLatLngList == null || hisLatLngList.size() == 0){
            Toast.makeText(activity, "没有找到" + dayLabel + "历史轨迹记录", Toast.LENGTH_LONG).show();
            return;
        }
        // A failure while building or adding the polyline is only printed; the start and end
        // markers below are still added.
        try {
            PolylineOptions polylineOptions = new PolylineOptions()
                    .width(13)
                    .color(getResources().getColor(R.color.colorPrimaryDark))
                    .points(hisLatLngList);
            Polyline polyline = (Polyline) baiduMap.addOverlay(polylineOptions);
            polyline.setZIndex(3);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A one-point list puts the start and end markers on the same spot.
        LatLng beginPoint = hisLatLngList.get(0);
        BitmapDescriptor bdPathStart = BitmapDescriptorFactory.fromResource(R.mipmap.ic_start);
        MarkerOptions markerPathStart = new MarkerOptions().position(beginPoint).icon(bdPathStart).zIndex(8).draggable(true);
        LatLng endPoint = hisLatLngList.get(hisLatLngList.size() - 1);
        BitmapDescriptor bdPathEnd = BitmapDescriptorFactory.fromResource(R.mipmap.ic_end);
        MarkerOptions markerPathEnd = new MarkerOptions().position(endPoint).icon(bdPathEnd).zIndex(8).draggable(true);
        baiduMap.addOverlay(markerPathStart);
        baiduMap.addOverlay(markerPathEnd);

        // The centre is the midpoint of the first and last points, not of all points, so the loop
        // below measures every point to keep a looping track in view.
        double lat = (beginPoint.latitude + endPoint.latitude)/2;
        double lng = (beginPoint.longitude + endPoint.longitude)/2;
        LatLng mapCenter = new LatLng(lat, lng);
        int[] zoomList = {2000000, 1000000, 500000,
                200000, 100000, 50000, 25000, 20000,
                10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};
        // 17 when no step is smaller than the distance
        int index = 17;
        // The distance is twice the farthest point's distance from the centre (for a straight
        // track, start to end). The first step smaller than it picks the zoom as index + 3. For
        // example, 3000 gives index 10 (the 2000 step) and zoom 13. Anything above 2000000 gives
        // zoom 3. A distance of 1 gives index 16 and zoom 19. All points on the centre give 0; no
        // step is smaller, so the zoom is 20.
        int distance = 0;
        for (LatLng point : hisLatLngList) {
            distance = Math.max(distance, (int) (2 * DistanceUtil.getDistance(mapCenter, point)));
        }
        // The bound 17 is the length of zoomList; index + 3 therefore runs from 3 to 20.
        for (int i = 0; i < 17; i++) {
            int zoomUnit = zoomList[i];
            if (zoomUnit < distance) {
                index = i;
                break;
            }
        }
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(mapCenter, index + 3);
        baiduMap.animateMapStatus(mapStatusUpdate);
    }

    /**
     * Counterpart of setTabChecked; the tab listener swaps the two styles as tabs are selected and
     * unselected.
     */
    private void setTabUnchecked(TextView view) {
        view.setBackgroundResource(R.drawable.tab_default_background);
        view.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Without a network it only shows a toast and returns before showProgress, so historyEvent
     * never has a progress to hide in that case.
     */
    private void queryHistory(String day){
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(activity, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        super.showProgress();
        // The day string and the phone number from the arguments (sent as the other user's name)
        // make up the request; the answer comes back through EventBus to historyEvent.
        HistoryQueryRequester.queryHistory(new QueryLocationHistoryDto()
                .setDay(day).setOtherUserName(phoneNumber));
    }

    private void hideZoomControls(){
        // Takes the map view's second child as its zoom widget and hides it only if it is an
        // ImageView or ZoomControls; the call after it also turns off the map's own zoom controls.
        // Runs from onMapLoaded.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    private void setTabChecked(TextView view) {
        view.setBackgroundResource(R.drawable.tab_check_background);
        view.setTextColor(Color.parseColor("#13227A"));
    }

    public void initView(View view){
        // The guard stops a second register call, which EventBus would reject, when the view is
        // created again for the same fragment.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (getArguments() != null) {
            // Without arguments phoneNumber stays null and the query is sent with a null user
            // name.
            phoneNumber = getArguments().getString("phoneNumber");
        }

        mapView = (MapView) view.findViewById(R.id.bmapView);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);

        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(false);
        baiduMap.setIndoorEnable(false);
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapStatusChangeListener(this);

        // Tab positions 0, 1 and 2 stand for today, one day back and two days back; the third
        // tab's text comes from DateFormatUtil.getDateLabel(-2), while its dayLabel is a fixed
        // word.
        for (int i = 0; i < 3; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            TextView tv = new TextView(getActivity());
            if (i == 0) {
                tv.setText("今天");
                setTabChecked(tv);
            } else if (1 == i) {
                tv.setText("昨天");
                setTabUnchecked(tv);
            } else if (2 == i) {
                tv.setText(DateFormatUtil.getDateLabel(-2));
                setTabUnchecked(tv);
            }

            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(DensityUtils.dpToPx(5f));
            tv.setPadding(0, 10, 0, 10);

            tab.setCustomView(tv);
            tabLayout.addTab(tab);
        }
        // The listener is attached only after the tabs exist, so the first tab's automatic
        // selection does not reach onTabSelected; that is why today's query is sent explicitly at
        // the end.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Maps the position to a day offset: 0 gives 0, 1 gives -1, 2 gives -2, so tab 1
                // queries DateFormatUtil.getDateString(-1).
                int dayCount = 0;
                int select = tab.getPosition();
                dayLabel = "今天";
                if (select == 1) {
                    dayCount = -1;
                    dayLabel = "昨天";
                } else if (select == 2) {
                    dayCount = -2;
                    dayLabel = "前天";
                }
                TextView tv = (TextView) tab.getCustomView();
                setTabChecked(tv);
                queryHistory(DateFormatUtil.getDateString(dayCount));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tv = (TextView) tab.getCustomView();
                setTabUnchecked(tv);
            }

            // Tapping the already selected tab does nothing, so it does not fetch again.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        queryHistory(DateFormatUtil.getDateString(0));
    }

    private void showHistoryTrack(List<LocationHistory> hisList) {
        // A null list leaves the map untouched; an empty one still reaches drawTrack, which clears
        // the map and shows the no-record toast.
        if (hisList != null) {
            List<LatLng> trackPoints = new ArrayList<>();
            for (LocationHistory loc : hisList){
                // Points keep the list's order, which decides the polyline's path and which
                // records become the start and end markers.
                trackPoints.add(new LatLng(loc.getLatituide(), loc.getLogituide()));
            }
            drawTrack(trackPoints);
        }
    }

    /**
     * <p>接收历史轨迹数据</p>
     *
     * @param hisList
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void historyEvent(List<LocationHistory> hisList) {
        // Progress is hidden before the null check so the spinner from queryHistory ends even when
        // no list arrives.
        super.hideProgress();
        if (hisList != null) {
            showHistoryTrack(hisList);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching throws a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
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
    public void onClick(View v) {
        // Clicks go to BaseFragment first; this fragment handles no view ids of its own.
        super.onClick(v);
        switch (v.getId()){
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // The MapView gets each lifecycle step of the fragment; here and in onPause,
        // onSaveInstanceState and onDestroy.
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
        // Hiding or showing a fragment in a transaction does not call onPause or onResume, so the
        // map is paused and resumed here instead.
        if (hidden) {
            mapView.onPause();
        } else {
            mapView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering keeps history events from reaching a destroyed fragment; mapView.onDestroy
        // then releases the map.
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
    }

    public interface OnFragmentInteractionListener {
    }
}
