package com.telnonex.mxae;

/**
 * Daily activity monitoring: step, distance and calorie totals kept while monitoring is enabled.
 */
public interface ActivityMonitor {
    void enableMonitoring();

    void disableMonitoring();

    boolean isMonitoring();

    void resetActivityMonitor();

    int getStartTimeUtcSecs();

    /** Totals since monitoring was started or reset. */
    ActivitySummary getActivitySummary();

    /** Totals since local midnight. */
    ActivitySummary getDayActivitySummary();

    Slot[] getActivitySlots(SlotResolution resolution, int startTimeUtcSecs, int slotCount);
}
