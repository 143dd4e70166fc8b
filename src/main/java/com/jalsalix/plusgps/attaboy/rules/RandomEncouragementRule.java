/*
 * Gives an encouragement on about 60 percent of runs that cover at least one kilometre, drawing
 * from the random source held by the match info.
 */
package com.jalsalix.plusgps.attaboy.rules;

import com.jalsalix.plusgps.attaboy.AttaboyType;
import com.jalsalix.plusgps.attaboy.engine.AttaboyRuleMatchInfo;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.util.Rule;

/**
 * <p>
 * Returns {@link AttaboyType#ENCOURAGEMENT} randomly on runs of at least 1k
 * </p>
 *
 *
 */
public class RandomEncouragementRule implements Rule<AttaboyType, AttaboyRuleMatchInfo> {

    static final int RANDOM_ENCOURAGEMENT_KILOMETERS_REQUIRED = 1;
    /**
     * Compared against a draw from 0 to 99, so draws 0 to 59 match: a 60 in 100 chance.
     */
    static final int RANDOM_ENCOURAGEMENT_PROBABILITY = 60;

    @Override
    public AttaboyType matches(AttaboyRuleMatchInfo ruleMatchInfo) {

        boolean kilometersRequired = false;
        float distanceKilometers = ruleMatchInfo.getRun().getDistanceValue(Unit.km);
        if (distanceKilometers >= RANDOM_ENCOURAGEMENT_KILOMETERS_REQUIRED) {
            kilometersRequired = true;
        }

        // The distance check comes first, so runs under 1 km never consume a random draw.
        if (kilometersRequired && (ruleMatchInfo.getNextRandomInt(100) < RANDOM_ENCOURAGEMENT_PROBABILITY)) {
            return AttaboyType.ENCOURAGEMENT;
        }

        return null;
    }
}
