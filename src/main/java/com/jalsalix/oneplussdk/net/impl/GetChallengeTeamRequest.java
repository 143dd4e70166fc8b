/*
 * Builds a GET request for the teams of a challenge. Each constructor fills the challenge id into
 * a service URI template and passes it, with the identity and optional paging values, to the
 * shared challenge request base. handleSuccess hands the parsed JSON body to the base class's team
 * extractor.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.challenge.ChallengeTeam;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose:Retrieve information about the teams of a challenge. <br>
 * Parameters:String challengeId <br>
 * Returns:List<ChallengeTeam> <br>
 * 
 */
public class GetChallengeTeamRequest extends AbstractGetChallengeRequest<List<ChallengeTeam>> implements MspGetRequest<List<ChallengeTeam>> {


	public GetChallengeTeamRequest(AbstractUserIdentity identity, String challengeId, Integer start, Integer count) {
		// String.format puts challengeId into the template's placeholder, and start and count go
		// to the base constructor as paging values.
		super(String.format(NikePlusService.CHALLENGE_GET_MEMBERS.getUri(), challengeId), identity, start, count);
	}

	public GetChallengeTeamRequest(AbstractUserIdentity identity, String challengeId) {
		super(String.format(NikePlusService.CHALLENGE_GET_MEMBERS.getUri(), challengeId), identity);
	}

	@Override
	protected List<ChallengeTeam> handleSuccess(JSONObject jsonResponse) throws JSONException {
		// Parsing of the teams is left entirely to AbstractGetChallengeRequest, so any change to
		// the reply's shape belongs there.
		return super.extractTheTeamsFromTheResponse(jsonResponse);
	}

}
