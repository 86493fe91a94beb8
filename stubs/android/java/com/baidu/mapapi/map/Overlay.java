// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Overlay.
package com.baidu.mapapi.map;

public abstract class Overlay {

    /** Nothing is drawn, so the stacking order is not kept. */
    public void setZIndex(int zIndex) {
    }
}
