/*
 * Turns feed JSON from the server into typed response objects and pulls the returned id out of
 * post replies. parseGetResponse walks an array of section objects and hands each recognized key
 * to a private parser. Posts from both feed kinds go through parsePost, which fills Post.Builder
 * and the nested Object, Details, Actor, Link and Filter builders. Required keys are read with
 * get* calls that throw JSONException, while post, link and filter fields use opt* calls with
 * fallbacks so partial posts still parse. All methods are static and keep no state between calls.
 */
package com.jalsalix.shared.net.core.feed.v3;

import android.text.format.Time;

import com.jalsalix.shared.net.core.feed.FeedKey;
import com.jalsalix.shared.net.core.util.ParseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse Feed response
 */
public class FeedUserpostsResponseParser implements FeedKey {

    private static final String TAG = FeedUserpostsResponseParser.class.getSimpleName();

    /**
     * Parse GET request response
     */
    public static FeedUserpostsResponse parseGetResponse(JSONArray jsonArray) throws JSONException {
        // Each section starts null and stays null when no array element carries it, so every
        // member of the returned FeedUserpostsResponse may be null.
        FeedResponse feedResponse = null;
        BrandFeedResponse brandFeedResponse = null;
        List<CommentsResponse> commentsResponses = null;
        List<CommentsCountsResponse> commentsCountsResponses = null;
        List<CheersResponse> cheersResponses = null;
        List<CheerCountsResponse> cheerCountsResponses = null;
        // Elements are visited in order, and a later element with the same key replaces the
        // earlier result; for example, two elements with commentsResponse keep only the second
        // list.
        for (int i = 0; i < jsonArray.length(); i++) {
            // getJSONObject throws JSONException if an element is not an object, which aborts the
            // whole parse.
            JSONObject responseObj = jsonArray.getJSONObject(i);
            JSONObject feedResp = responseObj.optJSONObject("feedResponse");
            // An element holding feedResponse counts only as that section, and any other keys in
            // the same element are ignored.
            if (feedResp != null) {
                feedResponse = parseFeedResponse(feedResp);
            } else {
                // The five remaining keys are checked independently, so one element may fill
                // several sections at once.
                JSONObject brandFeedResp = responseObj.optJSONObject("brandFeedResponse");
                if (brandFeedResp != null) {
                    brandFeedResponse = parseBrandFeedResponse(brandFeedResp);
                }
                JSONArray commentsRespsArray = responseObj.optJSONArray("commentsResponse");
                if (commentsRespsArray != null) {
                    commentsResponses = parseCommentsResponse(commentsRespsArray);
                }
                JSONArray commentCountArray = responseObj.optJSONArray("commentsCountsResponse");
                if (commentCountArray != null) {
                    commentsCountsResponses = parseCommentsCountResponse(commentCountArray);
                }
                JSONArray cheersRespsArray = responseObj.optJSONArray("cheersResponse");
                if (cheersRespsArray != null) {
                    cheersResponses = parseCheersResponse(cheersRespsArray);
                }
                JSONArray cheersCountArray = responseObj.optJSONArray("cheersCountsResponse");
                if (cheersCountArray != null) {
                    cheerCountsResponses = parseCheerCountsResponse(cheersCountArray);
                }
            }
        }

        return new FeedUserpostsResponse(feedResponse, brandFeedResponse, commentsResponses, commentsCountsResponses,
                cheersResponses, cheerCountsResponses);
    }

    /**
     * Builds one entry per array element from object_id, object_type and an int count; a missing
     * or mistyped key throws JSONException and nothing is returned.
     */
    private static List<CheerCountsResponse> parseCheerCountsResponse(JSONArray cheerCountsArray) throws JSONException {
        List<CheerCountsResponse> cheerCountsResponses = new ArrayList<>();
        for (int i = 0; i < cheerCountsArray.length(); i++) {
            JSONObject cheerCountObj = cheerCountsArray.getJSONObject(i);
            cheerCountsResponses.add(new CheerCountsResponse(cheerCountObj.getString("object_id"),
                    cheerCountObj.getString("object_type"),
                    cheerCountObj.getInt("comments_count")));
        }
        return cheerCountsResponses;
    }

    private static List<CheersResponse> parseCheersResponse(JSONArray cheersRespsArray) throws JSONException {
        List<CheersResponse> cheersResponses = new ArrayList<>();
        for (int i = 0; i < cheersRespsArray.length(); i++) {
            JSONObject cheersRespObj = cheersRespsArray.getJSONObject(i);
            // An empty ArrayList is passed in, and the cheers are then added through the entry's
            // cheers list.
            CheersResponse cheersResponse = new CheersResponse(cheersRespObj.getString("object_id"),
                    cheersRespObj.getString("object_type"), new ArrayList<Cheer>());
            // cheers is required on every entry, so getJSONArray throws if it is absent, but an
            // empty array yields an entry with no cheers.
            JSONArray cheersArray = cheersRespObj.getJSONArray("cheers");
            for (int j = 0; j < cheersArray.length(); j++) {
                JSONObject cheersObj = cheersArray.getJSONObject(j);
                Time time = new Time();
                // parse3339 reads an RFC 3339 timestamp and, on bad text, throws Android's runtime
                // TimeFormatException rather than JSONException.
                time.parse3339(cheersObj.getString("time_stamp"));
                cheersResponse.cheers.add(new Cheer(cheersObj.getString("user_id"), time));
            }
            cheersResponses.add(cheersResponse);
        }
        return cheersResponses;
    }

