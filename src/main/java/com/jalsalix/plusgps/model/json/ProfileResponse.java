/*
 * Reads a profile JSON response into public-field objects covering activities, achievements,
 * custom shoes, lifetime totals and user data. ProfileResponse.parse walks the top-level keys and
 * hands each section to a nested static parse method, which returns null for null input. These
 * methods copy scalar values with opt* defaults: null for strings, 0 or false otherwise. Absent
 * keys leave the matching field null, while a key holding the wrong JSON type raises
 * JSONException. After parsing, getAchievementsForActivityId links achievements back to activities
 * by their activityId string.
 */
package com.jalsalix.plusgps.model.json;

import com.jalsalix.plusgps.model.Shoe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileResponse {

	/**
	 * One holder per element of the "activities" array, in array order. It is null when the
	 * response has no such key.
	 */
	public List<ActivityHolder> activities;
	public List<Achievement> achievements;
	/**
	 * Built inline from the "custom" object's "SHOES" entries rather than by a nested parse
	 * method. It stays null unless both keys are present.
	 */
	public List<Shoe> custom;
	public Totals lifetimeTotals;
	public UserData userData;

	public static class Tags {

		public String terrain;
		public String emotion;
		public String weather;
		public String note;
		public String location;
		public String temperature;
		/**
		 * Set only when the tags object carries an upper-case "SHOES" key; otherwise it stays
		 * null.
		 */
		public ShoeTag shoe;

		public static Tags parse(JSONObject tagsJson) throws JSONException {
			if (tagsJson == null) {
				return null;
			}

			Tags tags = new Tags();

			tags.terrain = tagsJson.optString("terrain", null);
			tags.emotion = tagsJson.optString("emotion", null);
			tags.weather = tagsJson.optString("weather", null);
			tags.note = tagsJson.optString("note", null);
			tags.location = tagsJson.optString("location", null);
			tags.temperature = tagsJson.optString("temperature", null);

			if(tagsJson.has("SHOES")) {
				tags.shoe = ShoeTag.parse(tagsJson.getJSONObject("SHOES"));
			}

			return tags;
		}
	}

	public static class ShoeTag {
		public String name;
		public float distance;
		public boolean retired;

		/**
		 * A missing name gives null, a missing distance 0 and a missing retired flag false. So a
		 * bare {} yields an unnamed, unretired shoe at distance 0.
		 */
		public static ShoeTag parse(JSONObject shoeJson) {
			if (shoeJson == null) {
				return null;
			}

			ShoeTag shoe = new ShoeTag();

			shoe.name = shoeJson.optString("name", null);
			shoe.distance = (float) shoeJson.optDouble("distance", 0);
			shoe.retired = shoeJson.optBoolean("retired", false);

			return shoe;
		}
	}

	public static class Metrics {

		public int minimumHeartRate;
		public int maximumHeartRate;
		public int averageHeartRate;
		public float averagePace;
		public long totalDuration;
		public int totalCalories;
		public int totalFuel;
		public int totalSteps;
		public float totalDistance;
		public boolean isTopRoute;

		public static Metrics parse(JSONObject metricJson) {
			if (metricJson == null) {
				return null;
			}

			Metrics metric = new Metrics();

			metric.minimumHeartRate = metricJson.optInt("minimumHeartRate", 0);
			metric.maximumHeartRate = metricJson.optInt("maximumHeartRate", 0);
			metric.averageHeartRate = metricJson.optInt("averageHeartRate", 0);
			metric.averagePace = (float) metricJson.optDouble("averagePace", 0);
			metric.totalDuration = metricJson.optLong("totalDuration", 0);
			metric.totalCalories = metricJson.optInt("totalCalories", 0);
			metric.totalFuel = metricJson.optInt("totalFuel", 0);
			metric.totalSteps = metricJson.optInt("totalSteps", 0);
			metric.totalDistance = (float) metricJson.optDouble("totalDistance", 0);
			// The key is read as "IsTopRoute" with a capital I, unlike the other keys in this
			// method. A payload spelling it "isTopRoute" leaves the flag false.
			metric.isTopRoute = metricJson.optBoolean("IsTopRoute", false);

			return metric;
		}
	}

	public static class Activity {

		public String activityId;
		public String activityType;
		public String name;
		public String timeZone;
		public String timeZoneId;
		public String dstOffset;
		public String sourceType;
		public String startTimeUtc;
		public String startTimeGmt;
		public String status;
		public int activeTime;
		public String appId;
		public Tags tags;
		public Metrics metrics;

		public static Activity parse(JSONObject activityJson) throws JSONException {
			if (activityJson == null) {
				return null;
			}

			Activity activity = new Activity();

			activity.activityId = activityJson.optString("activityId", null);
			activity.activityType = activityJson.optString("activityType", null);
			activity.name = activityJson.optString("name", null);
			activity.timeZone = activityJson.optString("timeZone", null);
			activity.timeZoneId = activityJson.optString("timeZoneId", null);
			activity.dstOffset = activityJson.optString("dstOffset", null);
			activity.sourceType = activityJson.optString("sourceType", null);
			activity.startTimeUtc = activityJson.optString("startTimeUtc", null);
			activity.startTimeGmt = activityJson.optString("startTimeGmt", null);
			activity.status = activityJson.optString("status", null);
			// activeTime is read as an int, with 0 when absent. The time fields above stay raw
			// strings and are not parsed into dates here.
			activity.activeTime = activityJson.optInt("activeTime", 0);
			activity.appId = activityJson.optString("appId", null);

			if (activityJson.has("tags")) {
				activity.tags = Tags.parse(activityJson.getJSONObject("tags"));
			}

			if (activityJson.has("metrics")) {
				activity.metrics = Metrics.parse(activityJson.getJSONObject("metrics"));
			}

			return activity;
		}

		/**
		 * @return the activityId
		 */
		public String getActivityId() {
			return activityId;
		}
	}

	public static class ActivityHolder {
		/**
		 * Initialised so that a holder built without an "activity" key still returns a non-null,
		 * empty Activity from getActivity. parse replaces it only when the key exists.
		 */
		public Activity activity = new Activity();

		/**
		 * @return the activity
		 */
		public Activity getActivity() {
			return activity;
		}

		public static ActivityHolder parse(JSONObject jsonObject) throws JSONException {
			if (jsonObject == null) {
				return null;
			}

			ActivityHolder holder = new ActivityHolder();

			if (jsonObject.has("activity")) {
				holder.activity = Activity.parse(jsonObject.getJSONObject("activity"));
			}

			return holder;
		}
	}

	public static class Achievement {

		public String name;
		public String achievementId;
		public String activityId;
		/**
		 * A boxed Boolean, but parse assigns it from optBoolean, so after parsing it is never null
		 * and defaults to false.
		 */
		public Boolean acknowledged;
		public long date;
		public float value;
		public String metricType;

		public static Achievement parse(JSONObject achievementJson) {
			if (achievementJson == null) {
				return null;
			}

			Achievement achievement = new Achievement();

			achievement.achievementId = achievementJson.optString("achievementId", null);
			achievement.name = achievementJson.optString("name", null);
			achievement.activityId = achievementJson.optString("activityId", null);
			achievement.acknowledged = achievementJson.optBoolean("acknowledged", false);
			achievement.date = achievementJson.optLong("date", 0);
			achievement.value = (float) achievementJson.optDouble("value", 0);
			achievement.metricType = achievementJson.optString("metricType", null);

			return achievement;
		}
	}

	public static class Totals {

		public long calorie;
		public float distance;
		public long duration;
		public int run;
		/**
		 * The fastest* values and durations are kept as longs exactly as sent, with 0 standing for
		 * a missing key. No unit conversion happens here.
		 */
		public long fastest1K;
		public long fastest1M;
		public long fastest5K;
		public long fastest10K;
		public long fastestHalfMarathon;
		public long fastestMarathon;
		public float runFarthest;
		public float averagePace;
		public long longestRunDuration;
		public long totalFuel;
		public long lastUpdated;

		public static Totals parse(JSONObject lifetimeJson) {
			if (lifetimeJson == null) {
				return null;
			}

			Totals totals = new Totals();

			totals.calorie = lifetimeJson.optLong("calorie", 0);
			totals.distance = (float) lifetimeJson.optDouble("distance", 0);
			totals.duration = lifetimeJson.optLong("duration", 0);
			totals.run = lifetimeJson.optInt("run", 0);
			totals.fastest1K = lifetimeJson.optLong("fastest1K", 0);
			totals.fastest1M = lifetimeJson.optLong("fastest1M", 0);
			totals.fastest5K = lifetimeJson.optLong("fastest5K", 0);
			totals.fastest10K = lifetimeJson.optLong("fastest10K", 0);
			totals.fastestHalfMarathon = lifetimeJson.optLong("fastestHalfMarathon", 0);
			totals.fastestMarathon = lifetimeJson.optLong("fastestMarathon", 0);
			totals.runFarthest = (float) lifetimeJson.optDouble("runFarthest", 0);
			totals.averagePace = (float) lifetimeJson.optDouble("averagePace", 0);
			totals.longestRunDuration = lifetimeJson.optLong("longestRunDuration", 0);
			totals.totalFuel = lifetimeJson.optLong("totalFuel", 0);
			totals.lastUpdated = lifetimeJson.optLong("lastUpdated", 0);

			return totals;
		}
	}
	
	public static class Preference {

		public String appId;
		public String preferenceName;
		public String preferenceValue;

		public static Preference parse(JSONObject preferenceJson) {
			if (preferenceJson == null) {
				return null;
			}

			Preference preference = new Preference();

			preference.appId = preferenceJson.optString("appId", null);
			preference.preferenceName = preferenceJson.optString("preferenceName", null);
			preference.preferenceValue = preferenceJson.optString("preferenceValue", null);

			return preference;
		}
	}

	public static class UserData {

		/**
		 * Identity and name strings default to null. Height and weight are narrowed to float, with
		 * 0 when absent.
		 */
		public String plusId;
		public String upmId;
		public String firstName;
		public String lastName;
		public String gender;
		public float height;
		public float weight;
		public List<Preference> preferences;

		public static UserData parse(JSONObject userDataJson) throws JSONException {
			if (userDataJson == null) {
				return null;
			}

			UserData userData = new UserData();

			userData.plusId = userDataJson.optString("plusId", null);
			userData.upmId = userDataJson.optString("upmId", null);
			userData.firstName = userDataJson.optString("firstName", null);
			userData.lastName = userDataJson.optString("lastName", null);
			userData.gender = userDataJson.optString("gender", null);
			userData.height = (float) userDataJson.optDouble("height", 0);
			userData.weight = (float) userDataJson.optDouble("weight", 0);

			if (userDataJson.has("preferences")) {
				JSONArray preferencesArray = userDataJson.getJSONArray("preferences");
				// Each array element adds exactly one entry, in order, with no null check on the
				// parsed result.
				userData.preferences = new ArrayList<Preference>(preferencesArray.length());

				for (int i = 0; i < preferencesArray.length(); i++) {
					userData.preferences.add(Preference.parse(preferencesArray
							.getJSONObject(i)));
				}
			}

			return userData;
		}
	}

	/**
	 * Returns a new list, which is empty when there are no achievements or no match. Achievements
	 * with a null activityId are skipped, and a null argument matches nothing because equals(null)
	 * is false. For example, with achievements for ids "a1", "a2" and "a1", a call with "a1"
	 * returns the first and third, in that order.
	 */
	public List<Achievement> getAchievementsForActivityId(String activityId) {
		List<Achievement> achievements = new ArrayList<ProfileResponse.Achievement>();

		if (this.achievements != null) {
			for (Achievement achievement : this.achievements) {
				if (achievement.activityId != null && achievement.activityId.equals(activityId)) {
					achievements.add(achievement);
				}
			}
		}

		return achievements;
	}

	public static ProfileResponse parse(JSONObject responseJson) throws JSONException {
		if (responseJson == null) {
			return null;
		}

		ProfileResponse response = new ProfileResponse();

		if (responseJson.has("activities")) {
			JSONArray activitiesArray = responseJson.getJSONArray("activities");
			response.activities = new ArrayList<ActivityHolder>(activitiesArray.length());

			for (int i = 0; i < activitiesArray.length(); i++) {
				// Parsed holders are appended without a null check, so the list keeps one entry
				// per array element.
				response.activities.add(ActivityHolder.parse(activitiesArray.getJSONObject(i)));
			}
		}

		if (responseJson.has("achievements")) {
			JSONArray achievementsArray = responseJson.getJSONArray("achievements");

			response.achievements = new ArrayList<Achievement>(achievementsArray.length());

			for (int i = 0; i < achievementsArray.length(); i++) {
				response.achievements.add(Achievement.parse(achievementsArray.getJSONObject(i)));
			}
		}

		// Shoes arrive as an object keyed by shoe name, not as an array, and each key becomes that
		// Shoe's name.
		if (responseJson.has("custom")) {
			JSONObject customJson = responseJson.getJSONObject("custom");

			if (customJson.has("SHOES")) {
				JSONObject shoesJson = customJson.getJSONObject("SHOES");
				// Created only when "SHOES" exists. An empty "SHOES" object therefore yields an
				// empty list, while a missing one leaves custom null.
				response.custom = new ArrayList<Shoe>();

				// The resulting list follows whatever order keys() yields for the object.
				for (Iterator<String> iterator = shoesJson.keys(); iterator.hasNext(); ) {
					String shoeName = iterator.next();
					JSONObject shoeJson = shoesJson.getJSONObject(shoeName);

					// A missing distance defaults to 0 and a missing retired flag to false. If
					// present, the values must convert to a number and a boolean, or getDouble or
					// getBoolean throws JSONException.
					float distance = 0;
					if (shoeJson.has("distance")) {
						distance = (float) shoeJson.getDouble("distance");
					}

					boolean retired = false;
					if (shoeJson.has("retired")) {
						retired = shoeJson.getBoolean("retired");
					}

					Shoe s = new Shoe(shoeName, distance, retired);

					response.custom.add(s);
				}
			}
		}

		// Each remaining section stays null when its key is absent from the response.
		if (responseJson.has("lifetimeTotals")) {
			response.lifetimeTotals = Totals.parse(responseJson.getJSONObject("lifetimeTotals"));
		}

		if (responseJson.has("userData")) {
			response.userData = UserData.parse(responseJson.getJSONObject("userData"));
		}

		return response;
	}
}
