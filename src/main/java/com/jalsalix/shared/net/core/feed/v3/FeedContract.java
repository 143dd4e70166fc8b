/*
 * Builds RequestSpec objects for the feed endpoints. A builder sets a method code and an
 * APP_VERSION header, assembles an https URI from the authority and one of the path constants, and
 * returns the spec for the caller to send; most also check some inputs first. Most endpoints come
 * in two forms: one sends appId as a header and the token as an access_token query parameter, and
 * the other omits both and calls ApiUtils.addDirectAccessAuthHeaders once the URI is set. The
 * private addFeedParams rewrites the URI already stored on a spec, so every caller runs it after
 * setUri.
 */
package com.jalsalix.shared.net.core.feed.v3;

import android.net.Uri;

import com.jalsalix.shared.net.core.RequestSpec;
import com.jalsalix.shared.net.core.feed.FeedKey;
import com.jalsalix.shared.net.core.util.ApiUtils;
import com.jalsalix.shared.net.core.util.PreconditionUtils;
import com.jalsalix.shared.net.core.util.Rfc3339DateUtils;

import java.util.List;

/**
 * Represents the contract that defines the API.
 */
public class FeedContract {
    /**
     * Paths are added with Uri.Builder.appendEncodedPath, which inserts them without
     * percent-encoding; the trailing slash here lets a post id appended next become the last
     * segment without doubling the slash.
     */
    protected static final String PATH_FEED_GET = "plus/v3/feeds/me/posts/";
    protected static final String PATH_USERFEED = "plus/v3/feeds/me/userfeed";
    /**
     * String.format fills %s with the user id, e.g. "abc" gives plus/v3/feeds/abc/posts; because
     * the result goes through appendEncodedPath, the id is not encoded.
     */
    protected static final String PATH_FEEDPOSTS_PATTERN = "plus/v3/feeds/%s/posts";

    /**
     * Delete and fetch-by-id address the same path and differ only in the method code each builder
     * sets.
     */
    protected static final String PATH_FEED_DELETE = PATH_FEED_GET;
    protected static final String PATH_USERFEED_USERS = "plus/v3/userlookup/users";
    protected static final String PATH_USERPOSTS ="plus/v3/feeds/me/userposts";

    /**
     * Token variant for one user's posts: appId, userId and authority are checked with
     * PreconditionUtils.checkNotEmpty before anything is built; accessToken and appVersion are
     * used as given.
     */
    public static RequestSpec buildGetFeedposts(String authority, String appId, String appVersion, String accessToken,
                                                String userId, long startTimeSeconds, int limit) {

        PreconditionUtils.checkNotEmpty(appId, "AppId required to make the call");
        PreconditionUtils.checkNotEmpty(userId, "UpmId required to make the call");
        PreconditionUtils.checkNotEmpty(authority, "Authority required to make the call");

        RequestSpec spec = new RequestSpec();
        spec.setMethod(0);
        spec.addHeader("APP_VERSION", appVersion);
        spec.addHeader("appId", appId);

        Uri.Builder builder = ApiUtils.getBuilderForAuthority(authority, "https");
        // The user id becomes part of the path, while appendQueryParameter encodes the token as
        // the access_token value.
        builder.appendEncodedPath(String.format(PATH_FEEDPOSTS_PATTERN, userId)).appendQueryParameter("access_token",
                accessToken);

        //not handling invalid dates...will behave the same as Rfc3339DateUtils.format(long)
        if(startTimeSeconds >= 0){
            // Zero counts as a start time and is sent; any negative value, such as -1, leaves
            // start_time out of the query.
            builder.appendQueryParameter(FeedKey.START_TIME,
                    Rfc3339DateUtils.format(startTimeSeconds));
        }
        if(limit >= 0 ) {
            // A limit of 0 is sent as limit=0; only negative values omit the parameter.
            builder.appendQueryParameter(FeedKey.LIMIT, Integer.toString(limit));
        }
        spec.setUri(builder.build());
        return spec;
    }

    /**
     * Same URI as buildGetFeedposts minus the access_token parameter and the appId header;
     * instead, appId and accessToken go to addDirectAccessAuthHeaders once the URI is set.
     */
    public static RequestSpec buildGetFeedpostsBypassApigee(String authority, String appId, String appVersion, String accessToken,
                                                String userId, long startTimeSeconds, int limit) {

        PreconditionUtils.checkNotEmpty(appId, "AppId required to make the call");
        PreconditionUtils.checkNotEmpty(userId, "UpmId required to make the call");
        PreconditionUtils.checkNotEmpty(authority, "Authority required to make the call");
        RequestSpec spec = new RequestSpec();
        spec.setMethod(0);
        spec.addHeader("APP_VERSION", appVersion);
        Uri.Builder builder = ApiUtils.getBuilderForAuthority(authority, "https");
        builder.appendEncodedPath(String.format(PATH_FEEDPOSTS_PATTERN, userId));

        //not handling invalid dates...will behave the same as Rfc3339DateUtils.format(long)
        if(startTimeSeconds >= 0){
            builder.appendQueryParameter(FeedKey.START_TIME,
                    Rfc3339DateUtils.format(startTimeSeconds));
        }
        if(limit >= 0 ) {
            builder.appendQueryParameter(FeedKey.LIMIT, Integer.toString(limit));
        }
        spec.setUri(builder.build());
        ApiUtils.addDirectAccessAuthHeaders(appId, accessToken, spec);
        return spec;
    }

