/*
 * Holds one immutable location point: time, position, two altitudes, speed, distance, calories,
 * two flag words and GPS signal strength. It can be built empty, from all eleven values, or copied
 * from another instance by a subclass or by package code. Small methods test flag bits and value
 * ranges.
 */
package com.telnonex.mxae;

import unnamed.BitMask;

public class ActivityLocation {
    public final int altitudeMeters;
    public final double calories;
    public final double distanceMeters;
    public final int extendedStatusFlags;
    public final double gpsSignalStrength;
    public final double latitudeDegrees;
    public final double locationUpdateTimeUtcSec;
    public final double longitudeDegrees;
    public final double pressureAltitudeMeters;
    public final double speedMetersPerSec;
    public final int statusFlags;

    /**
     * Checks extendedStatusFlags with mask 1 through BitMask, while the other flag tests read
     * statusFlags directly.
     */
    public boolean hasFlagStatusSignalLost() {
        return BitMask.hasMask(this.extendedStatusFlags, 1);
    }

    /**
     * Copies all eleven fields, and a null argument throws NullPointerException.
     */
    protected ActivityLocation(ActivityLocation newLocation) {
        this.locationUpdateTimeUtcSec = newLocation.locationUpdateTimeUtcSec;
        this.latitudeDegrees = newLocation.latitudeDegrees;
        this.longitudeDegrees = newLocation.longitudeDegrees;
        this.altitudeMeters = newLocation.altitudeMeters;
        this.pressureAltitudeMeters = newLocation.pressureAltitudeMeters;
        this.speedMetersPerSec = newLocation.speedMetersPerSec;
        this.distanceMeters = newLocation.distanceMeters;
        this.calories = newLocation.calories;
        this.statusFlags = newLocation.statusFlags;
        this.extendedStatusFlags = newLocation.extendedStatusFlags;
        this.gpsSignalStrength = newLocation.gpsSignalStrength;
    }

    /**
     * Creates a location that has no data.
     */
    public ActivityLocation() {
        this.locationUpdateTimeUtcSec = 0.0;
        this.latitudeDegrees = 0.0;
        this.longitudeDegrees = 0.0;
        this.altitudeMeters = 0;
        this.pressureAltitudeMeters = 0.0;
        this.speedMetersPerSec = 0.0;
        this.distanceMeters = 0.0;
        this.calories = 0.0;
        this.statusFlags = 0;
        this.extendedStatusFlags = 0;
        this.gpsSignalStrength = 0.0;
    }

    public ActivityLocation(double locationUpdateTimeUtcSec, double latitudeDegrees, double longitudeDegrees, int altitudeMeters, double pressureAltitudeMeters, double speedMetersPerSec, double distanceMeters, double calories, int statusFlags, int extendedStatusFlags, double gpsSignalStrength) {
        this.locationUpdateTimeUtcSec = locationUpdateTimeUtcSec;
        this.latitudeDegrees = latitudeDegrees;
        this.longitudeDegrees = longitudeDegrees;
        this.altitudeMeters = altitudeMeters;
        this.pressureAltitudeMeters = pressureAltitudeMeters;
        this.speedMetersPerSec = speedMetersPerSec;
        this.distanceMeters = distanceMeters;
        this.calories = calories;
        this.statusFlags = statusFlags;
        this.extendedStatusFlags = extendedStatusFlags;
        this.gpsSignalStrength = gpsSignalStrength;
    }

    /**
     * Bits 16, 18 and 29 of statusFlags back the three direct flag tests, so statusFlags 0x50000
     * reports both reacquired and resumed.
     */
    public boolean hasFlagStatusSignalReacquired() {
        return (this.statusFlags & 0x10000) != 0;
    }

    public boolean hasFlagStatusStopwatchResumed() {
        return (this.statusFlags & 0x40000) != 0;
    }

    /**
     * The bound is inclusive, so 0.4 counts as poor, and so does the 0.0 of an empty location.
     */
    public boolean gpsSignalStrengthIsPoor() {
        return this.gpsSignalStrength <= 0.4d;
    }

    public boolean hasDoNotRenderFlag() {
        return (this.statusFlags & 0x20000000) != 0;
    }

    /**
     * Only negative infinity marks an invalid value; NaN and an empty location's 0.0 both count as
     * valid.
     */
    public boolean isPressureAltitudeValid() {
        return this.pressureAltitudeMeters != Double.NEGATIVE_INFINITY;
    }

    /**
     * Leaves out calories and extendedStatusFlags.
     */
    public String toString() {
        String s = getClass().getName() + " with: " + "\n\ttimestampS = " + this.locationUpdateTimeUtcSec + "\n\tlatitudeDegrees = " + this.latitudeDegrees + "\n\tlongitudeDegrees = " + this.longitudeDegrees + "\n\taltitudeM = " + this.altitudeMeters + "\n\tpressureAltitudeM = " + this.pressureAltitudeMeters + "\n\tspeedMPS = " + this.speedMetersPerSec + "\n\tdistance = " + this.distanceMeters + "\n\tstatusFlags = " + this.statusFlags + "\n\tgpsSignalStrength = " + this.gpsSignalStrength;
        return s;
    }
}
