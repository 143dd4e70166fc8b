package com.jalsalix.plusgps.achievements;

import com.telnonex.mxae.ActivityRecording;
import com.jalsalix.plusgps.dao.SpecialEventDao;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.model.run.Run;

/**
 * Describes all fundamental inputs to rule evaluation.
 */
@SuppressWarnings("PMD.DataClass")
public class AchievementRuleMatchInfo {

	/**
	 * Every field is final and set once in the constructor. Nothing is null-checked, so rules
	 * receive exactly what the caller passed.
	 */
	private final Run run;

	/**
	 * State before this run. It pairs with profileStats so rules can compare values before and
	 * after.
	 */
	private final ProfileStats previousProfileStats;

	private final ProfileStats profileStats;

	private final ActivityRecording activityRecording;

	/**
	 * Passed through for rules to use. This class never calls it.
	 */
	private final SpecialEventDao specialEventDao;

	/**
	 * Full constructor.
	 *
	 * @param run
	 *            broken down run
	 * @param previousProfileStats
	 * 		previous profile stats
	 * @param profileStats
	 * 		modified profile stats
	 * @param activityRecording
	 * 		current activity recording
	 * @param specialEventDao
	 * 			special event dao
	 */
	public AchievementRuleMatchInfo(
			Run run,
			ProfileStats previousProfileStats,
			ProfileStats profileStats,
			ActivityRecording activityRecording,
			SpecialEventDao specialEventDao) {
		this.run = run;
		this.previousProfileStats = previousProfileStats;
		this.profileStats = profileStats;
		this.activityRecording = activityRecording;
		this.specialEventDao = specialEventDao;
	}

	public Run getRun() {
		return run;
	}

	public ProfileStats getProfileStats() {
		return profileStats;
	}

	public ProfileStats getPreviousProfileStats() {
		return previousProfileStats;
	}

	public ActivityRecording getActivityRecording() {
		return activityRecording;
	}

	public SpecialEventDao getSpecialEventDao() {
		return specialEventDao;
	}
}
