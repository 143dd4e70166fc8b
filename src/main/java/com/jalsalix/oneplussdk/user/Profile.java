/*
 * Holds a user's profile as two maps keyed by lowercased activity type, one for info and one for
 * stats, plus a fuel goal, counts, and lists of friends, events and trophies. Instances come only
 * from the nested Builder. The constructor copies the builder's single-value fields into the info
 * map under the "all" key, and the getters later read them from there through getOptionalMapValue.
 * writeToParcel and ProfileCreator must keep the same field order behind a leading version number,
 * and unparcelling rebuilds the profile through the same Builder path.
 */
package com.jalsalix.oneplussdk.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalix.oneplussdk.friend.Friend;
import com.jalsalix.oneplussdk.util.ParcelUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Represents the basic information about a User
 */
public class Profile implements Parcelable {
    /**
     * Written first into every parcel; createFromParcel rejects any other number, so change both
     * sides together whenever the parcel layout changes.
     */
    private static final int PARCEL_VERSION = 1;

    /**
     * Key inside the "all" stats map whose Integer value getCurrentFuelTotal reads.
     */
    private static final String USER_STATS_TOTAL_LIFETIME_FUEL = "lifetimeTotalFuel";
    /**
     * Keys inside the "all" info map: the builder's scalar setters are written under them, and the
     * getters below read them back.
     */
    private static final String USER_INFO_FIRST_NAME = "firstName";
    private static final String USER_INFO_LAST_NAME = "lastName";
    private static final String USER_INFO_EMAIL = "email";
    private static final String USER_INFO_SCREEN_NAME = "screenName";
    private static final String USER_INFO_UPM_ID ="upmId";
    private static final String USER_INFO_AVATAR_URL ="avatarFullUrl";
    private static final String USER_INFO_EXTERNAL_NETWORKS = "externalNetworks";

    /**
     * Key of the aggregate entry in both maps; it is already lowercase, so it matches keys the
     * Builder lowercases on insert.
     */
    public static final String ALL_ACTIVITY_TYPE = "all";

    /**
     * Outer key is the lowercased activity type and the inner map holds that type's values. This
     * is the Builder's own map, not a copy, and the constructor adds to it.
     */
    private final Map<String, Map<String, Object>> userInfo;
    private final Map<String, Map<String, Object>> userStats;
    private final int fuelGoal;
    private final int friendsCount;
    private final List<Friend> friends;
    private final List<Event> events;
    private final Event latestEvent;

    private final int trophieCount;
    private final List<Trophy> trophies;

    /**
     * Wraps the lists as read-only views of the same list objects, so later changes to a list
     * passed to the Builder show through. userInfo must be assigned before the overwrite step,
     * which writes into it.
     */
    private Profile(Builder builder) {        
        this.userInfo = builder.userInfo;
        this.userStats = builder.userStats;
        this.friendsCount = builder.friendsCount;
        this.friends = Collections.unmodifiableList(builder.friends);
        this.events = Collections.unmodifiableList(builder.events);
        this.latestEvent = builder.latestEvent;
        this.trophieCount = builder.trophieCount;
        this.trophies = Collections.unmodifiableList(builder.trophies);
        this.fuelGoal = builder.fuelGoal;

        // Runs last so that builder-set values win over same-named keys already present in a
        // supplied "all" info map.
        this.overwriteUserInfoValuesIfProvided(builder);
    }

    /**
     * Null fields are skipped, so a supplied info map keeps its value for that key. External
     * networks are skipped when the list is empty, which is the Builder default, so an empty list
     * never replaces a stored one.
     */
    private void overwriteUserInfoValuesIfProvided(Builder builder) {
        this.updateUserInfoWithKeyAndValue(USER_INFO_UPM_ID, builder.upmId);
        this.updateUserInfoWithKeyAndValue(USER_INFO_SCREEN_NAME, builder.screenName);
        this.updateUserInfoWithKeyAndValue(USER_INFO_FIRST_NAME, builder.firstName);
        this.updateUserInfoWithKeyAndValue(USER_INFO_LAST_NAME, builder.lastName);
        this.updateUserInfoWithKeyAndValue(USER_INFO_EMAIL, builder.email);
        this.updateUserInfoWithKeyAndValue(USER_INFO_AVATAR_URL, builder.avatarUrl);
        if (builder.externalNetworks.size() != 0) {
            this.updateUserInfoWithKeyAndValue(USER_INFO_EXTERNAL_NETWORKS, builder.externalNetworks);
        }
    }
    
