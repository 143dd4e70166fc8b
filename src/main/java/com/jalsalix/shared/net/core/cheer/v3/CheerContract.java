/*
 * Builds RequestSpec objects for the plus/v3 cheer endpoints: counting cheers for several objects,
 * reading cheers for one object with paging, posting a cheer, and reading cheers for several
 * objects at once. The builders check their required strings with PreconditionUtils before
 * building, set method code 0 for GET or 1 for POST, add an APP_VERSION header and assemble the
 * Uri from the base URL through ApiUtils. Builders whose names end in BypassApigee take a upmId
 * and finish with ApiUtils.addDirectAccessAuthHeaders. The others carry the access token as an
 * access_token query parameter. Both bulk builders delegate to
 * buildBaseGetCheersInBulkRequestSpec, which enforces the pair and limit rules.
 */
package com.jalsalix.shared.net.core.cheer.v3;

import android.net.Uri;
import android.text.format.Time;

import com.jalsalix.shared.net.core.Header;
import com.jalsalix.shared.net.core.RequestSpec;
import com.jalsalix.shared.net.core.cheer.CheerParam;
import com.jalsalix.shared.net.core.util.ApiUtils;
import com.jalsalix.shared.net.core.util.PreconditionUtils;
import com.jalsalix.shared.net.core.util.Rfc3339DateUtils;

import java.util.Map;

/**
 * Builds request specs for the cheer v3 endpoints.
 */
public class CheerContract implements Header, CheerParam {

    /**
     * Standard separator for object and ID
     */
    public static final String OBJECT_TYPE_ID_PARAM_SEPERATOR = ":";

    /**
     * Appended with appendEncodedPath, so the slashes act as path separators and are not escaped.
     */
    private static final String PATH_CHEER = "plus/v3/cheers";

    private static final String PATH_CHEER_COUNT = "plus/v3/cheers/count";

    /**
     * Builds a GET for the cheer counts of several objects. Each map entry becomes one repeated
     * object query parameter in key:value form, so an entry with key run and value 42 gives
     * object=run:42. Parameters follow the map's iteration order. The map must be non-null, and an
     * empty map yields a request with no object parameter.
     */
    public static RequestSpec buildGetBulkCheerCount(String accessToken, String appId, String appVersion, String baseUrl,
                                                     Map<String, String> objectIdTypePairs) {
        PreconditionUtils.checkNotEmpty(accessToken, "Access token required to make the call");
        PreconditionUtils.checkNotEmpty(appId, "AppId required to make the call");
        PreconditionUtils.checkNotEmpty(appVersion, "Version name required to make the call");
        PreconditionUtils.checkNotEmpty(baseUrl, "Authority required to make the call");

        RequestSpec requestSpec = new RequestSpec();
        // GET
        requestSpec.setMethod(0);
        requestSpec.addHeader("appId", appId);
        requestSpec.addHeader("APP_VERSION", appVersion);

        // Passes https as the scheme explicitly, while the other builders use the one-argument
        // form.
        Uri.Builder uriBuilder = ApiUtils.getBuilderForAuthority(baseUrl, "https");
        uriBuilder.appendEncodedPath(PATH_CHEER_COUNT);
        uriBuilder.appendQueryParameter("access_token", accessToken);

        // Each entry appends its own object parameter rather than joining all pairs into one
        // value.
        for (Map.Entry<String, String> entry : objectIdTypePairs.entrySet()) {
            // format should be objectType:objectId
            uriBuilder.appendQueryParameter("object",
                    entry.getKey() + OBJECT_TYPE_ID_PARAM_SEPERATOR + entry.getValue());
        }

        requestSpec.setUri(uriBuilder.build());
        return requestSpec;
    }

