package com.jalsalix.plusgps.running.games.model.json;

import org.json.JSONObject;

/**
 * An JSON POJO for a generic response.
 */
public class GamesGenericResponse {
    public String result;
    public String message;
    public String errorCode;
    public String errorMessage;

    /**
     * Parse the JSONObject sent as the response.
     *
     * @param obj JSONObject of the response.
     * @return Instance of the response POJO with its data populated.
     */
    public static GamesGenericResponse parse(JSONObject obj) {
        GamesGenericResponse response = null;
        if (obj != null) {
            response = new GamesGenericResponse();
            // Each field is read independently and is null when its key is absent, so a response
            // may carry any mix of them.
            response.result = obj.optString("result", null);
            response.message = obj.optString("message", null);
            response.errorCode = obj.optString("errorCode", null);
            response.errorMessage = obj.optString("errorMessage", null);
        }
        return response;
    }
}
