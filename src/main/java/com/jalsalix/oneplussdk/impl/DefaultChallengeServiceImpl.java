/*
 * Implements ChallengeService by building a request object from the stored user identity and the
 * call's arguments, then passing it to OnePlusClient.execute and returning what the client yields.
 * Single operations check their arguments and execute one request at once. List operations return
 * Results objects whose loadMore() fetches one page per call. Each such object keeps its own
 * offset and advances it by the number of items actually returned, so the next request starts
 * right after the last item already seen. getChallenges is the exception: it fetches its first
 * page when called and serves that page from memory on the first loadMore().
 */
package com.jalsalix.oneplussdk.impl;

import com.jalsalix.oneplussdk.Results;
import com.jalsalix.oneplussdk.challenge.ChallengeDetailResult;
import com.jalsalix.oneplussdk.challenge.ChallengeInfo;
import com.jalsalix.oneplussdk.challenge.ChallengeMember;
import com.jalsalix.oneplussdk.challenge.ChallengeMemberResult;
import com.jalsalix.oneplussdk.challenge.ChallengeResult;
import com.jalsalix.oneplussdk.challenge.ChallengeService;
import com.jalsalix.oneplussdk.challenge.ChallengeSync;
import com.jalsalix.oneplussdk.challenge.ChallengeTeam;
import com.jalsalix.oneplussdk.challenge.ChallengeType;
import com.jalsalix.oneplussdk.challenge.ChallengesResult;
import com.jalsalix.oneplussdk.friend.Friend;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.OnePlusClient;
import com.jalsalix.oneplussdk.net.impl.AcceptChallengeRequest;
import com.jalsalix.oneplussdk.net.impl.CompareChallengeMembersRequest;
import com.jalsalix.oneplussdk.net.impl.CreateChallengeRequest;
import com.jalsalix.oneplussdk.net.impl.DeleteChallengeRequest;
import com.jalsalix.oneplussdk.net.impl.FindOpponentFromFriendsRequest;
import com.jalsalix.oneplussdk.net.impl.GetAllChallengeRequest;
import com.jalsalix.oneplussdk.net.impl.GetChallengeMemberRequest;
import com.jalsalix.oneplussdk.net.impl.GetChallengeSyncRequest;
import com.jalsalix.oneplussdk.net.impl.GetChallengeTeamRequest;
import com.jalsalix.oneplussdk.net.impl.GetDetailedChallengeRequest;
import com.jalsalix.oneplussdk.net.impl.RejectChallengeRequest;
import com.jalsalix.oneplussdk.net.impl.UpdateChallengeRequest;

import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Default implementation of the Challenge Service.
 */
class DefaultChallengeServiceImpl implements ChallengeService {
    /**
     * Page size for the friend-opponent search, which is larger than the five-item
     * DEFAULT_PAGE_LIMIT used by the other paged calls.
     */
    private static final int NO_OF_FRIENDS_PER_PAGE = 50;

    // Page size used for paged challenge requests
    static final Integer DEFAULT_PAGE_LIMIT = 5;

    /**
     * Every request built by this class carries this identity; both fields are checked non-null in
     * the constructor and never reassigned.
     */
    final AbstractUserIdentity userIdentity;
    final OnePlusClient onePlusClient;

    /**
     *
     * @param userIdentity
     *         userIdentity cannot be null
     * @param onePlusClient
     *         onePlusClient cannot be null
     */
    public DefaultChallengeServiceImpl(AbstractUserIdentity userIdentity, OnePlusClient onePlusClient) {

        Validate.notNull(userIdentity,"userIdentity cannot be null");
        Validate.notNull(onePlusClient,"onePlusClient cannot be null");
        this.userIdentity = userIdentity;
        this.onePlusClient = onePlusClient;
    }

    @Override
    public String createChallenge(ChallengeInfo challengeInfo) {
        // Throws NullPointerException before any request is built, so a null argument never
        // reaches the client.
        Validate.notNull(challengeInfo,"challengeInfo cannot be null");
        CreateChallengeRequest createChallengeRequest = new CreateChallengeRequest(this.userIdentity, challengeInfo);
        return onePlusClient.execute(createChallengeRequest);
    }