    /**
     * Looks up several users in one request: the ids are joined into a single upmIds parameter,
     * and a null or empty list fails the checkArgument call before any spec exists.
     */
    public static RequestSpec buildGetUserFeedUsersBypassApigee(String appId, String appVersion, String accessToken,
                                                            String authority, List<String> upmIdList) {

        PreconditionUtils.checkNotEmpty(appId, "AppId required to make the call");
        PreconditionUtils.checkNotEmpty(accessToken, "UpmId required to make the call");
        PreconditionUtils.checkNotEmpty(authority, "Authority required to make the call");
        PreconditionUtils.checkArgument(upmIdList != null && !upmIdList.isEmpty(), "Valid list of upmIds required to make the call");

        RequestSpec spec = new RequestSpec();
        spec.setMethod(0);
        spec.addHeader("APP_VERSION", appVersion);
        Uri.Builder builder = ApiUtils.getBuilderForAuthority(authority, "https");
        builder.appendEncodedPath(PATH_USERFEED_USERS);
        builder.appendQueryParameter("upmIds", buildUpmParamList(upmIdList));
        spec.setUri(builder.build());
        ApiUtils.addDirectAccessAuthHeaders(appId, accessToken, spec);
        return spec;
    }

    /**
     * Token variant of the lookup; appId is not checked here and is sent as a header as given.
     */
    public static RequestSpec buildGetUserFeedUsers(String accessToken, String authority, String appId, String appVersion,
                                                List<String> upmIdList) {

        PreconditionUtils.checkNotEmpty(accessToken, "Access token required to make the call");
        PreconditionUtils.checkNotEmpty(authority, "Authority required to make the call");
        PreconditionUtils.checkArgument(upmIdList != null && !upmIdList.isEmpty(), "Valid list of upmIds required to make the call");

        RequestSpec spec = new RequestSpec();
        spec.setMethod(0);
        spec.addHeader("appId", appId);
        spec.addHeader("APP_VERSION", appVersion);
        Uri.Builder builder = ApiUtils.getBuilderForAuthority(authority, "https");
        builder.appendEncodedPath(PATH_USERFEED_USERS);
        builder.appendQueryParameter("upmIds", buildUpmParamList(upmIdList));
        builder.appendQueryParameter("access_token", accessToken);
        spec.setUri(builder.build());
        return spec;
    }

    /**
     * Joins ids with commas, no spaces and no leading separator: ["a","b","c"] gives "a,b,c", and
     * a single id gives just that id. Both callers reject empty lists, which would otherwise give
     * an empty string.
     */
    private static String buildUpmParamList(List<String> upmIdList){

        StringBuilder sb = new StringBuilder();
        for(int i=0; i < upmIdList.size(); i++ ) {
            if(i > 0) {
                sb.append(",");
            }
            
            sb.append(upmIdList.get(i));
        }
        return sb.toString();
    }

    /**
     * Direct-access delete: postId is not checked and goes into the path unencoded, and
     * addDirectAccessAuthHeaders receives appId and userId rather than a token.
     */
    public static RequestSpec buildDeleteFeedPostBypassApigee(String authority, String appId, String appVersion,
                                                String userId, String postId) {

        PreconditionUtils.checkNotEmpty(appId, "AppId required to make the call");
        PreconditionUtils.checkNotEmpty(userId, "UpmId required to make the call");
        PreconditionUtils.checkNotEmpty(authority, "Authority required to make the call");


        RequestSpec spec = new RequestSpec();
        // Code 3 is also what buildDeleteFeedPost sets, which is what separates both deletes from
        // the get-by-id builders that share their path.
        spec.setMethod(3);
        spec.addHeader("APP_VERSION", appVersion);
        Uri.Builder builder = ApiUtils.getBuilderForAuthority(authority, "https");
        builder.appendEncodedPath(PATH_FEED_DELETE);
        builder.appendEncodedPath(postId);
        spec.setUri(builder.build());
        ApiUtils.addDirectAccessAuthHeaders(appId, userId, spec);
        return spec;
    }

