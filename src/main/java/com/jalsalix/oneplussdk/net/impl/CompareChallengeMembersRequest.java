/*
 * Fetches per-member comparison figures for one challenge and turns each element of the response's
 * "data" array into a ChallengeMemberResult. The three opt helpers decide how absent and
 * explicit-null keys map: strings become null in both cases, while numbers become null only for an
 * explicit JSON null and 0 when the key is absent.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.challenge.ChallengeMemberResult;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompareChallengeMembersRequest extends AbstractGetChallengeRequest<List<ChallengeMemberResult>>
        implements MspGetRequest<List<ChallengeMemberResult>> {

    private static final String JSON_MEMBER_UPM_ID = "upmId";
    private static final String JSON_MEMBER_SCREEN_NAME = "screenName";
    private static final String JSON_MEMBER_WINS = "wins";
    private static final String JSON_MEMBER_LOSSES = "losses";
    private static final String JSON_MEMBER_AVERAGE_NIKE_FUEL = "averageNikeFuel";
    private static final String JSON_MEMBER_BEST_DAY_FUEL = "bestDayFuel";
    private static final String JSON_MEMBER_MOST_ACTIVE_DAY = "mostActiveTime";

    public CompareChallengeMembersRequest(final AbstractUserIdentity userIdentity,
                                          final String challengeId) {
        // The challenge id is formatted into the URI; no parameters are added.
        super(NikePlusService.CHALLENGE_COMPARE_MEMBER.getFormattedUri(challengeId), userIdentity);
    }

    @Override
    protected List<ChallengeMemberResult> handleSuccess(JSONObject successJson) throws JSONException {
        return extractListOfChallengeMembersFromJsonResponse(successJson);
    }

    private List<ChallengeMemberResult> extractListOfChallengeMembersFromJsonResponse(JSONObject successJson) throws JSONException {
        // A response without "data" gives an immutable empty list; a "data" value that is not an
        // array makes getJSONArray throw JSONException.
        if (!successJson.has("data")) {
            return Collections.emptyList();
        }
        return toListOfChallengeMember(successJson.getJSONArray("data"));
    }

    /**
     * Keeps response order; each element must be a JSON object, or getJSONObject throws.
     */
    private List<ChallengeMemberResult> toListOfChallengeMember(JSONArray jsonArray) throws JSONException {
        List<ChallengeMemberResult> list = Collections.emptyList();
        if (jsonArray != null) {
            list = new ArrayList<ChallengeMemberResult>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(toMembers(jsonArray.getJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * Every field is read leniently, so a member object with no keys still builds a result with
     * null strings and zero counts.
     */
    private static ChallengeMemberResult toMembers(final JSONObject jsonObject) {
        return new ChallengeMemberResult.ChallengeMemberResultBuilder()
                .withUserId(optString(jsonObject, JSON_MEMBER_UPM_ID))
                .withScreenName(optString(jsonObject, JSON_MEMBER_SCREEN_NAME))
                .withWins(optInt(jsonObject, JSON_MEMBER_WINS))
                .withLosses(optInt(jsonObject, JSON_MEMBER_LOSSES))
                .withAverageNikeFuel(optLong(jsonObject, JSON_MEMBER_AVERAGE_NIKE_FUEL))
                .withBestDayFuel(optLong(jsonObject, JSON_MEMBER_BEST_DAY_FUEL))
                .withMostActiveTime(optString(jsonObject, JSON_MEMBER_MOST_ACTIVE_DAY))
                .build();
    }

    private static String optString(final JSONObject jsonObject, final String key) {
        // An absent key and an explicit JSON null both give null; a present value comes back in
        // its string form via optString.
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            return jsonObject.optString(key, null);
        }
        return null;
    }

    private static Integer optInt(final JSONObject jsonObject, final String key) {
        // Explicit null gives null while an absent key gives 0, so {} yields 0 wins but
        // {"wins":null} yields null.
        if (jsonObject.has(key) && jsonObject.isNull(key)) {
            return null;
        }
        return jsonObject.optInt(key, 0);
    }

    private static Long optLong(final JSONObject jsonObject, final String key) {
        // Same rule as optInt for longs: {"bestDayFuel":null} gives null, and a missing key gives
        // 0L.
        if (jsonObject.has(key) && jsonObject.isNull(key)) {
            return null;
        }
        return jsonObject.optLong(key, 0);
    }

}
