// Stand-in for the Baidu panorama SDK interface com.baidu.lbsapi.MKGeneralListener.
package com.baidu.lbsapi;

public interface MKGeneralListener {

    void onGetPermissionState(int error);
}
