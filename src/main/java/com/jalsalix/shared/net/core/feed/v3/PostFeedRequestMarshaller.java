/*
 * Serializes a PostFeedRequestPayload into the JSON body of a feed post request, producing a
 * single post wrapped as {"posts":[{...}]}. The post carries published, actor, action, an object
 * with optional details, and tags with an optional image block. Payload fields are copied as they
 * are, with no checks beyond rejecting a null payload.
 */
package com.jalsalix.shared.net.core.feed.v3;

import com.jalsalix.shared.net.core.feed.FeedKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marshal the Payload for Post request to String
 */
public class PostFeedRequestMarshaller implements FeedKey {

    /**
     * Marshals the requestPayload into String payload
     */
    public static String marshallRequest(PostFeedRequestPayload requestPayload) throws JSONException {

        // Rejecting null up front gives an IllegalArgumentException instead of a
        // NullPointerException on the first field read.
        if (requestPayload == null) {
            throw new IllegalArgumentException("null not allowed");
        }

        JSONObject mainObject = new JSONObject();
        // org.json's put removes the key when the value is null, so unset payload strings are left
        // out of the output rather than sent as JSON null.
        mainObject.put("published", requestPayload.published);

        JSONObject actorObject = new JSONObject();
        actorObject.put("type", requestPayload.actorType);
        actorObject.put("id", requestPayload.actorId);
        mainObject.put("actor", actorObject);

        mainObject.put("action", requestPayload.action);

        JSONObject objectObject = new JSONObject();
        objectObject.put("type", requestPayload.objectType);
        objectObject.put("id", requestPayload.objectId);
        // attach details to objects only when the activity type isn't null
        if (requestPayload.activityType != null) {
            JSONObject detailsObject = new JSONObject();
            detailsObject.put("activity_type", requestPayload.activityType);
            detailsObject.put("activityName", requestPayload.activityName);
            objectObject.put("details", detailsObject);
        }
        mainObject.put("object", objectObject);

        JSONObject tagsObject = new JSONObject();
        tagsObject.put("text", requestPayload.postText);

        // The image block, with its width, height and user_generated flag, is sent only when the
        // URL is non-empty; a width or height set without a URL is dropped.
        if (requestPayload.imageUrl != null && !requestPayload.imageUrl.isEmpty()) {
            JSONObject imageObject = new JSONObject();
            imageObject.put("url", requestPayload.imageUrl);
            imageObject.put("width", requestPayload.imageWidth);
            imageObject.put("height", requestPayload.imageHeight);
            imageObject.put("user_generated", requestPayload.imageUserGenerated);

            tagsObject.put("image", imageObject);
        }

        mainObject.put("tags", tagsObject);

        // Wrapped in a one-element posts array, so the output reads like
        // {"posts":[{"published":...,"actor":{...},...}]}.
        JSONArray mainArray = new JSONArray();
        mainArray.put(mainObject);

        JSONObject postsObj = new JSONObject();
        postsObj.put("posts", mainArray);

        return postsObj.toString();
    }

}
