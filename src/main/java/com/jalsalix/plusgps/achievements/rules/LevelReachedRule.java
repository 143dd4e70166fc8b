/*
 * Detects a level change by mapping the profile's total distance before and after the run to a
 * level type. When the two differ, it returns an achievement carrying the new level's id.
 */
package com.jalsalix.plusgps.achievements.rules;

import com.jalsalix.plusgps.achievements.AchievementRuleMatchInfo;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.model.Achievement;
import com.jalsalix.plusgps.model.AchievementTypes;
import com.jalsalix.plusgps.model.RunningAchievements;
import com.jalsalix.plusgps.util.Rule;

/**
 * A rule that determines if a new level has been reached.
 */
public class LevelReachedRule implements Rule<Achievement, AchievementRuleMatchInfo> {

    @Override
    public Achievement matches(final AchievementRuleMatchInfo matchInfo) {
        // Compare the level before and after the run
        final LevelType previousLevel = LevelType.getType(matchInfo.getPreviousProfileStats().getDistance());
        final LevelType currentLevel = LevelType.getType(matchInfo.getProfileStats().getDistance());
        // Any change counts, and unlike the record rules there is no first-run exception and no
        // record is stored.
        if(currentLevel != previousLevel) {
            return new Achievement(
                    matchInfo.getRun().getDate(),
                    RunningAchievements.RUNNING_GOAL_LEVEL_ACHIEVED.code,
                    currentLevel.id,
                    AchievementTypes.METRIC_TYPE_DISTANCE.code);
        }
        return null;
    }
}
