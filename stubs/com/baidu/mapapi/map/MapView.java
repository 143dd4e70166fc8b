/*
 * Stand-in for com.baidu.mapapi.map.MapView of the Baidu map SDK (a map renderer that can't be
 * had here). A plain view that draws no tiles; its BaiduMap keeps the status, overlays and
 * my-location data it is given.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
    }

    public BaiduMap getMap() {
        return map;
    }
}
