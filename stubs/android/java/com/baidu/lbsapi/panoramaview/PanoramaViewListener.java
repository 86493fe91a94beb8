// Stand-in for the Baidu panorama SDK interface com.baidu.lbsapi.panoramaview.PanoramaViewListener.
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {

    void onDescriptionLoadEnd(String description);

    void onLoadPanoramaBegin();

    void onLoadPanoramaEnd(String result);

    void onLoadPanoramaError(String error);

    void onMessage(String message, int type);

    void onCustomMarkerClick(String key);

    void onMoveStart();

    void onMoveEnd();
}
