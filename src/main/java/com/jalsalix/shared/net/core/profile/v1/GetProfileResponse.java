/*
 * Holds one user's profile as an immutable set of public fields, filled only through the nested
 * Builder because the constructor is private. A caller such as the response parser creates a
 * Builder, calls the set methods for scalar values and the add methods once per list element, then
 * calls build(). The four list fields start as empty lists in the Builder, so a built object has
 * no null list unless a caller passes one in. Scalars that are never set keep Java defaults: null
 * for strings, 0 for numbers and false for the boolean.
 */
package com.jalsalix.shared.net.core.profile.v1;

import java.util.ArrayList;
import java.util.List;

/**
 * User Profile data
 */
public class GetProfileResponse {

    /**
     * The list fields are final only as references. They point at the Builder's own ArrayList
     * instances, so their contents can still change after construction.
     */
    public final List<Address> addressList;
    public final String avatar;
    public final String avatarFullUrl;
    public final double dailyGoal;
    public final long dateOfBirth;
    public final List<Device> deviceList;
    public final String email;
    public final long firstDailyGoal;
    public final String firstName;
    public final String gender;
    public final double height;
    public final boolean isFacebookLinked;
    public final String lastName;
    public final int level;
    public final String pin;
    public final String plusId;
    public final String screenName;
    public final String unitOfMeasure;
    public final long updateDate;
    public final long upmId;
    public final List<UserActivityPreference> userActivityPreferences;
    public final List<UserAppPreference> userAppPreferences;
    public final double weight;

    /**
     * Only Builder.build() calls this, and its argument order must match this parameter list
     * exactly. Neighbouring parameters often share a type, for example dateOfBirth and
     * firstDailyGoal (both long) or height and weight (both double), so swapping two of them would
     * still compile and would silently store values in the wrong fields.
     */
    private GetProfileResponse(
            final List<Address> addressList,
            final String avatar,
            final String avatarFullUrl,
            final double dailyGoal,
            final long dateOfBirth,
            final List<Device> deviceList,
            final String email,
            final long firstDailyGoal,
            final String firstName,
            final String gender,
            final double height,
            final boolean isFacebookLinked,
            final String lastName,
            final int level,
            final String pin,
            final String plusId,
            final String screenName,
            final String unitOfMeasure,
            final long updateDate,
            final long upmId,
            final List<UserActivityPreference> userActivityPreferences,
            final List<UserAppPreference> userAppPreferences,
            final double weight) {

        this.addressList = addressList;
        this.avatar = avatar;
        this.avatarFullUrl = avatarFullUrl;
        this.dailyGoal = dailyGoal;
        this.dateOfBirth = dateOfBirth;
        this.deviceList = deviceList;
        this.email = email;
        this.firstDailyGoal = firstDailyGoal;
        this.firstName = firstName;
        this.gender = gender;
        this.height = height;
        this.isFacebookLinked = isFacebookLinked;
        this.lastName = lastName;
        this.level = level;
        this.pin = pin;
        this.plusId = plusId;
        this.screenName = screenName;
        this.unitOfMeasure = unitOfMeasure;
        this.updateDate = updateDate;
        this.upmId = upmId;
        this.userActivityPreferences = userActivityPreferences;
        this.userAppPreferences = userAppPreferences;
        this.weight = weight;
    }

    /**
     * Collects values one call at a time; each setter or adder returns this so calls can be
     * chained. Every list is created here, so adds never meet a null list, while unset strings
     * stay null and unset numbers stay 0.
     */
    public static class Builder {
        private List<Address> addressList = new ArrayList<>();
        private String avatar;
        private String avatarFullUrl;
        private double dailyGoal;
        private long dateOfBirth;
        private List<Device> deviceList = new ArrayList<>();
        private String email;
        private long firstDailyGoal;
        private String firstName;
        private String gender;
        private double height;
        private boolean isFacebookLinked;
        private String lastName;
        private int level;
        private String pin;
        private String plusId;
        private String screenName;
        private String unitOfMeasure;
        private long updateDate;
        private long upmId;
        private List<UserActivityPreference> userActivityPreferences = new ArrayList<>();
        private List<UserAppPreference> userAppPreferences = new ArrayList<>();
        private double weight;

