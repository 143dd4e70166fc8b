package com.jalsalix.shared.net.core.util;

import android.net.Uri;
import android.text.TextUtils;

import com.jalsalix.shared.net.core.RequestSpec;

import java.util.Map;

/**
 * Class for creating and manipulating Api endpoint uris.
 */
public class ApiUtils {

    /**
     * Builds a {@link android.net.Uri.Builder} for constructing a request to the API {@code host}
     * using the https scheme.
     * @param host The host of the service.
     * @return the {@link android.net.Uri.Builder} to be used to append the resource paths desired.
     */
    public static Uri.Builder getBuilderForAuthority(String host) {
        return getBuilderForAuthority(host, "https");
    }

    /**
     * Builds a {@link android.net.Uri.Builder} for constructing a request to the API {@code host}.
     * @param host The host of the service.
     * @param scheme The scheme to use; https if null or empty.
     * @return the {@link android.net.Uri.Builder} to be used to append the resource paths desired.
     */
    public static Uri.Builder getBuilderForAuthority(String host, String scheme) {
        Uri.Builder builder = new Uri.Builder();

        // Null and empty both fall back to https, so the one-argument overload and
        // buildUri(authority, path, params) always produce https URIs.
        if (scheme == null || scheme.isEmpty()) {
            scheme = "https";
        }
        // encodedAuthority inserts the host unescaped, so it may carry a port such as "host:8080".
        builder.scheme(scheme).encodedAuthority(host);

        return builder;
    }

    /**
     * Build a Uri based on a host path and query params.
     * @param authority The authority of the service.
     * @param path The path to the path desired to execute.
     * @param queryParams The query params to set.
     * @return The built {@link android.net.Uri}.
     */
    public static Uri buildUri(String authority, String path, Map<String, String> queryParams) {
        return buildUri(authority, null, path, queryParams);
    }

    /**
     * Build a URI based on a host path and query params.
     * @param authority The authority of the service.
     * @param scheme The scheme to use.
     * @param path The path to the path desired to execute.
     * @param queryParams The query params to set.
     * @return The built {@link android.net.Uri}.
     */
    public static Uri buildUri(String authority, String scheme, String path, Map<String, String> queryParams) {
        Uri.Builder builder = getBuilderForAuthority(authority, scheme);
        // The path is appended as already encoded, so the caller must escape any reserved
        // characters.
        builder.appendEncodedPath(path);

        // A null or empty map adds no query string. Keys and values are escaped here and appear in
        // the map's iteration order.
        if (queryParams != null && !queryParams.isEmpty()) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return builder.build();
    }

    /**
     * Add auth related headers for direct execute to skip Apigee.
     */
    public static void addDirectAccessAuthHeaders(String appId, String upmId, RequestSpec requestSpec) {
        // Add APPID header
        requestSpec.addHeader("appId", appId);

        // Add UPMID header
        requestSpec.addHeader("upmId", upmId);

        // Add header to test skip apigee oauth
        requestSpec.addHeader("X-Test", "testskipapigee");
    }

    /**
     * Method to add optional string parameters to the Uri Builder if the parameter string is present.
     * @param param The name of the parameter to add
     * @param value The value of the parameter with which to add to the Uri Builder
     * @param builder The Uri.Builder with which to append the parameter
     */
    public static void addOptionalParam(String param, String value, Uri.Builder builder) {
        // TextUtils.isEmpty treats null and "" alike, so both are skipped; a value of only spaces
        // is still appended.
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(param, value);
        }
    }

    /**
     * Method to add optional Integer parameters to the request builder if the parameter is present.
     * @param param The name of the parameter to add
     * @param value The Integer value of the parameter to add
     * @param builder The Uri.Builder with which to append the parameter
     */
    public static void addOptionalParam(String param, Integer value, Uri.Builder builder) {
        // Only null is skipped; zero is appended as "0", for example "limit=0".
        if (value != null) {
            builder.appendQueryParameter(param, Integer.toString(value));
        }
    }

    /**
     * Method to add optional Long parameters to the Uri Builder if the long value is not null.
     *
     * @param param The name of the parameter to add.
     * @param longValue The long value of the parameter to add.
     * @param builder The Uri.Builder with which to append the parameter.
     */
    public static void addOptionalParam(String param, Long longValue, Uri.Builder builder) {
        // Same rule as the Integer overload: null is skipped, and 0L is appended as "0".
        if (longValue != null) {
            builder.appendQueryParameter(param, Long.toString(longValue));
        }
    }
}
