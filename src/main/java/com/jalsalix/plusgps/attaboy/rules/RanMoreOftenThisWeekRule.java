package com.jalsalix.plusgps.attaboy.rules;

import com.jalsalix.plusgps.attaboy.AttaboyType;
import com.jalsalix.plusgps.attaboy.engine.AttaboyRuleMatchInfo;
import com.jalsalix.plusgps.util.CalendarHelper;
import com.jalsalix.plusgps.util.Rule;

import java.util.Date;

/**
 * <p>
 * Returns {@link AttaboyType#RAN_MORE_THIS_WEEK}
 * when all of:
 * 1) an attaboy of this type has *not* been returned in the last week
 * 2) you've done more runs this week than last week
 * </p>
 *
 *
 */
public class RanMoreOftenThisWeekRule implements Rule<AttaboyType, AttaboyRuleMatchInfo> {
    @Override
    public AttaboyType matches(AttaboyRuleMatchInfo ruleMatchInfo) {

        // 1) an attaboy of this type has *not* been returned in the last week

        boolean notPlayedRecently = true;

        long lastPlayed = ruleMatchInfo.getAttaboyDao().getLastPlayedRanMoreOften();
        if (lastPlayed > 0) {
            Date lastPlayedDate = new Date(lastPlayed);
            // The last return must be strictly before the point seven days back.
            notPlayedRecently = CalendarHelper.getCurrentDate(-7).after(lastPlayedDate);
        }

        if (notPlayedRecently) {

            // 2) you've done more runs this week than last week

            // Retrieve the run counts.
            int runsThisWeek = ruleMatchInfo.runsThisWeek();
            // Strictly greater, so 3 runs against 3 does not match, and last week must have at
            // least one run. Example: 4 runs against 3 matches.
            int runsLastWeek = ruleMatchInfo.runsLastWeek();

            // Return the attaboy if we hit the condition.
            if (runsThisWeek > runsLastWeek && runsLastWeek > 0) {
                // Written only on a match, which blocks this attaboy for the next seven days.
                ruleMatchInfo.getAttaboyDao().setLastPlayedRanMoreOften(System.currentTimeMillis());
                return AttaboyType.RAN_MORE_THIS_WEEK;
            }
        }

        return null;
    }
}