    /**
     * Only authority is checked; appId, accessToken and postId pass through as given, with the
     * token added as the access_token query parameter after the post id segment.
     */
    public static RequestSpec buildDeleteFeedPost(String authority, String appId, String appVersion,
                                                                      String accessToken, String postId) {

        PreconditionUtils.checkNotEmpty(authority, "Authority required to make the call");

        RequestSpec spec = new RequestSpec();
        spec.setMethod(3);
        spec.addHeader("appId", appId);
        spec.addHeader("APP_VERSION", appVersion);
        Uri.Builder builder = ApiUtils.getBuilderForAuthority(authority, "https");
        builder.appendEncodedPath(PATH_FEED_DELETE).appendEncodedPath(postId).appendQueryParameter("access_token",
                accessToken);
        spec.setUri(builder.build());
        return spec;
    }

    /**
     * Same path and token handling as buildDeleteFeedPost, but with method code 0 instead of 3.
     */
    public static RequestSpec buildGetFeedPostById(String authority, String appId, String appVersion,
                                                   String accessToken, String postId) {

        PreconditionUtils.checkNotEmpty(authority, "Authority required to make the call");

        RequestSpec spec = new RequestSpec();
        spec.setMethod(0);
        spec.addHeader("appId", appId);
        spec.addHeader("APP_VERSION", appVersion);
        Uri.Builder builder = ApiUtils.getBuilderForAuthority(authority, "https");
        builder.appendEncodedPath(PATH_FEED_GET).appendEncodedPath(postId).appendQueryParameter("access_token",
                accessToken);
        spec.setUri(builder.build());
        return spec;
    }

    /**
     * Direct-access get-by-id: no token in the URI, and appId and userId go to
     * addDirectAccessAuthHeaders.
     */
    public static RequestSpec buildGetFeedPostByIdBypassApigee(String authority, String appId, String appVersion,
                                          String userId, String postId) {

        PreconditionUtils.checkNotEmpty(appId, "AppId required to make the call");
        PreconditionUtils.checkNotEmpty(userId, "UpmId required to make the call");
        PreconditionUtils.checkNotEmpty(authority, "Authority required to make the call");


        RequestSpec spec = new RequestSpec();
        spec.setMethod(0);
        spec.addHeader("APP_VERSION", appVersion);
        Uri.Builder builder = ApiUtils.getBuilderForAuthority(authority, "https");
        builder.appendEncodedPath(PATH_FEED_GET);
        builder.appendEncodedPath(postId);
        spec.setUri(builder.build());
        ApiUtils.addDirectAccessAuthHeaders(appId, userId, spec);
        return spec;
    }

    /**
     * Direct-access user feed: locale is added only when non-null, then addFeedParams appends
     * start_time, limit and brand_channel after it, so the query reads locale, start_time, limit,
     * brand_channel.
     */
    public static RequestSpec buildGetFeedMeUserFeedBypassApigee(final String authority, String appId, final String appVersion,
                                                final String userId, final long startTimeSeconds, final int limit,
                                                String locale, String brandChannel) {
        PreconditionUtils.checkNotEmpty(authority, "Authority required to make the call");
        PreconditionUtils.checkNotEmpty(appId, "AppId required to make the call");
        PreconditionUtils.checkNotEmpty(userId, "UpmId required to make the call");

        RequestSpec spec = new RequestSpec();
        spec.setMethod(0);
        spec.addHeader("APP_VERSION", appVersion);
        Uri.Builder builder = ApiUtils.getBuilderForAuthority(authority, "https");
        builder.appendEncodedPath(PATH_USERFEED);
        if(locale != null) {
            builder.appendQueryParameter(FeedKey.LOCALE, locale);
        }
        spec.setUri(builder.build());
        // Headers are set before addFeedParams runs; it replaces only the URI, so these headers
        // stay on the spec.
        ApiUtils.addDirectAccessAuthHeaders(appId, userId, spec);
        addFeedParams(startTimeSeconds, limit, brandChannel, spec);
        return spec;
    }

    /**
     * Token variant of the user feed; appId is not checked, and the query order is access_token,
     * locale, then the feed parameters.
     */
    public static RequestSpec buildGetFeedMeUserFeed(final String authority, final String appId,
                                                     final String appVersion, final String accessToken,
                                                     final long startTimeSeconds, final int limit,
                                                     final String locale, String brandChannel) {
        PreconditionUtils.checkNotEmpty(authority, "Authority required to make the call");
        PreconditionUtils.checkNotEmpty(accessToken, "Access Token required to make the call");
        RequestSpec spec = new RequestSpec();
        spec.setMethod(0);
        spec.addHeader("appId", appId);
        spec.addHeader("APP_VERSION", appVersion);
        Uri.Builder builder = ApiUtils.getBuilderForAuthority(authority, "https");
        builder.appendEncodedPath(PATH_USERFEED).appendQueryParameter("access_token", accessToken);
        if(locale != null) {
            builder.appendQueryParameter(FeedKey.LOCALE, locale);
        }
        spec.setUri(builder.build());
        addFeedParams(startTimeSeconds, limit, brandChannel, spec);
        return spec;
    }

