package com.jalsalix.shared.net.core.comment.v3;

import com.jalsalix.shared.net.core.comment.CommentKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles parsing of the comment ID in the response to a POST
 * comment request.
 */
public class PostCommentResponseParser implements CommentKey {


    /**
     * A malformed body, a non-object body or a missing id throws JSONException.
     */
    public static String parsePostCommentRequestResponse(String response) throws JSONException {
            JSONObject jsonResponse = new JSONObject(response);
            return jsonResponse.getString("id");
    }
}
