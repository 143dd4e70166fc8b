/*
 * Holds one mutable graph point: time since 1970 and duration in seconds, altitude, distance and
 * speed as floats, and status flags.
 */
package com.telnonex.mxae;

public class ActivityRecordingGraphSample {
    public static final int FLAG_ALTITUDE_VALID = 1;
    public float altitudeMeters;
    public float distanceMeters;
    public int durationSeconds;
    public int statusFlags;
    public float speedMetersPerSecond;
    public int timeSince1970Seconds;

    /**
     * Delegates to copyFrom, so both copy paths stay in step; a null source throws
     * NullPointerException.
     */
    public ActivityRecordingGraphSample(ActivityRecordingGraphSample source) {
        copyFrom(source);
    }

    public ActivityRecordingGraphSample(int timeSeconds, int durationSecs, float altitudeM, float distanceM, float speedMPS, int statusFlags) {
        this.timeSince1970Seconds = timeSeconds;
        this.durationSeconds = durationSecs;
        this.altitudeMeters = altitudeM;
        this.distanceMeters = distanceM;
        this.speedMetersPerSecond = speedMPS;
        this.statusFlags = statusFlags;
    }

    /**
     * statusFlags is not assigned here and keeps Java's default of 0.
     */
    public ActivityRecordingGraphSample() {
        this.timeSince1970Seconds = 0;
        this.durationSeconds = 0;
        this.altitudeMeters = 0.0f;
        this.distanceMeters = 0.0f;
        this.speedMetersPerSecond = 0.0f;
    }

    /**
     * Overwrites all six fields in place, so an existing instance can be reused as a buffer.
     */
    public void copyFrom(ActivityRecordingGraphSample source) {
        this.timeSince1970Seconds = source.timeSince1970Seconds;
        this.durationSeconds = source.durationSeconds;
        this.altitudeMeters = source.altitudeMeters;
        this.distanceMeters = source.distanceMeters;
        this.speedMetersPerSecond = source.speedMetersPerSecond;
        this.statusFlags = source.statusFlags;
    }

    public String toString() {
        String s = getClass().getName() + " with: " + "\n\ttimeSince1970Seconds = " + this.timeSince1970Seconds + "\n\tdurationSeconds = " + this.durationSeconds + "\n\taltitudeMeters = " + this.altitudeMeters + "\n\tdistanceMeters = " + this.distanceMeters + "\n\tspeedMetersPerSecond = " + this.speedMetersPerSecond + "\n\tstatisFlags = " + this.statusFlags;
        return s;
    }
}
