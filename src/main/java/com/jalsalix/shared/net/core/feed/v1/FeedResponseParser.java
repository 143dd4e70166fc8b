/*
 * Turns the JSON body of a feed GET response into a GetFeedResponse. parseGetResponse first walks
 * the "posts" array, handing each post to the extract helpers that fill one Post.Builder, and then
 * adds the top-level "links". Keys read with getJSONObject, getJSONArray or getLong are required:
 * if any is absent or has the wrong type, a JSONException propagates and the whole parse fails.
 * Keys read with optString fall back to null instead. The Post, User, UserName and UserPhoto
 * builders are reused and reset for each item, while FeedObject, Activity and ActivitySummary
 * builders are created anew.
 */
package com.jalsalix.shared.net.core.feed.v1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedResponseParser {

    private static final String TAG = FeedResponseParser.class.getSimpleName();

    /**
     * Posts are extracted before links, so a missing top-level "links" array still throws after
     * every post has been parsed, and nothing is returned.
     */
    public static GetFeedResponse parseGetResponse(final JSONObject root) throws JSONException {
        GetFeedResponse.Builder getResponseBuilder = new GetFeedResponse.Builder();

        extractPosts(root, getResponseBuilder);

        JSONArray links = root.getJSONArray("links");

        for (int i = 0; i < links.length(); ++i) {
            JSONObject linkJson = links.getJSONObject(i);
            // A link with no "rel" or "href" key is still added, with null for that part.
            Link link = new Link(linkJson.optString("rel", null), linkJson.optString("href", null));

            getResponseBuilder.addLink(link);
        }
        return getResponseBuilder.build();
    }

    private static void extractPosts(final JSONObject root,
                                     final GetFeedResponse.Builder getResponseBuilder) throws JSONException {
        JSONArray posts = root.getJSONArray("posts");
        // One builder serves every post; resetBuilder at the top of each pass clears the previous
        // post's values before new ones are set.
        Post.Builder postBuilder = new Post.Builder();

        for (int i = 0; i < posts.length(); ++i) {
            postBuilder.resetBuilder();

            JSONObject postJson = posts.getJSONObject(i);
            postBuilder.setId(postJson.optString("id", null));
            postBuilder.setAction(postJson.optString("action", null));
            postBuilder.setPublished(postJson.optString("published", null));
            postBuilder.setCaption(postJson.optString("caption", null));

            // A post without an "actor" object aborts the whole parse, unlike the optional string
            // fields above.
            JSONObject actorJson = postJson.getJSONObject("actor");
            Actor actor = new Actor(actorJson.optString("type", null), actorJson.optString("id", null),
                    actorJson.optString("url", null));
            postBuilder.setActor(actor);

            // Each helper reads a required key of the post, so a post missing "object",
            // "activity", "comments", "links", "cheers" or "users" throws JSONException.
            extractObject(postJson, postBuilder);
            extractActivity(postJson, postBuilder);
            extractComments(postJson, postBuilder);
            extractLinks(postJson, postBuilder);
            extractCheers(postJson, postBuilder);
            extractUsers(postJson, postBuilder);

            Post post = postBuilder.build();
            getResponseBuilder.addPost(post);
        }
    }

    private static void extractObject(final JSONObject post, final Post.Builder postBuilder) throws JSONException {
        JSONObject feedObject = post.getJSONObject("object");
        FeedObject.Builder builder = new FeedObject.Builder();
        builder.setType(feedObject.optString("type", null));
        builder.setId(feedObject.optString("id", null));
        builder.setUrl(feedObject.optString("url", null));
        builder.setTitle(feedObject.optString("title", null));
        builder.setImage(feedObject.optString("image", null));
        postBuilder.setObject(builder.build());
    }

    private static void extractActivity(final JSONObject post, final Post.Builder postBuilder) throws JSONException {
        JSONObject activityJson = post.getJSONObject("activity");

        // A new builder per post keeps each Activity's source list separate, because
        // Activity.Builder.build passes its own list rather than a copy.
        Activity.Builder builder = new Activity.Builder();
        builder.setId(activityJson.optString("id", null));
        builder.setAppId(activityJson.optString("app_id", null));
        builder.setType(activityJson.optString("type", null));
        builder.setStartTime(activityJson.optString("start_time", null));
        builder.setLastModified(activityJson.optString("last_modified", null));
        // Required and numeric, unlike the string fields; a missing "duration" throws
        // JSONException.
        builder.setDuration(activityJson.getLong("duration"));
        extractActivitySources(activityJson, builder);
        extractActivitySummary(activityJson, builder);
        postBuilder.setActivity(builder.build());
    }

    private static void extractActivitySources(final JSONObject activityJson, final Activity.Builder builder) throws JSONException {
        // The "sources" array is required but may be empty, giving an empty list.
        JSONArray sources = activityJson.getJSONArray("sources");
        for (int j = 0; j < sources.length(); ++j) {
            builder.addSource(sources.optString(j, null));
        }
    }

    private static void extractActivitySummary(final JSONObject post, final Activity.Builder builder) throws JSONException {
        // The "summary" object is required inside the activity JSON passed in as post.
        JSONObject summary = post.getJSONObject("summary");
        ActivitySummary.Builder actSumBuilder = new ActivitySummary.Builder();
        // Missing integer totals become 0 through optInt, but missing doubles become NaN through
        // optDouble. For example, a summary without "distance_total" yields a total distance of
        // Float.NaN, not 0.
        actSumBuilder.setTotalSteps(summary.optInt("steps_total"));
        actSumBuilder.setTotalDistance((float) summary.optDouble("distance_total"));
        actSumBuilder.setTotalFuel(summary.optInt("nikefuel_total"));
        actSumBuilder.setMeanHeartRate((float) summary.optDouble("heart_rate_mean"));
        builder.setSummary(actSumBuilder.build());
    }


    private static void extractComments(final JSONObject post, final Post.Builder postBuilder) throws JSONException {
        // Required array; an empty array adds no comments. Each comment's fields are optional and
        // fall back to null.
        JSONArray comments = post.getJSONArray("comments");
        for (int j = 0; j < comments.length(); ++j) {
            JSONObject comment = comments.getJSONObject(j);
            Comment c = new Comment(comment.optString("id", null), comment.optString("user_id", null),
                    comment.optString("comment", null), comment.optString("timestamp", null));
            postBuilder.addComment(c);
        }
    }

    private static void extractLinks(final JSONObject postJson, final Post.Builder postBuilder) throws JSONException {
        JSONArray linksJson = postJson.getJSONArray("links");
        for (int j = 0; j < linksJson.length(); ++j) {
            JSONObject linkJson = linksJson.getJSONObject(j);
            Link link = new Link(linkJson.optString("rel", null), linkJson.optString("href", null));
            postBuilder.addLink(link);
        }
    }

    private static void extractCheers(final JSONObject postJson, final Post.Builder postBuilder) throws JSONException {
        // Cheers follow the same pattern as comments: the array is required, and each entry's
        // "user_id" and "timestamp" may be absent.
        JSONArray cheers = postJson.getJSONArray("cheers");
        for (int j = 0; j < cheers.length(); ++j) {
            JSONObject cheerJson = cheers.getJSONObject(j);
            Cheer cheer = new Cheer(cheerJson.optString("user_id", null),
                    cheerJson.optString("timestamp", null));
            postBuilder.addCheer(cheer);
        }
    }

    private static void extractUsers(final JSONObject postJson, final Post.Builder postBuilder) throws JSONException {
        JSONArray usersJson = postJson.getJSONArray("users");
        // Both builders are created once per post and reset for each user, so no name field or
        // photo carries over from the previous user.
        User.Builder userBuilder = new User.Builder();
        UserName.Builder userNameBuilder = new UserName.Builder();

        for (int j = 0; j < usersJson.length(); ++j) {
            JSONObject userJson = usersJson.getJSONObject(j);
            userBuilder.resetBuilder();
            userBuilder.setUpmId(userJson.optString("upmID", null));

            // Each user must have a "name" object, or the parse fails.
            JSONObject userNameJson = userJson.getJSONObject("name");
            userNameBuilder.resetBuilder();
            userNameBuilder.setLastUpdate(userNameJson.optString("lastUpdate", null));
            userNameBuilder.setLastProcessed(userNameJson.optString("lastProcessed", null));
            userNameBuilder.setSource(userNameJson.optString("source", null));
            userNameBuilder.setFamilyName(userNameJson.optString("familyName", null));
            userNameBuilder.setGivenName(userNameJson.optString("givenName", null));
            userNameBuilder.setMiddleName(userNameJson.optString("middleName", null));
            userNameBuilder.setHonorificPrefix(userNameJson.optString("honorificPrefix", null));
            userNameBuilder.setHonorificSuffix(userNameJson.optString("honorificSuffix", null));
            userNameBuilder.setAltFirstName(userNameJson.optString("altFirstName", null));
            userNameBuilder.setAltLastName(userNameJson.optString("altLastName", null));
            // The name is fully built before photos are extracted; both go into the same user
            // builder.
            userBuilder.setName(userNameBuilder.build());

            // Each user must also have a "photos" array, which may be empty.
            extractUserPhotos(userJson, userBuilder);
            // Add user to list after setting photos.
            postBuilder.addUser(userBuilder.build());
        }
    }

    private static void extractUserPhotos(final JSONObject user, final User.Builder userBuilder) throws JSONException {
        JSONArray photosJson = user.getJSONArray("photos");
        // One photo builder is reused and reset before each entry, so a field absent from one
        // photo reads as null rather than the previous photo's value.
        UserPhoto.Builder builder = new UserPhoto.Builder();

        for (int k = 0; k < photosJson.length(); ++k) {
            JSONObject photoJson = photosJson.getJSONObject(k);
            builder.resetBuilder();
            builder.setLastUpdate(photoJson.optString("lastUpdate", null));
            builder.setLastProcessed(photoJson.optString("lastProcessed", null));
            builder.setSource(photoJson.optString("source", null));
            builder.setType(photoJson.optString("type", null));
            builder.setValue(photoJson.optString("value", null));
            userBuilder.addPhoto(builder.build());
        }
    }
}
