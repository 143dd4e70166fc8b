/*
 * Shared base for challenge requests. Its constructors turn paging or filter arguments into an
 * immutable list of name/value pairs passed to the parent request, and its helpers turn challenge
 * response JSON into model objects. The helpers mix strict reads, where a missing required key
 * throws JSONException out of the calling handleSuccess, with lenient reads through
 * checkStringJson and checkLongJson that substitute "" or 0. No helper keeps state between calls,
 * so one instance can parse any number of objects.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.challenge.ChallengeMember;
import com.jalsalix.oneplussdk.challenge.ChallengeResult;
import com.jalsalix.oneplussdk.challenge.ChallengeSync;
import com.jalsalix.oneplussdk.challenge.ChallengeTeam;
import com.jalsalix.oneplussdk.challenge.ChallengeType;
import com.jalsalix.oneplussdk.friend.Friend;
import com.jalsalix.oneplussdk.json.FriendsParser;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.spi.AbstractMspRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractGetChallengeRequest<T> extends AbstractMspRequest<T> {

    /**
     * Keys visible to subclasses; several share the literal "id" because they are looked up on
     * different objects (challenge, sync, member).
     */
    protected static final String JSON_CHALLENGE_TYPE = "type";
    protected static final String JSON_CHALLENGE_NAME = "name";
    protected static final String JSON_CHALLENGE_DESCRIPTION = "description";
    protected static final String JSON_CHALLENGE_CREATOR_USERID = "creator";
    protected static final String JSON_STARTTIME = "startTime";
    protected static final String JSON_ENDTIME = "endTime";
    protected static final String JSON_CHALLENGE_USERID = "userid";
    protected static final String JSON_CHALLENGE_ID = "id";
    protected static final String JSON_TARGET_VALUE = "targetValue";
    protected static final String JSON_TARGET_METRIC = "targetMetric";
    protected static final String JSON_STATUS = "status";
    protected static final String JSON_RANK = "rank";
    protected static final String JSON_BEST_SYNC = "bestSync";
    protected static final String JSON_AVERAGE_SYNC = "averageSync";
    protected static final String JSON_SYNCID = "id";
    protected static final String JSON_VALUE = "value";
    protected static final String JSON_USERID = "userId";
    protected static final String JSON_DATETIME = "dateTime";
    protected static final String JSON_METRIC = "metric";


    /**
     * Parameter names for the typed listing constructors; START_INDEX further down belongs with
     * them.
     */
    private static final String CHALLENGE_TYPE = "ChallengeType";
    private static final String COUNT = "count";

    private static final String PARAM_OFFSET = "offset";
    private static final String PARAM_LIMIT = "limit";

    private static final String SYNC_ID = "id";
    private static final String SYNC_USER_ID = "userId";
    private static final String SYNC_DATETIME = "dateTime";
    private static final String SYNC_METRIC = "metric";
    private static final String SYNC_VALUE = "value";

    /**
     * Container keys: a "teams", "syncs" or "members" object wraps its entries in a "data" array.
     */
    private static final String JSON_OBJECT_MEMBERS = "members";
    private static final String JSON_OBJECT_TEAMS = "teams";
    private static final String JSON_OBJECT_SYNCS = "syncs";
    private static final String JSON_COUNT = "count";
    private static final String JSON_DATA = "data";

    private static final String MEMBERS_FIRSTNAME = "firstName";
    private static final String MEMBERS_LASTNAME = "lastName";
    private static final String MEMBERS_ID = "id";
    private static final String MEMBERS_TEAMID = "teamId";
    private static final String MEMBERS_RANK = "rank";
    private static final String MEMBERS_AVATAR = "avatar";
    private static final String MEMBERS_SCREENNAME = "screenName";
    private static final String MEMBERS_SCORE = "score";
    private static final String LAST_SYNC = "lastSync";

    private static final String START_INDEX = "startIndex";

    /**
     * Sends no parameters, so anything that selects the challenge must already be in the URL.
     */
    protected AbstractGetChallengeRequest(final String url,
                                          final AbstractUserIdentity userIdentity) {
        super(url, userIdentity);
    }

    protected AbstractGetChallengeRequest(final String uri, final AbstractUserIdentity userIdentity,
                                          final Integer offset, final Integer limit) {
        // offset=5 and limit=20 become the pairs [offset=5, limit=20] in that order, in a
        // read-only list.
        super(uri, userIdentity, Collections.unmodifiableList(Arrays.<NameValuePair>asList(
                new BasicNameValuePair(PARAM_OFFSET, String.valueOf(offset)),
                new BasicNameValuePair(PARAM_LIMIT, String.valueOf(limit)))));
    }

    protected AbstractGetChallengeRequest(final String urlPath,
                                          final AbstractUserIdentity userIdentity,
                                          final ChallengeType type, final Integer startIndex,
                                          final Integer count) {
        // type must be non-null because getName is called on it; with startIndex 0 and count 10
        // the pairs are ChallengeType=<name>, startIndex=0, count=10.
        super(urlPath, userIdentity, Collections.unmodifiableList(Arrays.<NameValuePair>asList(
                new BasicNameValuePair(CHALLENGE_TYPE, String.valueOf(type.getName())),
                new BasicNameValuePair(START_INDEX, String.valueOf(startIndex)),
                new BasicNameValuePair(COUNT, String.valueOf(count)))));
    }

    protected AbstractGetChallengeRequest(final String urlPath,
                                          final AbstractUserIdentity userIdentity,
                                          final String type, final Integer startIndex,
                                          final Integer count) {
        // Same three pairs as the ChallengeType overload, but the type string is sent exactly as
        // given.
        super(urlPath, userIdentity, Collections.unmodifiableList(Arrays.<NameValuePair>asList(
                new BasicNameValuePair(CHALLENGE_TYPE, type),
                new BasicNameValuePair(START_INDEX, String.valueOf(startIndex)),
                new BasicNameValuePair(COUNT, String.valueOf(count)))));
    }

    /**
     * Builds a ChallengeResult mostly leniently: absent text fields become "", absent rank and
     * averageSync become 0, and a missing bestSync gives null. status is read strictly with
     * getString, so a response without it throws JSONException.
     */
    protected ChallengeResult extractChallengeFromJson(JSONObject object) throws JSONException {
        // Reads the nested "bestSync" object; null when that key is absent.
        ChallengeSync sync = extractChallengeSyncFromJsonObject(object);
        return new ChallengeResult.ChallengeResultBuilder()
                .withChallengeId(checkStringJson(object, JSON_CHALLENGE_ID))
                .withType(checkStringJson(object, JSON_CHALLENGE_TYPE))
                .withCreatorUserId(checkStringJson(object, JSON_CHALLENGE_USERID))
                .withName(checkStringJson(object, JSON_CHALLENGE_NAME))
                .withDescription(checkStringJson(object, JSON_CHALLENGE_DESCRIPTION))
                .withCreatorUserId(checkStringJson(object, JSON_CHALLENGE_CREATOR_USERID))
                .withStatus(ChallengeResult.ChallengeStatus.reverseLookup(object.getString(JSON_STATUS)))
                .withStartTime(checkStringJson(object, JSON_STARTTIME))
                .withEndTime(checkStringJson(object, JSON_ENDTIME))
                .withTargetValue(Double.valueOf(checkStringJson(object, JSON_TARGET_VALUE)))
                .withTargetMetric(checkStringJson(object, JSON_TARGET_METRIC))
                .withRank(checkLongJson(object, JSON_RANK))
                .withAverageSync(checkLongJson(object, JSON_AVERAGE_SYNC))
                .withBestSync(sync)
                .build();
    }

    /**
     * Returns null when field is absent. When it is present, dateTime and value are required and
     * throw JSONException if missing, while id, userId and metric default to "".
     */
    protected ChallengeSync extractChallengeSyncFromJsonObject(JSONObject object, String field) throws JSONException {
        ChallengeSync sync = null;
        if (object.has(field)) {
            JSONObject result = object.getJSONObject(field);
            sync = new ChallengeSync(checkStringJson(result, JSON_SYNCID),
                    checkStringJson(result, JSON_USERID),
                    result.getString(JSON_DATETIME),
                    checkStringJson(result, JSON_METRIC),
                    Double.valueOf(result.getDouble(JSON_VALUE)));
        }
        return sync;
    }

    /**
     * Convenience overload reading the "bestSync" entry, as extractChallengeFromJson does.
     */
    protected ChallengeSync extractChallengeSyncFromJsonObject(JSONObject object) throws JSONException {
        return extractChallengeSyncFromJsonObject(object, JSON_BEST_SYNC);
    }

    /**
     * Returns an immutable empty list when "teams" is absent; once it is present, "teams.data"
     * must exist and every team needs id, name, score and a members array, or JSONException is
     * thrown.
     */
    public List<ChallengeTeam> extractTheTeamsFromTheResponse(JSONObject object) throws JSONException {
        List<ChallengeTeam> response;

        if (!object.has(JSON_OBJECT_TEAMS)) {
            response = Collections.emptyList();
        } else {
            JSONArray data = object.getJSONObject(JSON_OBJECT_TEAMS).getJSONArray(JSON_DATA);
            int size = data.length();
            response = new ArrayList<>(size);

            for (int i = 0; i < size; i++) {
                JSONObject jobject = data.getJSONObject(i);
                JSONArray members = jobject.getJSONArray(JSON_OBJECT_MEMBERS);
                // Member entries are copied as strings into a fixed-size array, one slot per
                // element, keeping response order.
                String membersResponse[] = new String[members.length()];

                for (int j = 0; j < members.length(); j++) {
                    membersResponse[j] = members.getString(j);
                }

                response.add(new ChallengeTeam(jobject.getString(MEMBERS_ID),
                        jobject.getString(JSON_CHALLENGE_NAME),
                        Double.valueOf(jobject.getDouble(MEMBERS_SCORE)),
                        membersResponse));
            }
        }
        return response;
    }

    /**
     * Like the team parser: an absent "syncs" gives an empty list, but every sync entry must carry
     * id, userId, dateTime, metric and value.
     */
    public List<ChallengeSync> extractTheSyncFromTheResponse(JSONObject object) throws JSONException {
        List<ChallengeSync> response;

        if (!object.has(JSON_OBJECT_SYNCS)) {
            response = Collections.emptyList();
        } else {
            JSONArray data = object.getJSONObject(JSON_OBJECT_SYNCS).getJSONArray(JSON_DATA);
            int size = data.length();
            response = new ArrayList<>(size);

            for (int i = 0; i < size; i++) {
                JSONObject jobject = data.getJSONObject(i);
                response.add(new ChallengeSync(jobject.getString(SYNC_ID),
                        jobject.getString(SYNC_USER_ID),
                        jobject.getString(SYNC_DATETIME),
                        jobject.getString(SYNC_METRIC),
                        Double.valueOf(jobject.getDouble(SYNC_VALUE))));
            }
        }
        return response;
    }

    /**
     * Unlike the team and sync parsers, this also tolerates a "members" object with no "data" key,
     * returning an immutable empty list in both cases.
     */
    public List<ChallengeMember> extractTheMembersFromTheResponse(JSONObject object) throws JSONException {

        List<ChallengeMember> response;

        if (!object.has(JSON_OBJECT_MEMBERS)) {
            response = Collections.emptyList();
        } else if (!object.getJSONObject(JSON_OBJECT_MEMBERS).has(JSON_DATA)) {
            response = Collections.emptyList();
        } else {
            JSONArray data = object.getJSONObject(JSON_OBJECT_MEMBERS).getJSONArray(JSON_DATA);
            int size = data.length();
            response = new ArrayList<>(size);

            for (int i = 0; i < size; i++) {
                JSONObject jobject = data.getJSONObject(i);
                // Optional per member; null when the member has no "lastSync" object.
                ChallengeSync challengeSync = extractChallengeSyncFromJsonObject(jobject, LAST_SYNC);
                // avatar and teamId are optional and stay null when absent, whereas id, names,
                // screenName, rank and score are required.
                String avatar = null;
                if (jobject.has(MEMBERS_AVATAR)) {
                    avatar = jobject.getString(MEMBERS_AVATAR);
                }

                String teamId = null;
                if (jobject.has(MEMBERS_TEAMID)) {
                    teamId = jobject.getString(MEMBERS_TEAMID);
                }

                response.add(new ChallengeMember(jobject.getString(MEMBERS_ID),
                        jobject.getString(MEMBERS_FIRSTNAME),
                        jobject.getString(MEMBERS_LASTNAME),
                        jobject.getString(MEMBERS_SCREENNAME),
                        teamId,
                        Long.valueOf(jobject.getLong(MEMBERS_RANK)),
                        Double.valueOf(jobject.getDouble(MEMBERS_SCORE)),
                        challengeSync, avatar));
            }
        }
        return response;
    }

    /**
     * Both "friends" and "count" must be present, or the result is an immutable empty list. A
     * count of 0 also short-circuits, so "friends" is then never read; any other count hands the
     * array to FriendsParser, and a non-numeric count throws from getInt.
     */
    protected List<Friend> extractListOfFriendsFromJsonResponse(final JSONObject successJson)
            throws JSONException {
        if (!successJson.has("friends") || !successJson.has(JSON_COUNT)) {
            return Collections.emptyList();
        }
        final int count = successJson.getInt(JSON_COUNT);
        final List<Friend> result;
        if (count == 0) {
            result = Collections.emptyList();
        } else {
            result = FriendsParser.toFriends(successJson.getJSONArray("friends"));
        }
        return result;
    }

    /**
     * Lenient string read: an absent key, or a getString that throws, yields "" rather than null,
     * so callers never get null from it.
     */
    private static String checkStringJson(JSONObject object, String key) {
        String value = "";
        try {
            if (object.has(key)) {
                value = object.getString(key);
            }
        } catch (JSONException e) {
            // missing or unreadable values fall back to the empty string
        }
        return value;
    }

    /**
     * Lenient long read: an absent key or a failed getLong yields 0L, so a missing "rank" becomes
     * rank 0.
     */
    private static Long checkLongJson(JSONObject object, String key) {
        Long value = 0L;
        try {
            if (object.has(key)) {
                value = object.getLong(key);
            }
        } catch (JSONException e) {
            // missing or unreadable values fall back to zero
        }
        return value;
    }

}
