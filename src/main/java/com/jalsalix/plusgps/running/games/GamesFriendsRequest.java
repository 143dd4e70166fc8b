/*
 * Collects the user's full friend list for running races by paging through the remote friends
 * endpoint. loadDataFromNetwork calls loadFriends with 1-based start indexes and appends each page
 * into one FriendsResponse. It stops as soon as a page returns fewer than PAGE_SIZE friends, and a
 * failed or unparsable page counts as empty, which also ends the loop. The result is never null,
 * but it can be empty or hold only the pages fetched before a failure.
 */
package com.jalsalix.plusgps.running.games;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.running.games.model.GameType;
import com.jalsalix.plusgps.running.games.model.json.FriendsResponse;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceRequest;
import com.jalsalix.temp.Log;

import java.util.ArrayList;

import org.json.JSONException;

public class GamesFriendsRequest extends RunningSpiceRequest<FriendsResponse> {

    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;
    private final NslDao nslDao;

    private static final String TAG = GamesFriendsRequest.class.getSimpleName();

    /**
     * Sent as the page count and used as the step between start indexes.
     */
    private static final int PAGE_SIZE = 100;

    public GamesFriendsRequest(NikeServiceHostConfiguration hostConfiguration, NslDao nslDao) {
        super(FriendsResponse.class);
        this.nikeServiceHostConfiguration = hostConfiguration;
        this.nslDao = nslDao;
    }

    @Override
    public FriendsResponse loadDataFromNetwork() {

        FriendsResponse result = new FriendsResponse();
        result.friends = new ArrayList<>();

        // Indexes are 1-based, so the pages start at 1, 101, 201 and so on.
        int startIndex = 1;
        int total;

        do {

            FriendsResponse response = loadFriends(startIndex);
            // Reset on each pass, so a failed page reads as 0 and ends the loop.
            total = 0;
            if (response != null && response.friends != null) {
                total = response.friends.size();
                result.friends.addAll(response.friends);
            }
            startIndex += PAGE_SIZE;

        } while(total >= PAGE_SIZE);

        return result;

    }

    private FriendsResponse loadFriends(int startIndex) {

        FriendsResponse result = null;

        NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForFriends(NikeHostFacade.getApiHostString(this.nikeServiceHostConfiguration))
                , NikeServiceRequest.ServiceRequestMethod.GET
                , NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS);
        request.addHeader("appid", this.nikeServiceHostConfiguration.get().getAppId());
        request.addQueryParameter("access_token", this.nslDao.getAccessToken());
        // Restricts the list to friends for the RUNNING_RACE game type, sent as the enum's
        // toString value.
        request.addQueryParameter("challengeType", GameType.RUNNING_RACE.toString());
        request.addQueryParameter("startIndex", startIndex);
        request.addQueryParameter("count", PAGE_SIZE);
        ServiceResult sr = request.execute(false);

        if (sr != null && sr.isOk()) {
            try {
                result = FriendsResponse.parse(sr.getJsonResult());
            } catch (JSONException e) {
                // Parse errors are logged and swallowed, so this page returns null and the caller
                // treats it as empty.
                Log.e(TAG, "Could not parse response.", e);
            }
        }

        return result;
    }

    @Override
    public long getDebugCacheExpiration() {
        return -1;
    }

    @Override
    public long getReleaseCacheExpiration() {
        return -1;
    }
}
