// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Overlay.
package com.baidu.mapapi.map;

public abstract class Overlay {

    private int zIndex;

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }
}