        /**
         * Appends in call order and keeps duplicates; ArrayList also accepts a null element, and
         * that null is passed through to the built object.
         */
        public Builder addAddress(final Address address) {
            this.addressList.add(address);
            return this;
        }

        public Builder setAvatar(final String avatar) {
            this.avatar = avatar;
            return this;
        }

        public Builder setAvatarFullUrl(final String avatarFullUrl) {
            this.avatarFullUrl = avatarFullUrl;
            return this;
        }

        public Builder setDailyGoal(final double dailyGoal) {
            this.dailyGoal = dailyGoal;
            return this;
        }

        public Builder setDateOfBirth(final long dateOfBirth) {
            this.dateOfBirth = dateOfBirth;
            return this;
        }

        public Builder addDevice(final Device device) {
            this.deviceList.add(device);
            return this;
        }

        public Builder setEmail(final String email) {
            this.email = email;
            return this;
        }

        public Builder setFirstDailyGoal(final long firstDailyGoal) {
            this.firstDailyGoal = firstDailyGoal;
            return this;
        }

        public Builder setFirstName(final String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setGender(final String gender) {
            this.gender = gender;
            return this;
        }

        public Builder setHeight(final double height) {
            this.height = height;
            return this;
        }

        /**
         * Writes the isFacebookLinked field; the setter name drops the "is" prefix that the field
         * and JSON key keep.
         */
        public Builder setFacebookLinked(final boolean isFacebookLinked) {
            this.isFacebookLinked = isFacebookLinked;
            return this;
        }

        public Builder setLastName(final String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder setLevel(final int level) {
            this.level = level;
            return this;
        }

        public Builder setPin(final String pin) {
            this.pin = pin;
            return this;
        }

        public Builder setPlusId(final String plusId) {
            this.plusId = plusId;
            return this;
        }

        public Builder setScreenName(final String screenName) {
            this.screenName = screenName;
            return this;
        }

        public Builder setUnitOfMeasure(final String unitOfMeasure) {
            this.unitOfMeasure = unitOfMeasure;
            return this;
        }

        public Builder setUpdateDate(final long updateDate) {
            this.updateDate = updateDate;
            return this;
        }

        public Builder setUpmId(final long upmId) {
            this.upmId = upmId;
            return this;
        }

        /**
         * The parser in this package never calls this adder, so on that path
         * userActivityPreferences stays an empty list.
         */
        public Builder addUserActivityPreference(final UserActivityPreference userActivityPreference) {
            this.userActivityPreferences.add(userActivityPreference);
            return this;
        }

        public Builder addUserAppPreference(final UserAppPreference userAppPreference) {
            this.userAppPreferences.add(userAppPreference);
            return this;
        }

        public Builder setWeight(final double weight) {
            this.weight = weight;
            return this;
        }

        /**
         * Passes the Builder's list objects themselves, not copies. Adding to the same Builder
         * after build() changes the lists seen by every object it already built, and two build()
         * calls return objects that share the same lists.
         */
        public GetProfileResponse build() {

            return new GetProfileResponse(addressList,
                    avatar,
                    avatarFullUrl,
                    dailyGoal,
                    dateOfBirth,
                    deviceList,
                    email,
                    firstDailyGoal,
                    firstName,
                    gender,
                    height,
                    isFacebookLinked,
                    lastName,
                    level,
                    pin,
                    plusId,
                    screenName,
                    unitOfMeasure,
                    updateDate,
                    upmId,
                    userActivityPreferences,
                    userAppPreferences,
                    weight);
        }
    }

}
