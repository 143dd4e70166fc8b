/*
 * Turns comment JSON into Comment objects. parseResponse walks an array and hands each element to
 * parseComment. parseComment reads "id", "user_id", "time_stamp" and "comment" with getString, so
 * a missing key throws JSONException. "app_id" is optional.
 */
package com.jalsalix.shared.net.core.comment.v3;

import android.text.format.Time;

import com.jalsalix.shared.net.core.comment.CommentKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentResponseParser implements CommentKey {
    @SuppressWarnings("unused")
    private static final String TAG = CommentResponseParser.class.getSimpleName();

    public static List<Comment> parseResponse(JSONArray json) throws JSONException {

        // A null array gives null, not an empty list, so callers must check for null.
        if (json == null) {
            return null;
        }

        List<Comment> comments = new ArrayList<Comment>();

        int numberOfKeys = json.length();
        for (int i = 0; i < numberOfKeys; i++) {
            // getJSONObject throws if an element is not an object, and one bad element aborts the
            // whole list.
            Comment comment = parseComment(json.getJSONObject(i));
            if (comment != null) {
                comments.add(comment);
            }
        }

        return comments;
    }

    public static Comment parseComment(JSONObject json) throws JSONException {
        Comment comment = null;

        if (json != null) {
            Comment.Builder commentBuilder = new Comment.Builder();
            commentBuilder.setId(json.getString("id"));
            commentBuilder.setUserId(json.getString("user_id"));
            // With a null fallback, appId is null when "app_id" is absent.
            commentBuilder.setAppId(json.optString("app_id", null));
            Time timeStamp = new Time();
            // "time_stamp" must be an RFC 3339 string; it is converted to epoch milliseconds on
            // the next line.
            timeStamp.parse3339(json.getString("time_stamp"));
            commentBuilder.setTimeStamp(timeStamp.toMillis(false));
            commentBuilder.setComment(json.getString("comment"));
            comment = commentBuilder.build();
        }
        return comment;
    }
}
