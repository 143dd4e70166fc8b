/*
 * Builds the GET request description for the current user's profile: a fixed path on the given
 * host, the access token as a query parameter, and app identity headers plus an optional time-zone
 * header.
 */
package com.jalsalix.shared.net.core.profile.v1;

import android.net.Uri;
import android.text.TextUtils;

import com.jalsalix.shared.net.core.RequestSpec;
import com.jalsalix.shared.net.core.util.ApiUtils;

public class ProfileContract {

    static final String PATH_PROFILE = "v1.0/me/profile";

    public static RequestSpec buildProfileRequestSpec(String authToken, String appId, String appVersion,
            String host, String timeZoneId) {
        RequestSpec requestSpec = new RequestSpec();
        requestSpec.setMethod(0);
        requestSpec.setUri(buildProfileUri(host, authToken));
        requestSpec.addHeader("appId", appId);
        requestSpec.addHeader("APP_VERSION", appVersion);
        // TextUtils.isEmpty is true for both null and "", so in either case the request is sent
        // without a timeZoneId header.
        if (!TextUtils.isEmpty(timeZoneId)) {
            requestSpec.addHeader("timeZoneId", timeZoneId);
        }

        return requestSpec;
    }

    /**
     * appendEncodedPath keeps the constant path's slashes as separators, while
     * appendQueryParameter percent-encodes the token value.
     */
    public static Uri buildProfileUri(String host, String accessToken) {
        return ApiUtils.getBuilderForAuthority(host)
                       .appendEncodedPath(PATH_PROFILE)
                       .appendQueryParameter("access_token", accessToken)
                       .build();
    }
}
