package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.challenge.ChallengeType;
import com.jalsalix.oneplussdk.friend.Friend;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Service to fetch all Friends or only one Friend who are active and who have a public profile
 *
 */
public class FindOpponentFromFriendsRequest extends AbstractGetChallengeRequest<List<Friend>> implements MspGetRequest<List<Friend>> {
    /**
     * Fetch all Friends or only one Friend who are active and who have a public  profile
     *
     * @param  identity the user's identity
     * @param  challengeType when specified only opponents with a specified challenge type are returned
     * @param  start the starting position in the paginated result
     * @param  count The number of events to return
     */
    public FindOpponentFromFriendsRequest(AbstractUserIdentity identity,ChallengeType challengeType, Integer start, Integer count) {
        // Filters opponents by challenge type. Both constructors hit the same all-friends URI and
        // differ only in the filter passed to the base request.
        super(NikePlusService.FRIENDS_ALL.getUri(), identity, challengeType, start,count);
    }
    
    /**
     * Fetch all Friends or only one Friend who are active and who have a public profile
     * 
     * @param identity
     *            the user's identity
     * @param challengeType
     *            the challenge type filter
     * @param start the starting position in the paginated result
     * @param count The number of events to return
     */
    public FindOpponentFromFriendsRequest(AbstractUserIdentity identity,String challengeType, Integer start, Integer count) {
        // Filters by a challenge type given as a string.
        super(NikePlusService.FRIENDS_ALL.getUri(), identity, challengeType, start,count);
    }

    @Override
    protected List<Friend> handleSuccess(JSONObject response) throws JSONException {
        // Parsing of the friend list is shared with the other challenge requests through the base
        // class.
        return extractListOfFriendsFromJsonResponse(response);
    }

}
