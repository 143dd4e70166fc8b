package com.jalsalix.plusgps.running.games.model.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An JSON POJO for a comment.
 */
public class CommentRequest {
    public Comment comment;

    /**
     * Leaves upmIdTo and text null, and toJson then omits those keys, since JSONObject.put drops a
     * key whose value is null.
     */
    public CommentRequest() {
        this.comment = new Comment();
    }

    public CommentRequest(String toProfileId, String message) {
        this.comment = new Comment();
        this.comment.upmIdTo = toProfileId;
        this.comment.text = message;
    }

    /**
     * Convert POJO to request JSONObject.
     *
     * @param object POJO to convert.
     * @return POJO as a JSONObject.
     * @throws JSONException data failed validation.
     */
    public static JSONObject toJson(CommentRequest object) throws JSONException {
        JSONObject jsonRequest = null;
        if (object != null) {
            jsonRequest = new JSONObject();
            // Nests the comment under a capitalized "Comment" key. If the comment field has been
            // set to null, the key is left out.
            jsonRequest.put("Comment", Comment.toJson(object.comment));
        }
        return jsonRequest;
    }

    public static class Comment {
        public String upmIdTo;
        public String text;

        /**
         * Convert Comment POJO to JSONObject.
         *
         * @param object Comment POJO to convert.
         * @return POJO as a JSONObject.
         * @throws JSONException data failed validation.
         */
        public static JSONObject toJson(Comment object) throws JSONException {
            JSONObject jsonRequest = null;
            if (object != null) {
                jsonRequest = new JSONObject();

                jsonRequest.put("upmIdTo", object.upmIdTo);
                jsonRequest.put("text", object.text);
            }
            return jsonRequest;
        }
    }
}
