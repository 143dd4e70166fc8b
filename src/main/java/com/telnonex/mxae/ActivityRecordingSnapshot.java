/*
 * Holds the latest live readings, with a cumulative summary and the current location; fields are
 * public and start at zero or as fresh objects.
 */
package com.telnonex.mxae;

public class ActivityRecordingSnapshot {
    public ActivityRecordingSummary cumulative = new ActivityRecordingSummary();
    public int headingDegrees;
    public int cadenceStepsPerMin;
    public double horizontalAccuracyMeters;
    public double gpsSignalStrength;
    public double speedMetersPerSec;
    public double verticalAccuracyMeters;
    public ActivityLocation location = new ActivityLocation();

    /**
     * Reads location's fields, so location must not be null.
     */
    public String toString() {
        String s = getClass().getName() + " with: " + "\n\tgpsSignalStrength = " + this.gpsSignalStrength + "\n\tspeedMetersPerSec = " + this.speedMetersPerSec + "\n\tcadenceStepsPerMin = " + this.cadenceStepsPerMin + "\n\theadingDegrees = " + this.headingDegrees + "\n\thorizontalAccuracyMeters = " + this.horizontalAccuracyMeters + "\n\tverticalAccuracyMeters = " + this.verticalAccuracyMeters + "\n\tlat = " + this.location.latitudeDegrees + "\n\tlon = " + this.location.longitudeDegrees + "\n\talt = " + this.location.altitudeMeters;
        return s;
    }

    /**
     * Replaces location and cumulative with new objects rather than clearing them, so references
     * taken earlier keep their old values.
     */
    public void reset() {
        cadenceStepsPerMin = 0;
        speedMetersPerSec = 0.0D;
        gpsSignalStrength = 0.0D;
        verticalAccuracyMeters = 0.0D;
        headingDegrees = 0;
        horizontalAccuracyMeters = 0.0D;
        location = new ActivityLocation();
        cumulative = new ActivityRecordingSummary();
    }
}
