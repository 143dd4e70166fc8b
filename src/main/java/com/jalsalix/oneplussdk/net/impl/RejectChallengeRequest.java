/*
 * Sends a PUT that rejects a challenge and maps the JSON result to a Boolean.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.MspPutJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RejectChallengeRequest extends AbstractGetChallengeRequest<Boolean> implements MspPutJsonRequest<Boolean> {

	private static final String JSON_RESPONSE = "result";
	private final String code;

	public RejectChallengeRequest(final AbstractUserIdentity userIdentity, final String challengeId) {
		// The challenge id is both formatted into the URI and sent as the PUT body.
		super(String.format(NikePlusService.CHALLENGE_REJECT.getUri(), challengeId), userIdentity);
		this.code = challengeId;
	}

	@Override
	public String getPutData() {
		return this.code;
	}

	@Override
	protected Boolean handleSuccess(final JSONObject response) throws JSONException {
		// There are three outcomes: null when the response or its result key is absent, true for
		// "success" in any letter case such as "SUCCESS", and false for any other value such as
		// "failed".
		return response == null || !response.has(JSON_RESPONSE) ? null : "success".equalsIgnoreCase(response.getString(JSON_RESPONSE));
	}
}
