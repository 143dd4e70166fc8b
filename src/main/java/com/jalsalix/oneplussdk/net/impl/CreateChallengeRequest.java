/*
 * Creates a challenge by POSTing ChallengeInfo as a JSON string and returns the id the service
 * assigns. The body is serialised once in the constructor and then handed out unchanged by
 * getPostData.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.OutBoundJsonSerializerFactory;
import com.jalsalix.oneplussdk.challenge.ChallengeInfo;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractMspRequest;
import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.net.spi.MspPostJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateChallengeRequest extends AbstractMspRequest<String>
        implements MspPostJsonRequest<String> {

    private static final String CHALLENGE_ID = "challengeId";

    private String challengeInfoPostData;

    public CreateChallengeRequest(final AbstractUserIdentity userIdentity,
                                  final ChallengeInfo challengeInfo) {
        super(NikePlusService.CHALLENGE_CREATE.getUri(), userIdentity);
        // Serialising here means a JSONException surfaces as ClientServiceException when the
        // request is built, before anything is sent.
        convertPostData(challengeInfo);
    }

    private void convertPostData(ChallengeInfo challengeInfo) {
        try {
            challengeInfoPostData = OutBoundJsonSerializerFactory.defaultJsonMapper()
                    .recursiveInOutBoundJsonProcessor(challengeInfo);
        } catch (JSONException e) {
            throw new ClientServiceException("Error building post data json for CreateChallengeRequest", e);
        }
    }

    @Override
    public String getPostData() {
        return challengeInfoPostData;
    }

    @Override
    protected String handleSuccess(JSONObject successJson) throws JSONException {
        // The challengeId value is converted with toString, so a numeric id 42 becomes "42"; a
        // null body or a missing key returns null.
        return successJson != null && successJson.has(CHALLENGE_ID)
                ? successJson.get(CHALLENGE_ID).toString()
                : null;
    }
}