    @Override
    public void updateChallenge(ChallengeInfo challengeInfo, String challengeId) {
        Validate.notNull(challengeInfo,"challengeInfo cannot be null");
        // notBlank rejects null, empty and whitespace-only ids, even though the message mentions
        // only null.
        Validate.notBlank(challengeId,"challengeId cannot be null");
        UpdateChallengeRequest updateChallengeRequest = new UpdateChallengeRequest(userIdentity, challengeInfo, challengeId);
        onePlusClient.execute(updateChallengeRequest);
    }

    @Override
    public void deleteChallenge(String challengeId) {
        Validate.notBlank(challengeId,"challengeId cannot be null");
        DeleteChallengeRequest deleteChallengeRequest = new DeleteChallengeRequest(userIdentity, challengeId);
        onePlusClient.execute(deleteChallengeRequest);
    }

    @Override
    public ChallengesResult getChallenges() {
        // The first page is requested at offset 0 with a limit of 5. Its totals (count, wins,
        // losses, winstreak) are copied into the returned object and are not refreshed by later
        // page loads.
        GetAllChallengeRequest getAllChallengeRequest = new GetAllChallengeRequest(userIdentity, 0, DEFAULT_PAGE_LIMIT);
        final ChallengesResult challengesResult = onePlusClient.execute(getAllChallengeRequest);

        return new ChallengesResult(challengesResult.getCount(), challengesResult.getWins(), challengesResult.getLosses(),
                challengesResult.getWinstreak(), challengesResult.getChallenges().loadMore()) {

            // The first page is kept here; the first loadMore() call returns it,
            // later calls request the following pages from the offset reached so far.
            List<ChallengeResult> challengeListFirstPage = challengesResult.getChallenges().loadMore();

            // This offset belongs to the returned ChallengesResult, not to each Results object.
            // Every Results that getChallenges() hands out therefore shares it and continues from
            // where the previous one stopped.
            int offset = 0;


            @Override
            public Results<ChallengeResult> getChallenges() {
                return new Results<ChallengeResult>() {

                    @Override
                    public List<ChallengeResult> loadMore() {
                        List<ChallengeResult> challengesFromRemote;
                        // An offset of 0 marks the first call. For example, with a first page of 5
                        // items the first call returns the stored page and sets the offset to 5.
                        // The next call then requests offset 5, and if that call returns 3 items
                        // the offset becomes 8. If the stored first page is empty, the offset
                        // stays 0, so every call returns that same empty list.
                        if (offset == 0) { // make check if this is first call
                            offset += challengeListFirstPage.size();
                            challengesFromRemote = challengeListFirstPage;
                        } else {
                            GetAllChallengeRequest getAllChallengeRequest = new GetAllChallengeRequest(userIdentity, offset, DEFAULT_PAGE_LIMIT);
                            ChallengesResult nextChallengesResult = onePlusClient.execute(getAllChallengeRequest);
                            // Only the list is taken from the new response; its count, wins and
                            // losses are ignored.
                            challengesFromRemote = nextChallengesResult.getChallenges().loadMore();
                            offset += challengesFromRemote.size();
                        }
                        return challengesFromRemote;
                    }

                };
            }
        } ;




    }

    @Override
    public Boolean acceptChallenge(String challengeId) {
        Validate.notBlank(challengeId, "challengeId cannot be null");
        AcceptChallengeRequest acceptChallengeRequest = new AcceptChallengeRequest(userIdentity, challengeId);
        return onePlusClient.execute(acceptChallengeRequest);
    }

    @Override
    public Boolean rejectChallenge(String challengeId) {
        Validate.notBlank(challengeId,"challengeId cannot be null");
        RejectChallengeRequest rejectChallengeRequest = new RejectChallengeRequest(userIdentity,challengeId);
        return onePlusClient.execute(rejectChallengeRequest);
    }

    @Override
    public ChallengeDetailResult getChallenge(String challengeId) {
        Validate.notBlank(challengeId,"challengeId cannot be null");
        GetDetailedChallengeRequest getDetailedChallengeRequest = new GetDetailedChallengeRequest(userIdentity,challengeId);
        return onePlusClient.execute(getDetailedChallengeRequest);
    }

    @Override
    public Results<Friend> findOpponentsFromFriends(ChallengeType challengeType) {
        Validate.notNull(challengeType,"challengeType cannot be null");
        // Delegates using the enum's string form, so both overloads send the same request.
        return findOpponentsFromFriends(String.valueOf(challengeType));
    }

