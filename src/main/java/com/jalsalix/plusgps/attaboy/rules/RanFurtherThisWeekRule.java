package com.jalsalix.plusgps.attaboy.rules;

import com.jalsalix.plusgps.attaboy.AttaboyType;
import com.jalsalix.plusgps.attaboy.engine.AttaboyRuleMatchInfo;
import com.jalsalix.plusgps.util.CalendarHelper;
import com.jalsalix.plusgps.util.Rule;

import java.util.Date;

/**
 * <p>
 * Returns {@link AttaboyType#RAN_FURTHER_THIS_WEEK}
 * when all of:
 * 1) an attaboy of this type has *not* been returned in the last week
 * 2) you've done more distance this week than last week
 * </p>
 *
 *
 */
public class RanFurtherThisWeekRule implements Rule<AttaboyType, AttaboyRuleMatchInfo> {
    @Override
    public AttaboyType matches(AttaboyRuleMatchInfo ruleMatchInfo) {

        // 1) an attaboy of this type has *not* been returned in the last week

        boolean notPlayedRecently = true;

        long lastPlayed = ruleMatchInfo.getAttaboyDao().getLastPlayedRanFurther();
        if (lastPlayed > 0) {
            Date lastPlayedDate = new Date(lastPlayed);
            // The last return must be strictly before the point seven days back.
            notPlayedRecently = CalendarHelper.getCurrentDate(-7).after(lastPlayedDate);
        }

        if (notPlayedRecently) {

            // 2) you've done more distance this week than last week

            // Retrieve the distances.
            float distanceThisWeek = ruleMatchInfo.distanceThisWeek();
            // Strictly greater, so equal distance does not match, and last week must have some
            // distance. Example: 12.0 km against 10.0 km matches; 10.0 against 10.0 does not.
            float distanceLastWeek = ruleMatchInfo.distanceLastWeek();

            // Return the attaboy if we hit the condition.
            if (distanceThisWeek > distanceLastWeek && distanceLastWeek > 0) {
                // Written only on a match, which blocks this attaboy for the next seven days.
                ruleMatchInfo.getAttaboyDao().setLastPlayedRanFurther(System.currentTimeMillis());
                return AttaboyType.RAN_FURTHER_THIS_WEEK;
            }
        }

        return null;
    }
}
