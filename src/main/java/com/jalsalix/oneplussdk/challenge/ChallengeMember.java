/*
 * Holds one challenge participant's identity and standing (names, team, rank, score, latest sync
 * and avatar) and carries it across Android parcels. Construction goes through one of three
 * constructors, and the other two chain to the eight-argument one. writeToParcel emits a version
 * number and then the fields, and the private creator reads them back in that same order. Identity
 * for equals and hashCode rests on userId alone.
 */
package com.jalsalix.oneplussdk.challenge;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalix.oneplussdk.util.ParcelUtils;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 *         Encapsulates a member and their stats for a Challenge.
 */
public class ChallengeMember implements Parcelable {

    /**
     * Android's unparceling looks up this static field by the name CREATOR, so it must stay
     * public, static and keep that name.
     */
    public static final Parcelable.Creator<ChallengeMember> CREATOR = new ChallengeMemberCreator();
    /**
     * Written first in every parcel, and the creator rejects any other number, so a layout change
     * needs this bumped on both sides together.
     */
    private static final int PARCEL_VERSION = 2;
    private String userId;
    private String firstName;
    private String lastName;
    private String screenName;
    private String teamId;
    private Long rank;
    private Double score;
    private ChallengeSync lastSync;
    private String avatar;


    /**
     * Chains to the eight-argument constructor and only then sets avatar, which stays null when
     * that constructor is called directly.
     */
    public ChallengeMember(String userId, String firstName, String lastName, String screenName, String teamId, Long rank, Double score, ChallengeSync lastSync, String avatar) {
        this(userId, firstName, lastName, screenName, teamId, rank, score, lastSync);
        this.avatar = avatar;
    }

    public ChallengeMember(String userId, String firstName, String lastName, String screenName, String teamId, Long rank, Double score, ChallengeSync lastSync) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.screenName = screenName;
        this.teamId = teamId;
        this.rank = rank;
        this.score = score;
        this.lastSync = lastSync;
    }

    /**
     * For members without a team, teamId becomes the empty string rather than null.
     */
    public ChallengeMember(String userId, String firstName, String lastName, String screenName, Long rank, Double score, ChallengeSync lastSync) {
        this(userId, firstName, lastName, screenName, "", rank, score, lastSync);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in createFromParcel, so moving or adding a field
        // on one side only shifts every later read.
        dest.writeInt(PARCEL_VERSION);
        dest.writeString(userId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(screenName);
        dest.writeString(teamId);
        // A null rank or score is written as 0, and a null sync as a null parcelable.
        dest.writeLong(rank == null ? 0 : rank);
        dest.writeDouble(score == null ? 0 : score);
        dest.writeParcelable(lastSync, flags);
        dest.writeString(avatar);
    }

    @Override
    public int hashCode() {
        // Hashes userId only, matching equals, so members with the same user id are equal and
        // collide whatever their rank or score.
        return new HashCodeBuilder().append(userId).build();
    }

    @Override
    public boolean equals(Object object) {
        boolean isEquals = this == object;
        if (!isEquals) {
            if (object instanceof ChallengeMember) {
                ChallengeMember that = (ChallengeMember) object;
                isEquals = (new EqualsBuilder()
                        .append(this.userId, that.userId)
                        .isEquals());
            }
        }
        return isEquals;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getTeamId() {
        return teamId;
    }


    public Double getScore() {
        return score;
    }

    public Long getRank() {
        return rank;
    }

    public ChallengeSync getLastSync() {
        return lastSync;
    }

    public String getAvatar() {
        return avatar;
    }

    private static class ChallengeMemberCreator implements Creator<ChallengeMember> {
        @Override
        public ChallengeMember createFromParcel(Parcel source) {
            int parcelVersion = source.readInt();
            if (parcelVersion != PARCEL_VERSION) {
                throw new IllegalArgumentException("Cannot unparcel ChallengeSync version " + parcelVersion);
            }
            // Java evaluates these arguments left to right, so the reads follow the write order
            // exactly. A rank or score that was written as 0 for null comes back as 0, not null.
            return new ChallengeMember(source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readLong(), source.readDouble(), ParcelUtils.readParcelable(source, ChallengeSync.class), source.readString());
        }

        @Override
        public ChallengeMember[] newArray(int size) {
            return new ChallengeMember[size];
        }
    }
}
