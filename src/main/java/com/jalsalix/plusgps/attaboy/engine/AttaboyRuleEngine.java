/*
 * Assembles the Attaboy rule set: the constructor registers thirteen rules with the inherited
 * engine. Each rule inspects an AttaboyRuleMatchInfo and returns an AttaboyType or null. Milestone
 * rules come first, then personal-best checks, then weekly and streak comparisons, with random
 * encouragement last.
 */
package com.jalsalix.plusgps.attaboy.engine;

import com.jalsalix.plusgps.attaboy.AttaboyType;
import com.jalsalix.plusgps.attaboy.rules.AnotherWeekCommittedRule;
import com.jalsalix.plusgps.attaboy.rules.Best10KilometerRule;
import com.jalsalix.plusgps.attaboy.rules.Best5KilometerRule;
import com.jalsalix.plusgps.attaboy.rules.BestHalfMarathonRule;
import com.jalsalix.plusgps.attaboy.rules.BestMarathonRule;
import com.jalsalix.plusgps.attaboy.rules.BestMileRule;
import com.jalsalix.plusgps.attaboy.rules.LongestWorkoutRule;
import com.jalsalix.plusgps.attaboy.rules.Milestone250MileRule;
import com.jalsalix.plusgps.attaboy.rules.Milestone500KilometersRule;
import com.jalsalix.plusgps.attaboy.rules.RanFurtherThisWeekRule;
import com.jalsalix.plusgps.attaboy.rules.RanMoreOftenThisWeekRule;
import com.jalsalix.plusgps.attaboy.rules.RanThreeDaysInARowRule;
import com.jalsalix.plusgps.attaboy.rules.RandomEncouragementRule;
import com.jalsalix.plusgps.util.AbstractRuleEngine;

/**
 * <p>
 * An engine that processes {@link Rule}s for Attaboys.
 * </p>
 *
 *
 */
public final class AttaboyRuleEngine extends AbstractRuleEngine<AttaboyType, AttaboyRuleMatchInfo> {
    /**
     * Several of these rules write a last-played timestamp or milestone mark through the
     * AttaboyDao when they match, so evaluating them has side effects beyond the returned type.
     */
    public AttaboyRuleEngine() {
        addRule(new Milestone250MileRule());
        addRule(new Milestone500KilometersRule());
        addRule(new BestMarathonRule());
        addRule(new BestHalfMarathonRule());
        addRule(new Best10KilometerRule());
        addRule(new Best5KilometerRule());
        addRule(new BestMileRule());
        addRule(new LongestWorkoutRule());
        addRule(new RanFurtherThisWeekRule());
        addRule(new RanThreeDaysInARowRule());
        addRule(new RanMoreOftenThisWeekRule());
        addRule(new AnotherWeekCommittedRule());
        // Registered last, and the only rule that depends on chance, so evaluating the same run
        // twice can give different results.
        addRule(new RandomEncouragementRule());
    }
}
