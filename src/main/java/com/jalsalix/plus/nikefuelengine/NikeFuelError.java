package com.jalsalix.plus.nikefuelengine;

/**
 * The reasons NikeFuel cannot be calculated.
 */
public enum NikeFuelError {
    UNSUPPORTED_ACTIVITY_TYPE,
    INSUFFICIENT_METRICS,
    INVALID_INTERVAL,
    UNSORTED_INTERVAL,
    OVERLAPPING_INTERVAL
}