    private static List<CommentsCountsResponse> parseCommentsCountResponse(JSONArray commentsCountsRespsArray) throws JSONException {
        List<CommentsCountsResponse> commentsCountsResponses = new ArrayList<>();
        for (int i = 0; i < commentsCountsRespsArray.length(); i++) {
            JSONObject commentsCountsRespObj = commentsCountsRespsArray.getJSONObject(i);
            // Same shape as the cheer counts: object_id, object_type and comments_count are all
            // required.
            commentsCountsResponses.add(new CommentsCountsResponse(commentsCountsRespObj.getString("object_id"),
                    commentsCountsRespObj.getString("object_type"),
                    commentsCountsRespObj.getInt("comments_count")));
        }
        return commentsCountsResponses;
    }

    private static List<CommentsResponse> parseCommentsResponse(JSONArray commentsRespsArray) throws JSONException {
        List<CommentsResponse> commentsResponses = new ArrayList<>();
        for (int i = 0; i < commentsRespsArray.length(); i++) {
            JSONObject commentsRespObj = commentsRespsArray.getJSONObject(i);
            String objType = commentsRespObj.getString("object_type");
            String objId = commentsRespObj.getString("object_id");
            CommentsResponse commentsResponse = new CommentsResponse(objId, objType, new ArrayList<Comment>());
            // comments is required on each entry, and an empty array gives an entry with an empty
            // commentList.
            JSONArray commentsArray = commentsRespObj.getJSONArray("comments");
            for (int j = 0; j < commentsArray.length(); j++) {
                JSONObject commentsObj = commentsArray.getJSONObject(j);
                Time time = new Time();
                // Same RFC 3339 parsing as for cheers, so a malformed time_stamp escapes as a
                // runtime exception.
                time.parse3339(commentsObj.getString("time_stamp"));
                commentsResponse.commentList.add(new Comment(commentsObj.getString("id"),
                        commentsObj.getString("user_id"),
                        commentsObj.getString("comment"),
                        time));
            }
            commentsResponses.add(commentsResponse);
        }
        return commentsResponses;
    }

    /**
     * Parse response from a POST request (the first returned id).
     */
    public static String parsePostResponse(JSONObject jsonObject) throws JSONException {
        // A missing ids array gives an empty string, while a present but empty array makes
        // getString(0) throw JSONException; only the first id is returned, so ["a","b"] gives "a".
        JSONArray ids = jsonObject.optJSONArray("ids");
        return ids != null ? ids.getString(0) : "";
    }

    private static FeedResponse parseFeedResponse(JSONObject feedRespJson) throws JSONException {
        FeedResponse.Builder feedResponseBuilder = new FeedResponse.Builder();

        // posts and links are both optional, and a missing array just leaves the builder without
        // entries of that kind.
        JSONArray postsJson = feedRespJson.optJSONArray("posts");
        if (postsJson != null) {
            for (int i = 0; i < postsJson.length(); i++) {

                feedResponseBuilder.addPost(parsePost(postsJson.getJSONObject(i)));
            }
        }

        JSONArray linksJson = feedRespJson.optJSONArray("links");
        if (linksJson != null) {
            for (int i = 0; i < linksJson.length(); i++) {
                feedResponseBuilder.addLink(parseLink(linksJson.getJSONObject(i)));
            }
        }

        return feedResponseBuilder.build();
    }

    private static BrandFeedResponse parseBrandFeedResponse(JSONObject brandFeedRespJson) throws JSONException {
        BrandFeedResponse.Builder brandFeedResponseBuilder = new BrandFeedResponse.Builder();

        // Brand feeds carry posts plus an optional filter instead of links, and their posts are
        // parsed by the same parsePost.
        JSONArray postsJson = brandFeedRespJson.optJSONArray("posts");
        if (postsJson != null) {
            for (int i = 0; i < postsJson.length(); i++) {
                brandFeedResponseBuilder.addPost(parsePost(postsJson.getJSONObject(i)));
            }
        }

        JSONObject filterJson = brandFeedRespJson.optJSONObject("filter");
        if (filterJson != null) {
            brandFeedResponseBuilder.setFilter(parseFilter(filterJson));

        }

        return brandFeedResponseBuilder.build();
    }

