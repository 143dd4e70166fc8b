/*
 * Holds one tracked point, with latitude, longitude, elevation, time and two flags, plus optional
 * latitude and longitude offsets. When an offset is non-zero it replaces the raw coordinate in the
 * offset getters, the E6 integers and getLocation. parse builds a point from a JSONObject, and
 * getLocation turns one into an android Location.
 */
package com.jalsalix.plusgps.model;

import android.location.Location;

import java.io.Serializable;

import org.json.JSONObject;

public class WayPoint extends AbstractModel implements Serializable {

    private static final long serialVersionUID = 8271100707258984577L;

    private float lat;

    private float lon;

    private float ele;

    private boolean signalReadquired;

    private boolean stopwatchResumed;

    private float latOffset;

    private float lonOffset;

    private double time;

    public static WayPoint parse(JSONObject object) {

        // A null object yields null, and any missing key yields 0 or false, so a missing offset
        // leaves the raw coordinate in use.
        WayPoint point = null;
        if (object != null) {
            point = new WayPoint();
            point.setEle((float) object.optDouble("ele", 0));
            point.setLat((float) object.optDouble("lat", 0));
            point.setLon((float) object.optDouble("lon", 0));
            point.setLatOffset((float) object.optDouble("latOffset", 0));
            point.setLonOffset((float) object.optDouble("lonOffset", 0));
            point.setTime(object.optDouble("time", 0));
            point.setSignalReadquired(object.optBoolean("signalReadquired"));
            point.setStopwatchResumed(object.optBoolean("stopwatchResumed"));
        }
        return point;
    }

    public float getEle() {
        return ele;
    }

    public void setEle(float ele) {
        this.ele = ele;
    }

    public float getLat() {
        return lat;
    }

    public float getLatOffset() {
        // Zero means no offset, so an offset of exactly 0 cannot be expressed and the raw latitude
        // is returned instead.
        return latOffset != 0 ? latOffset : lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public void setLatOffset(float latOffset) {
        this.latOffset = latOffset;
    }

    /**
     * @return the lat
     */
    public int getLatE6() {
        // Scales degrees to integer millionths, truncated toward zero and taken from the offset
        // when it is non-zero; 45.5 gives 45500000.
        return (int) ((latOffset != 0 ? latOffset : lat) * 1E6);
    }

    public float getLon() {
        return lon;
    }

    public float getLonOffset() {
        return lonOffset != 0 ? lonOffset : lon;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public void setLonOffset(float lonOffset) {
        this.lonOffset = lonOffset;
    }

    /**
     * @return the lon
     */
    public int getLonE6() {
        return (int) ((lonOffset != 0 ? lonOffset : lon) * 1E6);
    }

    /**
     * @return the time
     */
    public double getTime() {
        return time;
    }

    /**
     * @param time the time to set
     */
    public void setTime(double time) {
        this.time = time;
    }

    public boolean isSignalReadquired() {
        return signalReadquired;
    }

    public void setSignalReadquired(boolean signalReadquired) {
        this.signalReadquired = signalReadquired;
    }

    public boolean isStopwatchResumed() {
        return stopwatchResumed;
    }

    public void setStopwatchResumed(boolean stopwatchResumed) {
        this.stopwatchResumed = stopwatchResumed;
    }

    public static Location getLocation(WayPoint point) {
        // The provider string is only a label. Only latitude and longitude are set, with offsets
        // preferred, so elevation and time are not carried into the Location.
        Location location = new Location("TrackerGPS");
        location.setLatitude(point.getLatOffset());
        location.setLongitude(point.getLonOffset());
        return location;
    }

    @Override
    public String toString() {
        return "WayPoint [lat=" + lat + ", lon=" + lon + ", ele=" + ele + ", signalReadquired=" + signalReadquired
                + ", stopwatchResumed=" + stopwatchResumed + ", latOffset=" + latOffset + ", lonOffset=" + lonOffset
                + "]";
    }
}
