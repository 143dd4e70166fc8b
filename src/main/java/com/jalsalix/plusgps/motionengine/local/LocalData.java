/*
 * Immutable record of one recorded track point: distance, latitude, longitude, whole-metre
 * altitude and speed. LocalDataHandler builds a list of these, and each one is copied into a
 * LocationChangeEvent.
 */
package com.jalsalix.plusgps.motionengine.local;

public class LocalData {
    private double distanceM;
    private double latitudeDegrees;
    private double longitudeDegrees;
    private int altitudeMeters;
    private double speedMetersPerSec;

    public LocalData(double distanceM, double latitudeDegrees, double longitudeDegrees, int altitudeMeters, double speedMetersPerSec) {
        this.distanceM = distanceM;
        this.latitudeDegrees = latitudeDegrees;
        this.longitudeDegrees = longitudeDegrees;
        this.altitudeMeters = altitudeMeters;
        this.speedMetersPerSec = speedMetersPerSec;
    }

    public double getDistanceM() {
        return distanceM;
    }

    public double getLatitudeDegrees() {
        return latitudeDegrees;
    }

    public double getLongitudeDegrees() {
        return longitudeDegrees;
    }

    public int getAltitudeMeters() {
        return altitudeMeters;
    }

    /**
     * The getter name is spelled Meteres. LocalDataHandler calls it by that name.
     */
    public double getSpeedMeteresPerSec() {
        return speedMetersPerSec;
    }
}
