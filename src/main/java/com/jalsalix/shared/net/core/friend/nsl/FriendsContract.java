/*
 * Builds the RequestSpec objects for the NSL friend endpoints: listing friend requests, creating,
 * accepting and rejecting invitations, deleting a friend, searching users, finding friends on an
 * external network and matching contacts by email. Each public build...RequestSpec method sets a
 * method code, the appId and APP_VERSION headers, and a URI from a matching URI helper. Where the
 * call carries a user or email payload, it also wraps a FriendMarshaller string behind an
 * "object=" prefix as the body. Every URI starts from ApiUtils.getBuilderForAuthority(baseUrl),
 * appends a fixed relative path, and adds the app, format=json and access_token query parameters
 * plus any endpoint-specific ones. The methods keep no state between calls.
 */
package com.jalsalix.shared.net.core.friend.nsl;

import android.net.Uri;

import com.jalsalix.shared.net.core.RequestSpec;
import com.jalsalix.shared.net.core.friend.FriendKey;
import com.jalsalix.shared.net.core.util.ApiUtils;

import java.util.HashMap;

public class FriendsContract implements FriendKey {

    /**
     * Relative endpoint paths are appended through appendEncodedPath, which adds them without
     * percent-encoding, so any new path must already be URL-safe.
     */
    private static final String PATH_LIST_REQUESTED_FRIENDS = "nsl/user/friendrequest/list";
    private static final String PATH_LIST_INVITED_FRIENDS = "nsl/user/friendrequest/list";
    private static final String PATH_INVITATION_CREATE = "nsl/friend/invitation/create";
    private static final String PATH_INVITATION_EXTERNAL_CREATE = "nsl/friend/external/create";
    private static final String PATH_INVITATION_ACCEPT = "nsl/friend/invitation/accept";
    private static final String PATH_INVITATION_REJECT = "nsl/friend/invitation/reject";
    private static final String PATH_FRIENDS_DELETE = "nsl/friend/delete";
    private static final String PATH_USER_SEARCH = "nsl/user/search";
    private static final String PATH_EXTERNAL_NETWORK_FIND = "nsl/user/externalnetwork/friend/list";
    private static final String PATH_FRIEND_MATCH = "nsl/user/friend/match";


    /**
     * Builds the request for one page of friend requests. startIndex and count go into the query
     * string through buildRequestedListUri, while the user's upmId is marshalled into the body as
     * "object=" followed by the marshalled id.
     */
    public static RequestSpec buildRequestedListRequestSpec(String baseUrl, String clientId, String appVersion, String accessToken, String upmId, int startIndex,
                                                            int count) {
        final RequestSpec requestSpec = new RequestSpec();
        requestSpec.setMethod(0);
        requestSpec.addHeader("appId", clientId);
        requestSpec.addHeader("APP_VERSION", appVersion);
        requestSpec.setUri(buildRequestedListUri(baseUrl, clientId, accessToken, startIndex, count));
        requestSpec.setLegacyBodyWrapper("object=" + FriendMarshaller.marshallUserUpmId(upmId));
        return requestSpec;
    }

    /**
     * Same shape as buildRequestedListRequestSpec, but the URI comes from buildInvitedListUri.
     * Paging is still passed as startIndex and count, and the upmId still goes in the body.
     */
    public static RequestSpec buildInvitedListRequestSpec(String baseUrl, String clientId, String appVersion, String accessToken, String upmId, int startIndex,
                                                          int count) {
        final RequestSpec requestSpec = new RequestSpec();
        requestSpec.setMethod(0);
        requestSpec.addHeader("appId", clientId);
        requestSpec.addHeader("APP_VERSION", appVersion);
        requestSpec.setUri(buildInvitedListUri(baseUrl, clientId, accessToken, startIndex, count));
        requestSpec.setLegacyBodyWrapper("object=" + FriendMarshaller.marshallUserUpmId(upmId));
        return requestSpec;
    }

