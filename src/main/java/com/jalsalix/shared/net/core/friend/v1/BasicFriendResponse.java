/*
 * Holds one friend entry, adding an int status and an optional list of sport activity names to the
 * common friend fields handed to AbstractFriendResponse. FriendsParser fills the nested Builder
 * item by item. Its build() works out the full name and passes everything to the public
 * constructor.
 */
package com.jalsalix.shared.net.core.friend.v1;

import com.jalsalix.shared.net.core.friend.AbstractFriendResponse;

/**
 * Represents a basic friend response. Provides a fluent API for creating a basic friend.
 */
public class BasicFriendResponse extends AbstractFriendResponse {

    public static final String TAG = BasicFriendResponse.class.getSimpleName();

    /**
     * The activities that the friend enjoys.
     */
    public final String[] sportActivities;

    /**
     * The array reference is stored as is, so later writes to the caller's array show through
     * sportActivities even though the field is final.
     */
    public BasicFriendResponse(String upmId, int status, String screenName, String firstName, String lastName,
            String fullName, String avatarUrl, boolean isFriend, String[] sportActivities, boolean isPending) {
        super(upmId, status, screenName, firstName, lastName, fullName, avatarUrl, isFriend, isPending);
        this.sportActivities = sportActivities;
    }

    /**
     * A builder for creating a BasicFriendResponse object.
     */
    public static class Builder {
        private String avatarUrl;
        private String firstName;
        private boolean isFriend;
        private boolean isPending;
        private String lastName;
        private String screenName;
        private String[] sportActivities;
        /**
         * Stays 0 unless setStatus is called; FriendsParser never calls it, so parsed friends
         * carry status 0.
         */
        private int status;
        private String upmId;

        public Builder setUpmId(String upmId) {
            this.upmId = upmId;
            return this;
        }

        public Builder setStatus(int status) {
            this.status = status;
            return this;
        }

        public Builder setScreenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        public Builder setIsFriend(boolean isFriend) {
            this.isFriend = isFriend;
            return this;
        }

        public Builder setSportActivities(String[] sportActivities) {
            this.sportActivities = sportActivities;
            return this;
        }

        public Builder setIsPending(boolean isPending) {
            this.isPending = isPending;
            return this;
        }

        /**
         * Puts every field back to null, 0 or false so one builder can be reused without carrying
         * values from a previous item; returns this for chaining.
         */
        public Builder resetBuilder() {
            upmId = null;
            status = 0;
            screenName = null;
            firstName = null;
            lastName = null;
            avatarUrl = null;
            isFriend = false;
            sportActivities = null;
            isPending = false;
            return this;
        }

        public BasicFriendResponse build() {
            // This checks only for null, with no display-name fallback. If both names are
            // non-null, they are upper-cased and joined, so "Ana" and "Lee" give "ANA LEE", and an
            // empty last name gives "ANA " with a trailing space. If either name is null, the
            // result is "".
            String fullName = firstName != null && lastName != null ? firstName.toUpperCase() + " " + lastName.toUpperCase() : "";
            return new BasicFriendResponse(upmId, status, screenName, firstName, lastName, fullName, avatarUrl, isFriend,
                    sportActivities, isPending);
        }
    }
}
