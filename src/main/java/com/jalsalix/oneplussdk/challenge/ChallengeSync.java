/*
 * Records one sync of a user's result in a challenge: sync id, user id, time, metric and numeric
 * result, which both constructors require to be non-null. The time is held as epoch milliseconds,
 * taken either from a Calendar or from a UTC timestamp string parsed under a lock on the shared
 * formatter. getSyncTime turns it back into a Calendar through ParcelUtils.toCalendar.
 * writeToParcel and the private creator move the same five values through a versioned parcel, and
 * equals and hashCode compare all five.
 */
package com.jalsalix.oneplussdk.challenge;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalix.oneplussdk.util.ParcelUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 *         Represents the users result for a sync operation of a challenge.
 */
public class ChallengeSync implements Parcelable {

    public static final Parcelable.Creator<ChallengeSync> CREATOR = new ChallengeSyncCreator();
    /**
     * Written first, and createFromParcel throws IllegalArgumentException when the stored number
     * differs.
     */
    private static final int PARCEL_VERSION = 1;
    /**
     * The quoted 'Z' is matched as text, so the formatter's time zone is set to UTC below.
     */
    private static final DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    static {
        DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    private String syncId;
    private String userId;
    /**
     * Stored as a primitive long of milliseconds, so two syncs at the same instant compare equal
     * even if their original Calendars used different time zones.
     */
    private long syncTime;
    private String metric;
    private Double result;

    public ChallengeSync(String syncId, String userId, Calendar syncTime, String metric, Double result) {
        // Validate.notNull throws NullPointerException, so a null argument stops construction
        // partway through.
        Validate.notNull(syncId);
        this.syncId = syncId;

        Validate.notNull(userId);
        this.userId = userId;

        Validate.notNull(syncTime);
        this.syncTime = syncTime.getTimeInMillis();

        Validate.notNull(metric);
        this.metric = metric;

        Validate.notNull(result);
        this.result = result;
    }

    public ChallengeSync(String syncId, String userId, String syncTime, String metric, Double result) {
        Validate.notNull(syncId);
        this.syncId = syncId;

        Validate.notNull(userId);
        this.userId = userId;

        Validate.notNull(syncTime);
        // A blank but non-null string passes the null check, yet convertStringToCalendar returns
        // null for it, so getTimeInMillis then throws NullPointerException. A malformed string
        // throws RuntimeException.
        this.syncTime = convertStringToCalendar(syncTime).getTimeInMillis();

        Validate.notNull(metric);
        this.metric = metric;

        Validate.notNull(result);
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(PARCEL_VERSION);
        parcel.writeString(this.syncId);
        parcel.writeString(this.userId);
        // The millis are wrapped in a Calendar for ParcelUtils.write, and createFromParcel reads
        // them back with readCalendar into the Calendar constructor.
        ParcelUtils.write(parcel, ParcelUtils.toCalendar(this.syncTime));
        parcel.writeString(metric);
        // result cannot be null here because both constructors reject null, so unboxing for
        // writeDouble does not fail.
        parcel.writeDouble(result);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    /**
     * Parses the same way as ChallengeResult's builder: null for blank input, a lock around the
     * shared SimpleDateFormat, and an unchecked exception naming the string when parsing fails.
     */
    private static Calendar convertStringToCalendar(String dateString) {
        Calendar calendar = null;
        if (StringUtils.isNotBlank(dateString)) {
            calendar = Calendar.getInstance();
            try {
                synchronized (DATE_FORMATTER) {
                    calendar.setTime(DATE_FORMATTER.parse(dateString));
                }
            } catch (ParseException e) {
                throw new RuntimeException("Unparseable Date! (" + dateString + " is not valid)");
            }
        }
        return calendar;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields that equals compares, in the same order, which keeps the
        // two consistent.
        return new HashCodeBuilder().append(this.syncId).append(this.userId).append(syncTime).append(metric).append(result).build();
    }

    @Override
    public boolean equals(Object object) {
        boolean isEquals = this == object;
        if (!isEquals) {
            if (object instanceof ChallengeSync) {
                ChallengeSync that = (ChallengeSync) object;
                isEquals = (new EqualsBuilder()
                        .append(this.syncId, that.syncId)
                        .append(this.userId, that.userId)
                        .append(this.syncTime, that.syncTime)
                        .append(this.metric, that.metric)
                        .append(this.result, that.result)
                        .isEquals());
            }
        }
        return isEquals;
    }

    /**
     * Returns the unique id of this sync
     */
    public String getSyncId() {
        return syncId;
    }

    /**
     * Returns the unique id of the user this sync corresponds to
     */
    public String getUserId() {
        return userId;
    }

    public Calendar getSyncTime() {
        // Callers cannot change syncTime through the returned Calendar, because only the long is
        // stored.
        return ParcelUtils.toCalendar(this.syncTime);
    }

    /**
     * The metric used for this sync
     */
    public String getMetric() {
        return metric;
    }

    /**
     * The result from this sync
     */
    public Double getResult() {
        return result;
    }

    private static final class ChallengeSyncCreator implements Creator<ChallengeSync> {
        @Override
        public ChallengeSync createFromParcel(Parcel source) {
            int parcelVersion = source.readInt();
            if (parcelVersion != PARCEL_VERSION) {
                throw new IllegalArgumentException("Cannot unparcel ChallengeSync version " + parcelVersion);
            }
            // Arguments are evaluated left to right, matching the write order: id, user, time,
            // metric, result.
            return new ChallengeSync(source.readString(), source.readString(), ParcelUtils.readCalendar(source), source.readString(), source.readDouble());
        }

        @Override
        public ChallengeSync[] newArray(int size) {
            return new ChallengeSync[size];
        }
    }


}
