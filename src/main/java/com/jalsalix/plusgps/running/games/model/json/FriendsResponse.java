package com.jalsalix.plusgps.running.games.model.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An JSON POJO for the response of a friends listing.
 */
public class FriendsResponse {
    public int count;
    public List<Friend> friends;

    /**
     * Parse the JSONObject sent as the response.
     *
     * @param obj JSONObject of the response.
     * @return Instance of the response POJO with its data populated.
     * @throws JSONException data failed validation.
     */
    public static FriendsResponse parse(JSONObject obj) throws JSONException {
        FriendsResponse response = null;
        if (obj != null) {
            response = new FriendsResponse();

            // count is 0 when absent and is not derived from the friends array.
            response.count = obj.optInt("count");
            // friends stays null when the key is absent and is empty for an empty array. Any
            // non-object entry throws JSONException.
            if (obj.has("friends")) {
                JSONArray arr = obj.getJSONArray("friends");
                response.friends = new ArrayList<>(arr.length());
                for (int i = 0; i < arr.length(); i++) {
                    Friend curFriend = Friend.parse(arr.getJSONObject(i));
                    if (curFriend != null) {
                        response.friends.add(curFriend);
                    }
                }
            }
        }
        return response;
    }

    /**
     * A friend POJO.
     */
    public static class Friend {
        public String upmId;
        public String firstName;
        public String lastName;
        public String name;
        public String avatar;
        public Boolean isEligible;

        /**
         * Parse the JSONObject sent as the response.
         *
         * @param obj JSONObject of the response.
         * @return Instance of the response POJO with its data populated.
         */
        public static Friend parse(JSONObject obj) {
            Friend response = null;
            if (obj != null) {
                response = new Friend();

                response.upmId = obj.optString("upmId", null);
                response.firstName = obj.optString("firstName", null);
                response.lastName = obj.optString("lastName", null);
                response.name = obj.optString("name", null);
                response.avatar = obj.optString("avatar", null);
                // Boxed so that an absent key leaves null, distinct from an explicit false.
                if (obj.has("isEligible")) {
                    response.isEligible = obj.optBoolean("isEligible");
                }
            }
            return response;
        }
    }


}
