/*
 * Immutable copy of one waypoint's elevation, latitude, longitude and signal-reacquired flag,
 * built from a WayPoint or from explicit values. It is the element type handed to
 * RunTrackUpdateListener.
 */
package com.jalsalix.plusgps.run2.service;

import com.jalsalix.plusgps.model.WayPoint;

public class TrackPoint {
    public final float elevation;
    public final double latitude;
    public final double longitude;
    public final boolean isSignalReacquired;

    public TrackPoint(WayPoint point) {
        this(point.getEle(), point.getLat(), point.getLon(), point.isSignalReadquired());
    }

    public TrackPoint(float elevation, double latitude, double longitude, boolean signalReacquired) {
        this.elevation = elevation;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isSignalReacquired = signalReacquired;
    }
}
