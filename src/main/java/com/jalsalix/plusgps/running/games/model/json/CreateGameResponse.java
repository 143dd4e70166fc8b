package com.jalsalix.plusgps.running.games.model.json;

import org.json.JSONObject;

/**
 * JSON POJO for creating a game response.
 */
public class CreateGameResponse {
    public String challengeId;

    /**
     * Parse the JSONObject sent as the response.
     *
     * @param obj JSONObject of the response.
     * @return Instance of the response POJO with its data populated.
     */
    public static CreateGameResponse parse(JSONObject obj) {
        CreateGameResponse response = null;
        if (obj != null) {
            response = new CreateGameResponse();
            // null when the key is absent, so callers must check it before using the id.
            response.challengeId = obj.optString("challengeId", null);
        }
        return response;
    }
}
