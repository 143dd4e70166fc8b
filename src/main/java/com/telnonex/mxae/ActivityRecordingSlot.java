package com.telnonex.mxae;

/**
 * One time slot of a recording, with its speed, cadence and altitude.
 */
public class ActivityRecordingSlot extends Slot {

    /** Average cadence in steps per minute */
    public int averageCadence;

    /** Speed in meters per second */
    public double speedMetersPerSec;

    /** GPS altitude in meters */
    public int altitudeM;

    /** Pressure-based altitude in meters */
    public double pressureAltitudeM;

    /** Create a new instance with default values */
    public ActivityRecordingSlot() {
    }
}
