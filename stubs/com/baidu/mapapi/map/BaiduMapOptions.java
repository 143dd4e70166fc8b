/*
 * Stand-in for com.baidu.mapapi.map.BaiduMapOptions of the Baidu map SDK: the controls a new
 * MapView shows.
 */
package com.baidu.mapapi.map;

public class BaiduMapOptions {

    boolean zoomControlsEnabled = true;
    boolean compassEnabled = true;

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }

    public BaiduMapOptions compassEnabled(boolean enabled) {
        compassEnabled = enabled;
        return this;
    }
}