    @Override
    public Results<Friend> findOpponentsFromFriends(final String challengeType) {
        Validate.notNull(challengeType,"challengeType cannot be null");
        Results<Friend> opponentsFromFriendsResults = new Results<Friend>() {

            // Starts at 1, unlike the zero-based offsets used by the other pagers. After a full
            // page of 50 the next request starts at 51.
            private int startIndex = 1;

            @Override
            public List<Friend> loadMore() {
                FindOpponentFromFriendsRequest findOpponentFromFriendsRequest = new FindOpponentFromFriendsRequest(userIdentity, challengeType, startIndex, NO_OF_FRIENDS_PER_PAGE);
                List<Friend> opponentsFromFriends =  onePlusClient.execute(findOpponentFromFriendsRequest);
                // Advancing by the returned size rather than the page size means a short page
                // moves the index only past the items actually received. An empty page leaves it
                // unchanged, so repeated calls ask for the same position again.
                startIndex += opponentsFromFriends.size();
                return opponentsFromFriends;
            }

        };
        return opponentsFromFriendsResults;
    }

    @Override
    public List<ChallengeMemberResult> compareMembers(String challengeId) {
        // Only null is checked here, so a blank id is passed on to the request.
        Validate.notNull(challengeId, "challengeId cannot be null");
        CompareChallengeMembersRequest compareChallengeMembersRequest = new CompareChallengeMembersRequest(userIdentity, challengeId);
        return onePlusClient.execute(compareChallengeMembersRequest);
    }

    @Override
    public Results<ChallengeSync> getChallengeSyncs(final String challengeId) {
        Validate.notBlank(challengeId,"challengeId cannot be null");
        Results<ChallengeSync> challengeSyncResults = new Results<ChallengeSync>() {

            // Each call to getChallengeSyncs gets a fresh Results with its own offset, so paging
            // restarts from 0; one Results object has to be reused to walk forward.
            private int offset = 0;

            @Override
            public List<ChallengeSync> loadMore() {
                GetChallengeSyncRequest getChallengeSyncRequest = new GetChallengeSyncRequest(userIdentity, challengeId, offset, DEFAULT_PAGE_LIMIT);
                List<ChallengeSync> challengeSyncs = onePlusClient.execute(getChallengeSyncRequest);
                // With a limit of 5, offsets run 0, 5, 10, and so on, as long as full pages come
                // back.
                offset += challengeSyncs.size();
                return challengeSyncs;
            }
        };

        return challengeSyncResults;
    }

    @Override
    public Results<ChallengeTeam> getChallengeTeams(final String challengeId) {
        Validate.notBlank(challengeId,"challengeId cannot be null");
        Results<ChallengeTeam> getChallengeTeams = new Results<ChallengeTeam>() {

            // Same scheme as the sync pager: a per-instance offset starting at 0 and advanced by
            // the number of teams returned.
            private int offset = 0;

            @Override
            public List<ChallengeTeam> loadMore() {
                GetChallengeTeamRequest getChallengeTeamRequest = new GetChallengeTeamRequest(userIdentity, challengeId, offset, DEFAULT_PAGE_LIMIT);
                List<ChallengeTeam> challengeTeams = onePlusClient.execute(getChallengeTeamRequest);
                offset += challengeTeams.size();
                return challengeTeams;
            }
        };

        return getChallengeTeams;
    }

    @Override
    public Results<ChallengeMember> getChallengeMembers(final String challengeId) {
        Validate.notBlank(challengeId, "challengeId cannot be null");
        Results<ChallengeMember> challengeMemberResults = new Results<ChallengeMember>() {

            // Same scheme again for members, with pages of at most 5 requested from the running
            // offset.
            private int offset = 0;

            @Override
            public List<ChallengeMember> loadMore() {
                GetChallengeMemberRequest getChallengeMemberRequest = new GetChallengeMemberRequest(userIdentity, challengeId, offset, DEFAULT_PAGE_LIMIT);
                List<ChallengeMember> challengeMembers = onePlusClient.execute(getChallengeMemberRequest);
                offset += challengeMembers.size();
                return challengeMembers;
            }
        };

        return  challengeMemberResults;

    }


    /**
     * Unchecked exception whose message is always "Not Yet Implemented".
     */
    public static class NotYetImplementedException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public NotYetImplementedException() {
            super("Not Yet Implemented");
        }
    }
}
