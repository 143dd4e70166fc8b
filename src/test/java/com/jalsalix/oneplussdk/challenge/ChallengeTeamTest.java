package com.jalsalix.oneplussdk.challenge;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Teams as the challenge requests build them from the server's replies.
 */
public class ChallengeTeamTest {

    /**
     * A team read again after its score changed is the same team, also in a hash set.
     */
    @Test
    public void teamWithNewScoreIsTheSameTeamInASet() {
        Set<ChallengeTeam> teams = new HashSet<ChallengeTeam>();
        teams.add(new ChallengeTeam("t1", "Red", 10.0, new String[] {"u1"}));
        teams.add(new ChallengeTeam("t1", "Red", 12.5, new String[] {"u1", "u2"}));
        assertEquals(1, teams.size());
    }
}
