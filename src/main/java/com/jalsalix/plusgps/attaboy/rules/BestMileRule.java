package com.jalsalix.plusgps.attaboy.rules;

import com.jalsalix.plusgps.attaboy.AttaboyType;
import com.jalsalix.plusgps.attaboy.engine.AttaboyRuleMatchInfo;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.util.Rule;

/**
 * <p>
 * Returns {@link AttaboyType#BEST_MILE}
 * the current run represents a personal best for mile
 * </p>
 *
 *
 */
public class BestMileRule implements Rule<AttaboyType, AttaboyRuleMatchInfo> {
    @Override
    public AttaboyType matches(AttaboyRuleMatchInfo ruleMatchInfo) {
        Run currentRun = ruleMatchInfo.getRun();
        // A null record throws here, but a record without a run never matches. The run counts as
        // the best mile only when its date equals the record run's date.
        Record fastestMileRecord = ruleMatchInfo.getProfileStats().getFastestMileRecord();

        //is this run their best mile time?
        if (currentRun.getDate() != null && fastestMileRecord.getRun() != null) {
            if (currentRun.getDate().equals(fastestMileRecord.getRun().getDate())) {
                return AttaboyType.BEST_MILE;
            }
        }
        return null;
    }
}
