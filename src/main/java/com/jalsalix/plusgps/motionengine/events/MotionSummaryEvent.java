/*
 * Holds the totals of a finished run, set once in the constructor and read through getters only.
 * Values are stored exactly as passed, with no unit conversion or checks.
 */
package com.jalsalix.plusgps.motionengine.events;

public class MotionSummaryEvent extends MotionEvent {
    private double totalDistanceM;
    private double startTimeUtcMs;
    private double durationS;
    private double activeTimeS;
    private int totalCalories;

    public MotionSummaryEvent(double totalDistanceM, double startTimeUtcMs, double durationS, double activeTimeS, int totalCalories) {
        this.totalDistanceM = totalDistanceM;
        this.startTimeUtcMs = startTimeUtcMs;
        this.durationS = durationS;
        this.activeTimeS = activeTimeS;
        this.totalCalories = totalCalories;
    }

    public double getTotalDistanceM() {
        return totalDistanceM;
    }

    /**
     * Returns the field named startTimeUtcMs as given. LocalDataHandler fills it with milliseconds
     * since the epoch.
     */
    public double getStartTimeUtcS() {
        return startTimeUtcMs;
    }

    public double getDurationS() {
        return durationS;
    }

    public double getActiveTimeS() {
        return activeTimeS;
    }

    public int getTotalCalories() {
        return totalCalories;
    }

    @Override
    public MotionEventType getMotionEventType() {
        return MotionEventType.FINISH_SUMMARY;
    }
}
