/*
 * Turns NSL friend JSON responses into the response objects of this package. Each list parser
 * walks serviceResponse.body.PaginatedCollection.returnObject, sizes its output array to that JSON
 * array, and fills it from the last index down to zero, so output order matches response order.
 * Required fields are read with get methods, which throw JSONException and abort the whole parse
 * when a field is absent. Optional fields use opt methods, which yield an empty string or false.
 * Status strings are compared case-insensitively to set the pending and friend flags.
 */
package com.jalsalix.shared.net.core.friend.nsl;

import android.net.Uri;
import android.text.TextUtils;

import com.jalsalix.shared.net.core.friend.FriendKey;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsing helper class for NSL friend responses
 */
public class FriendsParser implements FriendKey {

    /**
     * Maps each search hit to a SearchFriendResponse. A missing id throws, while profile fields
     * fall back to empty strings and isViewer and isOwner fall back to false.
     */
    public static SearchFriendResponse[] parseSearchFriend(JSONObject responseObject) throws JSONException {
        final JSONArray searchFriendArray = responseObject.getJSONObject("serviceResponse").getJSONObject("body")
                .getJSONObject("PaginatedCollection")
                .getJSONArray("returnObject");
        final SearchFriendResponse[] contacts = new SearchFriendResponse[searchFriendArray.length()];

        for (int i = contacts.length - 1; i > -1; i--) {
            final JSONObject serviceFriend = searchFriendArray.getJSONObject(i);
            final SearchFriendResponse.Builder builder = new SearchFriendResponse.Builder()
                    .resetBuilder()
                    .setUpmId(serviceFriend.getString("id"))
                    .setScreenName(serviceFriend.optString("screenName"))
                    .setFirstName(serviceFriend.optString("firstName"))
                    .setLastName(serviceFriend.optString("lastName"))
                    .setDisplayName(serviceFriend.optString("displayName"))
                    .setAvatarUrl(serviceFriend.optString("imageUrl"))
                    .setProfileUrl(serviceFriend.optString("profileUrl"))
                    .setVisibility(serviceFriend.optString("visibility"))
                    .setIsViewer(serviceFriend.optBoolean("isViewer"))
                    .setIsOwner(serviceFriend.optBoolean("isOwner"));

            // The relationship block is optional, but when present its friend flag is required. A
            // status of pending in any letter case sets isPending, so a status of PENDING with
            // friend false yields a pending entry that is not a friend.
            final JSONObject viewerRelationship = serviceFriend.optJSONObject("viewerRelationship");
            if (viewerRelationship != null) {
                boolean isPending = false;

                final String status = viewerRelationship.optString("status");
                if ("pending".equalsIgnoreCase(status)) {
                    isPending = true;
                }

                builder.setKnowHow(viewerRelationship.optString("howknow"))
                        .setStatus(status)
                        .setIsFriend(viewerRelationship.getBoolean("friend"))
                        .setIsPending(isPending);
            }
            contacts[i] = builder.build();
        }

        return contacts;
    }

    /**
     * Accepts a string only if it is non-empty, does not end with "/_LRG.jpg", is not the literal
     * text "null" in any case, and parses to a URI with a host. A relative path such as /a.jpg
     * fails because Uri.parse gives it no host.
     */
    static boolean isValidImageUrl(final String urlString) {
        return !TextUtils.isEmpty(urlString)
                && urlString.endsWith("/_LRG.jpg") != true
                && !"null".equalsIgnoreCase(urlString)
                && Uri.parse(urlString).getHost() != null;//validating if it's really correct url
    }

