/*
 * Offers a fixed set of recording states as shared instances with int values: RECORDING 150,
 * PAUSED 140, AUTO_PAUSED 141, FINISHED 130, INVALID 120 and NO_STATE -1. The constructor is
 * private, so getStateFromInt is the way back from an int, and its results can be compared by
 * reference.
 */
package com.telnonex.mxae;

public class ActivityRecordState {
    public static final int AUTO_PAUSED_INT = 141;
    public static final ActivityRecordState AUTO_PAUSED = new ActivityRecordState(141);
    public static final int FINISHED_INT = 130;
    public static final ActivityRecordState FINISHED = new ActivityRecordState(130);
    public static final ActivityRecordState INVALID = new ActivityRecordState(120);
    public static final ActivityRecordState NO_STATE = new ActivityRecordState(-1);
    public static final int PAUSED_INT = 140;
    public static final ActivityRecordState PAUSED = new ActivityRecordState(140);
    public static final int RECORDING_INT = 150;
    public static final ActivityRecordState RECORDING = new ActivityRecordState(150);
    private final int value;

    private ActivityRecordState(int newState) {
        this.value = newState;
    }

    public int getIntValue() {
        return this.value;
    }

    public String toString() {
        String s = getClass().getName() + " with: " + "RECORD_STATE = " + stateName(this.value) + "(" + this.value + ")";
        return s;
    }

    public String getString() {
        return stateName(getIntValue());
    }

    /**
     * Unlisted values, including -1, fall to the default and read as NO STATE.
     */
    private static String stateName(int state) {
        switch (state) {
            case RECORDING_INT:
                return "RECORDING";
            case PAUSED_INT:
                return "PAUSED";
            case AUTO_PAUSED_INT:
                return "AUTO_PAUSED";
            case FINISHED_INT:
                return "FINISHED";
            case 120:
                return "INVALID";
            default:
                return "NO STATE";
        }
    }

    /**
     * Any unlisted value maps to NO_STATE, whose getIntValue is -1, so 999 comes back as -1 and
     * the original number is lost.
     */
    public static ActivityRecordState getStateFromInt(int intValue) {
        switch (intValue) {
            case RECORDING_INT:
                return RECORDING;
            case PAUSED_INT:
                return PAUSED;
            case AUTO_PAUSED_INT:
                return AUTO_PAUSED;
            case FINISHED_INT:
                return FINISHED;
            case 120:
                return INVALID;
            default:
                return NO_STATE;
        }
    }
}