    /**
     * Uses only opt* reads and declares no JSONException, so absent keys fall back to empty
     * strings or defaults, or leave a field unset.
     */
    private static Post parsePost(JSONObject postJson) {
        Post.Builder postBuilder = new Post.Builder();

        JSONObject tagsJson = postJson.optJSONObject("tags");
        if (tagsJson != null) {
            // When tags is present but has no image object, setTagImageUrl is never called and
            // tagImageUrl stays null, unlike the all-empty branch below.
            postBuilder.setTagText(tagsJson.optString("text", ""));
            postBuilder.setTagTarget(tagsJson.optString("target", ""));

            JSONObject imageJson = tagsJson.optJSONObject("image");
            if (imageJson != null) {
                postBuilder.setTagImageUrl(imageJson.optString("url", ""));
            }
        } else {
            postBuilder.setTagText("");
            postBuilder.setTagTarget("");
            postBuilder.setTagImageUrl("");
        }

        JSONObject objectJson = postJson.optJSONObject("object");
        if (objectJson != null) {
            // Object here is this package's feed type, which shadows java.lang.Object; optString
            // without a fallback yields an empty string for a missing key.
            Object.Builder objectBuilder = new Object.Builder();
            objectBuilder.setId(objectJson.optString("id"));
            objectBuilder.setType(objectJson.optString("type"));
            objectBuilder.setUrl(objectJson.optString("url"));
            objectBuilder.setTitle(objectJson.optString("title"));
            objectBuilder.setImage(objectJson.optString("image"));

            JSONObject detailsJson = objectJson.optJSONObject("details");
            if (detailsJson != null) {
                Details.Builder detailsBuilder = new Details.Builder();
                detailsBuilder.setActivityType(detailsJson.optString("activity_type"));
                detailsBuilder.setActivityName(detailsJson.optString("activityName"));
                // Missing numbers fall back to org.json defaults: optDouble gives NaN and optInt
                // gives 0, so an absent totalFuel and a real zero look the same.
                detailsBuilder.setTotalDistance(detailsJson.optDouble("totalDistance"));
                detailsBuilder.setTotalFuel(detailsJson.optInt("totalFuel"));
                detailsBuilder.setStockImageURL(detailsJson.optString("stockImageURL"));
                detailsBuilder.setPrimaryMetric(detailsJson.optString("primaryMetric"));
                detailsBuilder.setActivityTypeURL(detailsJson.optString("activityTypeURL"));
                detailsBuilder.setInSessionTitle(detailsJson.optString("inSessionTitle"));
                detailsBuilder.setPostSessionTitle(detailsJson.optString("postSessionTitle"));
                objectBuilder.setDetails(detailsBuilder.build());
            }

            // Without an object key, the post's object stays null.
            postBuilder.setObject(objectBuilder.build());
        }

        JSONObject actorJson = postJson.optJSONObject("actor");
        if (actorJson != null) {
            String actorId = actorJson.optString("id", "");
            String actorType = actorJson.optString("type", "");
            String actorTitle = actorJson.optString("title", "");
            // Actor takes id, title and type in that order, which differs from the order the keys
            // are read above.
            postBuilder.setActor(new Actor(actorId, actorTitle, actorType));
        } else {
            // A missing actor becomes an all-empty Actor, so parsed posts never have a null actor.
            postBuilder.setActor(new Actor("", "", ""));
        }

        postBuilder.setId(postJson.optString("id", ""));
        postBuilder.setAction(postJson.optString("action", ""));
        postBuilder.setAppId(postJson.optString("app_id", ""));
        postBuilder.setCaption(postJson.optString("caption", ""));
        // published is converted through ParseUtils into epoch milliseconds; toMillis(false) lets
        // the Time's own DST flag decide the offset.
        postBuilder.setPublished(ParseUtils.getTimeFromRfc3339Str(postJson.optString("published", ""))
                .toMillis(false));

        return postBuilder.build();
    }

    private static Link parseLink(JSONObject linkJson) {
        return new Link(linkJson.optString("rel", ""), linkJson.optString("href", ""));
    }

    private static Filter parseFilter(JSONObject filterJson) {
        Filter.Builder filterBuilder = new Filter.Builder();

        // A missing limit yields 0.
        filterBuilder.setLimit(filterJson.optInt("limit"));
        filterBuilder.setLocale(filterJson.optString("locale", ""));
        filterBuilder.setActor(filterJson.optString("actor", ""));
        // Start and end times take the same RFC 3339 to milliseconds path as a post's published
        // time.
        filterBuilder.setStartTime(ParseUtils.getTimeFromRfc3339Str(filterJson.optString("start_time", ""))
                .toMillis(false));
        filterBuilder.setEndTime(ParseUtils.getTimeFromRfc3339Str(filterJson.optString("end_time", ""))
                .toMillis(false));

        return filterBuilder.build();
    }
}
