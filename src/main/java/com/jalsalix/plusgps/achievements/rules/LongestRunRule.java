/*
 * Checks a finished run's duration against the stored longest-duration record. A strictly larger
 * value replaces the record with one built from the run's duration unit and value, and yields a
 * time achievement once the profile has more than one run.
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
 * The rule that determines if a run is the longest the user has ran.
 */
public class LongestRunRule implements Rule<Achievement, AchievementRuleMatchInfo> {

    @Override
    public Achievement matches(final AchievementRuleMatchInfo matchInfo) {
        // The profile must already hold a longest record, because its value is read here without a
        // null check.
        final float recordDuration = matchInfo.getProfileStats().getLongestRecord().getValue();
        final UnitValue runDuration = matchInfo.getRun().getDurationUnitValue();
        // An equal duration leaves the record unchanged and creates no achievement.
        if (runDuration.value > recordDuration) {
            matchInfo.getProfileStats().updateRecord(
                    new Record(RunningAchievements.RUNNING_AGG_LONGEST_DURATION.code, runDuration.unit,
                            runDuration.value, matchInfo.getRun()));
            // The first run updates the record but creates no achievement
            if (matchInfo.getProfileStats().getRunCount() > 1) {
                return new Achievement(matchInfo.getRun().getDate(),
                        RunningAchievements.RUNNING_AGG_LONGEST_DURATION.code, runDuration.value,
                        AchievementTypes.METRIC_TYPE_TIME.code);
            }
        }

        // Null means this rule produced no achievement for the run.
        return null;
    }
}
