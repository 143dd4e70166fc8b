package com.jalsalix.plusgps.attaboy.rules;

import com.jalsalix.plusgps.attaboy.AttaboyType;
import com.jalsalix.plusgps.attaboy.engine.AttaboyRuleMatchInfo;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.util.Rule;

/**
 * <p>
 * Returns {@link AttaboyType#BEST_MARATHON}
 * the current run represents a personal best for Marathon
 * </p>
 *
 *
 */
public class BestMarathonRule implements Rule<AttaboyType, AttaboyRuleMatchInfo> {
    @Override
    public AttaboyType matches(AttaboyRuleMatchInfo ruleMatchInfo) {
        Run currentRun = ruleMatchInfo.getRun();
        // A null record throws here, but a record without a run never matches. The run counts as
        // the best marathon only when its date equals the record run's date.
        Record fastestMarathonRecord = ruleMatchInfo.getProfileStats().getFastestMarathonRecord();

        //is this run their best marathon time?
        if (currentRun.getDate() != null && fastestMarathonRecord.getRun() != null) {
            if (currentRun.getDate().equals(fastestMarathonRecord.getRun().getDate())) {
                return AttaboyType.BEST_MARATHON;
            }
        }
        return null;
    }
}
