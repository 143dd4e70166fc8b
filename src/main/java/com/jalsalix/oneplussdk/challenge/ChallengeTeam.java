/*
 * Holds one team's id, name, score and member names and moves them across Android parcels.
 * writeToParcel writes a version number first and then the four fields in a fixed order. The
 * nested creator reads the version, reads the fields back in that same order and rebuilds the team
 * through the public constructor.
 */
package com.jalsalix.oneplussdk.challenge;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Parcelable team snapshot. Equality and the hash use only teamId.
 */
public class ChallengeTeam implements Parcelable {

    /**
     * Written ahead of the fields, and createFromParcel rejects any other value. Changing the
     * field layout therefore needs a new number here and in the reader.
     */
    private static final int PARCEL_VERSION = 1;
    private String teamId;
    private String name;
    private Double score;
    private String[] members;

    public ChallengeTeam(String teamId, String name, Double score, String[] members) {
        this.teamId = teamId;
        this.name = name;
        this.score = score;
        this.members = members;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(PARCEL_VERSION);
        dest.writeString(teamId);
        dest.writeString(name);
        // writeDouble takes a primitive, so the Double is unboxed and must be non-null when
        // parceling.
        dest.writeDouble(score);
        dest.writeStringArray(members);
    }

    public String getTeamId() {
        return teamId;
    }

    public String getName() {
        return name;
    }

    public Double getScore() {
        return score;
    }

    public String[] getMembers() {
        return members;
    }

    public static final Creator<ChallengeTeam> CREATOR = new ChallengeTeamCreator();

    private static class ChallengeTeamCreator implements Parcelable.Creator<ChallengeTeam> {
        @Override
        public ChallengeTeam createFromParcel(Parcel source) {
            // The version is read first because writeToParcel wrote it first. A mismatch throws
            // before any field is read: version 2 gives "Cannot unparcel ChallengeTeam version 2,
            // required version 1".
            final int version = source.readInt();
            if (version == PARCEL_VERSION) {
                String teamId = source.readString();
                String name = source.readString();
                // readDouble always yields a number, so an unparceled team never has a null score.
                Double score = source.readDouble();
                String[] members = source.createStringArray();
                return new ChallengeTeam(teamId, name, score, members);
            } else {
                throw new IllegalArgumentException(
                        "Cannot unparcel ChallengeTeam version " + version + ", required version " + PARCEL_VERSION
                );
            }
        }

        @Override
        public ChallengeTeam[] newArray(int size) {
            return new ChallengeTeam[size];
        }
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof ChallengeTeam) {
            ChallengeTeam team = (ChallengeTeam) o;
            return team.teamId.equals(this.teamId);
        }
        return false;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(teamId)
                .build();
    }
}
