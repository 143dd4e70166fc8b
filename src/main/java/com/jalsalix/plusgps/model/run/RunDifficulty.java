package com.jalsalix.plusgps.model.run;

/**
 * Indicates the difficulty level of a run.
 */
public enum RunDifficulty {
    /**
     * Renaming a constant changes its name() and valueOf() string.
     */
    BEAT,
    CRUSH,
    DESTROY,
    SET_YOUR_OWN,
    UNKNOWN
}
