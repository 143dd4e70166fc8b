/*
 * Builds a GetCommentsResponse from the "comments" and "links" arrays. Null input gives null, and
 * a missing key makes getJSONArray throw JSONException.
 */
package com.jalsalix.shared.net.core.comment.v3;

import com.jalsalix.shared.net.core.comment.CommentKey;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentsResponseParser implements CommentKey {
    public static GetCommentsResponse parseResponse(JSONObject json) throws JSONException {
        return (json == null) ? null : new GetCommentsResponse(CommentResponseParser.parseResponse(json.getJSONArray("comments")),
                LinkResponseParser.parseResponse(json.getJSONArray("links")));
    }
}
