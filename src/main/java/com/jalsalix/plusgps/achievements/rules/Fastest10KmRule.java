package com.jalsalix.plusgps.achievements.rules;

import com.jalsalix.plusgps.achievements.AchievementRuleMatchInfo;
import com.jalsalix.plusgps.model.Achievement;

/**
 * The rule that determines if a run is the fastest run for ten kilometers.
 */
public class Fastest10KmRule extends FastestRunRule {

    /**
     * Uses the stored 10 km record; a null record means no achievement is returned.
     */
    @Override
    public Achievement matches(final AchievementRuleMatchInfo matchInfo) {
        return matches(matchInfo.getProfileStats().getFastest10KRecord(), matchInfo);
    }
}
