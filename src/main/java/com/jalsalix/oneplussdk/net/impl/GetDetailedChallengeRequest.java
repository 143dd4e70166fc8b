package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.challenge.ChallengeDetailResult;
import com.jalsalix.oneplussdk.challenge.ChallengeMember;
import com.jalsalix.oneplussdk.challenge.ChallengeResult;
import com.jalsalix.oneplussdk.challenge.ChallengeSync;
import com.jalsalix.oneplussdk.challenge.ChallengeTeam;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose:
 * Retrieve detailed information about the challenge for the passed in challenge id. <br>
 * Parameters:
 * String challengeId <br>
 * Returns:
 * ChallengeDetailResult <br>
 * 
 */
public class GetDetailedChallengeRequest extends AbstractGetChallengeRequest<ChallengeDetailResult> implements MspGetRequest<ChallengeDetailResult> {

	private static final String JSON_OBJECT_NARRATIVE = "narrative";
	private static final String JSON_OBJECT_COMMENTS = "comments";
	private static final String JSON_OBJECT_ACTIVITIES = "activities";

	/**
	 * Constructor to retrieve detailed information about the challenge for the passed in challenge id.
	 * 
	 * @param identity
	 *            The user identity.
	 * @param challengeId
	 *            The challenge id.
	 */
	public GetDetailedChallengeRequest(AbstractUserIdentity identity, String challengeId) {
		super(String.format(NikePlusService.CHALLENGE_GET_DETAIL.getUri(), challengeId), identity);
	}

	/**
	 * Challenge fields, teams, members and syncs are all read from the same top-level response
	 * object. Any extraction that throws fails the whole result.
	 */
	@Override
	protected ChallengeDetailResult handleSuccess(JSONObject jsonResponse) throws JSONException {
		ChallengeResult basicDetailedChallenge = extractChallengeFromJson(jsonResponse);

		// The lists are wrapped read-only so holders of the result cannot change them. The
		// wrappers are views, not copies, of the extracted lists.
		List<ChallengeTeam> teams = Collections.unmodifiableList(extractTheTeamsFromTheResponse(jsonResponse));
		List<ChallengeMember> members = Collections.unmodifiableList(extractTheMembersFromTheResponse(jsonResponse));
		List<ChallengeSync> syncs = Collections.unmodifiableList(extractTheSyncFromTheResponse(jsonResponse));
		return new ChallengeDetailResult.ChallengeDetailResultBuilder().withChallengeResult(basicDetailedChallenge).withTeams(teams).withMembers(members).withSyncs(syncs).build();
	}

}
