/*
 * Updates a challenge by a PUT to a URI formatted with its id. The constructor serialises the
 * challenge once with the default outbound JSON mapper and sends that as the body. The result
 * value comes back as text.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.OutBoundJsonSerializerFactory;
import com.jalsalix.oneplussdk.challenge.ChallengeInfo;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractMspRequest;
import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.net.spi.MspPutJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChallengeRequest extends AbstractMspRequest<String> implements MspPutJsonRequest<String> {

	private static final String RESULT = "result";
	private String challengeInfoPutData;

	public UpdateChallengeRequest(AbstractUserIdentity mspUserIdentity, ChallengeInfo challenge, String id) {
		// The id only shapes the URI; the body comes solely from the challenge object.
		super(NikePlusService.CHALLENGE_UPDATE.getFormattedUri(id), mspUserIdentity);
		this.convertPostData(challenge);
	}

	private void convertPostData(final ChallengeInfo challenge) {
		try {
			this.challengeInfoPutData = OutBoundJsonSerializerFactory.<ChallengeInfo>defaultJsonMapper().recursiveInOutBoundJsonProcessor(challenge);
		} catch (JSONException e) {
			throw new ClientServiceException("Error building post data json for CreateChallengeRequest", e);
		}
	}

	@Override
	public String getPutData() {
		return this.challengeInfoPutData;
	}

	@Override
	protected String handleSuccess(final JSONObject response) throws JSONException{
		// Null when the response or its result key is missing; otherwise the value's toString, so
		// a numeric result 5 comes back as "5".
		return response == null || !response.has(RESULT) ? null : response.get(RESULT).toString();
	}

}
