/*
 * Awards achievements for a finished run. The run, its lifetime and current-plan stats, and the
 * special-event DAO are bundled into one match-info object. That object also carries the recording
 * the motion engine returns for the run's recording id. The rule engine receives the bundle, and
 * its matches are appended to the run's achievement collection.
 */
package com.jalsalix.plusgps.achievement;

import com.jalsalix.plusgps.achievements.AchievementRuleMatchInfo;
import com.jalsalix.plusgps.dao.SpecialEventDao;
import com.jalsalix.plusgps.model.Achievement;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.motionengine.MotionEngine;

import java.util.Collection;

public final class AchievementEngine {

	private AchievementsRuleEngine ruleEngine;

	public AchievementEngine(AchievementsRuleEngine ruleEngine) {
		this.ruleEngine = ruleEngine;
	}

	// Adds every achievement matched by the rule engine to the run
	public void calculateAchievements(MotionEngine motionEngine, ProfileStats lifetimeStats, ProfileStats currentPlanStats,
			Run run, SpecialEventDao specialEventDao) {

		AchievementRuleMatchInfo info = new AchievementRuleMatchInfo(run, lifetimeStats, currentPlanStats,
				motionEngine.getRecording(run.getRecordingId()), specialEventDao);

		Collection<Achievement> matches = ruleEngine.allMatches(info);

		run.getAchievements().addAll(matches);
	}

}
