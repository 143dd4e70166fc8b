/*
 * Builds a Profile from a user JSON object. It pulls out the per-activity info and totals, the
 * next fuel milestone, the friends block, the trophies and the events, and hands the nested arrays
 * and objects to FriendsParser, EventsParser and TrophyParser. Missing sections become zero counts
 * or null inputs, which those parsers turn into empty lists or, for the latest event, null.
 */
package com.jalsalix.oneplussdk.json;

import com.jalsalix.oneplussdk.user.Profile;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileParser {

	protected final static String JSON_NEXT_FUEL_MILESTONE = "nextFuelMilestone";
	protected final static String JSON_FUEL_MILESTONE_INFORMATION = "fuelMilestoneMarkers";
	protected final static String JSON_FRIENDS = "friends";
	protected final static String JSON_EVENTS_LIST = "events";
	protected final static String JSON_FRIENDS_LIST = "friendsList";
	protected final static String JSON_FRIENDS_COUNT = "count";
	protected final static String JSON_TROPHIES_COUNT = "totalTrophyCount";
	protected final static String JSON_USER_INFO = "userInfo";
	protected final static String JSON_USER_STATS = "userTotals";
	protected final static String JSON_ACTIVITY_TYPE = "activityType";
	protected final static String JSON_LATEST_EVENT = "latestEvent";
	protected final static String JSON_TROPHIES_LIST = "trophies";
	protected final static String JSON_LATEST_ACTIVITIES = "latestActivities";
	
	public static Profile toProfile(final JSONObject json) throws JSONException {
		

		Map<String, Map<String, Object>> userInfo = getUserMapOfType(json, JSON_USER_INFO);
		Map<String, Map<String, Object>> userTotals = getUserMapOfType(json, JSON_USER_STATS);
		
		int nextMilestone = 0;
		// The milestone stays 0 when fuelMilestoneMarkers is absent; if that key is present but
		// not an object, getJSONObject throws JSONException.
		if(json.has(JSON_FUEL_MILESTONE_INFORMATION)){
			nextMilestone = json.getJSONObject(JSON_FUEL_MILESTONE_INFORMATION).optInt(JSON_NEXT_FUEL_MILESTONE);
		}
		
		final JSONObject friendsList = json.optJSONObject(JSON_FRIENDS_LIST);
		int friendsCount = 0;
		JSONArray friends = null;
		// The count and the list come from the same friendsList object, and the count is taken as
		// given rather than from the array length; without that object the count is 0 and the null
		// array gives an empty friend list.
		if(friendsList != null){
			friendsCount = friendsList.optInt(JSON_FRIENDS_COUNT, 0);
			friends = friendsList.optJSONArray(JSON_FRIENDS);
		}
		int trophyCount = json.optInt(JSON_TROPHIES_COUNT, 0);
		// Events sit under the events key inside the latestActivities object, not at the top
		// level; if either is missing, the null array yields an empty event list.
		JSONArray jsonevnts = getArrayForKeys(json, JSON_LATEST_ACTIVITIES, JSON_EVENTS_LIST);
		JSONArray jsonTrophies = json.optJSONArray(JSON_TROPHIES_LIST);
		JSONObject jsonLatestEvent = json.optJSONObject(JSON_LATEST_EVENT);
		
		return new Profile.Builder()
									.userInfo(userInfo)
									.userStats(userTotals)
									.fuelGoal(nextMilestone)
									.friendsCount(friendsCount)
									.friends(FriendsParser.toFriends(friends))
									.events(EventsParser.toEvents(jsonevnts))
									.latestEvent(EventsParser.toEvent(jsonLatestEvent))
									.trophieCount(trophyCount)
									.trophies(TrophyParser.toTrophies(jsonTrophies))
									
								.build();
	}

	private static JSONArray getArrayForKeys(final JSONObject json, final String objectKey, final String arrayKey) {
		final JSONObject jsonObject = json.optJSONObject(objectKey);
		return jsonObject != null ? jsonObject.optJSONArray(arrayKey) : null;
	}

	/**
	 * Example: userInfo [{"activityType":"RUN","a":1},{"activityType":"run","a":2}] gives {"run":
	 * {"a":2}}. Keys are lower-cased with Locale.ROOT, a later entry with the same key replaces an
	 * earlier one, and elements that are not objects or lack activityType are skipped.
	 */
	private static Map<String, Map<String, Object>> getUserMapOfType(final JSONObject json, String mapName)
			throws JSONException {
		Map<String, Map<String, Object>> stats = new HashMap<String, Map<String, Object>>();
		JSONArray userStats =json.optJSONArray(mapName);
		if(userStats != null){
			for(int i =0; i < userStats.length(); i++){
				JSONObject stat = userStats.optJSONObject(i);
				if(stat != null && stat.has(JSON_ACTIVITY_TYPE)){
					String activity = stat.getString(JSON_ACTIVITY_TYPE).toLowerCase(Locale.ROOT);

					Map<String, Object> stats2 = DataMapParser.toMap(stat);
					// activityType is removed from the inner map because it already serves as the
					// outer key.
					stats2.remove(JSON_ACTIVITY_TYPE);
					stats.put(activity, stats2);
				}
			}
			
		}
	
		return stats;
		
	}


}
