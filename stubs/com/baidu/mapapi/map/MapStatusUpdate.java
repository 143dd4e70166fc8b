/*
 * Stand-in for com.baidu.mapapi.map.MapStatusUpdate of the Baidu map SDK: a change of the map
 * status, made by MapStatusUpdateFactory.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /**
     * A bounds update centres the map on the box; the zoom level is kept where none is given.
     */
    MapStatus applyTo(MapStatus status) {
        if (bounds != null) {
            return new MapStatus(bounds.getCenter(), status.zoom, bounds);
        }
        return new MapStatus(target != null ? target : status.target, zoom != null ? zoom : status.zoom, status.bound);
    }
}