    /**
     * Reads header.errorCodes first, which must exist as an array. If it holds any codes, each is
     * converted with the nested error type's from method and the body is never read, so the result
     * carries the errors and a null friend array. With no codes, the error array stays null and
     * the friends are parsed.
     */
    public static FacebookFriendListResponse parseFacebook(JSONObject object) throws JSONException {
        final JSONArray facebookFriendErrorCodes = object.getJSONObject("serviceResponse").getJSONObject("header").getJSONArray("errorCodes");
        FacebookFriendListResponse.FacebookError[] errorCodes = null;
        if (facebookFriendErrorCodes != null && facebookFriendErrorCodes.length() > 0) {
            errorCodes = new FacebookFriendListResponse.FacebookError[facebookFriendErrorCodes.length()];

            for (int i = facebookFriendErrorCodes.length() - 1; i > -1; i--) {
                errorCodes[i] = FacebookFriendListResponse.FacebookError.from(facebookFriendErrorCodes.getString(i));
            }
        }

        FacebookFriendResponse[] friends = null;
        if (errorCodes == null) {
            final JSONArray facebookFriendsArray = object.getJSONObject("serviceResponse").getJSONObject("body")
                    .getJSONObject("PaginatedCollection")
                    .getJSONArray("returnObject");

            friends = new FacebookFriendResponse[facebookFriendsArray.length()];
            for (int i = friends.length - 1; i > -1; i--) {
                final JSONObject facebookFriend = facebookFriendsArray.getJSONObject(i);

                boolean isPending = false;
                boolean isFriend = false;
                // The status decides the flags: pending sets isPending, mutual or two_way sets
                // isFriend, and any other value, including a missing one read as "", leaves both
                // false.
                final String status = facebookFriend.optString("status");
                if (status.equalsIgnoreCase("pending")) {
                    isPending = true;
                } else if (status.equalsIgnoreCase("mutual")) {
                    isFriend = true;
                } else if (status.equalsIgnoreCase("two_way")) {
                    isFriend = true;
                }

                // Every field here is read with optString, so an entry with no upmId still parses
                // with an empty id instead of failing.
                friends[i] = new FacebookFriendResponse.Builder()
                        .resetBuilder()
                        .setUpmId(facebookFriend.optString("upmId"))
                        .setScreenName(facebookFriend.optString("screenName"))
                        .setFirstName(facebookFriend.optString("externalFirstName"))
                        .setLastName(facebookFriend.optString("externalLastName"))
                        .setAvatarUrl(facebookFriend.optString("externalThumb"))
                        .setProxiedEmail(facebookFriend.optString("proxiedEmail"))
                        .setExternalNetwork(facebookFriend.optString("externalNetwork"))
                        .setIsAppUser(facebookFriend.optString("isAppUser"))
                        .setVisibility(facebookFriend.optString("visibility"))
                        .setStatus(status)
                        .setExternalUid(facebookFriend.optString("externalUid"))
                        .setIsIgnored(facebookFriend.optString("isIgnored"))
                        .setIsFriend(isFriend)
                        .setIsPending(isPending)
                        .build();
            }
        }
        return new FacebookFriendListResponse(errorCodes, friends);
    }

    /**
     * Parse a generic friend request response
     *
     * @param object response JSON
     * @return whether the response header reports success
     */
    public static Boolean parseGenericFriendRequest(JSONObject object) throws JSONException {
        // A missing success field defaults to "false"; otherwise the value's text is compared to
        // "true" ignoring case. A JSON true or the string "TRUE" counts as success, while "yes"
        // does not, and a missing serviceResponse or header still throws.
        final boolean success = Boolean.toString(true).equalsIgnoreCase(object.getJSONObject("serviceResponse").getJSONObject("header").optString("success", Boolean.toString(false)));
        return success;
    }

    /**
     * id is the only required field. Names default to empty strings and visibility defaults to
     * PRIVATE, and the builder then derives the display name from these values.
     */
    public static RequestedFriendResponse[] parseRequestedFriends(JSONObject responseJson) throws JSONException {
        final JSONArray requestedFriendArray = responseJson.getJSONObject("serviceResponse").getJSONObject("body")
                .getJSONObject("PaginatedCollection")
                .getJSONArray("returnObject");

        final RequestedFriendResponse[] requestedFriends = new RequestedFriendResponse[requestedFriendArray.length()];
        for (int i = requestedFriends.length - 1; i > -1; i--) {
            final JSONObject serviceFriend = requestedFriendArray.getJSONObject(i);
            final RequestedFriendResponse requestedFriend = new RequestedFriendResponse.Builder()
                    .setDisplayName(serviceFriend.optString("displayName", ""))
                    .setFirstName(serviceFriend.optString("firstName", ""))
                    .setId(serviceFriend.getString("id"))
                    .setProfileUrl(serviceFriend.optString("profileUrl"))
                    .setLastName(serviceFriend.optString("lastName", ""))
                    .setScreenName(serviceFriend.optString("screenName", ""))
                    .setThumbnailUrl(serviceFriend.optString("thumbnailUrl", ""))
                    .setVisibility(serviceFriend.optString("visibility", "PRIVATE"))
                    .build();

            requestedFriends[i] = requestedFriend;
        }

        return requestedFriends;
    }