    /**
     * Builds an invitation to the user identified by upmId. The parameter order differs from the
     * list builders (accessToken first, baseUrl fourth), and every parameter is a String, so a
     * swapped argument compiles without error.
     */
    public static RequestSpec buildCreateInvitationRequestSpec(String accessToken, String clientId, String appVersion, String baseUrl, String upmId) {
        final RequestSpec requestSpec = new RequestSpec();

        requestSpec.setMethod(1);
        requestSpec.addHeader("appId", clientId);
        requestSpec.addHeader("APP_VERSION", appVersion);
        requestSpec.setUri(buildCreateInvitationUri(accessToken, clientId, baseUrl));
        requestSpec.setLegacyBodyWrapper("object=" + FriendMarshaller.marshallUserUpmId(upmId));
        return requestSpec;
    }

    /**
     * Query values are added with appendQueryParameter, which percent-encodes them, so a token or
     * client id containing reserved characters is still sent intact.
     */
    private static Uri buildCreateInvitationUri(String accessToken, String clientId, String baseUrl) {
        return ApiUtils.getBuilderForAuthority(baseUrl)
                .appendEncodedPath(PATH_INVITATION_CREATE)
                .appendQueryParameter("app", clientId)
                .appendQueryParameter("format", "json")
                .appendQueryParameter("access_token", accessToken)
                .build();
    }

    /**
     * Invites someone outside the service by email. The body carries the email and messageBody
     * marshalled together in place of a upmId.
     */
    public static RequestSpec buildCreateExternalInvitationRequestSpec(String accessToken, String clientId, String appVersion, String baseUrl, String email, String messageBody) {
        final RequestSpec requestSpec = new RequestSpec();

        requestSpec.setMethod(1);
        requestSpec.addHeader("appId", clientId);
        requestSpec.addHeader("APP_VERSION", appVersion);
        requestSpec.setUri(buildCreateExternalInvitationUri(accessToken, clientId, baseUrl));
        requestSpec.setLegacyBodyWrapper("object=" + FriendMarshaller.marshallEmailAddressWithMessage(email, messageBody));
        return requestSpec;
    }

    private static Uri buildCreateExternalInvitationUri(String accessToken, String clientId, String baseUrl) {
        return ApiUtils.getBuilderForAuthority(baseUrl)
                .appendEncodedPath(PATH_INVITATION_EXTERNAL_CREATE)
                .appendQueryParameter("app", clientId)
                .appendQueryParameter("format", "json")
                .appendQueryParameter("access_token", accessToken)
                .build();
    }

    /**
     * Accept, reject and delete share one layout: the same method code, headers and query
     * parameters, with the target user's upmId in the body. Only the path differs between them.
     */
    public static RequestSpec buildAcceptInvitationRequestSpec(String accessToken, String clientId, String appVersion, String baseUrl, String upmId) {
        final RequestSpec requestSpec = new RequestSpec();

        requestSpec.setMethod(1);
        requestSpec.addHeader("appId", clientId);
        requestSpec.addHeader("APP_VERSION", appVersion);
        requestSpec.setUri(buildAcceptInvitationUri(accessToken, clientId, baseUrl));
        requestSpec.setLegacyBodyWrapper("object=" + FriendMarshaller.marshallUserUpmId(upmId));
        return requestSpec;
    }

    private static Uri buildAcceptInvitationUri(String accessToken, String clientId, String baseUrl) {
        return ApiUtils.getBuilderForAuthority(baseUrl)
                .appendEncodedPath(PATH_INVITATION_ACCEPT)
                .appendQueryParameter("app", clientId)
                .appendQueryParameter("format", "json")
                .appendQueryParameter("access_token", accessToken)
                .build();
    }

    /**
     * Identical to the accept builder except that the URI is built on PATH_INVITATION_REJECT.
     */
    public static RequestSpec buildRejectInvitationRequestSpec(String accessToken, String clientId, String appVersion, String baseUrl, String upmId) {
        final RequestSpec requestSpec = new RequestSpec();

        requestSpec.setMethod(1);
        requestSpec.addHeader("appId", clientId);
        requestSpec.addHeader("APP_VERSION", appVersion);
        requestSpec.setUri(buildRejectInvitationUri(accessToken, clientId, baseUrl));
        requestSpec.setLegacyBodyWrapper("object=" + FriendMarshaller.marshallUserUpmId(upmId));
        return requestSpec;
    }

