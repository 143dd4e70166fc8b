/*
 * Lists the achievement kinds, each with a fixed integer code from 0 to 16 that intVal exposes.
 */
package com.jalsalix.plusgps.attaboy;

/**
 * Attaboy enumeration describing the types of Attaboy
 * 
 */
public enum AttaboyType {
    NONE(0), LONGEST_WORKOUT(1), BEST_5K(2), BEST_10K(3), BEST_MILE(4), BEST_HALF_MARATHON(5), BEST_MARATHON(
            6), ANOTHER_WEEK_COMMITTED(7), RAN_THREE_DAYS_IN_A_ROW(8), RAN_MORE_THIS_WEEK(9), RAN_FURTHER_THIS_WEEK(
            10), MILESTONE_250MILE(11), MILESTONE_500K(12), ENCOURAGEMENT(13), MILESTONE_250MILE_MORE(
            14), MILESTONE_500K_MORE(15), LONGEST_RUN(16);

    private final int intVal;

    private AttaboyType(int intVal) {
        this.intVal = intVal;
    }

    /**
     * A linear scan over values() maps a code back to its constant, so fromInt(13) gives
     * ENCOURAGEMENT and fromInt(17) throws IllegalArgumentException.
     */
    public static AttaboyType fromInt(int value) {
        for (AttaboyType type : AttaboyType.values()) {
            if (type.intVal == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("No type found for value:" + value);
    }

    public int intVal() {
        return intVal;
    }
}
