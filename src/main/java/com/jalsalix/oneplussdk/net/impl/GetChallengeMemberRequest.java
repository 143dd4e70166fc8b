package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.challenge.ChallengeMember;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose:Retrieve information about the member of a challenge. <br>
 * Parameters:String challengeId <br>
 * Returns:List<ChallengeMember> <br>
 * 
 */
public class GetChallengeMemberRequest extends AbstractGetChallengeRequest<List<ChallengeMember>> implements MspGetRequest<List<ChallengeMember>> {

	/**
	 * Constructor to get the members of a challenge for the passed in challenge id.
	 * 
	 * @param identity
	 *            The user identity.
	 * @param challengeId
	 *            The challenge id.
	 */
	public GetChallengeMemberRequest(AbstractUserIdentity identity, String challengeId) {
		// The service URI is a format template that the challenge id fills. This constructor
		// passes no start or count to the base class.
		super(String.format(NikePlusService.CHALLENGE_GET_MEMBERS.getUri(), challengeId), identity);
	}

	public GetChallengeMemberRequest(AbstractUserIdentity identity, String challengeId, Integer start, Integer count) {
		// start and count are boxed, so null can reach the base constructor. How null is treated
		// there is up to the base class.
		super(String.format(NikePlusService.CHALLENGE_GET_MEMBERS.getUri(), challengeId), identity, start, count);
	}

	@Override
	protected List<ChallengeMember> handleSuccess(JSONObject jsonResponse) throws JSONException {
		// GetDetailedChallengeRequest uses the same member extraction on its detail response.
		return super.extractTheMembersFromTheResponse(jsonResponse);
	}

}
