/*
 * Maps friend JSON to Friend objects. toFriends applies toFriend to each element of an array, and
 * toFriend reads the string fields through a null-aware helper and collects the sport activity
 * names into a set.
 */
package com.jalsalix.oneplussdk.json;

import com.jalsalix.oneplussdk.friend.Friend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsParser {

	private final static String JSON_FRIEND_UPM_ID = "upmId";
	private final static String JSON_FRIEND_DISPLAY_NAME = "name";
	private final static String JSON_FRIEND_FIRST_NAME = "firstName";
	private final static String JSON_FRIEND_LAST_NAME = "lastName";
	private final static String JSON_FRIEND_AVATAR_URL = "avatar";
	private final static String JSON_FRIEND_ACTIVITIES = "sportActivity";
	private final static String JSON_LOCATION = "location";
	
	public static List<Friend> toFriends(final JSONArray array) throws JSONException {
		// A null array yields the shared immutable empty list, so callers must not add to the
		// result; otherwise the list is presized to the array length.
		List<Friend> results = Collections.emptyList();
		
		if (array != null) {
			results = new ArrayList<Friend>(array.length());
	
			for (int index = 0; index < array.length(); index++) {
				results.add(toFriend(array.getJSONObject(index)));
			}
		} 
		
		return results;
	}

	/**
	 * json must be non-null, because the helper calls has on it directly.
	 */
	public static Friend toFriend(final JSONObject json) throws JSONException {
		return new Friend.Builder()
							.friendId(optString(json, JSON_FRIEND_UPM_ID))
							.displayName(optString(json, JSON_FRIEND_DISPLAY_NAME))
							.firstName(optString(json, JSON_FRIEND_FIRST_NAME))
							.lastName(optString(json, JSON_FRIEND_LAST_NAME))
							.avatarUrl(optString(json, JSON_FRIEND_AVATAR_URL))
							.location(optString(json, JSON_LOCATION))
							.activities(toActivities(json.optJSONArray(JSON_FRIEND_ACTIVITIES)))
						 .build();
	}

	private static String optString(final JSONObject json, final String name) {
		// Returns null both when the key is missing and when it holds an explicit JSON null, so
		// the builder receives null in either case and a string only for a real value.
		return !json.has(name) || !json.isNull(name) ? json.optString(name, null) : null;
	}
	
	private static Set<String> toActivities(final JSONArray array) throws JSONException {
		Set<String> results = Collections.emptySet();
		
		if (array != null) {
			// Duplicate activity names collapse into one entry, and a null array gives an
			// immutable empty set.
			results = new HashSet<String>(array.length());
	
			for (int index = 0; index < array.length(); index++) {
				results.add(array.getString(index));
			}
		} 

		return results;
	}
}
