package com.jalsalix.plusgps.running.games.model;

/**
 * Represents the currently supported running game types
 *
 */
public enum GameType {
    /**
     * Kept as a DatabaseField on Game, so renaming constants affects stored rows.
     */
    RUNNING_RACE,
    RUNNING_DUEL,
    RUN_AS_ONE    
}
