/*
 * Holds one user's head-to-head summary from a member comparison: wins, losses, average and
 * best-day fuel, and most active time. Instances come from ChallengeMemberResultBuilder, whose
 * build passes the builder to the protected constructor to copy each field. The same builder
 * rebuilds instances when unparceling, after writeToParcel has flattened nulls into defaults for
 * most fields. Equality and hashing use userId alone.
 */
package com.jalsalix.oneplussdk.challenge;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalix.oneplussdk.DomainBuilder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 *         Encapsulates the result from a {@link ChallengeService#compareMembers} call.
 */
public class ChallengeMemberResult implements Parcelable {

    public static final Parcelable.Creator<ChallengeMemberResult> CREATOR = new ChallengeMemberResultCreator();
    /**
     * Checked first on unparceling, and any other value makes createFromParcel throw
     * IllegalArgumentException.
     */
    private static final int PARCEL_VERSION = 1;
    private String userId;
    private String screenName;

    /**
     * Boxed so an unset count can be null in memory; it only becomes 0 once parcelled.
     */
    private Integer wins;
    private Integer losses;

    private Long averageNikeFuel;
    private Long bestDayFuel;
    private String mostActiveTime;

    /**
     * Copies the builder's current values, so changing the builder afterwards does not alter this
     * instance.
     */
    protected ChallengeMemberResult(ChallengeMemberResultBuilder builder) {
        this.userId = builder.userId;
        this.screenName = builder.screenName;
        this.wins = builder.wins;
        this.losses = builder.losses;
        this.averageNikeFuel = builder.averageNikeFuel;
        this.bestDayFuel = builder.bestDayFuel;
        this.mostActiveTime = builder.mostActiveTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(PARCEL_VERSION);
        // Null strings are written as empty strings and null counts as 0, so these fields read
        // back non-null: a null wins becomes 0 after a round trip, and a null mostActiveTime
        // becomes an empty string.
        dest.writeString((userId == null) ? "" : userId);
        dest.writeString((screenName == null) ? "" : screenName);
        dest.writeInt((wins == null) ? 0 : wins);
        dest.writeInt((losses == null) ? 0 : losses);
        // The fuel values travel as decimal strings so that null can survive. For example, 2450 is
        // written as "2450" and readLong turns it back into 2450, while null is written as a null
        // string and read back as null.
        dest.writeString((averageNikeFuel == null) ? null : String.valueOf(averageNikeFuel));
        dest.writeString((bestDayFuel == null) ? null : String.valueOf(bestDayFuel));
        dest.writeString((mostActiveTime == null) ? "" : mostActiveTime);
    }

    @Override
    public int hashCode() {
        // Uses only userId, agreeing with equals, so two results for the same user with different
        // stats are equal.
        return new HashCodeBuilder().append(userId).build();
    }

    @Override
    public boolean equals(Object object) {
        boolean isEquals = this == object;
        if (!isEquals) {
            if (object instanceof ChallengeMemberResult) {
                ChallengeMemberResult that = (ChallengeMemberResult) object;
                isEquals = (new EqualsBuilder()
                        .append(this.userId, that.userId)
                        .isEquals());
            }
        }
        return isEquals;
    }

    /**
     * User Id of the user associated with this result
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Screen name of the user associated with this result
     */
    public String getScreenName() {
        return screenName;
    }

    /**
     * The number of wins that corresponds with the {@link ChallengeMemberResult#userId}
     */
    public Integer getWins() {
        return wins;
    }

    /**
     * The number of losses that corresponds with the {@link ChallengeMemberResult#userId}
     */
    public Integer getLosses() {
        return losses;
    }

    /**
     * The Average Nike Fuel for this User
     */
    public Long getAverageNikeFuel() {
        return averageNikeFuel;
    }

    /**
     * The Best Day fuel the user recorded
     */
    public Long getBestDayFuel() {
        return bestDayFuel;
    }

    /**
     * Most Active time during the day the user recorded
     */
    public String getMostActiveTime() {
        return mostActiveTime;
    }

    protected static class ChallengeMemberResultCreator implements Creator<ChallengeMemberResult> {
        @Override
        public ChallengeMemberResult createFromParcel(Parcel source) {
            int parcelVersion = source.readInt();
            if (parcelVersion != PARCEL_VERSION) {
                throw new IllegalArgumentException("Cannot unparcel ChallengeMemberResult version " + parcelVersion);
            }

            // Reads in exactly the order writeToParcel wrote, and the ints from readInt are
            // autoboxed into the Integer setters.
            return new ChallengeMemberResultBuilder()
                    .withUserId(source.readString())
                    .withScreenName(source.readString())
                    .withWins(source.readInt())
                    .withLosses(source.readInt())
                    .withAverageNikeFuel(readLong(source))
                    .withBestDayFuel(readLong(source))
                    .withMostActiveTime(source.readString()).build();
        }

        @Override
        public ChallengeMemberResult[] newArray(int size) {
            return new ChallengeMemberResult[size];
        }

        /**
         * Turns a null string back into a null Long, and a non-numeric string makes Long.valueOf
         * throw NumberFormatException.
         */
        private static Long readLong(Parcel source) {
            String value = source.readString();
            return (value == null) ? null : Long.valueOf(value);
        }
    }


    /**
     * 'Smart' Builder for creating instances of {@link ChallengeMemberResult}
     */
    public static class ChallengeMemberResultBuilder implements DomainBuilder<ChallengeMemberResult> {
        private String userId;
        private String screenName;
        private Integer wins;
        private Integer losses;
        private Long averageNikeFuel;
        private Long bestDayFuel;
        private String mostActiveTime;


        /**
         * Performs no checks, so any field left unset stays null in the result, and the builder
         * can be reused to make further instances.
         */
        public ChallengeMemberResult build() {
            return new ChallengeMemberResult(this);
        }

        /**
         * Each setter stores its value and returns the same builder so that calls can be chained,
         * as createFromParcel does.
         */
        public ChallengeMemberResultBuilder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public ChallengeMemberResultBuilder withScreenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public ChallengeMemberResultBuilder withWins(Integer wins) {
            this.wins = wins;
            return this;
        }

        public ChallengeMemberResultBuilder withLosses(Integer losses) {
            this.losses = losses;
            return this;
        }

        public ChallengeMemberResultBuilder withAverageNikeFuel(Long averageNikeFuel) {
            this.averageNikeFuel = averageNikeFuel;
            return this;
        }

        public ChallengeMemberResultBuilder withBestDayFuel(Long bestDayFuel) {
            this.bestDayFuel = bestDayFuel;
            return this;
        }

        public ChallengeMemberResultBuilder withMostActiveTime(String mostActiveTime) {
            this.mostActiveTime = mostActiveTime;
            return this;
        }
    }

}
