package com.telnonex.location;

import unnamed.GeoMath;

/**
 * Distance between successive points, including the altitude change.
 */
public class DistanceCalculator
{
    private boolean hasPoint;
    private double lastLat;
    private double lastLon;
    private double lastAlt;

    /**
     * Returns the distance in meters from the previous point, or 0 for the first one.
     */
    public double addPoint(double lat, double lon, double alt)
    {
        double distance = 0.0;
        if (hasPoint) {
            double ground = GeoMath.distance(lastLat, lastLon, lat, lon);
            double climb = alt - lastAlt;
            distance = Math.sqrt(ground * ground + climb * climb);
        }
        hasPoint = true;
        lastLat = lat;
        lastLon = lon;
        lastAlt = alt;
        return distance;
    }
}
