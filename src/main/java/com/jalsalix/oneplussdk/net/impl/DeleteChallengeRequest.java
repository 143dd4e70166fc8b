package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractMspRequest;
import com.jalsalix.oneplussdk.net.spi.MspDeleteRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This service is used to delete a challenge.
 *
 */
public class DeleteChallengeRequest extends AbstractMspRequest<String> implements MspDeleteRequest<String> {
    
    /**
     * Key of the optional result string in the response.
     */
    private final String RESULT = "result";

    /**
     * Service call used to delete a challenge from a user
     *
     * @param identity Encapsulates the user information needed to authenticate
     * @param challengeId identifies the challenge to be deleted
     */
    public DeleteChallengeRequest(AbstractUserIdentity identity,String challengeId) {
        // Uses the same URI template as a challenge update; the DELETE method is what makes this a
        // delete.
        super(String.format(NikePlusService.CHALLENGE_UPDATE.getUri(), challengeId), identity);
    }

    @Override
    protected String handleSuccess(JSONObject response) throws JSONException {
        // Returns null when the response has no result key.
        return (response.has(RESULT)) ? response.getString(RESULT) : null;
    }
}
