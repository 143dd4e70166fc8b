package com.jalsalix.plusgps.running.games.model;

/**
 * Represents the possible lifecycle stages of a running game 
 *
 */
public enum GameStatus {
    /**
     * getUpdatedStatus never yields EXPIRED; isFinished still treats it as finished.
     */
    INITIAL,
    ACTIVE,
    GRACE_PERIOD,
    COMPLETED,
    EXPIRED
}
