package com.telnonex.mxae;

/**
 * The different possible recording types
 */
public class RecordingType {

    /** Indicates that the user is walking or running */
    public static final RecordingType RUNWALK      = new RecordingType(1);
    /** Indicates that the user is running on a treadmill */
    public static final RecordingType TREADMILL    = new RecordingType(3);
    /** Indicates no recording type (used as a return code when converting ints to recording types */
    public static final RecordingType NO_TYPE      = new RecordingType(-1);
    /** Indicates all recording types (used in queries for summaries */
    public static final RecordingType ALL_TYPES    = new RecordingType(0);

    /** The integer value of this object */
    private final int intValue; 

    /**
     * Create a new recording type with the given intValue
     * @param intValue The intValue of this recording type
     */
    private RecordingType(final int intValue) { this.intValue = intValue; }

    /**
     * Besides 1 and 3, callers can receive -1 for NO_TYPE and 0 for ALL_TYPES.
     */
    public int getIntValue() { return this.intValue; }

    /**
     * Get the recording type from the given intValue
     * @param i The integer value for the desired type
     * @return The type object with the given int value
     */
    public static RecordingType getTypeFromInt(int i) {
        // Value 2, negatives and anything else unlisted map to NO_TYPE, so the result is never
        // null. 0 gives ALL_TYPES, which the constant's own comment reserves for queries.
        switch(i) {
            case 0: return ALL_TYPES;
            case 1: return RUNWALK;
            case 3: return TREADMILL;
            default: return NO_TYPE;
        }
    }

    /**
     * The private constructor allows only 1, 3, -1 and 0, so the default branch is never reached
     * by these constants.
     */
    @Override
    public final String toString() {
        String typeName;
        switch (this.intValue) {
            case 1:
                typeName = "RUNWALK";
                break;
            case 3:
                typeName = "TREADMILL";
                break;
            case -1:
                typeName = "NO TYPE";
                break;
            case 0:
                typeName = "ALL TYPES";
                break;
            default:
                typeName = "Unknown recording type (" + this.intValue + ")";
                break;
        }
        return typeName;
    }

}
