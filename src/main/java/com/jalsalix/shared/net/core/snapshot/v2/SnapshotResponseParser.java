/*
 * Turns a snapshot JSON response into an immutable SnapshotResponse by passing one shared
 * SnapshotResponse.Builder through a fixed series of private helpers. Each helper reads one
 * top-level key and, when it is present, sets or adds the matching part on the builder. Absent
 * sections are skipped. Absent scalar fields fall back to the org.json opt defaults: 0, false, NaN
 * for doubles, or null where a null fallback is passed. The helpers share only the builder, so
 * their call order decides which failure surfaces first. Only the userInfo and userTotals helpers
 * fetch array elements with getJSONObject, which throws JSONException when an element is not an
 * object.
 */
package com.jalsalix.shared.net.core.snapshot.v2;

import com.jalsalix.shared.net.core.profile.v1.Address;
import com.jalsalix.shared.net.core.snapshot.SnapshotKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnapshotResponseParser implements SnapshotKey {

	/**
	 * Every helper writes into the same builder, and build() runs once at the end, so a
	 * JSONException thrown partway through leaves the caller with no partial result.
	 */
	public static SnapshotResponse parseResponse(JSONObject jsonObject) throws JSONException {
		SnapshotResponse.Builder builder = new SnapshotResponse.Builder();

        parseActivityTypeList(jsonObject, builder);
        parseFriendsList(jsonObject, builder);
        parseFuelMilestoneMarkers(jsonObject, builder);
        parseLatestEvent(jsonObject, builder);
        parseRequestingAppSpecificObjects(jsonObject, builder);
        parseTrophyList(jsonObject, builder);
        parseUserDevices(jsonObject, builder);
        parseUserInfo(jsonObject, builder);
        parseUserTotals(jsonObject, builder);

        // optInt gives 0 when totalTrophyCount is absent or not numeric, and the value is stored
        // as given, independent of how many trophy entries were added above.
        builder.setTotalTrophyCount(jsonObject.optInt("totalTrophyCount"));
		
		return builder.build();
	}

    private static void parseActivityTypeList(JSONObject jsonObject,
            SnapshotResponse.Builder builder) {

        JSONArray list = jsonObject.optJSONArray("activityTypeList");
        if (list != null) {
            for (int i = 0 ; i < list.length() ; i++) {
                // Elements are appended in array order, each converted to text by optString with
                // null as its fallback.
                builder.addActivityType(list.optString(i, null));
            }
        }
    }

    private static void parseFriendsList(JSONObject jsonObject,
            SnapshotResponse.Builder builder) {

        JSONObject friendsList = jsonObject.optJSONObject("friendsList");
        if (friendsList != null) {
            List<Friend> fList = new ArrayList<Friend>();

            JSONArray friends = friendsList.optJSONArray("friends");
            if (friends != null) {
                for (int i = 0 ; i < friends.length() ; i++) {
                    JSONObject friend = friends.optJSONObject(i);
                    // Non-object entries are skipped rather than failing the parse, so fList can
                    // end up shorter than the friends array.
                    if (friend == null) {
                        continue;
                    }

                    // This is a patch to deal with the case where the
                    // avatar field is set to "null".
                    String avatar = friend.optString("avatar", null);
                    if ("null".equals(avatar)) {
                        avatar = null;
                    }

                    // Friend takes avatar, name and upmId in that order, and only avatar gets the
                    // "null"-text check.
                    fList.add(new Friend(avatar, friend.optString("name", null), friend
                            .optString("upmId", null)));
                }
            }
            // The count comes from the payload's count field, not from fList.size(). For example,
            // a friends array of three entries whose second is a plain string gives a list of two,
            // while count keeps whatever the server sent. A friendsList with no friends array
            // still yields an empty list.
            builder.setFriendsList(new FriendList(friendsList.optInt("count"), fList));
        }
    }

    private static void parseFuelMilestoneMarkers(JSONObject jsonObject,
            SnapshotResponse.Builder builder) {

        JSONObject markers = jsonObject.optJSONObject("fuelMilestoneMarkers");
        if (markers != null) {
            // Both milestones default to 0 when missing, so an empty fuelMilestoneMarkers object
            // still produces markers of 0 and 0.
            builder.setFuelMilestoneMarkers(new FuelMilestoneMarkers(markers
                    .optInt("lastFuelMilestone"), markers
                    .optInt("nextFuelMilestone")));
        }
    }

    private static void parseLatestEvent(JSONObject jsonObject, SnapshotResponse.Builder builder) {
        JSONObject latestEvent = jsonObject.optJSONObject("latestEvent");
        if (latestEvent != null) {
            JSONObject payloadJson = latestEvent.optJSONObject("payload");
            // An absent payload is replaced by an empty object, so every EventPayload field takes
            // its default (false, null or 0) and a LatestEvent never carries a null payload.
            if (payloadJson == null) {
                payloadJson = new JSONObject();
            }

            // The payload's date is read as a long, unlike the entityDate and eventDate strings of
            // the enclosing event. Arguments must follow the EventPayload constructor order,
            // because neighbouring values of the same type would swap without a compile error.
            EventPayload payload = new EventPayload(
                    payloadJson.optBoolean("achievementIsVideoAvailable"),
                    payloadJson.optString("activityId", null),
                    payloadJson.optString("bodyId", null),
                    payloadJson.optLong("date"),
                    payloadJson.optInt("fuel"),
                    payloadJson.optString("id", null),
                    payloadJson.optString("imageId", null),
                    payloadJson.optInt("newValue"),
                    payloadJson.optInt("oldValue"),
                    payloadJson.optString("timezoneId", null),
                    payloadJson.optString("titleId", null),
                    payloadJson.optInt("value"));

            builder.setLatestEvent(new LatestEvent(latestEvent.optString(
                    "appId", null), latestEvent.optBoolean(
                            "commentingAllowed"),
                            latestEvent.optString("entityDate", null),
                            latestEvent.optString("entityId", null), 
                            latestEvent.optString("eventDate", null),
                            latestEvent.optString("eventGroup", null),
                            latestEvent.optString("eventId", null),
                            latestEvent.optString("eventType", null),
                            latestEvent.optString("localizedText", null),
                            payload));
        }
    }

    private static void parseRequestingAppSpecificObjects(JSONObject jsonObject,
            SnapshotResponse.Builder builder) {

        // When this object is absent, no AppSpecificObject is set on the response at all.
        JSONObject objects = jsonObject.optJSONObject("requestingAppSecificObjects");
        if (objects != null) {
            AppSpecificObject.Builder aBuilder = new AppSpecificObject.Builder();

            // dailyGoalTargetValue uses optDouble, which returns NaN when the key is missing, so
            // callers must test it with Double.isNaN rather than comparing with 0. The other
            // scalars fall back to 0 or null.
            aBuilder.setBestStarDay(objects.optLong("bestStarDay"))
                    .setBestStarDayAchievementId(
                            objects.optString("bestStarDayAchievementId", null))
                    .setBestStarDayAmount(objects.optInt("bestStarDayAmount"))
                    .setCurrentStreak(objects.optInt("currentStreak"))
                    .setDailyGoalTargetValue(objects.optDouble("dailyGoalTargetValue"))
                    .setFirstDailyGoal(objects.optLong("firstDailyGoal"))
                    .setGoalTrendMonthly(objects.optInt("goalTrendMonthly"))
                    .setGoalTrendWeekly(objects.optInt("goalTrendWeekly"))
                    .setMostActiveHour(objects.optLong("mostActiveHour"))
                    .setMostActiveHourAchievementId(
                            objects.optString("mostActiveHourAchievementId", null))
                    .setMostActiveHourAmount(objects.optInt("mostActiveHourAmount"))
                    .setMostFuelInSession(objects.optInt("mostFuelInSession"))
                    .setMostFuelInSessionAchievementId(
                            objects.optString("mostFuelInSessionAchievementId", null))
                    .setMostFuelInSessionDate(objects.optLong("mostFuelInSessionDate"))
                    .setTotalGoalsAchieved(objects.optInt("totalGoalsAchieved"));

            // The two nested summaries are optional and independent. A missing one leaves its
            // builder field unset rather than filled with zeros, and thirtyDayAverages'
            // percentDaysActive becomes NaN when absent.
            JSONObject avgWeekDayFuels = objects.optJSONObject("averageWeekDayFuels");
            if (avgWeekDayFuels != null) {
                aBuilder.setAverageWeekDayFuels(
                        new AverageWeekDayFuel(
                                avgWeekDayFuels.optInt("averageMondayFuel"),
                                avgWeekDayFuels.optInt("averageTuesdayFuel"),
                                avgWeekDayFuels.optInt("averageWednesdayFuel"),
                                avgWeekDayFuels.optInt("averageThursdayFuel"),
                                avgWeekDayFuels.optInt("averageFridayFuel"),
                                avgWeekDayFuels.optInt("averageSaturdayFuel"),
                                avgWeekDayFuels.optInt("averageSundayFuel")));
            }

            JSONObject tdAvg = objects.optJSONObject("thirtyDayAverages");
            if (tdAvg != null) {
                aBuilder.setThirtyDayAverages(new ThirtyDayAverages(
                        tdAvg.optInt("averageFuel"),
                        tdAvg.optInt("averageStars"),
                        tdAvg.optDouble("percentDaysActive")));
            }

            // Goals are appended in array order and non-object entries are skipped. progress and
            // value become NaN when missing.
            JSONArray dailyGoals = objects.optJSONArray("dailyGoalsForCurrentWeek");
            if (dailyGoals != null) {
                for (int i = 0 ; i < dailyGoals.length() ; i++) {
                    JSONObject goal = dailyGoals.optJSONObject(i);

                    if (goal != null) {
                        // startTime uses the one-argument optString, which yields an empty string
                        // rather than null when the key is missing.
                        aBuilder.addDailyGoalsForCurrentWeek(new DailyGoal(goal.optString(
                                "name", null), goal.optDouble("progress"), goal
                                .optString("startTime"), goal.optDouble("value")));
                    }
                }
            }

            // Built only after the nested summaries and goals are attached, so all of them end up
            // in this single AppSpecificObject.
            builder.setRequestingAppSpecificObjects(aBuilder.build());
        }
    }

    private static void parseTrophyList(JSONObject jsonObject, SnapshotResponse.Builder builder) {

        JSONArray trophies = jsonObject.optJSONArray("trophies");
        if (trophies != null) {
            // One Trophy.Builder serves every entry. resetBuilder is called before each fill, and
            // build() is called once per entry, whose result is added to the response in array
            // order.
            Trophy.Builder tBuilder = new Trophy.Builder();

            for (int i = 0 ; i < trophies.length() ; i++) {
                JSONObject trophy = trophies.optJSONObject(i);

                if (trophy != null) {
                    tBuilder.resetBuilder();

                    tBuilder.setAchievementId(trophy.optString("achievementId", null))
                            .setActivityId(trophy.optString("activityId", null))
                            .setFuelValue(trophy.optInt("fuelValue"))
                            .setGoalValue(trophy.optInt("goalValue"))
                            .setImageId(trophy.optString("imageId", null))
                            .setVideoAvailable(trophy.optBoolean("isVideoAvailable"))
                            .setTrophyCount(trophy.optInt("trophyCount"))
                            .setTrophyDate(trophy.optLong("trophyDate"))
                            .setTrophyMidnightDate(trophy.optLong("trophyMidnightDate"))
                            .setTrophyType(trophy.optString("trophyType", null))
                            .setTrophyValue(trophy.optInt("trophyValue"));

                    builder.addTrophy(tBuilder.build());
                }
            }
        }
    }

    /**
     * Devices are appended in array order and non-object entries skipped. Device here is the
     * same-package type, taking deviceType and then serialNo.
     */
    private static void parseUserDevices(JSONObject jsonObject, SnapshotResponse.Builder builder) {
        JSONArray userDevices = jsonObject.optJSONArray("userDevices");
        if (userDevices != null) {

            for (int i = 0 ; i < userDevices.length() ; i++) {
                JSONObject device = userDevices.optJSONObject(i);

                if (device != null) {
                    builder.addUserDevice(new Device(device.optString("deviceType", null),
                            device.optString("serialNo", null)));
                }
            }
        }
    }

    /**
     * Unlike the earlier helpers, this one fetches elements with getJSONObject, so a userInfo,
     * addressList or deviceList entry that is not an object throws JSONException and aborts
     * parseResponse.
     */
    private static void parseUserInfo(JSONObject jsonObject, SnapshotResponse.Builder builder)
            throws JSONException {

        JSONArray userInfo = jsonObject.optJSONArray("userInfo");
        if (userInfo != null) {
            UserInfo.Builder uBuilder = new UserInfo.Builder();

            for (int i = 0 ; i < userInfo.length() ; i++) {
                JSONObject jObj = userInfo.getJSONObject(i);

                // uBuilder is shared by all userInfo entries, so the reset must come before the
                // setters and the address and device additions for each entry.
                uBuilder.resetBuilder();
                // height and weight use optDouble and so become NaN when absent. Every string
                // field falls back to null, and isFacebookLinked falls back to false.
                uBuilder.setActivityType(jObj.optString("activityType", null))
                        .setAvatar(jObj.optString("avatar", null))
                        .setAvatarFullUrl(jObj.optString("avatarFullUrl", null))
                        .setConcatenatedName(jObj.optString("concatenatedName", null))
                        .setDateOfBirth(jObj.optString("dateOfBirth", null))
                        .setEmail(jObj.optString("email", null))
                        .setFirstName(jObj.optString("firstName", null))
                        .setGender(jObj.optString("gender", null))
                        .setGlobalPrivacy(jObj.optString("globalPrivacy", null))
                        .setHeight(jObj.optDouble("height"))
                        .setFacebookLinked(jObj.optBoolean("isFacebookLinked"))
                        .setLastName(jObj.optString("lastName", null))
                        .setPin(jObj.optString("pin", null))
                        .setPlusId(jObj.optString("plusId", null))
                        .setScreenName(jObj.optString("screenName", null))
                        .setUnitOfMeasure(jObj.optString("unitOfMeasure", null))
                        .setUpdateDate(jObj.optString("updateDate", null))
                        .setUpmId(jObj.optString("upmId", null))
                        .setWeight(jObj.optDouble("weight"));

                JSONArray addresses = jObj.optJSONArray("addressList");
                if (addresses != null) {
                    for (int j = 0; j < addresses.length() ; j++) {
                        JSONObject address = addresses.getJSONObject(j);
                        // postalCode is read with optInt, so a missing or non-numeric code becomes
                        // 0. This Address is the imported profile.v1 type.
                        uBuilder.addAddress(new Address(
                                address.optString("addressType", null),
                                address.optString("country", null),
                                address.optInt("postalCode")));
                    }
                }

                JSONArray devices = jObj.optJSONArray("deviceList");
                if (devices != null) {
                    for (int j = 0 ; j < devices.length() ; j++) {
                        JSONObject device = devices.getJSONObject(j);
                        // Fully qualified because the simple name Device in this package already
                        // denotes the snapshot device type used by parseUserDevices.
                        uBuilder.addDevice((new com.jalsalix.shared.net.core.profile.v1.Device(
                                device.optString("userDeviceId", null))));
                    }
                }

                // One UserInfo is added per element, in array order, after its addresses and
                // devices have been attached.
                builder.addUserInfo(uBuilder.build());
            }
        }
    }

    private static void parseUserTotals(JSONObject jsonObject, SnapshotResponse.Builder builder)
            throws JSONException {

        JSONArray userTotals = jsonObject.optJSONArray("userTotals");
        if (userTotals != null) {
            UserTotal.Builder utBuilder = new UserTotal.Builder();

            for (int i = 0 ; i < userTotals.length() ; i++) {
                // Reset happens before the element is fetched, so if getJSONObject throws, nothing
                // from that entry reaches the response, and the exception aborts parseResponse.
                utBuilder.resetBuilder();

                JSONObject jObj = userTotals.getJSONObject(i);
                utBuilder.setActivityType(jObj.optString("activityType", null))
                        .setLifetimeTotalFuel(jObj.optInt("lifetimeTotalFuel"));

                JSONObject metrics = jObj.optJSONObject("metrics");
                if (metrics != null) {
                    // Metrics carries its own lifetimeTotalFuel alongside the one read from the
                    // total itself. Both are kept as given, and a missing metrics object leaves
                    // Metrics unset.
                    utBuilder.setMetrics(new Metrics(metrics.optInt("activeDays"),
                            metrics.optInt("lifetimeAverageFuelDay"),
                            metrics.optInt("lifetimeAverageFuelMonth"),
                            metrics.optInt("lifetimeAverageFuelWeek"),
                            metrics.optInt("lifetimeTotalFuel"),
                            metrics.optInt("totalDailyGoalsAchieved")));
                }

                JSONArray records = jObj.optJSONArray("records");
                if (records != null) {
                    for (int j = 0 ; j < records.length() ; j++) {
                        // getJSONObject throws on a non-object record. A record's value becomes
                        // NaN when absent, and its other fields fall back to null.
                        JSONObject rObj = records.getJSONObject(j);
                        utBuilder.addRecord(new Record(rObj.optString("achievementId",
                                                null), rObj.optString("activityId", null),
                                        rObj.optString("dateAchieved", null), rObj
                                                .optString("name", null), rObj
                                                .optDouble("value")));
                    }
                }

                builder.addUserTotal(utBuilder.build());
            }
        }
    }

}
