package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.challenge.ChallengeSync;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose:Retrieve information about the syncs of a challenge. <br>
 * Parameters:String challengeId <br>
 * Returns:List<ChallengeSync> <br>
 * 
 */
public class GetChallengeSyncRequest extends AbstractGetChallengeRequest<List<ChallengeSync>> implements MspGetRequest<List<ChallengeSync>> {

	/**
	 * Constructor to get the sync of a challenge for the passed in challenge id.
	 * 
	 * @param identity
	 *            The user identity.
	 * @param challengeId
	 *            The challenge id.
	 */
	public GetChallengeSyncRequest(AbstractUserIdentity identity, String challengeId) {
		// The challenge id fills the format template of the service URI. No paging values are
		// passed.
		super(String.format(NikePlusService.CHALLENGE_GET_SYNCS.getUri(), challengeId), identity);
	}

	public GetChallengeSyncRequest(AbstractUserIdentity identity, String challengeId, Integer start, Integer count) {
		// start and count are Integer, so null can reach the base constructor.
		super(String.format(NikePlusService.CHALLENGE_GET_SYNCS.getUri(), challengeId), identity, start, count);
	}

	@Override
	protected List<ChallengeSync> handleSuccess(JSONObject jsonResponse) throws JSONException {
		// GetDetailedChallengeRequest uses the same sync extraction on its detail response.
		return super.extractTheSyncFromTheResponse(jsonResponse);
	}

}
