// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.BitmapDescriptor.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
