/*
 * Immutable friend record made through the nested Builder and moved across Android parcels. build
 * hands the builder to the private constructor, which copies the fields and takes an unmodifiable
 * copy of the activity set. writeToParcel writes a version, the six strings and the activities as
 * a list. The nested creator reads them in the same order and feeds them back through a new
 * Builder. Equality and hashing use the id, display name, avatar URL, location and activities, but
 * not the first or last name.
 */
package com.jalsalix.oneplussdk.friend;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalix.oneplussdk.util.ParcelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Friend implements Parcelable {

    private static final int PARCEL_VERSION = 1;

    private final String friendId;
    private final String displayName;
    private final String firstName;
    private final String lastName;
    private final String avatarUrl;
    private final String location;
    /**
     * Iteration order follows the builder's set. The parcel path and activities(String...) both
     * pass a HashSet, so no particular order is kept there.
     */
    private final Set<String> activities;

    public static final Parcelable.Creator<Friend> CREATOR = new FriendCreator();

    private Friend(Builder builder) {
        this.friendId = builder.friendId;
        this.displayName = builder.displayName;
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
        this.avatarUrl = builder.avatarUrl;
        this.location = builder.location;
        // The set is copied before wrapping, so later changes to a set passed to
        // Builder.activities(Set) do not show through, and a null set throws here.
        this.activities = Collections.unmodifiableSet(new LinkedHashSet<String>(builder.activities));
    }

    /**
     * Get the OneSDK assigned id for this <code>Friend</code>.
     *
     * @return the OneSDK assigned id for this <code>Friend</code>.
     */
    public String getUpmId() {
        // Returns friendId, the same value as getFriendId.
        return friendId;
    }

    public String getFriendId() {
        return friendId;
    }

    /**
     * Get the displayable name of this </code>Friend</code>.
     *
     * @return the displayable name of this </code>Friend</code>.
     */
    public String getDisplayName() {
        return displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }


    /**
     * Get the URL of the avatar image for a friend.
     *
     * @return the URL of the avatar image for a friend.
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }


    /**
     * Get the location a friend.
     *
     * @return the location a friend.
     */
    public String getLocation() {
        return location;
    }

    public Set<String> getActivities() {
        // The set is unmodifiable, so callers cannot add or remove activities, and attempts throw
        // UnsupportedOperationException.
        return activities;
    }

    @Override
    public int hashCode() {
        // The fields match those in equals, so equal friends share a hash, and set hashing does
        // not depend on element order.
        return new HashCodeBuilder()
                .append(friendId)
                .append(displayName)
                .append(avatarUrl)
                .append(location)
                .append(activities)
                .toHashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean eq = this == o;
        if (!eq && o instanceof Friend) {
            Friend rhs = (Friend) o;
            eq = new EqualsBuilder()
                    .append(friendId, rhs.friendId)
                    .append(displayName, rhs.displayName)
                    .append(avatarUrl, rhs.avatarUrl)
                    .append(location, rhs.location)
                    .append(activities, rhs.activities)
                    .isEquals();
        }
        return eq;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(PARCEL_VERSION);
        parcel.writeString(friendId);
        // Display, first and last names are written as empty strings when null, so a round trip
        // turns null into "". The id, avatar URL and location keep null.
        parcel.writeString(checkNullString(displayName));
        parcel.writeString(checkNullString(firstName));
        parcel.writeString(checkNullString(lastName));
        parcel.writeString(avatarUrl);
        parcel.writeString(location);
        // Written as a list because Parcel has no set writer, and the reader turns it back into a
        // set.
        parcel.writeStringList(new ArrayList<String>(activities));
    }

    // Replaces null with an empty string
    private static String checkNullString(String string) {
        if (string == null) {
            string = "";
        }
        return string;
    }

    public static class Builder {
        private String friendId;
        private String displayName;
        private String firstName;
        private String lastName;
        private String avatarUrl;
        private String location;
        /**
         * Defaults to an empty set, so a Friend built without activities gets an empty set, not
         * null.
         */
        private Set<String> activities = Collections.emptySet();

        @Deprecated
        public Builder upmId(String upmId) {
            this.friendId = upmId;
            return this;
        }

        public Builder friendId(String friendId) {
            this.friendId = friendId;
            return this;
        }

        public Builder displayName(String displayName) {
            this.displayName = displayName;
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

        public Builder avatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        public Builder location(String location) {
            this.location = location;
            return this;
        }

        public Builder activities(Set<String> activities) {
            // The set is held by reference until build copies it.
            this.activities = activities;
            return this;
        }

        public Builder activities(String... activities) {
            // Duplicates collapse: activities("run", "run", "swim") gives two entries.
            return activities(new HashSet<String>(Arrays.asList(activities)));
        }

        public Friend build() {
            // Each call makes a separate Friend, so the builder can be reused.
            return new Friend(this);
        }
    }

    private static final class FriendCreator implements Parcelable.Creator<Friend> {
        @Override
        public Friend createFromParcel(Parcel source) {
            final int version = source.readInt();
            if (version == PARCEL_VERSION) {
                // Reads in the order writeToParcel wrote and rebuilds through the Builder, so the
                // constructor's copying and wrapping apply to unparceled friends too.
                return new Builder()
                        .friendId(source.readString())
                        .displayName(source.readString())
                        .firstName(source.readString())
                        .lastName(source.readString())
                        .avatarUrl(source.readString())
                        .location(source.readString())
                        .activities(new HashSet<String>(ParcelUtils.readStringList(source, new ArrayList<String>())))
                        .build();
            } else {
                throw new IllegalArgumentException(
                        "Cannot unparcel Friend version " + version
                );
            }
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    }
}