    /**
     * Builds part of the request. By that I mean this sets up headers and query parameters
     *
     * @param objectId Object id to get cheers for
     * @param objectType Object Type. see ObjectTypes
     * @param startTime specify how far back to get cheers for. Useful for pagination.
     * @param limit max number of cheers to retrieve at once
     */
    public static RequestSpec buildGetCheersByObjectWithPaginationBypassApigee(
            String appId, String appVersion, String upmId, String baseUrl, String objectId, String objectType,
            Time startTime, Integer limit) {

        // appId and upmId are required here because they feed the direct-access auth headers added
        // at the end, which take the place of an access token.
        PreconditionUtils.checkNotEmpty(appId, "AppId required to make the call");
        PreconditionUtils.checkNotEmpty(upmId, "UpmId required to make the call");
        PreconditionUtils.checkNotEmpty(baseUrl, "Authority required to make the call");

        RequestSpec requestSpec = new RequestSpec();
        // GET
        requestSpec.setMethod(0);
        requestSpec.addHeader("APP_VERSION", appVersion);

        // object_type and object_id are always appended, even when null.
        Uri.Builder uriBuilder = ApiUtils.getBuilderForAuthority(baseUrl);
        uriBuilder.appendEncodedPath(PATH_CHEER)
                .appendQueryParameter("object_type", objectType)
                .appendQueryParameter("object_id", objectId);

        // start_time is optional. toMillis(false) honours the Time's own daylight-saving flag
        // instead of recomputing it, and the millis are then formatted as RFC 3339.
        if (startTime != null) {
            // permitted format is RFC3339
            uriBuilder.appendQueryParameter("start_time", Rfc3339DateUtils.format(startTime.toMillis(false)));
        }

        // limit is sent only when given, and it is not range-checked here, unlike the 1 to 5 rule
        // on the bulk path.
        if (limit != null) {
            uriBuilder.appendQueryParameter("limit", String.valueOf(limit));
        }

        requestSpec.setUri(uriBuilder.build());

        // Adds the direct-access auth headers once the Uri is set, so this variant carries no
        // access_token parameter.
        ApiUtils.addDirectAccessAuthHeaders(appId, upmId, requestSpec);
        return requestSpec;
    }

    /**
     * Builds part of the request. By that I mean this sets up headers and query parameters
     *
     * @param objectId Object id to get cheers for
     * @param objectType Object Type. see ObjectTypes
     * @param startTime specify how far back to get cheers for. Useful for pagination.
     * @param limit max number of cheers to retrieve at once
     */
    public static RequestSpec buildGetCheersByObjectWithPagination(String accessToken, String baseUrl, String appId,
            String appVersion, String objectId, String objectType, Time startTime, Integer limit) {

        // Only the token and base URL are checked here, so appId and appVersion go into the
        // headers as given.
        PreconditionUtils.checkNotEmpty(accessToken, "Access token required");
        PreconditionUtils.checkNotEmpty(baseUrl, "Authority required to make the call");

        RequestSpec requestSpec = new RequestSpec();
        // GET
        requestSpec.setMethod(0);
        requestSpec.addHeader("appId", appId);
        requestSpec.addHeader("APP_VERSION", appVersion);

        Uri.Builder uriBuilder = ApiUtils.getBuilderForAuthority(baseUrl);
        // The token goes first in the query string, ahead of object_type and object_id.
        uriBuilder.appendEncodedPath(PATH_CHEER)
                .appendQueryParameter("access_token", accessToken)
                .appendQueryParameter("object_type", objectType)
                .appendQueryParameter("object_id", objectId);

        // Same optional RFC 3339 start_time as the direct-access variant.
        if (startTime != null) {
            // permitted format is RFC3339
            uriBuilder.appendQueryParameter("start_time",
                    Rfc3339DateUtils.format(startTime.toMillis(false)));
        }

        if (limit != null) {
            uriBuilder.appendQueryParameter("limit", String.valueOf(limit));
        }

        requestSpec.setUri(uriBuilder.build());
        return requestSpec;
    }

    /**
     * Builds a POST to plus/v3/cheers with a JSON content type. The spec holds only the method,
     * Uri and headers, so the body must be supplied alongside it.
     */
    public static RequestSpec buildCheerObjectRequestSpecBypassApigee(
            String appId, String appVersion, String upmId, String baseUrl) {
        PreconditionUtils.checkNotEmpty(appId, "AppId required to make the call");
        PreconditionUtils.checkNotEmpty(upmId, "UpmId required to make the call");
        PreconditionUtils.checkNotEmpty(baseUrl, "Authority required to make the call");

        RequestSpec requestSpec = new RequestSpec();
        // POST
        requestSpec.setMethod(1);

        // content type header
        requestSpec.addHeader("APP_VERSION", appVersion);
        requestSpec.addHeader("Content-Type", "application/json");

        String endpointPath = PATH_CHEER;

        // set Uri
        Uri uri = ApiUtils.buildUri(baseUrl, endpointPath, null);
        requestSpec.setUri(uri);
        ApiUtils.addDirectAccessAuthHeaders(appId, upmId, requestSpec);
        return requestSpec;
    }