    /**
     * Uses the same field mapping and defaults as parseRequestedFriends, but produces
     * InvitedFriendResponse objects.
     */
    public static InvitedFriendResponse[] parseInvitedFriends(JSONObject responseJson) throws JSONException {
        final JSONArray invitedFriendArray = responseJson.getJSONObject("serviceResponse").getJSONObject("body")
                .getJSONObject("PaginatedCollection")
                .getJSONArray("returnObject");

        final InvitedFriendResponse[] contacts = new InvitedFriendResponse[invitedFriendArray.length()];
        for (int i = contacts.length - 1; i > -1; i--) {
            final JSONObject serviceFriend = invitedFriendArray.getJSONObject(i);
            final InvitedFriendResponse friend = new InvitedFriendResponse.Builder()
                    .setDisplayName(serviceFriend.optString("displayName", ""))
                    .setFirstName(serviceFriend.optString("firstName", ""))
                    .setId(serviceFriend.getString("id"))
                    .setProfileUrl(serviceFriend.optString("profileUrl"))
                    .setLastName(serviceFriend.optString("lastName", ""))
                    .setScreenName(serviceFriend.optString("screenName", ""))
                    .setThumbnailUrl(serviceFriend.optString("thumbnailUrl", ""))
                    .setVisibility(serviceFriend.optString("visibility", "PRIVATE"))
                    .build();

            contacts[i] = friend;
        }

        return contacts;
    }

    /**
     * namedEmailMap is the email-to-name map whose keys were sent in the contact match request.
     * Here it supplies names for contacts whose email has no account.
     */
    public static ContactFriendResponse[] parseContactFriends(JSONObject object, HashMap<String, String> namedEmailMap) throws JSONException {
        final JSONArray contactFriendArray = object.getJSONObject("serviceResponse").getJSONObject("body")
                .getJSONObject("PaginatedCollection")
                .getJSONArray("returnObject");
        final ContactFriendResponse[] contacts = new ContactFriendResponse[contactFriendArray.length()];

        for (int i = contacts.length - 1; i > -1; i--) {
            final JSONObject serviceFriend = contactFriendArray.getJSONObject(i);
            final String visibility = serviceFriend.optString("visibility");

            // Entries whose visibility is PRIVATE in any case are skipped without filling their
            // slot. The returned array therefore keeps the response length and may contain null
            // elements that callers must handle. A missing visibility reads as "" and the entry is
            // kept.
            if (visibility != null && !"PRIVATE".equalsIgnoreCase(visibility)) {
                final boolean emailExist = serviceFriend.getBoolean("doesEmailExists");
                ContactFriendResponse.Builder contactFriendBuilder = new ContactFriendResponse.Builder();

                // An email that belongs to an account yields a full profile. In that branch email,
                // viewerRelationship, its status and its friend flag are all required, so any
                // missing one throws.
                if (emailExist) {
                    contactFriendBuilder.resetBuilder()
                            .setUpmId(serviceFriend.optString("userId"))
                            .setScreenName(serviceFriend.optString("screenName"))
                            .setFirstName(serviceFriend.optString("firstName"))
                            .setLastName(serviceFriend.optString("lastName"))
                            .setAvatarUrl(serviceFriend.optString("thumbnailUrl"))
                            .setProfileUrl(serviceFriend.optString("profileUrl"))
                            .setVisibility(serviceFriend.optString("visibility"))
                            .setEmail(serviceFriend.getString("email"))
                            .setDoesEmailExist(true);

                    final JSONObject viewerRelationship = serviceFriend.getJSONObject("viewerRelationship");

                    boolean isPending = false;

                    final String status = viewerRelationship.getString("status");
                    if (status.equalsIgnoreCase("pending")) {
                        isPending = true;
                    }

                    contactFriendBuilder.setStatus(status)
                            .setIsFriend(viewerRelationship.getBoolean("friend"))
                            .setIsPending(isPending);
                } else {
                    // An email without an account yields a contact carrying only the email, never
                    // marked friend or pending, with empty first and last names. The display name
                    // comes from namedEmailMap when it holds that email, and a null map throws
                    // here.
                    final String email = serviceFriend.getString("email");

                    contactFriendBuilder = new ContactFriendResponse.Builder()
                            .resetBuilder()
                            .setEmail(email)
                            .setDoesEmailExist(serviceFriend.getBoolean("doesEmailExists"))
                            .setIsFriend(false)
                            .setIsPending(false);

                    final String nameFromEmail = namedEmailMap.get(email);
                    if (nameFromEmail != null) {
                        contactFriendBuilder.setDisplayName(nameFromEmail);
                    }

                    contactFriendBuilder.setFirstName("");
                    contactFriendBuilder.setLastName("");
                }

                contacts[i] = contactFriendBuilder.build();
            }
        }
        return contacts;
    }
}
