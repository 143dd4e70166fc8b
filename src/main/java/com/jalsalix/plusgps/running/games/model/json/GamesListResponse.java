package com.jalsalix.plusgps.running.games.model.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An JSON POJO for the response of a game listing.
 */
public class GamesListResponse {
    public Paging paging;
    public int count;
    public String experience;
    public int won;
    public int completed;
    public int inProgress;
    public List<ChallengeData> data;

    /**
     * Parse the JSONObject sent as the response.
     *
     * @param obj JSONObject of the response.
     * @return Instance of the response POJO with its data populated.
     * @throws JSONException data failed validation.
     */
    public static GamesListResponse parse(JSONObject obj) throws JSONException {
        GamesListResponse response = null;
        if (obj != null) {
            response = new GamesListResponse();
            // paging stays null when absent, and a non-object value throws JSONException.
            if (obj.has("paging")) {
                response.paging = Paging.parse(obj.getJSONObject("paging"));
            }
            // Counters default to 0 when absent.
            response.count = obj.optInt("count");
            // Unlike the other string fields, experience has no null fallback, so an absent key
            // yields an empty string.
            response.experience = obj.optString("experience");
            response.won = obj.optInt("won");
            response.completed = obj.optInt("completed");
            response.inProgress = obj.optInt("inProgress", obj.optInt("in progress"));
            // data stays null when absent, and any non-object entry aborts the parse with
            // JSONException.
            if (obj.has("data")) {
                JSONArray arr = obj.getJSONArray("data");
                response.data = new ArrayList<>(arr.length());
                for (int i = 0; i < arr.length(); i++) {
                    ChallengeData curChallenge = ChallengeData.parse(arr.getJSONObject(i));
                    if (curChallenge != null) {
                        response.data.add(curChallenge);
                    }
                }
            }
        }
        return response;
    }

    /**
     * The Paging POJO.
     */
    public static class Paging {
        public int offset;
        public int totalCount;
        public int limit;

        /**
         * Parse the JSONObject sent as the response.
         *
         * @param obj JSONObject of the response.
         * @return Instance of the response POJO with its data populated.
         */
        public static Paging parse(JSONObject obj) {
            Paging response = null;
            if (obj != null) {
                response = new Paging();
                // All paging values are 0 when absent, so a limit of 0 may mean the key was
                // missing.
                response.offset = obj.optInt("offset");
                response.totalCount = obj.optInt("totalCount");
                response.limit = obj.optInt("limit");
            }
            return response;
        }
    }

    /**
     * The ChallengeData POJO.
     */
    public static class ChallengeData {
        public String id;
        public String type;
        public String name;
        public String status;
        public String startTime;
        public String endTime;
        public String creator;
        public Float targetValue;
        public String targetMetric;
        public String duration;
        public Members members;

        /**
         * Created eagerly so members is non-null even when the response omits "members". Its data
         * list is still null in that case.
         */
        public ChallengeData() {
            members = new Members();
        }

        /**
         * Parse the JSONObject sent as the response.
         *
         * @param obj JSONObject of the response.
         * @return Instance of the response POJO with its data populated.
         * @throws JSONException data failed validation.
         */
        public static ChallengeData parse(JSONObject obj) throws JSONException {
            ChallengeData response = null;
            if (obj != null) {
                response = new ChallengeData();
                response.id = obj.optString("id", null);
                response.type = obj.optString("type", null);
                response.name = obj.optString("name", null);
                response.status = obj.optString("status", null);
                response.startTime = obj.optString("startTime", null);
                response.endTime = obj.optString("endTime", null);
                response.creator = obj.optString("creator", null);
                // Boxed so it is null when absent. A non-numeric value falls back to 0, narrowed
                // to float.
                if (obj.has("targetValue")) {
                    response.targetValue = (float) obj.optDouble("targetValue", 0);
                }
                response.targetMetric = obj.optString("targetMetric", null);
                // duration is kept as the raw string and is not converted to a number here.
                response.duration = obj.optString("duration", null);
                if (obj.has("members")) {
                    response.members = Members.parse(obj.getJSONObject("members"));
                }
            }
            return response;
        }
    }

    /**
     * The Members POJO.
     */
    public static class Members {
        public int count;
        public Member requester;
        public List<Member> data;

        /**
         * requester starts as an empty Member, so it is non-null when the key is absent. data
         * remains null unless the response has a "data" array.
         */
        public Members() {
            this.requester = new Member();
        }

        /**
         * Parse the JSONObject sent as the response.
         *
         * @param obj JSONObject of the response.
         * @return Instance of the response POJO with its data populated.
         * @throws JSONException data failed validation.
         */
        public static Members parse(JSONObject obj) throws JSONException {
            Members response = null;
            if (obj != null) {
                response = new Members();

                // count comes from the response and is not checked against data.size().
                response.count = obj.optInt("count");
                if (obj.has("requester")) {
                    response.requester = Member.parse(obj.getJSONObject("requester"));
                }
                if (obj.has("data")) {
                    JSONArray arr = obj.getJSONArray("data");
                    response.data = new ArrayList<>(arr.length());
                    for (int i = 0; i < arr.length(); i++) {
                        Member curMember = Member.parse(arr.getJSONObject(i));
                        if (curMember != null) {
                            response.data.add(curMember);
                        }
                    }
                }
            }
            return response;
        }
    }

    /**
     * The Member POJO.
     */
    public static class Member {
        public String id;
        public String firstName;
        public String lastName;
        public String avatar;
        public String status;
        public String targetHitDate;
        public int rank;
        public Float score;
        public int wins;
        public int loses;
        public Sync lastSync;

        /**
         * Parse the JSONObject sent as the response.
         *
         * @param obj JSONObject of the response.
         * @return Instance of the response POJO with its data populated.
         * @throws JSONException data failed validation.
         */
        public static Member parse(JSONObject obj) throws JSONException {
            Member response = null;
            if (obj != null) {
                response = new Member();
                response.id = obj.optString("id", null);
                response.firstName = obj.optString("firstName", null);
                response.lastName = obj.optString("lastName", null);
                response.avatar = obj.optString("avatar", null);
                response.status = obj.optString("status", null);
                response.targetHitDate = obj.optString("targethitdate", null);
                // rank, wins and loses are 0 when absent.
                response.rank = obj.optInt("rank");
                // score and lastSync stay null when absent.
                if (obj.has("score")) {
                    response.score = (float) obj.optDouble("score", 0);
                }
                if (obj.has("lastSync")) {
                    response.lastSync = Sync.parse(obj.getJSONObject("lastSync"));
                }
                response.wins = obj.optInt("wins");
                response.loses = obj.optInt("loses");
            }
            return response;
        }
    }

    /**
     * The Sync POJO.
     */
    public static class Sync {
        public String id;
        public String userId;
        public String dateTime;
        public String metric;
        public Float value;

        /**
         * Parse the JSONObject sent as the response.
         *
         * @param obj JSONObject of the response.
         * @return Instance of the response POJO with its data populated.
         */
        public static Sync parse(JSONObject obj) {
            Sync response = null;
            if (obj != null) {
                response = new Sync();
                response.id = obj.optString("id", null);
                response.userId = obj.optString("userId", null);
                response.dateTime = obj.optString("dateTime", null);
                response.metric = obj.optString("metric", null);
                // value stays null when absent, which distinguishes it from a reported 0.
                if (obj.has("value")) {
                    response.value = (float) obj.optDouble("value", 0);
                }
            }
            return response;
        }
    }

}
