/*
 * Selects the current or the previous leaderboard period.
 */
package com.jalsalix.plusgps.model;

public enum LeaderboardTime 
{
	CURRENT, LAST;
}
