package com.jalsalix.oneplussdk.friend;

import com.jalsalix.oneplussdk.KeyedParameters;

import org.apache.commons.lang3.Validate;

/**
 * Data class used to specify which leaderaboard & filters to choose
 * when retrieving leaderboard data
 */
public class LeaderboardRequestInfo extends KeyedParameters {

	/**
	 * Ready-made activityTypeId value for the constructor.
	 */
	public static final String ACTIVITY_TYPE_ALL = "ALL";
	private static final String DEFAULT_TYPE_METRIC = "METRIC";
	private static final String KEY_FREQUENCY = "frequency";
	private static final String KEY_TYPE = "type";
	private static final String KEY_METRIC_NAME = "name";
	private static final String KEY_ACTIVITY_TYPE = "activityType";
	
	/**
	 * Constructor for class LeaderboardRequestInfo that accepts 
	 * a {@link LeaderboardMetric}
	 * a {@link String} sportTypeId (a NonNull, nonblank value) {@link Sport} and
	 * a {@link LeaderboardFrequency} and set those filters on the LeaderboardRequestInfo
	 * object.
	 * @param metric to be used
	 * @param activityTypeId of the {@link Sport}
	 * @param frequency to be used while retrieving leaderboard data
	 */
	public LeaderboardRequestInfo(LeaderboardMetric metric, String activityTypeId, LeaderboardFrequency frequency) {
		// Null metric or frequency throws NullPointerException. activityTypeId must be non-null
		// and not whitespace-only: null throws NullPointerException and blank throws
		// IllegalArgumentException.
		Validate.notNull(metric, "Leaderboard Metric cannot be null");
		Validate.notBlank(activityTypeId, "Leaderboard activityType cannot be blank");
		Validate.notNull(frequency, "Leaderboard frequency cannot be null");
		// Enum names are sent as they stand, e.g. TOTAL_FUEL and CURRENTWEEK, since these enums do
		// not override toString.
		metricName(metric.toString());
		addParameter(KEY_ACTIVITY_TYPE, activityTypeId);
		frequency(frequency.toString());
		// type is always METRIC after construction; only the type setter changes it afterwards.
		type(DEFAULT_TYPE_METRIC);
		
	}

	public LeaderboardRequestInfo frequency(final String frequency) {
		addParameter(KEY_FREQUENCY, frequency);
		return this;
	}
	
	public LeaderboardRequestInfo type(final String type) {
		addParameter(KEY_TYPE, type);
		return this;
	}
	
	public LeaderboardRequestInfo metricName(final String metricName) {
		addParameter(KEY_METRIC_NAME, metricName);
		return this;
	}
	
	public String getFrequency() {
		return getParameterValue(KEY_FREQUENCY);
	}
	
	public String getMetricName() {
		return getParameterValue(KEY_METRIC_NAME);
	}
}
