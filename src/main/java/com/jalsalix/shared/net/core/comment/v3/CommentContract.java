package com.jalsalix.shared.net.core.comment.v3;

import android.net.Uri;
import android.text.format.Time;

import com.jalsalix.shared.net.core.RequestSpec;
import com.jalsalix.shared.net.core.comment.CommentHeader;
import com.jalsalix.shared.net.core.comment.CommentParam;
import com.jalsalix.shared.net.core.util.ApiUtils;
import com.jalsalix.shared.net.core.util.PreconditionUtils;
import com.jalsalix.shared.net.core.util.Rfc3339DateUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Static builders of RequestSpec objects for the comment endpoints. Most calls have two forms. The
 * token form sends access_token as a query parameter plus an appId header. The BypassApigee form
 * uses direct-access auth headers built from the app and UPM IDs instead.
 */
public class CommentContract implements CommentHeader, CommentParam {

    private static final String PATH_COMMENT = "plus/v3/comments";
    private static final String PATH_COMMENT_COUNT = "plus/v3/comments/count";

    /**
     * API to get a bulk count of NIKE+ comments for a list of objects.
     *
     * @param accessToken The access token
     * @param appId The app Id
     * @param versionName The version name of the app
     * @param authority Authority in which to call
     * @param params Map of the objects; each entry is sent as "key:value". Cannot be null.
     *
     * @return RequestSpec Request spec used for communicating with the server
     */
    public static RequestSpec buildGetBulkCommentCount(String accessToken, String appId, String versionName,
                                                       String authority, Map<String, String> params) {
        // All checks run before anything is built, so a missing value fails here rather than
        // yielding a half-filled request.
        PreconditionUtils.checkNotEmpty(accessToken, "Access token required to make the call");
        PreconditionUtils.checkNotEmpty(appId, "AppId required to make the call");
        PreconditionUtils.checkNotEmpty(versionName, "Version name required to make the call");
        PreconditionUtils.checkNotEmpty(authority, "Authority required to make the call");

        RequestSpec commentReq = new RequestSpec();
        commentReq.setMethod(0); // GET
        commentReq.addHeader("appId", appId);
        commentReq.addHeader("APP_VERSION", versionName);
        Uri.Builder uriBuilder = ApiUtils.getBuilderForAuthority(authority, "https");
        uriBuilder.appendEncodedPath(PATH_COMMENT_COUNT);
        // The token travels in the query string, unlike the bypass builders, which carry auth in
        // headers.
        uriBuilder.appendQueryParameter("access_token", accessToken);

        // Add the params
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Each entry becomes its own repeated object parameter; for example, key "a" with
            // value "1" gives object=a:1. Order follows the map's iteration order. A null map
            // throws NullPointerException at the loop.
            uriBuilder.appendQueryParameter("object", param.getKey() + ":" + param.getValue());
        }
        commentReq.setUri(uriBuilder.build());
        return commentReq;
    }

    /**
     * Fills in the request spec for deleting a comment and bypasses apigee.
     * @param appId The app Id
     * @param versionName The version name of the app
     * @param upmId The UPM ID of the user
     * @param authority Authority in which to call
     * @param commentId The comment ID
     * @return RequestSpec Request spec used for communicating with the server
     */
    public static RequestSpec buildDeleteCommentRequestSpecBypassApigee(String appId,
                                                                        String versionName,
                                                                        String upmId,
                                                                        String authority,
                                                                        String commentId ) {
        // Authority and comment ID are not checked here; getDefaultDeleteRequestSpec checks them
        // on the next step.
        PreconditionUtils.checkNotEmpty(appId, "AppId required to make the call");
        PreconditionUtils.checkNotEmpty(versionName, "Version name required to make the call");
        PreconditionUtils.checkNotEmpty(upmId, "UpmId required to make the call");

        // Runs before the URI is built, so an empty authority or comment ID is rejected before it
        // reaches the path.
        RequestSpec deleteCommentReq = getDefaultDeleteRequestSpec(authority, commentId);
        // Path is plus/v3/comments/{commentId}. No access_token is added because auth goes in
        // headers.
        deleteCommentReq.setUri(ApiUtils.buildUri(authority, "https", PATH_COMMENT + "/" + commentId, null));
        deleteCommentReq.addHeader("APP_VERSION", versionName);
        // These headers take the place of the access_token parameter and appId header used by the
        // token variant.
        ApiUtils.addDirectAccessAuthHeaders(appId, upmId, deleteCommentReq);

        return deleteCommentReq;
    }

    /**
     * Fills in the request spec for deleting a comment.
     * @param accessToken The access token
     * @param appId The app Id
     * @param versionName The version name of the app
     * @param authority Authority in which to call
     * @param commentId The comment ID
     * @return RequestSpec Request spec used for communicating with the server
     */
    public static RequestSpec buildDeleteCommentRequestSpec(String accessToken, String appId,
                                                            String versionName, String authority,
                                                            String commentId) {
        PreconditionUtils.checkNotEmpty(accessToken, "Access token required to make the call");
        PreconditionUtils.checkNotEmpty(appId, "AppId required to make the call");
        PreconditionUtils.checkNotEmpty(versionName, "Version name required to make the call");

        // Also checks authority and comment ID, which are not checked above.
        RequestSpec deleteCommentReq = getDefaultDeleteRequestSpec(authority, commentId);

        deleteCommentReq.addHeader("appId", appId);
        deleteCommentReq.addHeader("APP_VERSION", versionName);

        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("access_token", accessToken);
        //noinspection ConstantConditions
        Uri uri = ApiUtils.buildUri(authority, PATH_COMMENT + "/" + commentId, queryParams);
        deleteCommentReq.setUri(uri);

        return deleteCommentReq;
    }

    /**
     * Shared by both delete builders. It only checks authority and comment ID and sets DELETE, so
     * callers must add the URI and headers themselves.
     */
    private static RequestSpec getDefaultDeleteRequestSpec(String authority,
                                                           String commentId) {
        PreconditionUtils.checkNotEmpty(authority, "Authority required to make the call");
        PreconditionUtils.checkNotEmpty(commentId, "Comment ID required to make the call");

        RequestSpec deleteCommentReq = new RequestSpec();
        deleteCommentReq.setMethod(3); // DELETE

        return deleteCommentReq;
    }

    /**
     * Returns a {@link RequestSpec} set up to POST comments to the NIKE+
     * comment endpoints, bypassing Apigee.
     *
     * @param appId the unique ID of the app sending the comment
     * @param versionName the version of the app sending the comment
     * @param upmId the UPM ID of the user sending the comment
     * @param authority the authority
     *
     * @return the RequestSpec
     */
    public static RequestSpec buildPostCommentRequestSpecBypassApigee(String appId,
                                                                      String versionName,
                                                                      String upmId,
                                                                      String authority) {
        PreconditionUtils.checkNotEmpty(appId, "AppId required to make the call");
        PreconditionUtils.checkNotEmpty(versionName, "Version name required to make the call");
        PreconditionUtils.checkNotEmpty(upmId, "UpmId required to make the call");
        PreconditionUtils.checkNotEmpty(authority, "Authority required to make the call");

        RequestSpec postCommentReq = new RequestSpec();
        // No body is set here; the caller supplies it, for example the JSON string from
        // PostCommentRequestMarshaller.
        postCommentReq.setMethod(1); // POST
        postCommentReq.addHeader("Content-Type", "application/json");
        postCommentReq.addHeader("APP_VERSION", versionName);
        postCommentReq.setUri(ApiUtils.buildUri(authority, "https", PATH_COMMENT, null));
        // Direct-access headers replace the access_token parameter and appId header of the token
        // variant.
        ApiUtils.addDirectAccessAuthHeaders(appId, upmId, postCommentReq);

        return postCommentReq;
    }

    /**
     * Returns a {@link RequestSpec} set up to POST comments to the NIKE+
     * comment endpoints.
     *
     * @param accessToken the access token
     * @param appId the unique ID of the app sending the comment
     * @param versionName the version of the app sending the comment
     * @param authority the authority
     *
     * @return the RequestSpec
     */
    public static RequestSpec buildPostCommentRequestSpec(String accessToken,
                                                          String appId,
                                                          String versionName,
                                                          String authority) {
        PreconditionUtils.checkNotEmpty(accessToken, "Access token required to make the call");
        PreconditionUtils.checkNotEmpty(appId, "AppId required to make the call");
        PreconditionUtils.checkNotEmpty(versionName, "Version name required to make the call");
        PreconditionUtils.checkNotEmpty(authority, "Authority required to make the call");

        RequestSpec postCommentReq = new RequestSpec();
        postCommentReq.setMethod(1); // POST
        postCommentReq.addHeader("Content-Type", "application/json");
        postCommentReq.addHeader("appId", appId);
        postCommentReq.addHeader("APP_VERSION", versionName);

        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("access_token", accessToken);

        //noinspection ConstantConditions
        Uri uri = ApiUtils.buildUri(authority, "https", PATH_COMMENT, queryParams);
        postCommentReq.setUri(uri);

        return postCommentReq;
    }

    /**
     * Returns a {@link RequestSpec} set up to query the NIKE+ comment endpoints
     * for all comments associated with a piece of content, bypassing apigee.
     *
     * @param appId the unique ID of the app requesting the comments
     * @param versionName the version of the app requesting the comments
     * @param upmId the UPM ID of the user associated with the app requesting the comments
     * @param authority the authority
     * @param objectId the ID of the piece of content
     * @param objectType the type of the piece of the content
     * @param startTime an optional {@link Time} sent as the start time of the query;
     *        null to leave it out.
     * @param limit the number of comments to be returned
     * @return the RequestSpec
     */
    public static RequestSpec buildGetCommentsForObjectRequestSpecBypassApigee(String appId,
                                                             String versionName,
                                                             String upmId,
                                                             String authority,
                                                             String objectId,
                                                             String objectType,
                                                             Time startTime,
                                                             Integer limit) {
        // Authority, object ID and object type are not checked here; the shared builder checks
        // them after the map is filled.
        PreconditionUtils.checkNotEmpty(appId, "AppId required to make the call");
        PreconditionUtils.checkNotEmpty(versionName, "Version name required to make the call");
        PreconditionUtils.checkNotEmpty(upmId, "UpmId required to make the call");

        // Include query parameters.
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("object_id", objectId);
        queryParams.put("object_type", objectType);
        if (startTime != null) {
            // Sent as an RFC 3339 string built from epoch milliseconds. When startTime is null the
            // parameter is left out entirely.
            queryParams.put("start_time", Rfc3339DateUtils.format(startTime.toMillis(false)));
        }
        // limit is always sent. A null Integer goes through String.valueOf(Object) and is sent as
        // the text "null".
        queryParams.put("limit", String.valueOf(limit));

        // The helper also adds appId and APP_VERSION headers, so this request carries those as
        // well as the direct-access headers.
        RequestSpec getCommentReq = buildDefaultGetCommentsByObjectRequestSpec(authority, appId, versionName, queryParams);
        ApiUtils.addDirectAccessAuthHeaders(appId, upmId, getCommentReq);

        return getCommentReq;
    }

    /**
     * Retrieves all the comments associated with an object
     * @param accessToken The access token
     * @param appId The app Id
     * @param versionName Version name of the app
     * @param authority Authority in which to call
     * @param objectId the ID of the piece of content
     * @param objectType the type of the piece of the content
     * @param startTime an optional {@link Time} sent as the start time of the query;
     *                  null to leave it out.
     * @param limit Limit of the comments to be retrieved at a time.
     *
     * @return RequestSpec Request spec used for communicating with the server
     */
    public static RequestSpec buildGetCommentsForObjectRequestSpec(String accessToken,
                                                                   String appId,
                                                                   String versionName,
                                                                   String authority,
                                                                   String objectId,
                                                                   String objectType,
                                                                   Time startTime,
                                                                   Integer limit) {
        // access_token is put into the same query map, so it is sent in the query string next to
        // the object parameters.
        PreconditionUtils.checkNotEmpty(accessToken, "Access token required to make the call");
        PreconditionUtils.checkNotEmpty(appId, "AppId required to make the call");
        PreconditionUtils.checkNotEmpty(versionName, "Version name required to make the call");

        // Get a local variable of the QueryParams.
        Map<String, String> queryParams = new HashMap<>();

        // Include query parameters.
        queryParams.put("access_token", accessToken);
        queryParams.put("object_id", objectId);
        queryParams.put("object_type", objectType);
        if (startTime != null) {
            queryParams.put("start_time", Rfc3339DateUtils.format(startTime.toMillis(false)));
        }
        queryParams.put("limit", String.valueOf(limit));

        return buildDefaultGetCommentsByObjectRequestSpec(authority, appId, versionName, queryParams);
    }

    /**
     * The default Get Comment Request Spec.
     * @param authority Authority in which to call the endpoint
     * @param appId The app Id
     * @param versionName The version name of the app
     * @param queryParams Query Params for the network calls
     * @return RequestSpec Request spec used for communicating with the server
     */
    private static RequestSpec buildDefaultGetCommentsByObjectRequestSpec (String authority, String appId,
                                                                           String versionName, Map<String, String> queryParams) {
        // Object ID and type are read back from the map, so callers must use exactly these keys. A
        // missing key reads as null.
        PreconditionUtils.checkNotEmpty(authority, "Authority required in filling out request spec");
        PreconditionUtils.checkNotEmpty(queryParams.get("object_id"), "Object ID required in filling out the request spec");
        PreconditionUtils.checkNotEmpty(queryParams.get("object_type"),"Object Type required in filling out the request spec");

        RequestSpec getCommentReq = new RequestSpec();
        getCommentReq.setMethod(0); // GET

        // Uses the buildUri overload without a scheme argument, as the token delete builder does.
        Uri uri = ApiUtils.buildUri(authority, PATH_COMMENT, queryParams);
        getCommentReq.setUri(uri);

        getCommentReq.addHeader("appId", appId);
        getCommentReq.addHeader("APP_VERSION", versionName);

        return getCommentReq;
    }
}
