package com.jalsalix.plusgps.home.nextmove;

/**
 * Values for Next Move Categories.
 */
public enum NextMoveCategory {
    /**
     * The factory picks which builder creates a card from the category of its type.
     */
    INFORMAL,
    SETTINGS,
    CHALLENGE,
    ALERT,
    GAMES,
    COACH
}
