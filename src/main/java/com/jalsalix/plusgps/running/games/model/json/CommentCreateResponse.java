package com.jalsalix.plusgps.running.games.model.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON POJO response for adding a new comment.
 */
public class CommentCreateResponse {

    public Comment comment;

    /**
     * Parse the JSONObject sent as the response.
     *
     * @param obj JSONObject of the response.
     * @return Instance of the response POJO with its data populated.
     * @throws JSONException data failed validation.
     */
    public static CommentCreateResponse parse(JSONObject obj) throws JSONException {
        CommentCreateResponse response = null;
        // A null input yields null rather than an empty response.
        if (obj != null) {
            response = new CommentCreateResponse();

            // The wrapper key is capitalized while the nested "id" key is not. comment stays null
            // when the key is absent, and a non-object value throws JSONException.
            if (obj.has("Comment")) {
                response.comment = Comment.parse(obj.getJSONObject("Comment"));
            }
        }
        return response;
    }

    public static class Comment {
        public String id;

        public static Comment parse(JSONObject obj) {
            Comment response = null;
            if (obj != null) {
                response = new Comment();

                response.id = obj.optString("id", null);
            }
            return response;
        }
    }


}
