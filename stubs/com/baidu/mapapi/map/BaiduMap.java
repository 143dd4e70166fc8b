/*
 * Stand-in for com.baidu.mapapi.map.BaiduMap of the Baidu map SDK (a map renderer that can't be
 * had here). Nothing is drawn: it keeps the map status, the overlays and the my-location data it
 * is given.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    // No centre until one is given; 12 stands for a city-wide view.
    private MapStatus mapStatus = new MapStatus(null, 12, null);
    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;
    private boolean myLocationEnabled;

    BaiduMap() {
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public List<OverlayOptions> getOverlays() {
        return overlays;
    }

    /**
     * Removes every overlay.
     */
    public void clear() {
        overlays.clear();
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }
}