    private static Uri buildRejectInvitationUri(String accessToken, String clientId, String baseUrl) {
        return ApiUtils.getBuilderForAuthority(baseUrl)
                .appendEncodedPath(PATH_INVITATION_REJECT)
                .appendQueryParameter("app", clientId)
                .appendQueryParameter("format", "json")
                .appendQueryParameter("access_token", accessToken)
                .build();
    }

    /**
     * Uses the same request layout as accept and reject; the upmId in the body names the friend to
     * remove.
     */
    public static RequestSpec buildDeleteFriendRequestSpec(String accessToken, String clientId, String appVersion, String baseUrl, String upmId) {
        final RequestSpec requestSpec = new RequestSpec();

        requestSpec.setMethod(1);
        requestSpec.addHeader("appId", clientId);
        requestSpec.addHeader("APP_VERSION", appVersion);
        requestSpec.setUri(buildDeleteFriendUri(accessToken, clientId, baseUrl));
        requestSpec.setLegacyBodyWrapper("object=" + FriendMarshaller.marshallUserUpmId(upmId));
        return requestSpec;
    }

    private static Uri buildDeleteFriendUri(String accessToken, String clientId, String baseUrl) {
        return ApiUtils.getBuilderForAuthority(baseUrl)
                .appendEncodedPath(PATH_FRIENDS_DELETE)
                .appendQueryParameter("app", clientId)
                .appendQueryParameter("format", "json")
                .appendQueryParameter("access_token", accessToken)
                .build();
    }

    /**
     * User search sends no body, so everything, including the search text, travels in the query
     * string. The argument order here starts with searchString.
     */
    public static RequestSpec buildSearchRequestSpec(String searchString, String accessToken, String baseUrl, String clientId, String appVersion) {
        final RequestSpec requestSpec = new RequestSpec();

        requestSpec.setMethod(0);
        requestSpec.addHeader("appId", clientId);
        requestSpec.addHeader("APP_VERSION", appVersion);
        requestSpec.setUri(buildSearchUri(searchString, accessToken, clientId, baseUrl));
        return requestSpec;
    }

    /**
     * Paging is fixed: it always asks for a single page of five results starting at index 1, and
     * callers cannot choose another page through this helper.
     */
    private static Uri buildSearchUri(String searchString, String accessToken, String clientId, String baseUrl) {
        return ApiUtils.getBuilderForAuthority(baseUrl)
                .appendEncodedPath(PATH_USER_SEARCH)
                .appendQueryParameter("startIndex", "1")
                .appendQueryParameter("count", "5")
                .appendQueryParameter("searchstring", searchString)
                .appendQueryParameter("app", clientId)
                .appendQueryParameter("format", "json")
                .appendQueryParameter("access_token", accessToken)
                .build();
    }

    /**
     * Queries the named external network. externalFriends is optional, and the boolean flag is
     * sent as the literal text "true" or "false" via Boolean.toString.
     */
    public static RequestSpec buildSearchUserInExternalNetworkRequestSpec(String externalNetwork, String externalFriends, boolean excludeNikeFriends,
                                                                          String accessToken, String clientId, String appVersion, String baseUrl) {
        final RequestSpec requestSpec = new RequestSpec();

        requestSpec.setMethod(0);
        requestSpec.addHeader("appId", clientId);
        requestSpec.addHeader("APP_VERSION", appVersion);
        requestSpec.setUri(buildSearchUserInExternalNetworkUri(externalNetwork, externalFriends, excludeNikeFriends, accessToken, clientId, baseUrl));
        return requestSpec;
    }

