// Stand-in for the Baidu panorama SDK class com.baidu.lbsapi.BMapManager.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {

    public BMapManager(Context context) {
    }

    /** The stand-in has no key check, so the app always counts as a permitted user. */
    public static boolean isIllegalPanoSDKUser() {
        return false;
    }

    /** Reports permission state 0 (granted) to the listener. */
    public boolean init(MKGeneralListener listener) {
        listener.onGetPermissionState(0);
        return true;
    }
}
