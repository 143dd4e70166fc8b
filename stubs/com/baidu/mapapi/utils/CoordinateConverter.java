/*
 * Stand-in for com.baidu.mapapi.utils.CoordinateConverter of the Baidu map SDK. The offsets that
 * turn GPS or common coordinates into the map's own system belong to the SDK and can't be known
 * here, so convert() hands back the point it was given.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

    public enum CoordType {
        GPS,
        COMMON
    }

    private CoordType from;
    private LatLng coord;

    public CoordinateConverter from(CoordType from) {
        this.from = from;
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    /**
     * @return the given point, or null when no point or source system was set
     */
    public LatLng convert() {
        return (from == null) ? null : coord;
    }
}
