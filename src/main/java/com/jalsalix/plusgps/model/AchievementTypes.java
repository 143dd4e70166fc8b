/*
 * Lists the achievement metric types, each with the code string it is matched by; Achievement
 * compares its metricType with METRIC_TYPE_DISTANCE.code to choose its default unit.
 */
package com.jalsalix.plusgps.model;

/**
 * Different types of achievements the app knows about.
 * 
 *
 */
public enum AchievementTypes {
	METRIC_TYPE_DISTANCE("DISTANCE"),
	METRIC_TYPE_TIME("DURATION"),
	METRIC_TYPE_MILLISEC("MILLISEC"),
	METRIC_TYPE_CALORIES("CALORIES"),
	METRIC_TYPE_WORKOUT_BASED("WORKOUT_BASED"),
	METRIC_TYPE_LEVEL("LEVEL"),
	METRIC_TYPE_GAME_MEDAL("GAME_MEDAL");

	public String code;
	
	AchievementTypes(String code) {
		this.code = code;
	}
}
