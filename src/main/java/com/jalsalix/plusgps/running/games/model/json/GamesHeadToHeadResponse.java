package com.jalsalix.plusgps.running.games.model.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An JSON POJO for the response of a head to head listing.
 */
public class GamesHeadToHeadResponse {
    public String challengeId;
    public String challengeType;
    public List<Opponent> opponents;

    /**
     * Parse the JSONObject sent as the response.
     *
     * @param obj JSONObject of the response.
     * @return Instance of the response POJO with its data populated.
     * @throws JSONException data failed validation.
     */
    public static GamesHeadToHeadResponse parse(JSONObject obj) throws JSONException {
        GamesHeadToHeadResponse response = null;
        if (obj != null) {
            response = new GamesHeadToHeadResponse();

            // Both values are null when their keys are absent.
            response.challengeId = obj.optString("challengeId", null);
            response.challengeType = obj.optString("challengeType", null);
            // opponents stays null when the key is absent and is empty for an empty array. A
            // non-object entry throws JSONException.
            if (obj.has("opponents")) {
                JSONArray arr = obj.getJSONArray("opponents");
                response.opponents = new ArrayList<>(arr.length());
                for (int i = 0; i < arr.length(); i++) {
                    Opponent curChallenge = Opponent.parse(arr.getJSONObject(i));
                    if (curChallenge != null) {
                        response.opponents.add(curChallenge);
                    }
                }
            }
        }
        return response;
    }

    /**
     * An opponent information POJO.
     */
    public static class Opponent {
        public String upmId;
        public boolean isMe;
        public String screenName;
        public String firstName;
        public String lastName;
        public String avatarUrl;
        public int challengesPlayed;
        public int challengesWon;
        public Float averageDailyDistance;
        public Float recordDailyDistance;
        public Float recordDailyDistanceDate;
        public int mostActiveHour;

        /**
         * Parse the JSONObject sent as the response.
         *
         * @param obj JSONObject of the response.
         * @return Instance of the response POJO with its data populated.
         */
        public static Opponent parse(JSONObject obj) {
            Opponent response = null;
            if (obj != null) {
                response = new Opponent();
                response.upmId = obj.optString("upmId", null);
                // Absent keys give false for isMe and 0 for the int fields, which cannot be told
                // apart from sent values of false or 0.
                response.isMe = obj.optBoolean("isMe");
                response.screenName = obj.optString("screenName", null);
                response.firstName = obj.optString("firstName", null);
                response.lastName = obj.optString("lastName", null);
                response.avatarUrl = obj.optString("avatarUrl", null);
                response.challengesPlayed = obj.optInt("challengesPlayed");
                response.challengesWon = obj.optInt("challengesWon");
                // The distance fields are boxed, so null means the key was absent. A present but
                // non-numeric value falls back to 0, and the double is narrowed to float.
                if (obj.has("averageDailyDistance")) {
                    response.averageDailyDistance =
                            (float) obj.optDouble("averageDailyDistance", 0);
                }
                if (obj.has("recordDailyDistance")) {
                    response.recordDailyDistance =
                            (float) obj.optDouble("recordDailyDistance", 0);
                }
                if (obj.has("recordDailyDistanceDate")) {
                    response.recordDailyDistanceDate =
                            (float) obj.optDouble("recordDailyDistanceDate", 0);
                }
                response.mostActiveHour = obj.optInt("mostActiveHour");
            }
            return response;
        }
    }
}
