package com.telnonex.mxae;

/**
 * Activity totals for one time slot of the given resolution.
 */
public class Slot extends ActivitySummary {

    /** Length of this slot */
    public SlotResolution slotResolution;

    /** Whether the activity in this slot was aerobic */
    public boolean isAerobic;

    /** Start time of this slot in seconds */
    public double startTimeUtcS;

    /** Time offset from GMT in seconds */
    public int offsetFromGmtS;

    /** Create a new instance with default values */
    public Slot() {
        slotResolution = SlotResolution.NO_RESOLUTION;
    }
}
