package com.jalsalix.oneplussdk.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.jalsalix.oneplussdk.net.impl.GetDetailedChallengeRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Teams and members as the challenge requests build them from the server's replies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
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

    /**
     * A member who has not synced yet comes without a last sync, and still goes through a parcel.
     */
    @Test
    public void memberWithoutALastSyncIsParcelled() throws Exception {
        List<ChallengeMember> members = new GetDetailedChallengeRequest(null, "c1").extractTheMembersFromTheResponse(new JSONObject(
                "{\"members\":{\"data\":[{\"id\":\"u1\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"screenName\":\"ann\",\"rank\":1,\"score\":12.5}]}}"));
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(members);
        parcel.setDataPosition(0);
        ChallengeMember member = parcel.createTypedArrayList(ChallengeMember.CREATOR).get(0);
        assertEquals(12.5, member.getScore(), 0);
        assertNull(member.getLastSync());
    }
}
