/*
 * Builds RequestSpecs for two paged friend lists: the signed-in user's friends and the friends of
 * a given user. Each public method creates a spec, sets method code 0, takes its URI from the
 * matching private helper, and adds the appId and APP_VERSION headers. The helpers start from the
 * URI builder that ApiUtils returns for the authority, then add a constant path and the query
 * parameters.
 */
package com.jalsalix.shared.net.core.friend.v1;

import android.net.Uri;

import com.jalsalix.shared.net.core.RequestSpec;
import com.jalsalix.shared.net.core.friend.FriendKey;
import com.jalsalix.shared.net.core.util.ApiUtils;

/**
 * Defines all the contracts for sending Friend requests to the server.
 */
public class FriendsContract implements FriendKey {

    private static final String PATH_FRIENDS_ALL = "v1.0/me/friends/all";
    private static final String PATH_FRIENDS_OF_USER = "v1.0/user/friends";

    /**
     * index is zero-based for the caller, but the query sends index + 1: index 0 with count 20
     * asks for startIndex=1&count=20, and the next page, index 20, asks for startIndex=21.
     */
    public static RequestSpec buildListFriendsRequestSpec(int index, int count, String accessToken, String appId, String appVersion, String authority) {
        RequestSpec spec = new RequestSpec();
        spec.setMethod(0);
        spec.setUri(buildListFriendsUri(index, count, accessToken, authority));
        spec.addHeader("appId", appId);
        spec.addHeader("APP_VERSION", appVersion);
        return spec;
    }

    private static Uri buildListFriendsUri(int index, int count, String accessToken, String authority) {
        // The access token goes in the access_token query parameter, not in a header;
        // appendQueryParameter encodes each value, while appendEncodedPath adds the constant path
        // as is.
        return ApiUtils
                .getBuilderForAuthority(authority)
                .appendEncodedPath(PATH_FRIENDS_ALL)
                .appendQueryParameter("startIndex", Integer.toString(index + 1))
                .appendQueryParameter("count", Integer.toString(count))
                .appendQueryParameter("access_token", accessToken)
                .build();
    }

    public static RequestSpec buildListFriendsOfUserRequestSpec(String userUpmId, int index, int count, String accessToken, String appId, String appVersion, String authority) {
        RequestSpec spec = new RequestSpec();
        spec.setMethod(0);
        spec.setUri(buildListFriendsOfUserUri(userUpmId, index, count, accessToken, authority));
        spec.addHeader("appId", appId);
        spec.addHeader("APP_VERSION", appVersion);
        return spec;
    }

    /**
     * Uses the same paging as the signed-in list, with the target user's id added as friendUpmId
     * ahead of the paging parameters.
     */
    private static Uri buildListFriendsOfUserUri(String userUpmId, int index, int count, String accessToken, String authority) {
        return ApiUtils
                .getBuilderForAuthority(authority)
                .appendEncodedPath(PATH_FRIENDS_OF_USER)
                .appendQueryParameter("friendUpmId", userUpmId)
                .appendQueryParameter("startIndex", Integer.toString(index + 1))
                .appendQueryParameter("count", String.valueOf(count))
                .appendQueryParameter("access_token", accessToken)
                .build();
    }
}
