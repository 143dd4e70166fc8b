/*
 * Pairs a Friend with an Event and carries both across Android parcels. writeToParcel writes a
 * version and then each half as a Parcelable. The nested creator checks the version and reads
 * friend, then event, through ParcelUtils.readParcelable. Equality and hashing delegate to the two
 * parts, so two pairs are equal when both their friends and their events are equal.
 */
package com.jalsalix.oneplussdk.friend;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalix.oneplussdk.user.Event;
import com.jalsalix.oneplussdk.util.ParcelUtils;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A Friend together with an Event.
 * 
 */
public class FriendAndEvent implements Parcelable {

    private static final int PARCEL_VERSION = 1;
    
    public static final Parcelable.Creator<FriendAndEvent> CREATOR = new FriendAndEventCreator();

    private final Friend friend;
    private final Event event;

    public FriendAndEvent(Friend friend, Event event) {
        this.friend = friend;
        this.event = event;
    }

    public Friend getFriend() {
        return this.friend;
    }
    
    public Event getEvent() {
        return this.event;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(friend);
        builder.append(event);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean eq = this == o;
        // Identity skips the comparison, and null or another type stays false. Null parts compare
        // equal to null parts.
        if (!eq && o instanceof FriendAndEvent) {
            FriendAndEvent rhs = (FriendAndEvent) o;
            EqualsBuilder builder = new EqualsBuilder();
            builder.append(friend, rhs.friend);
            builder.append(event, rhs.event);
            eq = builder.isEquals();
        }
        return eq;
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
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(PARCEL_VERSION);
        // writeParcelable records the object's class along with its contents. The order friend,
        // then event, is what the creator reads back.
        parcel.writeParcelable(friend, i);
        parcel.writeParcelable(event, i);
    }

    private static final class FriendAndEventCreator implements Parcelable.Creator<FriendAndEvent> {
        @Override
        public FriendAndEvent createFromParcel(Parcel source) {
            final int version = source.readInt();
            // A version other than PARCEL_VERSION throws before either part is read.
            if (version == PARCEL_VERSION) {
                return new FriendAndEvent(
                        ParcelUtils.readParcelable(source, Friend.class),
                        ParcelUtils.readParcelable(source, Event.class)
                );
            } else {
                throw new IllegalArgumentException(
                        "Cannot unparcel PrivacySettings version " + version
                );
            }
        }

        @Override
        public FriendAndEvent[] newArray(int size) {
            return new FriendAndEvent[size];
        }
    }
}
