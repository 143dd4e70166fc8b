package com.jalsalix.plusgps.attaboy.rules;

import com.jalsalix.plusgps.attaboy.AttaboyType;
import com.jalsalix.plusgps.attaboy.engine.AttaboyRuleMatchInfo;
import com.jalsalix.plusgps.util.CalendarHelper;
import com.jalsalix.plusgps.util.Rule;

import java.util.Date;

/**
 * Returns {@link AttaboyType#ANOTHER_WEEK_COMMITTED}
 * when all of:
 * 1) an attaboy of this type has *not* been returned in the last week
 * 2a) you've done at least as many runs this week as last week or 2b) you've
 *     done at least as much distance this week as last week
 * </p>
 *
 *
 */
public class AnotherWeekCommittedRule implements Rule<AttaboyType, AttaboyRuleMatchInfo> {
    @Override
    public AttaboyType matches(AttaboyRuleMatchInfo ruleMatchInfo) {

        // 1) an attaboy of this type has *not* been returned in the last week

        boolean notPlayedRecently = true;

        // A value of 0 or less means it has never been returned, so the rule stays eligible.
        long lastPlayed = ruleMatchInfo.getAttaboyDao().getLastPlayedAnotherWeekCommitted();
        if (lastPlayed > 0) {
            Date lastPlayedDate = new Date(lastPlayed);
            // The last return must be strictly before the point seven days back.
            notPlayedRecently = CalendarHelper.getCurrentDate(-7).after(lastPlayedDate);
        }

        if (notPlayedRecently) {

            // Retrieve the run counts.
            int runsThisWeek = ruleMatchInfo.runsThisWeek();
            int runsLastWeek = ruleMatchInfo.runsLastWeek();

            // Retrieve the distances.
            float distanceThisWeek = ruleMatchInfo.distanceThisWeek();
            float distanceLastWeek = ruleMatchInfo.distanceLastWeek();

            // The > 0 checks on last week mean an empty last week never matches. Example: 3 runs
            // last week and 3 this week matches (>=); 0 and 0 does not.
            boolean success = false;

            // 2a) you've done at least as many runs this week as last week
            if (runsThisWeek >= runsLastWeek && runsLastWeek > 0) {
                success = true;

            // 2b) you've done at least as much distance this week as last week
            } else if (distanceThisWeek >= distanceLastWeek && distanceLastWeek > 0) {
                success = true;
            }

            // Return the attaboy if we hit either condition.
            if (success) {
                // Written only on a match, so the seven-day check above suppresses it until a week
                // has passed.
                ruleMatchInfo.getAttaboyDao().setLastPlayedAnotherWeekCommitted(System.currentTimeMillis());
                return AttaboyType.ANOTHER_WEEK_COMMITTED;
            }
        }

        return null;
    }
}
