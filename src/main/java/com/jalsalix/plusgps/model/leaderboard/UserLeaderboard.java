/*
 * Stores one contact's standing on a leaderboard, chosen by type, frequency and time period, with
 * rank, distance and run count, as an ORMLite row and as an Android Parcelable. A null run count
 * reads back as UNKNOWN_RUNS from getNumberRuns and is written to a parcel as that same marker,
 * which the parcel constructor turns back into null. equals and hashCode build on the superclass
 * versions and cover every field.
 */
package com.jalsalix.plusgps.model.leaderboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.jalsalix.plusgps.model.AbstractModel;
import com.jalsalix.plusgps.model.LeaderboardFrequency;
import com.jalsalix.plusgps.model.LeaderboardTime;
import com.jalsalix.plusgps.model.LeaderboardType;
import com.jalsalix.plusgps.model.friend.UserContact;

public class UserLeaderboard extends AbstractModel implements Parcelable {

    private static final long serialVersionUID = 5849125126308759310L;

    /**
     * Marker values for figures that are not known.
     */
    public static final int UNKNOWN_RANK = -1;

    public static final double UNKNOWN_DISTANCE = -1;

    public static final int UNKNOWN_RUNS = -1;

    /** Bean fields */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    protected UserContact friend;

    /**
     * Together with frequency and time, this enum says which leaderboard the row belongs to.
     */
    @DatabaseField
    protected LeaderboardType type;

    @DatabaseField
    protected LeaderboardFrequency frequency;

    @DatabaseField
    protected LeaderboardTime time;

    @DatabaseField
    protected int rank;

    @DatabaseField
    protected double distance;

    /**
     * Boxed so that a row can hold no run count; the getter and the parcel code map null to and
     * from UNKNOWN_RUNS.
     */
    @DatabaseField
    protected Integer runs;

    /** Empty constructor for ORMLite */
    public UserLeaderboard() {}

    /** Full constructor */
    public UserLeaderboard(UserContact friend, LeaderboardType type, LeaderboardFrequency frequency, LeaderboardTime time, int rank,
            double distance, Integer runs) {
        this.friend = friend;
        this.type = type;
        this.frequency = frequency;
        this.time = time;
        this.rank = rank;
        this.distance = distance;
        this.runs = runs;
    }

    @Override
    public void populateForStorage() {
        super.populateForStorage();
    }

    @Override
    public void populateForLoad() {
        super.populateForLoad();
    }

    /** Getters and setters */
    public void setFriend(UserContact user) {
        this.friend = user;
    }

    public UserContact getFriend() {
        return friend;
    }

    public void setLeaderboardFrequency(LeaderboardFrequency leaderboardFrequency) {
        this.frequency = leaderboardFrequency;
    }

    public LeaderboardFrequency getLeaderboardFrequency() {
        return frequency;
    }

    public void setLeaderboardType(LeaderboardType leaderboardType) {
        this.type = leaderboardType;
    }

    public LeaderboardType getLeaderboardType() {
        return type;
    }

    public void setLeaderboardTime(LeaderboardTime leaderboardTime) {
        this.time = leaderboardTime;
    }

    public LeaderboardTime getLeaderboardTime() {
        return time;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * The value is boxed, so runs is no longer null after this call.
     */
    public void setNumberRuns(int numberRuns) {
        this.runs = numberRuns;
    }

    public int getNumberRuns() {
        // Returns UNKNOWN_RUNS when runs is null.
        return runs != null ? runs : UNKNOWN_RUNS;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    /** Parcelable */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields go out in the order id, friend, the three enum names, rank, distance, runs; the
        // parcel constructor reads them in exactly this order, so any change must be made in both
        // places.
        out.writeInt(id);
        out.writeParcelable(friend, flags);
        // Enums travel as their constant names, with null written for an unset value so that it is
        // restored as null.
        out.writeString(type != null ? type.name() : null);
        out.writeString(frequency != null ? frequency.name() : null);
        out.writeString(time != null ? time.name() : null);
        out.writeInt(rank);
        out.writeDouble(distance);
        out.writeInt(runs != null ? runs : UNKNOWN_RUNS);
    }

    public static final Parcelable.Creator<UserLeaderboard> CREATOR =
            new Parcelable.Creator<UserLeaderboard>() {
                @Override
                public UserLeaderboard createFromParcel(Parcel in) {
                    return new UserLeaderboard(in);
                }

                @Override
                public UserLeaderboard[] newArray(int size) {
                    return new UserLeaderboard[size];
                }
            };

    /** Used by CREATOR to rebuild an instance from a parcel */
    UserLeaderboard(Parcel in) {
        this.id = in.readInt();
        // The contact's class loader is needed to find its Parcelable creator while unmarshalling.
        this.friend = in.readParcelable(UserContact.class.getClassLoader());

        String type = in.readString();
        // valueOf throws IllegalArgumentException for a name that matches no constant, so renaming
        // an enum constant breaks parcels written under the old name.
        this.type = type != null ? LeaderboardType.valueOf(type) : null;

        String frequency = in.readString();
        this.frequency = frequency != null ? LeaderboardFrequency.valueOf(frequency) : null;

        String time = in.readString();
        this.time = time != null ? LeaderboardTime.valueOf(time) : null;

        this.rank = in.readInt();
        this.distance = in.readDouble();

        int runs = in.readInt();
        // -1 comes back as null, so a count of exactly -1 cannot be told from no count: runs 5
        // round-trips as 5, while runs null or -1 both come back as null.
        this.runs = runs != UNKNOWN_RUNS ? new Integer(runs) : null;
    }

    /**
     * Equal only for the same concrete class, equal superclass state and equal fields. Enums are
     * compared by identity, and distance goes through Double.compare, which treats NaN as equal to
     * itself and tells 0.0 from -0.0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        UserLeaderboard that = (UserLeaderboard) o;

        if (rank != that.rank)
            return false;
        if (Double.compare(that.distance, distance) != 0)
            return false;
        if (friend != null ? !friend.equals(that.friend) : that.friend != null)
            return false;
        if (type != that.type)
            return false;
        if (frequency != that.frequency)
            return false;
        if (time != that.time)
            return false;
        // Null-safe: two null run counts are equal, while a null and a non-null count are not.
        return !(runs != null ? !runs.equals(that.runs) : that.runs != null);

    }

    /**
     * Folds in the superclass hash and then each field with multiplier 31, with nulls counting as
     * 0. The 64 bits of distance are XORed high into low and cut to an int, which matches the
     * bit-level test in equals.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (friend != null ? friend.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (frequency != null ? frequency.hashCode() : 0);
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + rank;
        long temp;
        temp = Double.doubleToLongBits(distance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (runs != null ? runs.hashCode() : 0);
        return result;
    }
}
