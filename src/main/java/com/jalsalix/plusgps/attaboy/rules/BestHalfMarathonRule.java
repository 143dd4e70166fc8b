package com.jalsalix.plusgps.attaboy.rules;

import com.jalsalix.plusgps.attaboy.AttaboyType;
import com.jalsalix.plusgps.attaboy.engine.AttaboyRuleMatchInfo;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.util.Rule;

/**
 * <p>
 * Returns {@link AttaboyType#BEST_HALF_MARATHON}
 * the current run represents a personal best for Half Marathon
 * </p>
 *
 *
 */
public class BestHalfMarathonRule implements Rule<AttaboyType, AttaboyRuleMatchInfo> {
    @Override
    public AttaboyType matches(AttaboyRuleMatchInfo ruleMatchInfo) {
        Run currentRun = ruleMatchInfo.getRun();
        // A null record throws here, but a record without a run never matches. The run counts as
        // the best half marathon only when its date equals the record run's date.
        Record fastestHalfMarathonRecord = ruleMatchInfo.getProfileStats().getFastestHalfMarathonRecord();

        //is this run their best half marathon time?
        if (currentRun.getDate() != null && fastestHalfMarathonRecord.getRun() != null) {
            if (currentRun.getDate().equals(fastestHalfMarathonRecord.getRun().getDate())) {
                return AttaboyType.BEST_HALF_MARATHON;
            }
        }
        return null;
    }
}
