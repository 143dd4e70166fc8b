/*
 * Fetches a page of the user's challenges and builds a ChallengesResult. Each element of the
 * reply's data array is converted by the inherited extractChallengeFromJson.
 * processChallengeResultHeader then adds the reply's count, wins, losses and win streak.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.challenge.ChallengeResult;
import com.jalsalix.oneplussdk.challenge.ChallengesResult;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Service to get a list of all challenges associated with this userID/accessToken combination
 *
 */
public class GetAllChallengeRequest extends AbstractGetChallengeRequest<ChallengesResult> implements MspGetRequest<ChallengesResult> {

    private static final String JSON_DATA = "data";
    private static final String JSON_COUNT = "count";
    private static final String JSON_WINS = "wins";
    private static final String JSON_LOSSES = "losses";
    private static final String JSON_WINSTREAK = "winStreak";

    /**
     * Thrown only when handleSuccess receives a null reply.
     */
    private class GetAllChallengeRequestException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        
        private static final String ERROR_CODE = "GetAllChallengeRequest Exception: No response from the service";

        public GetAllChallengeRequestException() {
            super(ERROR_CODE);
        }
    }

    /**
     * Get a list of all challenges associated with this userID/accessToken combination
     * 
     * @param identity the user's identity
     * @param start the starting position in the paginated result
     * @param count The number of events to return.
     */
    public GetAllChallengeRequest(AbstractUserIdentity identity, Integer start, Integer count) {
        // start and count go to the base class as the paging window.
        super(NikePlusService.CHALLENGE_GET_LIST.getUri(), identity, start, count);
    }

    @Override
    protected ChallengesResult handleSuccess(JSONObject response) throws JSONException {
        if (response == null) {
            throw new GetAllChallengeRequestException();
        }

        List<ChallengeResult> moreChallengeResults = new ArrayList<ChallengeResult>();

        // A reply without a data key still succeeds, with an empty challenge list.
        if (response.has(JSON_DATA)) {

            JSONArray dataJsonArr = response.getJSONArray(JSON_DATA);
            // Elements keep their array order. An element that is not an object makes
            // getJSONObject throw JSONException.
            for (int i = 0; i < dataJsonArr.length(); i++) {
                JSONObject challengeInfoJsonObject = dataJsonArr.getJSONObject(i);
                moreChallengeResults.add(extractChallengeFromJson(challengeInfoJsonObject));

            }

        }

        return processChallengeResultHeader(response, moreChallengeResults);
    }

    private ChallengesResult processChallengeResultHeader(JSONObject response, List<ChallengeResult> moreChallengeResults) throws JSONException {
        int counter = 0;
        int wins = 0;
        int losses = 0;
        int winStreak = 0;

        // The four totals are all or nothing. If any key is missing, all four stay 0, so a reply
        // with count 5 and wins 3 but no losses yields 0, 0, 0, 0.
        if (response.has(JSON_COUNT) && response.has(JSON_WINS) && response.has(JSON_LOSSES) && response.has(JSON_WINSTREAK)) {
            counter = response.getInt(JSON_COUNT);
            wins = response.getInt(JSON_WINS);
            losses = response.getInt(JSON_LOSSES);
            winStreak = response.getInt(JSON_WINSTREAK);
        }

        // counter is the reply's count value, not the size of the list built here.
        return new ChallengesResult(counter, wins, losses, winStreak, moreChallengeResults);
    }
}
