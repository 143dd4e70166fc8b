package com.jalsalix.plusgps.attaboy.rules;

import com.jalsalix.plusgps.attaboy.AttaboyType;
import com.jalsalix.plusgps.attaboy.engine.AttaboyRuleMatchInfo;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.util.Rule;

/**
 * <p>
 * Returns {@link AttaboyType#LONGEST_WORKOUT}
 * when the current run represents a personal best for longest workout duration
 * and meets a threshold duration minimum
 * </p>
 *
 *
 */
public class LongestWorkoutRule implements Rule<AttaboyType, AttaboyRuleMatchInfo> {

    /**
     * Compared with the duration in seconds, so runs under 150 s (2.5 minutes) never qualify.
     */
    private static final int MINIMUM_LONGEST_WORKOUT = 150;

    @Override
    public AttaboyType matches(AttaboyRuleMatchInfo ruleMatchInfo) {

        Run currentRun = ruleMatchInfo.getRun();
        Record longestRecord = ruleMatchInfo.getProfileStats().getLongestRecord();

        float runDurationSeconds = currentRun.getDurationValue(Unit.s);

        //is this run's duration at least the minimum duration and is it their best longest workout?
        if (runDurationSeconds >= MINIMUM_LONGEST_WORKOUT
                && currentRun.getDate() != null && longestRecord.getRun() != null) {
            // The personal best is recognised by matching dates with the run held by the longest
            // record.
            if (currentRun.getDate().equals(longestRecord.getRun().getDate())) {
                return AttaboyType.LONGEST_WORKOUT;
            }
        }
        return null;
    }
}
