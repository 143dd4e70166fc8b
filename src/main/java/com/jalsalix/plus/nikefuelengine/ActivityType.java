package com.jalsalix.plus.nikefuelengine;

/**
 * The kinds of activity the engine computes NikeFuel for.
 */
public enum ActivityType {
    CYCLE,
    WALK,
    RUN
}