    /**
     * Unlike buildGetFeedposts, start_time and limit are always appended here, even when negative.
     * buildUpon copies the URI the spec already holds, so the caller must call setUri first, and
     * earlier query parameters stay ahead of these.
     */
    private static void addFeedParams(long startTimeSeconds, int limit, String brandChannel, RequestSpec spec) {
        //not handling invalid dates...will behave the same as Rfc3339DateUtils.format(long)
        final Uri.Builder builder = spec.getUri().buildUpon().appendQueryParameter(FeedKey.START_TIME,
                Rfc3339DateUtils.format(startTimeSeconds)).appendQueryParameter(FeedKey.LIMIT, Integer.toString(limit));
        // A null brandChannel drops the parameter entirely, which is how the userposts overload
        // leaves it out.
        if (brandChannel != null) {
            builder.appendQueryParameter("brand_channel", brandChannel);
        }
        spec.setUri(builder.build());
    }

    /**
     * Makes no precondition checks; the URI comes from buildUserpostsUri and carries no query
     * parameters.
     */
    public static RequestSpec buildGetFeedUserpostsRequestSpecBypassApigee(String authority, String appId, String appVersion, String userId) {
        RequestSpec spec = new RequestSpec();
        spec.setMethod(0);
        spec.addHeader("APP_VERSION", appVersion);
        spec.setUri(buildUserpostsUri(authority));
        ApiUtils.addDirectAccessAuthHeaders(appId, userId, spec);
        return spec;
    }

    /**
     * Adds start_time and limit to the base userposts spec, with null brandChannel, so no
     * brand_channel parameter is sent.
     */
    public static RequestSpec buildGetFeedUserpostsRequestSpecBypassApigee(String authority, String appId, String appVersion,
                                                                       String userId, long startTimeSeconds, int limit) {
        RequestSpec spec = buildGetFeedUserpostsRequestSpecBypassApigee(authority, appId, appVersion, userId);
        addFeedParams(startTimeSeconds, limit, null, spec);
        return spec;
    }


    /**
     * Method code 1 plus a Content-Type of application/json; this builder sets no body, only
     * headers and the URI.
     */
    public static RequestSpec buildPostFeedPostRequestSpecBypassApigee(String authority, String appId, String appVersion, String userId) {
        RequestSpec spec = new RequestSpec();
        spec.setMethod(1);
        spec.addHeader("APP_VERSION", appVersion);

        spec.setUri(buildUserpostsUri(authority));
        spec.addHeader("Content-Type", "application/json");
        ApiUtils.addDirectAccessAuthHeaders(appId, userId, spec);
        return spec;
    }

    /**
     * Both direct-access userposts builders use this; the token variants append the same path
     * themselves so they can add access_token.
     */
    public static Uri buildUserpostsUri(final String authority) {
        Uri.Builder builder = ApiUtils.getBuilderForAuthority(authority, "https");
        builder.appendEncodedPath(PATH_USERPOSTS);
        return builder.build();
    }

    /**
     * No inputs are checked; the token goes in the query, so this URI differs from
     * buildUserpostsUri's output.
     */
    public static RequestSpec buildGetFeedUserpostsRequestSpec(String authority, String appId, String appVersion, String accessToken) {
        RequestSpec spec = new RequestSpec();
        spec.setMethod(0);

        spec.addHeader("appId", appId);
        spec.addHeader("APP_VERSION", appVersion);
        Uri.Builder builder = ApiUtils.getBuilderForAuthority(authority, "https");
        builder.appendEncodedPath(PATH_USERPOSTS);
        builder.appendQueryParameter("access_token", accessToken);
        spec.setUri(builder.build());

        return spec;
    }

    /**
     * The Uri.Builder is created before the method and headers are set, but only the final setUri
     * stores the URI, so the order of these steps does not change the result.
     */
    public static RequestSpec buildPostFeedPostRequestSpec(String authority, String appId, String appVersion, String accessToken) {
        RequestSpec spec = new RequestSpec();
        Uri.Builder builder = ApiUtils.getBuilderForAuthority(authority, "https");
        builder.appendEncodedPath(PATH_USERPOSTS);
        spec.setMethod(1);
        spec.addHeader("appId", appId);
        spec.addHeader("APP_VERSION", appVersion);
        builder.appendQueryParameter("access_token", accessToken);
        spec.setUri(builder.build());
        spec.addHeader("Content-Type", "application/json");
        return spec;
    }

}