    /**
     * Token-based POST to the same path. The Uri is built before the spec here, but nothing
     * depends on that order.
     */
    public static RequestSpec buildCheerObjectRequestSpec(
            String accessToken, String baseUrl, String appId, String appVersion) {
        PreconditionUtils.checkNotEmpty(accessToken, "Access Token required to make the call");
        PreconditionUtils.checkNotEmpty(baseUrl, "Authority required to make the call");

        Uri.Builder uriBuilder = ApiUtils.getBuilderForAuthority(baseUrl);
        uriBuilder.appendEncodedPath(PATH_CHEER);
        uriBuilder.appendQueryParameter("access_token", accessToken);

        RequestSpec requestSpec = new RequestSpec();
        // POST
        requestSpec.setMethod(1);
        requestSpec.addHeader("appId", appId);

        // content type header
        requestSpec.addHeader("APP_VERSION", appVersion);
        requestSpec.addHeader("Content-Type", "application/json");

        requestSpec.setUri(uriBuilder.build());
        return requestSpec;
    }

    /**
     * Checks appId and upmId itself and leaves the base URL, pairs and limit to the shared
     * builder. It passes a null token so that authentication comes from the direct-access headers.
     */
    public static RequestSpec buildGetCheersInBulkRequestSpecBypassApigee(
            String appId, String appVersion, String upmId, String baseUrl,
            Integer limit, Map<String, String> objectIdTypePairs) {
        PreconditionUtils.checkNotEmpty(appId, "AppId required to make the call");
        PreconditionUtils.checkNotEmpty(upmId, "UpmId required to make the call");

        RequestSpec requestSpec = buildBaseGetCheersInBulkRequestSpec(
                baseUrl, appId, appVersion, limit, objectIdTypePairs, null /*accessToken*/);
        ApiUtils.addDirectAccessAuthHeaders(appId, upmId, requestSpec);
        return requestSpec;
    }

    /**
     * @param accessToken oauth token
     */
    public static RequestSpec buildGetCheersInBulkRequestSpec(
            String accessToken, String baseUrl, String appId, String appVersion,
            Integer limit, Map<String, String> objectIdTypePairs) {
        // Checks the token before delegating, so on this path the shared builder always receives a
        // non-empty token.
        PreconditionUtils.checkNotEmpty(accessToken, "Access Token required to make the call");
        return buildBaseGetCheersInBulkRequestSpec(
                baseUrl, appId, appVersion, limit, objectIdTypePairs, accessToken);
    }

    /**
     * Shared by both bulk builders. It rejects a missing base URL, a null or empty pair map, and
     * any limit outside 1 to 5, then builds a GET with one object parameter per pair followed by
     * limit.
     */
    private static RequestSpec buildBaseGetCheersInBulkRequestSpec(
            String baseUrl, String appId, String appVersion,
            Integer limit, Map<String, String> objectIdTypePairs, String accessToken) {
        PreconditionUtils.checkNotEmpty(baseUrl, "Authority required to make the call");

        // hasPairs is false for a null or empty map. isValid accepts only whole values from 1 to
        // 5, so 5 passes while null, 0 and 6 all fail.
        boolean hasPairs = objectIdTypePairs != null && objectIdTypePairs.size() > 0;
        PreconditionUtils.checkArgument(hasPairs, "You must specify at least one object type/id pair for getting cheers in bulk");
        boolean isValid = limit != null && (limit >= 1 && limit <= 5);
        PreconditionUtils.checkArgument(isValid, "Limit is required and must be between 1 and 5.");

        RequestSpec requestSpec = new RequestSpec();
        // GET
        requestSpec.setMethod(0);
        requestSpec.addHeader("appId", appId);
        requestSpec.addHeader("APP_VERSION", appVersion);
        // Writes Content-Type straight into the live header map, which has the same effect as
        // addHeader.
        Map<String, String> headers = requestSpec.getHeaders();
        headers.put("Content-Type", "application/json");

        Uri.Builder uriBuilder = ApiUtils.getBuilderForAuthority(baseUrl);
        uriBuilder.appendEncodedPath(PATH_CHEER);

        // The token goes through addOptionalParam because the direct-access path passes null here.
        ApiUtils.addOptionalParam("access_token", accessToken, uriBuilder);

        // Each pair becomes a repeated object parameter, with the key placed before the colon and
        // the value after it.
        if (objectIdTypePairs != null) {
            for (Map.Entry<String, String> entry : objectIdTypePairs.entrySet()) {
                uriBuilder.appendQueryParameter("object",
                        getObjectTypeIdParamValue(entry.getKey(), entry.getValue()));
            }
        }

        // limit is always appended, after all object parameters, because it was validated above.
        uriBuilder.appendQueryParameter("limit", String.valueOf(limit));
        requestSpec.setUri(uriBuilder.build());
        return requestSpec;
    }

    /**
     * Joins with the colon separator, so type run and id 42 give run:42. Because this is string
     * concatenation, a null part becomes the text null.
     */
    private static String getObjectTypeIdParamValue(String objectType, String objectId) {
        return objectType + OBJECT_TYPE_ID_PARAM_SEPERATOR + objectId;
    }
}
