/*
 * Builds a UserFeedResponse from one JSON root by reading its "users" array and then handing the
 * same root to PostParser for its "posts". Each user node is turned into photos, a name and a
 * privacy string, which are passed to the User constructor. Both users and posts come out in
 * reverse JSON order.
 */
package com.jalsalix.shared.net.core.feed.v3.feeds.me;

import android.text.format.Time;

import com.jalsalix.shared.net.core.feed.FeedKey;
import com.jalsalix.shared.net.core.util.ParseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFeedParser implements FeedKey {

    @SuppressWarnings("unused")
    private static final String TAG = UserFeedParser.class.getSimpleName();

    private UserFeedParser() {
    }

    public static UserFeedResponse parse(JSONObject root) throws JSONException {
        JSONArray users = null;

        // A missing or non-array "users" is swallowed and yields an empty user list, but a missing
        // "posts" still throws later from PostParser.
        try {
            users = root.getJSONArray("users");
        } catch (JSONException ignored) {
            // Ignore
        }

        List<User> userList = new ArrayList<>();

        if (users != null && users.length() > 0) {
            JSONObject node;
            // Reverse walk: users [U1, U2] become [U2, U1]; getJSONObject throws if an entry is
            // not an object.
            for (int i = users.length() - 1; i > -1; i--) {
                node = users.getJSONObject(i);

                List<Photo> photoList = new ArrayList<>();
                JSONArray photoArray = node.optJSONArray("photos");
                // Created for every user, so a node with no "name" object still gets a Name with
                // all fields null.
                Name.Builder name = new Name.Builder();

                if (photoArray != null && photoArray.length() > 0) {

                    for (int j = photoArray.length() - 1; j > -1; j--) {
                        Photo.Builder person = new Photo.Builder();

                        JSONObject inner = photoArray.optJSONObject(j);
                        if (inner != null) {

                            // These times go through ParseUtils.fixDateFormat before parse3339 and
                            // are kept without normalizing.
                            if (inner.has("lastUpdate")) {
                                Time time = new Time();
                                time.parse3339(ParseUtils.fixDateFormat(inner.getString
                                        ("lastUpdate")));
                                person.setLastUpdate(time);
                            }

                            if (inner.has("lastProcessed")) {
                                Time time = new Time();
                                time.parse3339(ParseUtils.fixDateFormat(inner.getString
                                        ("lastProcessed")));
                                person.setLastProcessed(time);
                            }
                            // The photo path is read from the JSON key "value".
                            person.setPath(inner.optString("value"));
                            person.setSource(inner.optString("source"));
                            person.setType(inner.optString("type"));

                            photoList.add(person.build());
                        }
                    }
                }

                JSONObject inner = node.optJSONObject("name");
                if (inner != null) {
                    if (inner.has("lastUpdate")) {
                        Time time = new Time();
                        time.parse3339(
                                ParseUtils.fixDateFormat(inner.getString("lastUpdate")));
                        name.setLastUpdate(time);
                    }

                    if (inner.has("lastProcessed")) {
                        Time time = new Time();
                        time.parse3339(
                                ParseUtils.fixDateFormat(inner.getString("lastProcessed")));
                        name.setLastProcessed(time);
                    }

                    name.setSource(inner.optString("source"));
                    name.setFamilyName(inner.optString("familyName"));
                    name.setGivenName(inner.optString("givenName"));

                    if (name.givenName.equals("Sam")) {
                        System.out.print("okay");
                    }
                }
                // (private|social|public)
                inner = node.optJSONObject("privacySettings");
                // A null here, from a missing settings object or a missing "visibility", makes
                // User fall back to private.
                String privacySettings = null;
                if (inner != null) {
                    privacySettings = inner.optString("visibility", null);
                }

                userList.add(new User(node.optString("id"), node.optString("upmID"), photoList,
                        name.build(), node.optString("userName"), privacySettings));
            }
        }

        // Posts are parsed from the same root after all users, so any failure there discards the
        // parsed users too.
        return new UserFeedResponse(userList, PostParser.parsePostArray(root));
    }
}
