package com.jalsalix.plusgps.achievements.rules;

import com.jalsalix.plusgps.achievements.AchievementRuleMatchInfo;
import com.jalsalix.plusgps.model.Achievement;

/**
 * The rule that determines if a run is the fastest run for half a marathon.
 */
public class FastestHalfMarathonRule extends FastestRunRule {

    /**
     * Uses the stored half marathon record; a null record means no achievement is returned.
     */
    @Override
    public Achievement matches(final AchievementRuleMatchInfo matchInfo) {
        return matches(matchInfo.getProfileStats().getFastestHalfMarathonRecord(), matchInfo);
    }
}
