package com.jalsalix.oneplussdk.friend;

/**
 * Enum defining the possible frequency "time frames" for which
 * we support retrieving leaderboard data for. 
 */
public enum LeaderboardFrequency {

	/** Data for an "all time" frequency */
	ALLTIME, 
	
	/** Data for a "current week" frequency */
	CURRENTWEEK; 
}
