/*
 * Turns a friend-list JSON response into an array of BasicFriendResponse, one per element of its
 * friends array. Each item's fields are copied into a reset BasicFriendResponse.Builder and built.
 * isValidImageUrl screens the avatar value first, so that field holds either a URL with a host or
 * null.
 */
package com.jalsalix.shared.net.core.friend.v1;

import android.net.Uri;
import android.text.TextUtils;

import com.jalsalix.shared.net.core.friend.FriendKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser friend response objects. It has responses from different friend endpoints.
 */
public class FriendsParser implements FriendKey {

    /**
     * When count is 0, returns an empty array without reading friends; otherwise the array size
     * follows the length of friends, not count. A missing count, a missing friends array when
     * count is non-zero, or a missing upmId, name, firstName or lastName throws JSONException.
     * avatar, isFriend, viewerRelationship and sportActivity may be absent.
     */
    public static BasicFriendResponse[] parseBasicFriendsResponse(JSONObject response) throws JSONException {
        BasicFriendResponse[] friends = new BasicFriendResponse[0];

        final int count = response.getInt("count");
        if (count != 0) {
            final JSONArray receivedFriends = response.getJSONArray("friends");
            friends = new BasicFriendResponse[receivedFriends.length()];
            // Walks from the last element down, but slot i always receives item i, so the output
            // keeps the input order.
            for (int i = friends.length - 1; i > -1; i--) {
                final JSONObject item = receivedFriends.getJSONObject(i);

                BasicFriendResponse.Builder friendBuilder = new BasicFriendResponse.Builder()
                        .resetBuilder()
                        .setUpmId(item.getString("upmId"))
                        .setScreenName(item.getString("name"))
                        .setFirstName(item.getString("firstName"))
                        .setLastName(item.getString("lastName"))
                        .setAvatarUrl(isValidImageUrl(item.optString("avatar")) ? item.optString("avatar") : null)
                        .setIsFriend(item.optBoolean("isFriend"));

                // isPending becomes true only when viewerRelationship has status "pending" in any
                // letter case; otherwise it keeps the false set by resetBuilder().
                final JSONObject viewerRelationship = item.optJSONObject("viewerRelationship");
                if (viewerRelationship != null) {
                    friendBuilder.setIsPending("pending".equalsIgnoreCase(viewerRelationship.optString("status")));
                }

                // The sport activity array is optional
                final JSONArray activityArray = item.optJSONArray("sportActivity");
                // An absent or empty array leaves sportActivities null rather than an empty array.
                if (activityArray != null && activityArray.length() > 0) {
                    String[] activities = new String[activityArray.length()];
                    for (int s = 0; s < activityArray.length(); s++) {
                        activities[s] = (String) activityArray.get(s);
                    }
                    friendBuilder.setSportActivities(activities);
                }
                friends[i] = friendBuilder.build();
            }
        }
        return friends;
    }

    static boolean isValidImageUrl(final String url) {
        return !TextUtils.isEmpty(url)
                && !url.endsWith("/_LRG.jpg")
                && !"null".equalsIgnoreCase(url)
                && Uri.parse(url).getHost() != null; // Check if the URL is really a url
    }
}
