/*
 * Shows a street-level panorama for a point passed in through start(), falling back to the device
 * location when the point is missing or has a zero coordinate. onCreate initialises the panorama
 * SDK manager before calling super.onCreate. initViews configures the view and calls
 * updatePanorama, which converts the coordinates and requests the image. The PanoramaViewListener
 * callbacks show or hide the view on load end or error, posting that work to the UI thread.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.location.LocationHelper;
import com.elnorex.phonelocation.util.NetworkUtils;

public class PanoramaActivity extends BaseActivity implements PanoramaViewListener {

    private PanoramaView panoramaView;
    private LatLng position;


    /**
     * The LatLng travels as a Parcelable extra under "latLng", which initViews reads back.
     */
    public static void start(Context context, LatLng position) {
        Intent intent = new Intent(context, PanoramaActivity.class);
        intent.putExtra("latLng", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The manager is created only when the SDK does not flag the user as illegal; the
        // permission-state callback is left empty.
        if (!BMapManager.isIllegalPanoSDKUser()) {
            BMapManager bMapManager = new BMapManager(getApplicationContext());
            bMapManager.init(new MKGeneralListener() {
                @Override
                public void onGetPermissionState(int iError) {
                }
            });

        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_panorama;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initViews assigned the view.
        if (panoramaView != null) {
            panoramaView.destroy();
        }
    }

    @Override
    public void onCustomMarkerClick(String arg0) {

    }

    @Override
    public void onDescriptionLoadEnd(String arg0) {

    }

    @Override
    public void onLoadPanoramaBegin() {

    }

    @Override
    public void onLoadPanoramaEnd(String arg0) {
        // The view change is posted with runOnUiThread, since listener callbacks may arrive off
        // the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                panoramaView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onLoadPanoramaError(String arg0) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                panoramaView.setVisibility(View.INVISIBLE);
                Toast.makeText(activity, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onMessage(String arg0, int arg1) {

    }

    @Override
    public void onMoveEnd() {

    }

    @Override
    public void onMoveStart() {

    }

    @Override
    public void initViews() {
        showReturnButton();
        setTitle("街景");
        // A missing extra leaves position null, which updatePanorama handles.
        if (getIntent() != null) {
            position = getIntent().getParcelableExtra("latLng");
        }

        panoramaView = (PanoramaView) findViewById(R.id.panorama);
        panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
        panoramaView.setPanoramaViewListener(this);
        updatePanorama();

    }

    private void updatePanorama() {
        // A latitude or longitude of exactly 0 counts as missing; for example (0, 116.4) falls
        // back to the LocationHelper position.
        if (null == position || position.latitude == 0 || position.longitude == 0) {
            LocationHelper locationHelper = new LocationHelper(activity);
            position = new LatLng(locationHelper.getLatitude(), locationHelper.getLongitude());
        }
        CoordinateConverter converter = new CoordinateConverter();
        // Converts from COMMON coordinates into the map SDK's coordinate system before the
        // panorama is requested.
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(position);

        LatLng convertedLatLng = converter.convert();
        double lat = convertedLatLng.latitude;
        double lng = convertedLatLng.longitude;

        if (NetworkUtils.isNetworkAvailable(this)) {
            // setPanorama takes longitude first, then latitude.
            panoramaView.setPanorama(lng, lat);
            panoramaView.setVisibility(View.VISIBLE);
        } else {
            // Without a network connection, no request is made and the view is removed from the
            // layout with GONE.
            panoramaView.setVisibility(View.GONE);
            Toast.makeText(activity, "网络未连接", Toast.LENGTH_SHORT).show();
        }
    }
}
