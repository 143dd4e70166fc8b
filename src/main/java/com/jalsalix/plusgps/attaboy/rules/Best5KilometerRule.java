package com.jalsalix.plusgps.attaboy.rules;

import com.jalsalix.plusgps.attaboy.AttaboyType;
import com.jalsalix.plusgps.attaboy.engine.AttaboyRuleMatchInfo;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.util.Rule;

/**
 * <p>
 * Returns {@link AttaboyType#BEST_5K}
 * the current run represents a personal best for 5K
 * </p>
 *
 *
 */
public class Best5KilometerRule implements Rule<AttaboyType, AttaboyRuleMatchInfo> {
    @Override
    public AttaboyType matches(AttaboyRuleMatchInfo ruleMatchInfo) {
        Run currentRun = ruleMatchInfo.getRun();
        // A null record throws here, but a record without a run never matches. The run counts as
        // the best 5K only when its date equals the date of the record's run.
        Record fastest5KRecord = ruleMatchInfo.getProfileStats().getFastest5KRecord();

        //is this run their best 5k time?
        if (currentRun.getDate() != null && fastest5KRecord.getRun() != null) {
            if (currentRun.getDate().equals(fastest5KRecord.getRun().getDate())) {
                return AttaboyType.BEST_5K;
            }
        }
        return null;
    }
}
