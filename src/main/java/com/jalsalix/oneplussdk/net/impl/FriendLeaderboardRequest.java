/*
 * Fetches a friend leaderboard. The request info is turned into query parameters. The reply is
 * split into top-level metadata and a list of per-user rows, and both go into a Leaderboard.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.RequestUtils;
import com.jalsalix.oneplussdk.friend.Leaderboard;
import com.jalsalix.oneplussdk.friend.LeaderboardRequestInfo;
import com.jalsalix.oneplussdk.friend.LeaderboardUser;
import com.jalsalix.oneplussdk.json.DataMapParser;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractMspRequest;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Service to retrieve user data paginated according to provided criteria.
 */
public class FriendLeaderboardRequest extends AbstractMspRequest<Leaderboard> implements MspGetRequest<Leaderboard> {

    private static final String JSON_KEY_LEADERBOARD_DETAIL = "leaderboardDetail";

    public FriendLeaderboardRequest(AbstractUserIdentity identity, LeaderboardRequestInfo  requestInfo) {
        super(NikePlusService.FRIEND_LEADERBOARD.getUri(), identity,RequestUtils.keyedDataToQueryParams(requestInfo));
    }

    @Override
    public Leaderboard handleSuccess(JSONObject response) {
        Map<String, Object> topLevelMetaData = DataMapParser.toMap(response);
        // Removing the detail list, rather than just reading it, keeps it out of the metadata map
        // given to Leaderboard. If the reply lacks this key the list is null, and the loop below
        // throws NullPointerException.
        List<Map<String, Object>> leaderboardDetail = (List<Map<String, Object>>) topLevelMetaData.remove(JSON_KEY_LEADERBOARD_DETAIL);

        List<LeaderboardUser>   leaderboardUserList = new ArrayList<LeaderboardUser>();
        
        for (Map<String, Object>  aLeaderboardMap: leaderboardDetail){
            LeaderboardUser aLeaderboardUser = new LeaderboardUser(aLeaderboardMap);
            leaderboardUserList.add(aLeaderboardUser);
        }
        
        return new Leaderboard(topLevelMetaData, leaderboardUserList);
    }
}