    /**
     * Creates the "all" inner map only on the first non-null value. A profile with no such entry
     * and no builder values therefore has none, and getUserInfoMapForAllActivityType returns null.
     * An "all" map supplied through the Builder is written into directly.
     */
    private void updateUserInfoWithKeyAndValue(String key, Object value) {
        if (value != null) {
            if (!this.userInfo.containsKey(ALL_ACTIVITY_TYPE)) {
                this.userInfo.put(ALL_ACTIVITY_TYPE, new HashMap<String, Object>());
            }
            this.userInfo.get(ALL_ACTIVITY_TYPE).put(key, value);
        }
    }

    /**
     * Uses the same fields as equals, so equal profiles produce equal hash codes.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.userInfo);
        builder.append(this.userStats);
        builder.append(this.friends);
        builder.append(this.events);
        builder.append(this.latestEvent);
        builder.append(this.trophies);
        builder.append(this.fuelGoal);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Identity short-circuits to true; otherwise null or a non-Profile gives false, and a
        // Profile is compared field by field, including map and list contents.
        boolean result = this == o;

        if (!result && o instanceof Profile) {
            Profile other = (Profile)o;

            EqualsBuilder builder = new EqualsBuilder();
            builder.append(this.userInfo, other.userInfo);
            builder.append(this.userStats, other.userStats);
            builder.append(this.friends, other.getFriends());
            builder.append(this.events, other.getEvents());
            builder.append(this.latestEvent, other.getLatestEvent());
            builder.append(this.trophies, other.getTrophies());
            builder.append(this.fuelGoal, other.fuelGoal);
            result = builder.isEquals();
        }

        return result;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel exactly: version, info map, stats map, fuel
        // goal, friends, events, latest event, trophies.
        dest.writeInt(PARCEL_VERSION);
        dest.writeMap(this.userInfo);
        dest.writeMap(this.userStats);
        dest.writeInt(this.fuelGoal);
        dest.writeList(this.friends);
        dest.writeList(this.events);
        dest.writeParcelable(this.latestEvent, flags);
        dest.writeList(this.trophies);
    }

    public static final Creator<Profile> CREATOR = new ProfileCreator();

    /**
     * Recreates a Profile from a parcel written by writeToParcel.
     */
    private static final class ProfileCreator implements Creator<Profile> {
        @Override
        public Profile createFromParcel(Parcel source) {
            // The version is read before anything else; a mismatch throws IllegalArgumentException
            // instead of reading fields in the wrong layout.
            int version = source.readInt();
            if (version != PARCEL_VERSION) {
                throw new IllegalArgumentException("Cannot unparcel Profile version " + version);
            }
            // The maps go back through Builder.userInfo and userStats, which lowercase keys again,
            // and each field is read in the order writeToParcel wrote it.
            Builder builder = new Profile.Builder()
                .userInfo(ParcelUtils.readMap(source, new HashMap<String, Map<String, Object>>()))
                .userStats(ParcelUtils.readMap(source, new HashMap<String, Map<String, Object>>()))
                .fuelGoal(source.readInt())
                .friends(ParcelUtils.readList(source, new ArrayList<Friend>()))
                .events(ParcelUtils.readList(source, new ArrayList<Event>()))
                .latestEvent(ParcelUtils.readParcelable(source, Event.class))
                .trophies(ParcelUtils.readList(source, new ArrayList<Trophy>()));

            return builder.build();
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    }

