package com.jalsalix.plus.nikefuelengine;

/**
 * Gender used by the heart rate formula: M adds to the VO2max estimate, F subtracts.
 */
public enum Gender {
    M,
    F
}
