/*
 * Checks a finished run against the stored farthest-distance record. A strictly larger distance
 * value replaces the record with one built from the run's unit and value. It then yields a
 * distance achievement, unless the profile has one run or fewer.
 */
package com.jalsalix.plusgps.achievements.rules;

import com.jalsalix.plusgps.achievements.AchievementRuleMatchInfo;
import com.jalsalix.plusgps.model.Achievement;
import com.jalsalix.plusgps.model.AchievementTypes;
import com.jalsalix.plusgps.model.RunningAchievements;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.util.Rule;

/**
 * The rule that determines if a run is the farthest the user has ran.
 */
public class FarthestRunRule implements Rule<Achievement, AchievementRuleMatchInfo> {

    @Override
    public Achievement matches(final AchievementRuleMatchInfo matchInfo) {
        // The profile must already hold a furthest record, because its value is read here without
        // a null check.
        final float recordDistance = matchInfo.getProfileStats().getFurthestRecord().getValue();
        final UnitValue runDistance = matchInfo.getRun().getDistanceUnitValue();
        // An equal distance neither updates the record nor creates an achievement.
        if (runDistance.value > recordDistance) {
            matchInfo.getProfileStats().updateRecord(
                    new Record(RunningAchievements.RUNNING_AGG_FURTHEST.code, runDistance.unit, runDistance.value,
                            matchInfo.getRun()));
            // The first run updates the record but creates no achievement
            if (matchInfo.getProfileStats().getRunCount() > 1) {
                return new Achievement(matchInfo.getRun().getDate(),
                        RunningAchievements.RUNNING_AGG_FURTHEST.code, runDistance.value,
                        AchievementTypes.METRIC_TYPE_DISTANCE.code);
            }
        }
        // Null means this rule produced no achievement for the run.
        return null;
    }
}