    /**
     * Returns the default when the map is null or lacks the key. A key present with a null value
     * yields null, not the default. The cast is unchecked, so a value of another type fails only
     * where the caller uses it as T.
     */
    private <T> T getOptionalMapValue(Map<String, Object> map, String key, T defaultValue) {
        T value;
        if (map != null && map.containsKey(key)) {
            value = (T) map.get(key);
        } else {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Get the upmId property, a read-only field.
     *
     * @return upmId of the user. may be null
     */
    public String getUpmId() {
        return getOptionalMapValue(getUserInfoMapForAllActivityType(), USER_INFO_UPM_ID, null);
    }

    /**
     * Returns null when no "all" entry exists; the getters pass that null on to
     * getOptionalMapValue, which then returns their defaults.
     */
    public Map<String, Object> getUserInfoMapForAllActivityType() {
        return userInfo.get(ALL_ACTIVITY_TYPE);
    }

    /**
     * Get the full name property.
     *
     * @return full user name
     */
    public String getDisplayName() {
        // Missing parts become empty strings, so the separating space is always there: first name
        // "First" with no last name gives "First ", and neither gives " ".
        return getOptionalMapValue(getUserInfoMapForAllActivityType(), USER_INFO_FIRST_NAME, "")
            + " " + getOptionalMapValue(getUserInfoMapForAllActivityType(), USER_INFO_LAST_NAME, "");
    }

    /**
     * Get the email property.
     *
     * @return email
     */
    public String getEmail() {
        return getOptionalMapValue(getUserInfoMapForAllActivityType(), USER_INFO_EMAIL, null);
    }

    /**
     * Get the screenName property.
     *
     * @return screenName
     */
    public String getScreenName() {
        return getOptionalMapValue(getUserInfoMapForAllActivityType(), USER_INFO_SCREEN_NAME, null);
    }


    /**
     * Get the avatarFullUrl property.
     *
     * @return avatarFullUrl
     */
    public String getAvatarUrl() {
        return getOptionalMapValue(getUserInfoMapForAllActivityType(), USER_INFO_AVATAR_URL, null);
    }

    /**
     * Get the external networks property.
     *
     * @return collection of External networks to which the user has a connection
     */
    public Collection<String> getExternalNetworks() {
        // Defaults to the shared immutable empty list; when set through the Builder, the stored
        // value is the list passed to externalNetworks.
        return getOptionalMapValue(
                getUserInfoMapForAllActivityType(),
                USER_INFO_EXTERNAL_NETWORKS,
                (Collection<String>) Collections.EMPTY_LIST);
    }

    /**
     * Get the fuel goal property.
     *
     * @return fuel goal
     */
    public int getFuelGoal() {
        return this.fuelGoal;
    }

    /**
     * Get the fuel goal progress property.
     *
     * @return fuel goal progress
     */
    public float getFuelGoalProgress() {
        // Guards the division: a fuelGoal of 0 yields 0f. Example: lifetime fuel 1500 with goal
        // 3000 gives 1500f / 3000f = 0.5f, and totals above the goal give more than 1.
        return this.userStats != null && this.fuelGoal != 0 ? ((float)this.getCurrentFuelTotal() / (float)this.fuelGoal) : 0f;
    }

    /**
     * Get the user's current fuel total
     *
     * @return int current fuel total
     */
    public int getCurrentFuelTotal() {
        // Returns 0 when the "all" stats entry or its lifetimeTotalFuel key is missing; otherwise
        // the stored value must be an Integer, or the cast throws ClassCastException.
        return this.userStats.containsKey(ALL_ACTIVITY_TYPE) && this.userStats.get(ALL_ACTIVITY_TYPE).containsKey(USER_STATS_TOTAL_LIFETIME_FUEL) ? ((Integer)this.userStats.get(ALL_ACTIVITY_TYPE).get(USER_STATS_TOTAL_LIFETIME_FUEL)).intValue() : 0;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public List<Friend> getFriends() {
        return friends;
    }

    public List<Event> getEvents() {
        return events;
    }

    public Event getLatestEvent() {
        return latestEvent;
    }

    public int getTrophiesCount() {
        return trophieCount;
    }

    public List<Trophy> getTrophies() {
        return trophies;
    }

    /**
     * Get the user info map for the activity type
     *
     * @param activityType activity type
     * @return activity map
     */
    public Map<String, Object> getUserInfo(String activityType) {
        // Lowercased with Locale.ROOT to match the Builder's stored keys, so "RUN" finds the "run"
        // entry; returns null when the type is absent.
        activityType = activityType.toLowerCase(Locale.ROOT);
        return this.userInfo.containsKey(activityType) ? this.userInfo.get(activityType) : null;
    }

    /**
     * Get the user stats map for the activity type
     *
     * @param activityType
     *            activity type
     * @return stats map
     */
    public Map<String, Object> getUserStats(String activityType) {
        // Same lowercase lookup as getUserInfo, against the stats map.
        activityType = activityType.toLowerCase(Locale.ROOT);
        return this.userStats.containsKey(activityType) ? this.userStats.get(activityType) : null;
    }

    /**
     * Lists default to empty, so build() works when none are set; strings and latestEvent default
     * to null and ints to 0.
     */
    public static class Builder {
        private final Map<String, Map<String, Object>> userInfo = new HashMap<String, Map<String, Object>>();
        private final Map<String, Map<String, Object>> userStats = new HashMap<String, Map<String, Object>>();
        private List<Friend> friends = Collections.emptyList();
        private List<Event> events = Collections.emptyList();
        private Event latestEvent;
        private List<Trophy> trophies = Collections.emptyList();
        private List<String> externalNetworks = Collections.emptyList();
        private String upmId;
        private String screenName;
        private String firstName;
        private String lastName;
        private String email;
        private String avatarUrl;
        private int fuelGoal;
        private int friendsCount;
        private int trophieCount;

        public Builder upmId(String upmId) {
            this.upmId = upmId;
            return this;
        }

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public Builder firstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder lastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder avatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }
        
        public Builder fuelGoal(int fuelGoal) {
            this.fuelGoal = fuelGoal;
            return this;
        }
        
        public Builder friendsCount(int friendsCount) {
            this.friendsCount = friendsCount;
            return this;
        }
        
        public Builder friends(List<Friend> friends) {
            this.friends = friends;
            return this;
        }
        
        public Builder events(List<Event> events) {
            this.events = events;
            return this;
        }
        
        public Builder latestEvent(Event latestEvent) {
            this.latestEvent = latestEvent;
            return this;
        }
        
        public Builder trophieCount(int trophieCount) {
            this.trophieCount = trophieCount;
            return this;
        }
        
        public Builder trophies(List<Trophy> trophies) {
            this.trophies = trophies;
            return this;
        }
        
        /**
         * Copies each entry through the single-type overload, which lowercases keys. If two keys
         * differ only in case, whichever the map iterates last wins.
         */
        public Builder userStats(Map<String, Map<String, Object>> userStats) {
            for (String activiyType : userStats.keySet()) {
                this.userStats(activiyType, userStats.get(activiyType));
            }
            return this;
        }
        
        public Builder userStats(String activityType, Map<String, Object> statsForActivityType) {
            this.userStats.put(activityType.toLowerCase(Locale.ROOT), statsForActivityType);
            return this;
        }
        
        /**
         * Same per-entry lowercase copy as userStats(Map), into the info map; the inner maps
         * themselves are kept, not copied.
         */
        public Builder userInfo(Map<String, Map<String, Object>> userInfo) {
            for (String activiyType : userInfo.keySet()) {
                this.userInfo(activiyType, userInfo.get(activiyType));
            }
            return this;
        }
        
        public Builder userInfo(String activityType, Map<String, Object> userInfoForActivityType) {
            this.userInfo.put(activityType.toLowerCase(Locale.ROOT), userInfoForActivityType);
            return this;
        }

        public Builder externalNetworks(List<String> externalNetworks) {
            this.externalNetworks = externalNetworks;
            return this;
        }

        /**
         * Each call creates a new Profile that shares this builder's maps, so two profiles built
         * from one builder see each other's info-map additions.
         */
        public Profile build() {
            return new Profile(this);
        }
    }
}
