package com.jalsalix.oneplussdk.friend;

/**
 * Enum for the possible values of "metric" to be used 
 * in requesting user leaderboard data
 */
public enum LeaderboardMetric {

	/** metric for the leaderboard is the amount of time spent moving */
	TOTAL_PLAYTIME, 
	 
	/** metric for the leaderboard is the most height jumped per activity */
	TOP_VERTICAL, 
	
	/** metric for the leaderboard is the most quickness per activity */
	TOP_QUICKNESS, 
	
	/** metric for the leaderboard is the total number of fuel ponts earned */
	TOTAL_FUEL, 
	
	/** metric for the leaderboard is the number of Shawn Johnson fuel points earned per activity */
	SHAWN_JOHNSON_FUEL;
}
