/*
 * Derives motion figures from consecutive GPS readings. Each update call compares the new reading
 * with values kept from the previous one, publishes distance, speed, rates and angle changes in
 * package-visible fields, then stores the new reading as the previous one. A DigitalFilter smooths
 * the computed speed, and a RollingStats collects reported speeds across calls. Rates that need
 * two earlier readings stay 0 until the third call.
 */
package com.telnonex.location;

import com.telnonex.support.DigitalFilter;
import com.telnonex.support.RollingStats;
import unnamed.GeoMath;
import unnamed.GpsFixImpl;

class TrackFilter
{

    // Second-order IIR filter coefficients applied to the computed speed
    private static final double numerator[] = {
        0.025136078821, 0.017113283487, 0.025136078821
    };
    private static final double denominator[] = {
        1.0D, -1.623860843886D, 0.692026571648D
    };
    private double lastLat;
    private double lastLon;
    private double lastAltitude;
    private double lastHAcc;
    private double lastAccuracy;
    private double lastCourse;
    double lastTime;
    double lastSpeed;
    double lastFixSpeed;
    double segmentDistance;
    double timeDelta;
    double fixSpeedDelta;
    double fixSpeedRate;
    double accelRate;
    private double bearing;
    double bearingDelta;
    private double courseDelta;
    boolean stationary;
    double speedDelta;
    double filteredSpeed;
    private double altitudeDelta;
    private double refLat;
    private double refLon;
    int sampleCount;
    private final DigitalFilter speedFilter;
    RollingStats fixSpeedStats;

    TrackFilter()
    {
        // Starts negative, which the courseDelta check treats as a missing heading, the same way
        // it treats a negative heading in a reading.
        lastCourse = -1D;
        speedFilter = new DigitalFilter(numerator, denominator);
        fixSpeedStats = new RollingStats(7);
    }

    void update(GpsFixImpl gpsfix)
    {
        double elapsedSec = sampleCount != 0 ? gpsfix.timeSec - lastTime : 0.0D;
        double distance = sampleCount != 0 ? GeoMath.distance(lastLat, lastLon, gpsfix.lat, gpsfix.lon) : 0.0D;
        // Speed is 0 when the clock stood still or ran backwards, which avoids dividing by zero. A
        // distance of 30 over 2 seconds gives 15.
        double speed = sampleCount != 0 && !(elapsedSec <= 0.0D) ? distance / elapsedSec : 0.0D;
        double newBearing = sampleCount != 0 ? GeoMath.bearing(lastLat, lastLon, gpsfix.lat, gpsfix.lon) : 0.0D;
        // Gated on sampleCount > 1 because on the second call lastSpeed is the placeholder 0 from
        // the first, which would turn the whole speed into acceleration.
        if (sampleCount > 1 && !(elapsedSec <= 0.0D))
            accelRate = (speed - lastSpeed) / elapsedSec;
        else
            accelRate = 0.0D;
        // Here lastFixSpeed holds the previous fix's speed. A negative speed
        // counts as missing, and the rolling stats receive 0 in its place.
        if (sampleCount > 1 && !(gpsfix.speed < 0.0D) && !(lastFixSpeed < 0.0D) && !(elapsedSec <= 0.0D))
            fixSpeedRate = (gpsfix.speed - lastFixSpeed) / elapsedSec;
        else
            fixSpeedRate = 0.0D;
        if (sampleCount > 1 && !(gpsfix.heading < 0.0D) && !(lastCourse < 0.0D) && !(elapsedSec <= 0.0D))
            courseDelta = GeoMath.angleDifference(gpsfix.heading, lastCourse);
        else
            courseDelta = 0.0D;
        // bearing still holds the previous segment's bearing here. On the second call it is the
        // first call's placeholder 0, hence the same gate.
        if (sampleCount > 1 && !(elapsedSec <= 0.0D))
            bearingDelta = GeoMath.angleDifference(bearing, newBearing);
        else
            bearingDelta = 0.0D;
        timeDelta = sampleCount != 0 ? gpsfix.timeSec - lastTime : 0.0D;
        segmentDistance = distance;
        altitudeDelta = sampleCount != 0 ? gpsfix.alt - lastAltitude : 0.0D;
        // Unlike fixSpeedRate, negative speeds are not excluded: a reading of -1 after one of 5
        // gives -6.
        fixSpeedDelta = sampleCount != 0 ? gpsfix.speed - lastFixSpeed : 0.0D;
        speedDelta = sampleCount > 1 ? speed - lastSpeed : 0.0D;
        bearing = newBearing;
        lastSpeed = speed;
        lastTime = gpsfix.timeSec;
        lastLat = gpsfix.lat;
        lastLon = gpsfix.lon;
        lastAltitude = gpsfix.alt;
        lastHAcc = gpsfix.hAcc;
        lastAccuracy = gpsfix.vAcc;
        lastFixSpeed = gpsfix.speed;
        lastCourse = gpsfix.heading;
        // Fed on every call, including the 0 speeds from the first reading and from non-advancing
        // timestamps, so its output reflects the full call history.
        filteredSpeed = speedFilter.filter(lastSpeed);
        if (lastFixSpeed < 0.0D)
            fixSpeedStats.add(0.0D);
        else
            fixSpeedStats.add(lastFixSpeed);
        // A fix that has not moved from the reference position marks the track as stationary
        if (sampleCount == 0)
        {
            stationary = false;
            refLat = gpsfix.lat;
            refLon = gpsfix.lon;
        } else
        if (GeoMath.distance(refLat, refLon, gpsfix.lat, gpsfix.lon) < 1E-006D)
        {
            stationary = true;
        } else
        {
            stationary = false;
            refLat = gpsfix.lat;
            refLon = gpsfix.lon;
        }
        sampleCount++;
    }

}
