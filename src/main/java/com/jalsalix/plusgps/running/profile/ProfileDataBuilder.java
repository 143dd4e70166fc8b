/*
 * Turns a user Profile into a ProfileScreenData for the profile screen. buildProfileScreenData
 * copies the scalar fields, then calls private loaders that each read one part of the profile
 * (gender and privacy from the user info map, per-activity statistics maps, the latest event,
 * trophies and friends) and write into the same ProfileScreenData. The statistics arrive as
 * untyped maps, so each loader casts values or checks their runtime types before storing them. A
 * static table translates record names in the running statistics into RunningAchievements codes
 * for personal-best items.
 */
package com.jalsalix.plusgps.running.profile;

import com.jalsalix.oneplussdk.friend.Friend;
import com.jalsalix.oneplussdk.user.Event;
import com.jalsalix.oneplussdk.user.PrivacyLevel;
import com.jalsalix.oneplussdk.user.Profile;
import com.jalsalix.oneplussdk.user.Trophy;
import com.jalsalix.plusgps.model.Gender;
import com.jalsalix.plusgps.model.RunningAchievements;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.running.profile.model.DataType;
import com.jalsalix.plusgps.running.profile.model.FriendDataItem;
import com.jalsalix.plusgps.running.profile.model.LatestActivityDataItem;
import com.jalsalix.plusgps.running.profile.model.NikeActivityDataItem;
import com.jalsalix.plusgps.running.profile.model.NikeActivityType;
import com.jalsalix.plusgps.running.profile.model.PersonalBestsDataItem;
import com.jalsalix.plusgps.running.profile.model.ProfileScreenData;
import com.jalsalix.plusgps.running.profile.model.TrophyDataItem;
import com.jalsalix.temp.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileDataBuilder {
	private static final String TAG = ProfileDataBuilder.class.getSimpleName();
	
	/**
	 * Keys looked up in the maps returned by Profile.getUserStats; the metrics map sits under
	 * FLD_METRICS_MAP and the list of records under FLD_RECORD_ARRAY_MAP.
	 */
	public static final String FLD_LIFETIME_FUEL = "lifetimeTotalFuel";
	public static final String FLD_LIFETIME_DISTANCE = "lifetimeTotalDistance";
	public static final String FLD_LIFETIME_DURATION = "lifetimeTotalDuration";
	public static final String FLD_TOTAL_RUN_ACTIVITIES = "totalRunActivities";
	public static final String FLD_METRICS_MAP = "metrics";
	public static final String FLD_RECORD_ARRAY_MAP = "records";
	
	/**
	 * USER_INFO_ALL is the argument passed to Profile.getUserInfo; the other two are keys in the
	 * map it returns.
	 */
	private static final String USER_INFO_ALL = "all";
	private static final String GLOBAL_PRIVACY = "globalPrivacy";
	private static final String GENDER = "gender";
	
	
	/**
	 * Maps a record's name field to its achievement code; it is filled once in the static block
	 * and only read afterwards, and a record whose name is not listed produces no personal-best
	 * item.
	 */
	private static final HashMap<String,RunningAchievements> runningAchievementCodes; 
	static {
		runningAchievementCodes = new HashMap<String,RunningAchievements>();
		runningAchievementCodes.put("longestRun", RunningAchievements.RUNNING_AGG_FURTHEST);
		runningAchievementCodes.put("longestDuration", RunningAchievements.RUNNING_AGG_LONGEST_DURATION);
		//Fastest Mile = fastestMile
		runningAchievementCodes.put("fastestMile", RunningAchievements.RUNNING_AGG_FASTEST_MILE);
		//Best Calories Burned = bestCaloriesBurned
		runningAchievementCodes.put("bestCaloriesBurned", RunningAchievements.RUNNING_AGG_MOST_CALORIES_BURNT);					
		
		//Fastest 1K = fastest1K
		runningAchievementCodes.put("fastest1K", RunningAchievements.RUNNING_AGG_FASTEST_1K);					
		//Fastest 5K = fastest5K
		runningAchievementCodes.put("fastest5K", RunningAchievements.RUNNING_AGG_FASTEST_5K);					
		//Fastest 10K = fastest10K
		runningAchievementCodes.put("fastest10K", RunningAchievements.RUNNING_AGG_FASTEST_10K);					
		//Fastest Half Marathon - fastestHalfMarathon
		runningAchievementCodes.put("fastestHalfMarathon", RunningAchievements.PR_HALF_MARATHON);					
		//Fastest Marathon = fastestMarathon
		runningAchievementCodes.put("fastestMarathon", RunningAchievements.PR_FIRST_MARATHON);					
	}
	
	/**
	 * A null event leaves the latest activity unset rather than storing an empty item.
	 */
	private static void loadLatestEvents(ProfileScreenData profileScreenData, Event userLatestEvent) {
		if(userLatestEvent != null) {
			profileScreenData.setLatestActivity(new LatestActivityDataItem(userLatestEvent));
		}
	}

	/**
	 * @param profileScreenData
	 * @param friends
	 */
	private static void laodFriends(ProfileScreenData profileScreenData,
			List<Friend> friends) {

		// Adds one FRIEND item per entry in list order; the list must be non-null, since a
		// for-each over null throws NullPointerException.
		for(Friend friend : friends) {
			profileScreenData.addDataItem(DataType.FRIEND, new FriendDataItem(friend));
		}

	}

	/**
	 * @param profileScreenData
	 * @param trophies
	 * @param achievementsMgr when not null, only white-listed trophies are added
	 */
	private static void loadTrophies(ProfileScreenData profileScreenData,
			List<Trophy> trophies, AchievementsMgr achievementsMgr) {
		// With a manager, trophies whose type is not white-listed are skipped; without one, every
		// trophy is added. The list must be non-null.
		for(Trophy trophy : trophies) {
			
			if(achievementsMgr != null){
				if(achievementsMgr.isAchievementInWhiteList(trophy.getType())){
					profileScreenData.addDataItem(DataType.TROPHY, new TrophyDataItem(trophy));
				}
			}
			else{
				profileScreenData.addDataItem(DataType.TROPHY, new TrophyDataItem(trophy));
			}
			
		}

	}

	/**
	 * @param profileScreenData
	 * @param profile
	 */
	@SuppressWarnings("unchecked")
	private static void loadRunningActivity(ProfileScreenData profileScreenData,
			Profile profile) {
		// Running stats are looked up under the enum constant's name, RUNNING; a null result skips
		// everything but the debug log.
		Map<String, Object> runningStats = profile.getUserStats(NikeActivityType.RUNNING.name());
		Log.d(TAG, "RUNNING STATS!!");
		printMap(runningStats);
		
		if(runningStats != null) {
			// The metrics map supplies lifetime totals; when it is missing, distance, duration,
			// fuel and run count all stay unset, but the records list is still read.
			HashMap<String,Object> metricMap = (HashMap<String, Object>) runningStats.get(FLD_METRICS_MAP);
			if(metricMap != null) {
				Log.d(TAG, "METRICS STATS!!");
				printMap(metricMap);
				//get total distance
				profileScreenData.setTotalDistance((Double)metricMap.get(FLD_LIFETIME_DISTANCE));
				
				//lifetime duration
				Object duration = metricMap.get(FLD_LIFETIME_DURATION);
				// The duration may arrive as Long or Integer; an Integer is widened, so 3600
				// becomes 3600L, while any other type or null leaves the duration unset.
				if(duration instanceof Long) {
					Long d = (Long) duration;
					profileScreenData.setDuration(d);
				} else if(duration instanceof Integer) {
					Integer d = (Integer) duration;
					profileScreenData.setDuration(Long.valueOf(d));					
				}
				
				// Fuel is read as an Integer only when the key exists and becomes a RUNNING
				// activity item, which is added before the items from the other activity loaders.
				if(metricMap.containsKey(FLD_LIFETIME_FUEL)) {
					int fuel = (Integer) metricMap.get(FLD_LIFETIME_FUEL);
					profileScreenData.addDataItem(DataType.NIKE_ACTIVITY, new NikeActivityDataItem(NikeActivityType.RUNNING, fuel));					
				}
				
				// run activities
				if(metricMap.containsKey(FLD_TOTAL_RUN_ACTIVITIES)) {
					profileScreenData.setNumberRuns((Integer) metricMap.get(FLD_TOTAL_RUN_ACTIVITIES));
				}
			}
			
			// Each record is a map with a String name and a Double value: name fastest5K with
			// value 1500.0 becomes a PERSONAL_BEST item with the RUNNING_AGG_FASTEST_5K code and
			// 1500.0f, while a name missing from the table is skipped.
			List<HashMap<String, Object>> recordsMaps = (List<HashMap<String, Object>>) runningStats.get(FLD_RECORD_ARRAY_MAP);
			if(recordsMaps != null) {
				for(int i = 0; i < recordsMaps.size(); i++) {
					HashMap<String, Object> record = recordsMaps.get(i);
					Double value = (Double) record.get("value");
					RunningAchievements trophy = runningAchievementCodes.get((String) record.get("name"));
					if(trophy != null) {
						PersonalBestsDataItem item = PersonalBestsDataItem.constructBest(
								trophy.code, value.floatValue(), 0, 0);
						profileScreenData.addDataItem(
								DataType.PERSONAL_BEST, item);						
					}
				}
			}
		}
	}
	
	/**
	 * @param profileScreenData
	 * @param profile
	 */
	private static void loadFuelbandActivity(ProfileScreenData profileScreenData,
			Profile profile) {
		// Fuel comes from getStatMetric, which returns null when any level is missing; only an
		// Integer adds a FUELBAND item, so null, Long or Double values are dropped.
		Map<String, Object> fuelbandStats = profile.getUserStats(NikeActivityType.FUELBAND.name());
		Object fuel = getStatMetric(fuelbandStats, FLD_LIFETIME_FUEL);
		
		if(fuel instanceof Integer) {
			profileScreenData.addDataItem(DataType.NIKE_ACTIVITY, 
					new NikeActivityDataItem(NikeActivityType.FUELBAND, (Integer) fuel));
		}
	}

	
	/**
	 * @param profileScreenData
	 * @param profile
	 */
	private static void loadTrainningActivity(ProfileScreenData profileScreenData,
			Profile profile) {
		// Same rule as the other activity loaders: a TRAINING item is added only for an Integer
		// fuel value.
		Map<String, Object> trainingStats = profile.getUserStats(NikeActivityType.TRAINING.name());
		Object fuel = getStatMetric(trainingStats, FLD_LIFETIME_FUEL);
		
		if(fuel instanceof Integer) {
			profileScreenData.addDataItem(DataType.NIKE_ACTIVITY, 
					new NikeActivityDataItem(NikeActivityType.TRAINING, (Integer) fuel));
		}
	}
	
	/**
	 * @param profileScreenData
	 * @param profile
	 */
	private static void loadBasketActivity(ProfileScreenData profileScreenData,
			Profile profile) {
		// Same rule again, producing a BASKETBALL item only for an Integer fuel value.
		Map<String, Object> basketBallStats = profile.getUserStats(NikeActivityType.BASKETBALL.name());
		Object fuel = getStatMetric(basketBallStats, FLD_LIFETIME_FUEL);
		
		if(fuel instanceof Integer) {
			profileScreenData.addDataItem(DataType.NIKE_ACTIVITY, 
					new NikeActivityDataItem(NikeActivityType.BASKETBALL, (Integer) fuel));
		}
	}
	
	@SuppressWarnings("unchecked")
	private static Object getStatMetric(Map<String, Object> stats, String metric) {
		// Returns null when the stats map is null, has no metrics map or lacks the key, so callers
		// treat null as no data.
		if(stats != null) {
			HashMap<String, Object> metricsMap = (HashMap<String, Object>) stats.get(FLD_METRICS_MAP);
			if(metricsMap != null && metricsMap.containsKey(metric)) {
				return metricsMap.get(metric);
			}
		}

		return null;
	}
	
	@SuppressWarnings("unchecked")
	private static void loadGlobalPrivacy(ProfileScreenData profileScreenData,
			Profile profile) {
		Map<String, Object> userInfo = profile.getUserInfo(USER_INFO_ALL);
		// A missing map or key defaults to SOCIAL. Only the enum lookup sits inside the try, so a
		// string that matches no PrivacyLevel constant, compared case-sensitively, also falls back
		// to SOCIAL.
		if(userInfo != null && userInfo.get(GLOBAL_PRIVACY) != null) {
			String privacy = (String) userInfo.get(GLOBAL_PRIVACY);
			try {
				profileScreenData.setPrivacyLevel(PrivacyLevel.valueOf(privacy));
			} catch (Exception e) {
				profileScreenData.setPrivacyLevel(PrivacyLevel.SOCIAL);
			}

		} else {
			profileScreenData.setPrivacyLevel(PrivacyLevel.SOCIAL);
		}
		
	}
	
	@SuppressWarnings("unchecked")
	private static void loadGender(ProfileScreenData profileScreenData,
			Profile profile) {
		Map<String, Object> userInfo = profile.getUserInfo(USER_INFO_ALL);
		if(userInfo != null && userInfo.get(GENDER) != null) {
			String gender = (String)userInfo.get(GENDER);
			// Only the exact strings m and f are recognised; any other value, including an
			// uppercase M, and a missing value give NO_GENDER.
			if("m".equals(gender)) {
				profileScreenData.setGender(Gender.MALE);
			} else if ("f".equals(gender)) {
				profileScreenData.setGender(Gender.FEMALE);
			} else {
				profileScreenData.setGender(Gender.NO_GENDER);
			}
		} else {
			profileScreenData.setGender(Gender.NO_GENDER);
		}
	}
	
	/**
	 * Debug logging only. A value mapped to null is logged as null.
	 */
	private static void printMap(Map<String, Object> stats) {
		// A null map is logged as such instead of being iterated.
		if(stats != null) {
			for(String key : stats.keySet()) {
				Object val = stats.get(key);
				Log.d(TAG, "key " + key + " obj type " + (val == null ? "null" : val.getClass().getName()) + " val " + val);
			}
		} else {
			Log.d(TAG, "*** hash map is null!");
		}
	}

	/**
	 * Expects a non-null profile whose trophy and friend lists are non-null. The loaders run in
	 * the order shown, so activity items are added for running, FUELBAND, training and basketball
	 * in that order, before trophies and friends. Trophies are loaded with a null manager, so none
	 * are filtered out here.
	 */
	public static ProfileScreenData buildProfileScreenData(Profile profile, Unit unit) {
		ProfileScreenData profileScreenData = new ProfileScreenData();		
	
		//get Total Nike+ Fuel
		profileScreenData.setTotalNikeFuel(profile.getCurrentFuelTotal());
		
		//set fuel goal
		profileScreenData.setFuelGoal(profile.getFuelGoal());
		
		//set avatar
		profileScreenData.setAvatar(profile.getAvatarUrl());
		
		//set email
		profileScreenData.setEmail(profile.getEmail());
		
		//set friends count
		profileScreenData.setFriendsCount(profile.getFriendsCount());
		
		//set trophies count
		profileScreenData.setTrophiesCount(profile.getTrophiesCount());		
		
		//get gender
		loadGender(profileScreenData, profile);
		
		//get global privacy
		loadGlobalPrivacy(profileScreenData, profile);

		//load Running activity
		loadRunningActivity(profileScreenData, profile);
		
		//load fuelband activity
		loadFuelbandActivity(profileScreenData, profile);
		
		//load training activity activity
		loadTrainningActivity(profileScreenData, profile);
		
		//load basket activity
		loadBasketActivity(profileScreenData, profile);
		
		//load user's latest event
		loadLatestEvents(profileScreenData, profile.getLatestEvent());
		
		//get trophies
		loadTrophies(profileScreenData, profile.getTrophies(), null);
		
		//get friends
		laodFriends(profileScreenData, profile.getFriends());
		
		
		return profileScreenData;
	}
}
