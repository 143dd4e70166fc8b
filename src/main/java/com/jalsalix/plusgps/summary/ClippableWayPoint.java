/*
 * Wraps a WayPoint and passes position, stopwatch-resume and signal-reacquired queries through to
 * it. It adds its own low-GPS and off-screen flags and a distance into the run, which start as
 * false, false and 0.
 */
package com.jalsalix.plusgps.summary;

import com.jalsalix.plusgps.model.WayPoint;

/**
 * This class extends a WayPoint with additional information required
 * for Map clipping functionality.
 */
public class ClippableWayPoint {

    private WayPoint mWayPoint;
    /**
     * Held only in this wrapper; these setters leave the wrapped WayPoint unchanged.
     */
    private boolean mIsLowGpsLocation;
    private boolean mIsOffScreenLocation;
    private float mTotalDistanceIntoRun;
    
    public ClippableWayPoint(WayPoint wayPoint) {
        mWayPoint = wayPoint;
        mIsLowGpsLocation = false;
        mIsOffScreenLocation = false;
        mTotalDistanceIntoRun = 0.0f;
    }
    
    public float getLon() {
        return mWayPoint.getLon();
    }

    public float getLat() {
        return mWayPoint.getLat();
    }

    public boolean isLowGpsLocation() {
        return mIsLowGpsLocation;
    }

    public void setIsLowGpsLocation(boolean isLowGpsLocation) {
        this.mIsLowGpsLocation = isLowGpsLocation;
    }

    public boolean isStopwatchResumed() {
        return mWayPoint.isStopwatchResumed();
    }

    public boolean isSignalReadquired() {
        return mWayPoint.isSignalReadquired();
    }

    /**
     * Writes through to the wrapped WayPoint, so the change shows to anything else holding that
     * same object.
     */
    public void setSignalReadquired(boolean signalReadquired) {
        mWayPoint.setSignalReadquired(signalReadquired);
    }

    public boolean isOffScreenLocation() {
        return mIsOffScreenLocation;
    }

    public void setIsOffScreenLocation(boolean isOffScreenLocation) {
        this.mIsOffScreenLocation = isOffScreenLocation;
    }

    public float getTotalDistanceIntoRun() {
        return mTotalDistanceIntoRun;
    }

    public void setTotalDistanceIntoRun(float totalDistanceIntoRun) {
        this.mTotalDistanceIntoRun = totalDistanceIntoRun;
    }
}
