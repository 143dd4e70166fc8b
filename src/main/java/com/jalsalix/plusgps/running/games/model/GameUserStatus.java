package com.jalsalix.plusgps.running.games.model;

/**
 * Represents the user specific status within a running game
 *
 */
public enum GameUserStatus {
    /**
     * Only CONFIRMED and CONFIRMATION_PENDING count as eligible players in Game.
     */
    CONFIRMED,
    CONFIRMATION_PENDING,
    DENIED,
    USER_QUIT
}
