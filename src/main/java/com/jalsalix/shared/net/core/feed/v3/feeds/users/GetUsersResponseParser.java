/*
 * Turns a GetUsers JSON string into a GetUsersResponse. parse reads the top-level object and
 * passes its parts to private helpers: the user list comes from the required "responseData"
 * object, status and paging come from optional objects, and the version is read as a string. The
 * status and paging helpers return null when their object is absent. The user-list helper drops
 * entries that have no "name" object. Timestamps for names and photos are converted by
 * ParseUtils.getTimeFromRfc3339Str.
 */
package com.jalsalix.shared.net.core.feed.v3.feeds.users;

import android.text.TextUtils;

import com.jalsalix.shared.net.core.util.ParseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUsersResponseParser {
    /**
     * Returns null for null or empty input. Otherwise it throws JSONException when the text is not
     * a JSON object or "responseData" is missing or not an object, because that key is read with
     * getJSONObject rather than an opt call.
     */
    public static GetUsersResponse parse(String json) throws JSONException {
        GetUsersResponse result = null;
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = new JSONObject(json);

            // A missing "version" becomes an empty string, since optString falls back to "".
            result = new GetUsersResponse(parseUserDataList(jsonObject.getJSONObject("responseData")),
                    parseStatusOverview(jsonObject.optJSONObject("statusOverview")),
                    parsePagingInfo(jsonObject.optJSONObject("pagingInfo")),
                    jsonObject.optString("version"));
        }
        return result;
    }

    private static PagingInfo parsePagingInfo(JSONObject pagingInfo) {
        if (pagingInfo == null) {
            return null;
        }

        // optInt yields 0 for a missing or non-numeric field, so an absent page size reads as 0
        // rather than failing.
        return new PagingInfo(
                pagingInfo.optInt("totalPages"),
                pagingInfo.optInt("pageNumber"),
                pagingInfo.optInt("pageSize"));
    }

    private static StatusOverview parseStatusOverview(JSONObject statusOverview) {
        if (statusOverview == null) {
            return null;
        }

        // Duration defaults to 0, and both strings default to "" when absent.
        return new StatusOverview(statusOverview.optLong("durationInMS", 0),
                statusOverview.optString("uniqueSearchRequestId"),
                statusOverview.optString("SUCCESS_INDICATOR"));
    }

    /**
     * A missing "data" array gives an empty list, never null. An array element that is not an
     * object makes getJSONObject throw, which aborts the whole parse.
     */
    private static List<UserData> parseUserDataList(JSONObject responseData) throws JSONException {
        final List<UserData> dataList = new ArrayList<>();

        final JSONArray dataArray = responseData.optJSONArray("data");
        if (dataArray != null) {
            for (int i = 0; i < dataArray.length(); i++) {
                final JSONObject jsonUserData = dataArray.getJSONObject(i);
                final Name name = parseName(jsonUserData);
                final JSONObject privacySettings = jsonUserData.optJSONObject("privacySettings");
                // Passing null as the fallback keeps visibility null when either the settings
                // object or its key is missing, and UserData then maps null to PRIVATE.
                final String visibility = privacySettings != null ?
                        privacySettings.optString("visibility", null) : null;
                // Users without a parsable name are skipped silently, so the list can be shorter
                // than the "data" array.
                if (name != null) {
                    final UserData userData = new UserData(
                            jsonUserData.optString("id"),
                            parsePhotos(jsonUserData),
                            name,
                            jsonUserData.optString("userName"),
                            jsonUserData.optString("upmID"),
                            visibility);
                    dataList.add(userData);
                }
            }
        }

        return dataList;
    }

    /**
     * A null return from here is what causes parseUserDataList to drop the user.
     */
    private static Name parseName(JSONObject userData) {
        final JSONObject name = userData.optJSONObject("name");
        if (name != null) {
            return new Name(
                    name.optString("source"),
                    ParseUtils.getTimeFromRfc3339Str(name.optString("lastUpdate")),
                    ParseUtils.getTimeFromRfc3339Str(name.optString("lastProcessed")),
                    name.optString("givenName"),
                    name.optString("familyName"));
        } else {
            return null;
        }
    }

    /**
     * A missing "photos" array yields an empty list, so UserData.getAvatarUrl then returns null.
     */
    private static List<Photo> parsePhotos(JSONObject userData) throws JSONException {
        final List<Photo> photos = new ArrayList<>();

        final JSONArray jsonPhotosArray = userData.optJSONArray("photos");
        if (jsonPhotosArray != null) {
            for (int i = 0; i < jsonPhotosArray.length(); i++) {
                final JSONObject photo = jsonPhotosArray.getJSONObject(i);
                if (photo != null) {
                    photos.add(new Photo(
                        photo.optString("source"),
                        ParseUtils.getTimeFromRfc3339Str(photo.optString("lastUpdate")),
                        photo.optString("value"),
                        photo.optString("type"),
                        ParseUtils.getTimeFromRfc3339Str(photo.optString("lastProcessed"))
                    ));
                }
            }
        }

        return photos;
    }
}
