/*
 * Serializes a PostCommentPayload into the JSON request body, with keys "object_type", "object_id"
 * and "comment".
 */
package com.jalsalix.shared.net.core.comment.v3;

import com.jalsalix.shared.net.core.comment.CommentKey;

import org.json.JSONException;
import org.json.JSONObject;

public class PostCommentRequestMarshaller implements CommentKey {
    private static final String TAG = PostCommentRequestMarshaller.class.getSimpleName();

    public static String marshallPostCommentRequest(PostCommentPayload aPayload) throws JSONException {

        // A null payload is rejected with an unchecked exception rather than producing an empty
        // body.
        if (aPayload == null) {
            throw new IllegalArgumentException("null not allowed for PostCommentRequest");
        }

        JSONObject json = new JSONObject();
        json.put("object_type", aPayload.objectType);
        json.put("object_id", aPayload.objectId);
        json.put("comment", aPayload.comment);

        return json.toString();
    }
}
