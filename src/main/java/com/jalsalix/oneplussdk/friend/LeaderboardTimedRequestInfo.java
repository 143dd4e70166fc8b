package com.jalsalix.oneplussdk.friend;

import org.apache.commons.lang3.Validate;

/**
 * Leaderboard request that carries a requestTime parameter on top of the base filters.
 */
public class LeaderboardTimedRequestInfo extends LeaderboardRequestInfo {

	private static final String KEY_REQUEST_TIME = "requestTime";

	/**
	 * 
	 * Constructor for class LeaderboardTimedRequestInfo that accepts 
	 * a {@link LeaderboardMetric}
	 * a {@link String} sportTypeId (a NonNull, nonblank value) {@link Sport} and
	 * a {@link LeaderboardFrequency} and set those filters on the LeaderboardRequestInfo
	 * object.
	 * 
	 * @param metric to be used
	 * @param activityTypeId of the {@link Sport}
	 * @param frequency to be used while retrieving leaderboard data
	 */
	public LeaderboardTimedRequestInfo(LeaderboardMetric metric,
							String activityTypeId, 
							LeaderboardFrequency frequency,
							long requestTime) {
		super(metric, activityTypeId, frequency);
		
		Validate.notNull(requestTime, "Leaderboard requestTime cannot be null");
		
		// Sent as a decimal string, e.g. 1500L becomes "1500".
		addParameter(KEY_REQUEST_TIME, String.valueOf(requestTime));
	}

}
