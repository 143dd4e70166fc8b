/*
 * Turns the JSON "posts" array of a feed response into Post objects. parsePostArray walks the
 * array and calls parse for each element; parse reads nested comments, cheers, actor, object with
 * optional details, and tags, and then the flat fields and publish time, all into one
 * Post.Builder. Keys that are missing mostly fall back to empty strings or zero, while a missing
 * "posts" key or a bad timestamp makes parsing throw.
 */
package com.jalsalix.shared.net.core.feed.v3.feeds.me;

import android.text.format.Time;

import com.jalsalix.shared.net.core.feed.FeedKey;
import com.jalsalix.shared.net.core.feed.v3.Details;
import com.jalsalix.shared.net.core.feed.v3.Object;
import com.jalsalix.shared.net.core.util.ParseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostParser implements FeedKey {

    private PostParser() {
    }

    /**
     * getJSONArray throws JSONException when "posts" is missing or not an array, so a response
     * without posts fails here instead of yielding an empty list.
     */
    public static List<Post> parsePostArray(JSONObject root) throws JSONException {
        JSONArray posts = root.getJSONArray("posts");
        List<Post> postList = new ArrayList<>();

        if (posts != null && posts.length() > 0) {
            // Walks from the last index down to 0, so the list is in reverse JSON order: posts [A,
            // B, C] give [C, B, A].
            for (int i = posts.length() - 1; i > -1; i--) {
                postList.add(parse(posts.getJSONObject(i)));
            }
        }

        return postList;
    }

    /**
     * Unset parts of the builder stay null, so a post without "actor", "object" or "tags" is built
     * with those fields null.
     */
    public static Post parse(JSONObject node) throws JSONException {
        Post.Builder post = new Post.Builder();
        Object.Builder object;

        JSONArray array = node.optJSONArray("comments");
        if (array != null && array.length() > 0) {
            List<Comment> comments = new ArrayList<>();
            // Also reversed, and non-object entries are skipped rather than failing the whole
            // post.
            for (int i = array.length() - 1; i > -1; i--) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    Time timeStamp = null;
                    // Comments read the key "time_stamp", while cheers below read "timestamp";
                    // these timestamps are parsed directly, without ParseUtils.fixDateFormat, and
                    // parse3339 throws on a malformed string.
                    if (json.has("time_stamp")) {
                        timeStamp = new Time();
                        timeStamp.parse3339(json.getString("time_stamp"));
                        timeStamp.normalize(true);
                    }
                    // optString returns "" for a missing key, so absent ids or text become empty
                    // strings, not null.
                    comments.add(new Comment(json.optString("id"), json.optString("user_id"),
                            json.optString("comment"), timeStamp));
                }
            }
            post.setComments(comments);
        }

        array = node.optJSONArray("cheers");
        if (array != null && array.length() > 0) {
            List<Cheer> cheers = new ArrayList<>();
            for (int i = array.length() - 1; i > -1; i--) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    Time timeStamp = null;
                    if (json.has("timestamp")) {
                        timeStamp = new Time();
                        timeStamp.parse3339(json.getString("timestamp"));
                        timeStamp.normalize(true);
                    }
                    cheers.add(new Cheer(timeStamp, json.optString("user_id")));
                }
            }
            post.setCheers(cheers);
        }

        JSONObject inner = node.optJSONObject("actor");
        if (inner != null) {
            Actor actor = new Actor(inner.optString("id"), inner.optString("type"),
                    inner.optString("title"));
            post.setActor(actor);
        }

        // The object builder is created only inside this branch, so details are read only when an
        // "object" is present.
        inner = node.optJSONObject("object");
        if (inner != null) {
            object = new Object.Builder();
            object.setId(inner.optString("id"));
            object.setType(inner.optString("type"));
            object.setUrl(inner.optString("url"));
            object.setTitle(inner.optString("title"));
            object.setImage(inner.optString("image"));

            JSONObject details = inner.optJSONObject("details");
            if (details != null) {
                Details.Builder builder = new Details.Builder();
                builder.setActivityType(details.optString("activity_type"));
                builder.setActivityName(details.optString("activityName"));
                // optDouble yields NaN and optInt yields 0 when the key is missing.
                builder.setTotalDistance(details.optDouble("totalDistance"));
                builder.setTotalFuel(details.optInt("totalFuel"));
                builder.setStockImageURL(details.optString("stockImageURL"));
                builder.setPrimaryMetric(details.optString("primaryMetric"));
                builder.setActivityTypeURL(details.optString("activityTypeURL"));
                builder.setInSessionTitle(details.optString("inSessionTitle"));
                builder.setPostSessionTitle(details.optString("postSessionTitle"));
                object.setDetails(builder.build());
            }

            post.setObject(object.build());
        }

        inner = node.optJSONObject("tags");
        if (inner != null) {
            Image img = null;
            // has() only checks the key; getJSONObject still throws if "image" is present but not
            // an object.
            if (inner.has("image")) {
                JSONObject image = inner.getJSONObject("image");
                img = new Image(image.optString("url"), image.optString("width"),
                        image.optString("height"));
            }
            post.setTags(new Tags(inner.optString("text"), inner.optString("target"), img));
        }

        // The counts default to 0 when their keys are missing or not numbers.
        post.setAction(node.optString("action"))
                .setAppId(node.optString("app_id"))
                .setCaption(node.optString("caption"))
                .setCheersCount(node.optInt("cheers_count", 0))
                .setCommentsCount(node.optInt("comments_count", 0))
                .setId(node.optString("id"));

        // Without "published" the post keeps 0. Otherwise the string goes through
        // ParseUtils.fixDateFormat before parse3339, and normalize(true) returns the epoch
        // milliseconds stored in the post.
        if (node.has("published")) {
            Time time = new Time();
            time.parse3339(ParseUtils.fixDateFormat(node.getString("published")));
            post.setPublished(time.normalize(true));
        }
        return post.build();
    }
}
