package com.jalsalix.plusgps.attaboy.rules;

import com.jalsalix.plusgps.attaboy.AttaboyType;
import com.jalsalix.plusgps.attaboy.engine.AttaboyRuleMatchInfo;
import com.jalsalix.plusgps.util.CalendarHelper;
import com.jalsalix.plusgps.util.Rule;

import java.util.Date;

/**
 * <p>
 * Returns {@link AttaboyType#RAN_THREE_DAYS_IN_A_ROW}
 * when all of:
 * 1) an attaboy of this type has *not* been returned in the last 3 days
 * 2) you ran yesterday and two days ago
 * </p>
 *
 *
 */
public class RanThreeDaysInARowRule implements Rule<AttaboyType, AttaboyRuleMatchInfo> {
    @Override
    public AttaboyType matches(AttaboyRuleMatchInfo ruleMatchInfo) {

        // 1) an attaboy of this type has *not* been returned in the last 3 days

        boolean notPlayedRecently = true;

        long lastPlayed = ruleMatchInfo.getAttaboyDao().getLastPlayedRanThreeDaysInARow();
        if (lastPlayed > 0) {
            Date lastPlayedDate = new Date(lastPlayed);
            // This window is three days, shorter than the weekly rules.
            notPlayedRecently = CalendarHelper.getCurrentDate(-3).after(lastPlayedDate);
        }

        if (notPlayedRecently) {

            // Today is not queried; only yesterday and two days ago must each have a run. Two days
            // ago is only queried when yesterday had one.
            if (ruleMatchInfo.runCountForYesterday() > 0) {

                // 2) you ran yesterday and two days ago

                if (ruleMatchInfo.runCountForTwoDaysAgo() > 0) {
                    // Written only on a match, which blocks this attaboy for three days.
                    ruleMatchInfo.getAttaboyDao().setLastPlayedRanThreeDaysInARow(System.currentTimeMillis());
                    return AttaboyType.RAN_THREE_DAYS_IN_A_ROW;
                }
            }
        }

        return null;
    }
}
