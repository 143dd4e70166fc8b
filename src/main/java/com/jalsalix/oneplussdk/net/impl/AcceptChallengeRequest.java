/*
 * Accepts a challenge by PUT, using the challenge id both inside the URI and as the raw PUT body,
 * and maps the reply to a Boolean.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.MspPutJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptChallengeRequest extends AbstractGetChallengeRequest<Boolean>
        implements MspPutJsonRequest<Boolean> {

    private static final String JSON_RESPONSE = "result";

    private final String code;

    public AcceptChallengeRequest(final AbstractUserIdentity identity, final String challengeId) {
        // challengeId is both formatted into the URI and sent as the PUT body.
        super(String.format(NikePlusService.CHALLENGE_ACCEPT.getUri(), challengeId), identity);
        // Kept only so getPutData can return it.
        this.code = challengeId;
    }

    @Override
    public String getPutData() {
        return code;
    }

    @Override
    protected Boolean handleSuccess(final JSONObject successJson) throws JSONException {
        // True only when "result" equals "success" ignoring case, e.g. "SUCCESS"; a null body, a
        // missing key or any other value gives false.
        return successJson != null && successJson.has(JSON_RESPONSE)
                ? Boolean.valueOf("success".equalsIgnoreCase(successJson.getString(JSON_RESPONSE)))
                : Boolean.valueOf(false);
    }

}
