/*
 * Builds GET request descriptions for snapshot data, either for the caller (v2.0/me/snapshot) or
 * for another user named by userUpmid (v2.0/user/snapshot). Each RequestSpec method creates a
 * spec, adds the appId and APP_VERSION headers, adds timeZoneId only when it is non-empty, then
 * sets the URI from the matching build*Uri method and sets the method code.
 */
package com.jalsalix.shared.net.core.snapshot.v2;

import android.net.Uri;
import android.text.TextUtils;

import com.jalsalix.shared.net.core.RequestSpec;
import com.jalsalix.shared.net.core.util.ApiUtils;

public class SnapshotContract {

    static final String PATH_USER_SNAPSHOT = "v2.0/user/snapshot";
    static final String PATH_SNAPSHOT = "v2.0/me/snapshot";

    public static RequestSpec buildSnapshotRequestSpec(String authToken, String appId, String appVersion,
            String host, String timeZoneId) {
        RequestSpec requestSpec = new RequestSpec();
        requestSpec.addHeader("appId", appId);
        requestSpec.addHeader("APP_VERSION", appVersion);
        // TextUtils.isEmpty treats null and "" alike, so both leave the header off.
        if (!TextUtils.isEmpty(timeZoneId)) {
            requestSpec.addHeader("timeZoneId", timeZoneId);
        }
        requestSpec.setUri(buildSnapshotUri(host, authToken));
        requestSpec.setMethod(0);
        return requestSpec;
    }

    public static Uri buildSnapshotUri(String host, String authToken) {
        return ApiUtils.getBuilderForAuthority(host)
                       .appendEncodedPath(PATH_SNAPSHOT)
                       .appendQueryParameter("access_token", authToken)
                       .build();
    }

    /**
     * Both query values are percent-encoded by appendQueryParameter, and they appear in the URI in
     * call order: userUpmid first, then access_token.
     */
    public static Uri buildFriendSnapshotUri(String userUpmid, String host, String authToken) {
        return ApiUtils.getBuilderForAuthority(host)
                       .appendEncodedPath(PATH_USER_SNAPSHOT)
                       .appendQueryParameter("userUpmid", userUpmid)
                       .appendQueryParameter("access_token", authToken)
                       .build();
    }

    /**
     * The parameter order here differs from buildFriendSnapshotUri, where host comes second. This
     * method reorders the arguments when it calls that method, so a caller must follow this
     * signature and not the URI builder's.
     */
    public static RequestSpec buildFriendSnapshotRequestSpec(String userUpmid, String authToken, String appId, String appVersion,
            String host, String timeZoneId) {
        RequestSpec requestSpec = new RequestSpec();
        requestSpec.addHeader("appId", appId);
        requestSpec.addHeader("APP_VERSION", appVersion);
        if (!TextUtils.isEmpty(timeZoneId)) {
            requestSpec.addHeader("timeZoneId", timeZoneId);
        }
        requestSpec.setUri(buildFriendSnapshotUri(userUpmid, host, authToken));
        requestSpec.setMethod(0);
        return requestSpec;
    }
}
