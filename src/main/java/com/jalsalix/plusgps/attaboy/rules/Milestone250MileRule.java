package com.jalsalix.plusgps.attaboy.rules;

import com.jalsalix.plusgps.attaboy.AttaboyType;
import com.jalsalix.plusgps.attaboy.engine.AttaboyRuleMatchInfo;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.util.Rule;

/**
 * <p>
 * Returns {@link AttaboyType#MILESTONE_250MILE} when you first hit
 * 250 miles altogether, {@link AttaboyType#MILESTONE_250MILE_MORE} each
 * additional 250
 * </p>
 *
 */
public class Milestone250MileRule implements Rule<AttaboyType, AttaboyRuleMatchInfo> {
    @Override
    public AttaboyType matches(AttaboyRuleMatchInfo ruleMatchInfo) {
        // Only users whose default unit is miles are checked; km users go through the 500 km rule.
        if (ruleMatchInfo.getUserDefaultDistanceUnit().equals(Unit.mi)) {

            float lastMilestone = ruleMatchInfo.getAttaboyDao().get250MileMilestone();
            int number250 = getMilestone250Mile(lastMilestone, ruleMatchInfo.getProfileStats());

            // number250 will be equal to the total number of 250 increments for 250, 500, 750,...
            // so...
            // number250 == 1 -- MILESTONE_250MILE
            // number250 >  1 -- MILESTONE_250MILE_MORE

            if (number250 > 0) {
                // The stored mark advances to the highest 250 mark reached, so a jump past
                // several marks matches only once.
                ruleMatchInfo.getAttaboyDao().set250MileMilestone(number250 * 250F);
                return number250 == 1? AttaboyType.MILESTONE_250MILE : AttaboyType.MILESTONE_250MILE_MORE;
            }
        }

        return null;
    }

    private int getMilestone250Mile(float lastMilestone, ProfileStats profileStats) {
        float distanceValue = profileStats.getDistanceValue(Unit.mi);
        float milestonePlus250 = distanceValue - lastMilestone;
        // Returns -1 below the next mark. Example: mark 0 and 260 mi gives floor(260/250) = 1
        // (first milestone). Mark 250 and 510 mi gives 2 (MORE).
        return milestonePlus250 >= 250F ? (int) Math.floor(distanceValue / 250F) : -1;
    }
}