    /**
     * Unlike search, paging here starts at index 0 with a count of 5000, so one call asks for up
     * to 5000 entries in a single page.
     */
    private static Uri buildSearchUserInExternalNetworkUri(String externalNetwork, String externalFriends, boolean excludeNikeFriends, String accessToken, String clientId, String baseUrl) {
        Uri.Builder uri = ApiUtils.getBuilderForAuthority(baseUrl)
                .appendEncodedPath(PATH_EXTERNAL_NETWORK_FIND)
                .appendQueryParameter("externalnetwork", externalNetwork)
                .appendQueryParameter("excludeNikeFriends", Boolean.toString(excludeNikeFriends))
                .appendQueryParameter("startIndex", "0")
                .appendQueryParameter("count", "5000")
                .appendQueryParameter("app", clientId)
                .appendQueryParameter("format", "json")
                .appendQueryParameter("access_token", accessToken);

        // A null externalFriends leaves the parameter out of the URI entirely, whereas an empty
        // string would still add externalfriends with an empty value.
        if (externalFriends != null) {
            uri.appendQueryParameter("externalfriends", externalFriends);
        }

        return uri.build();
    }

    /**
     * Only the map's keys are sent, marshalled as email addresses, while the values stay with the
     * caller. FriendsParser.parseContactFriends later looks names up in the same map by email. A
     * null map throws NullPointerException at size().
     */
    public static RequestSpec buildMatchNikeContactsRequestSpec(String accessToken, String clientId, String appVersion, String baseUrl,
                                                                boolean excludeNikeFriends, HashMap<String, String> contactsMap) {
        final RequestSpec requestSpec = new RequestSpec();
        requestSpec.setMethod(1);
        requestSpec.addHeader("appId", clientId);
        requestSpec.addHeader("APP_VERSION", appVersion);
        requestSpec.setUri(buildMatchNikeContactsUri(accessToken, clientId, baseUrl, excludeNikeFriends));

        // The array is sized to the map and filled in HashMap iteration order, so the emails are
        // sent in no fixed order. An empty map yields an empty array and an empty address list.
        final String[] keysArray = new String[contactsMap.size()];
        contactsMap.keySet().toArray(keysArray);

        requestSpec.setLegacyBodyWrapper("object=" + FriendMarshaller.marshallEmailAddresses(keysArray));
        return requestSpec;
    }

    /**
     * Always sends returnPreference=All and extended=true; only the exclude flag varies between
     * calls.
     */
    private static Uri buildMatchNikeContactsUri(String accessToken, String clientId, String baseUrl, boolean excludeNikeFriends) {
        return ApiUtils.getBuilderForAuthority(baseUrl)
                .appendEncodedPath(PATH_FRIEND_MATCH)
                .appendQueryParameter("returnPreference", "All")
                .appendQueryParameter("extended", Boolean.toString(true))
                .appendQueryParameter("excludeNikeFriends", Boolean.toString(excludeNikeFriends))
                .appendQueryParameter("app", clientId)
                .appendQueryParameter("format", "json")
                .appendQueryParameter("access_token", accessToken)
                .build();
    }

    /**
     * Public so that callers can build the list URI without a RequestSpec. startIndex and count
     * are written as decimal strings, so 20 and 10 produce startIndex=20 and count=10.
     */
    public static Uri buildRequestedListUri(String baseUrl, String clientId, String accessToken, int startIndex, int count) {
        return ApiUtils.getBuilderForAuthority(baseUrl).appendEncodedPath(PATH_LIST_REQUESTED_FRIENDS)
                .appendQueryParameter("app", clientId)
                .appendQueryParameter("format", "json")
                .appendQueryParameter("startIndex", Integer.toString(startIndex))
                .appendQueryParameter("count", Integer.toString(count))
                .appendQueryParameter("access_token", accessToken)
                .build();
    }

    /**
     * Mirrors buildRequestedListUri parameter for parameter, but reads PATH_LIST_INVITED_FRIENDS.
     */
    public static Uri buildInvitedListUri(String baseUrl, String clientId, String accessToken, int startIndex, int count) {
        return ApiUtils.getBuilderForAuthority(baseUrl).appendEncodedPath(PATH_LIST_INVITED_FRIENDS)
                .appendQueryParameter("app", clientId)
                .appendQueryParameter("format", "json")
                .appendQueryParameter("startIndex", Integer.toString(startIndex))
                .appendQueryParameter("count", Integer.toString(count))
                .appendQueryParameter("access_token", accessToken)
                .build();
    }
}
