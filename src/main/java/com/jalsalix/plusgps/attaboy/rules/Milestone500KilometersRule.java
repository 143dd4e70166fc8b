package com.jalsalix.plusgps.attaboy.rules;

import com.jalsalix.plusgps.attaboy.AttaboyType;
import com.jalsalix.plusgps.attaboy.engine.AttaboyRuleMatchInfo;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.util.Rule;

/**
 * <p>
 * Returns {@link AttaboyType#MILESTONE_500K} when you first hit
 * 500km altogether, {@link AttaboyType#MILESTONE_500K_MORE} each
 * additional 500
 * </p>
 *
 */
public class Milestone500KilometersRule implements Rule<AttaboyType, AttaboyRuleMatchInfo> {
    @Override
    public AttaboyType matches(AttaboyRuleMatchInfo ruleMatchInfo) {
        // Only users whose default unit is km are checked; mile users go through the 250 mile
        // rule.
        if (ruleMatchInfo.getUserDefaultDistanceUnit().equals(Unit.km)) {

            float lastMilestone = ruleMatchInfo.getAttaboyDao().get500KilometerMilestone();
            int number500 = getMilestone500k(lastMilestone, ruleMatchInfo.getProfileStats());

            // number500 will be equal to the total number of 500 increments for 500, 1000, 1500,...
            // so...
            // number500 == 1 -- MILESTONE_500K
            // number500 >  1 -- MILESTONE_500K_MORE

            if (number500 > 0) {
                // The stored mark advances to the highest 500 km mark reached, so a jump past
                // several marks matches only once.
                ruleMatchInfo.getAttaboyDao().set500KilometerMilestone(number500 * 500F);
                return number500 == 1? AttaboyType.MILESTONE_500K : AttaboyType.MILESTONE_500K_MORE;
            }
        }

        return null;
    }

    private int getMilestone500k(float lastMilestone, ProfileStats profileStats) {
        float distanceValue = profileStats.getDistanceValue(Unit.km);
        float milestonePlus500 = distanceValue - lastMilestone;
        // Returns -1 below the next mark. Example: mark 0 and 520 km gives floor(520/500) = 1
        // (first milestone). Mark 500 and 1010 km gives 2 (MORE).
        return milestonePlus500 >= 500F ? (int) Math.floor(distanceValue / 500F) : -1;
    }
}
