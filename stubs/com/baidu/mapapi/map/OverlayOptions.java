/*
 * Stand-in for com.baidu.mapapi.map.OverlayOptions of the Baidu map SDK: what an overlay looks
 * like, handed to BaiduMap.addOverlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    int zIndex;
    boolean visible = true;

    public int getZIndex() {
        return zIndex;
    }
}
