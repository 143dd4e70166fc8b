package com.jalsalix.oneplussdk.challenge;

import com.jalsalix.oneplussdk.Results;
import com.jalsalix.oneplussdk.friend.Friend;

import java.util.List;

/**
 * The two findOpponentsFromFriends overloads differ only in parameter type, so a bare null
 * argument is ambiguous and needs a cast to compile. compareMembers returns a plain List, while
 * the other lookups return Results.
 */
public interface ChallengeService {

    /**
     * Returns details for the challenges associated with the default user.
     */
    public ChallengesResult getChallenges();

    /**
     * Returns a list of all opponents that can be challenged
     *
     * @param challengeType The type of challenge needed for the list of opponents.
     */
    public Results<Friend> findOpponentsFromFriends(ChallengeType challengeType);

    /**
     * Returns a list of potential opponents for a given challengeType
     *
     * @param challengeType id of the challenge type
     */
    public Results<Friend> findOpponentsFromFriends(String challengeType);

    /**
     * Returns detailed information on a challenge
     */
    public ChallengeDetailResult getChallenge(String challengeId);


    /**
     * Deletes the challenge specified by the challengeId
     */
    public void deleteChallenge(String challengeId);

    /**
     * Creates a challenge associated with the default user
     */
    public String createChallenge(ChallengeInfo challengeInfo);

    /**
     * Update challenge associated with the id given
     */
    public void updateChallenge(ChallengeInfo challengeInfo, String id);

    /**
     * Rejects a challenge specified by the challengeId
     */
    public Boolean rejectChallenge(String challengeId);

    /**
     * Accepts a challenge specified by the challengeId
     */
    public Boolean acceptChallenge(String challengeId);

    /**
     * Returns all of the syncs baring a given challengeId
     */
    public Results<ChallengeSync> getChallengeSyncs(String challengeId);

    /**
     * Returns a list of {@link ChallengeTeam} objects for the given challengeId
     */
    public Results<ChallengeTeam> getChallengeTeams(String challengeId);

    /**
     * Returns a list of {@link ChallengeMember} objects for the given challengeId
     */
    public Results<ChallengeMember> getChallengeMembers(String challengeId);

    /**
     * Returns a list of {@link ChallengeMemberResult} objects for the given challengeId
     */
    public List<ChallengeMemberResult> compareMembers(String challengeId);
}
