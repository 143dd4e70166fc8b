/*
 * Models one challenge as the current user sees it: identity, creator, name, description, the
 * user's status, start and end times, target, rank, average sync and best sync. A
 * ChallengeResultBuilder collects the values, parsing time strings through a shared UTC formatter,
 * and build hands itself to the protected constructor, which copies every field. writeToParcel
 * writes a version number and then the fields, with numbers encoded as strings and nulls replaced
 * by defaults. ChallengeResultCreator reads them back in the same order into a fresh builder.
 * Equality and hashing depend on challengeId only.
 */
package com.jalsalix.oneplussdk.challenge;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalix.oneplussdk.DomainBuilder;
import com.jalsalix.oneplussdk.util.ParcelUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 *         Represents a Challenge
 */
public class ChallengeResult implements Parcelable {


    public static final Parcelable.Creator<ChallengeResult> CREATOR = new ChallengeResultCreator();
    /**
     * Protected, so code outside this class can see it. createFromParcel throws
     * IllegalArgumentException for any other value read first from the parcel.
     */
    protected static final int PARCEL_VERSION = 1;
    private String challengeId;
    private String type;
    private String creatorUserId;
    private String name;
    private String description;
    private ChallengeStatus status;
    /**
     * Either may be null when the builder was given a blank string or no value at all.
     */
    private Calendar startTime;
    private Calendar endTime;
    private Double targetValue;
    private String targetMetric;
    private Long rank;
    private Long averageSync;
    private ChallengeSync bestSync;

    /**
     * Copies references from the builder, so the Calendar objects are shared with it, but later
     * reassignment of the builder's fields does not reach this instance.
     */
    protected ChallengeResult(ChallengeResultBuilder builder) {
        this.challengeId = builder.challengeId;
        this.type = builder.type;
        this.creatorUserId = builder.creatorUserId;
        this.name = builder.name;
        this.description = builder.description;
        this.status = builder.status;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.targetValue = builder.targetValue;
        this.targetMetric = builder.targetMetric;
        this.rank = builder.rank;
        this.averageSync = builder.averageSync;
        this.bestSync = builder.bestSync;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(PARCEL_VERSION);
        // Null text fields are written as empty strings, so after a round trip a null challengeId
        // reads back as an empty string.
        dest.writeString((challengeId == null) ? "" : challengeId);
        dest.writeString((type == null) ? "" : type);
        dest.writeString((creatorUserId == null) ? "" : creatorUserId);
        dest.writeString((name == null) ? "" : name);
        dest.writeString((description == null) ? "" : description);
        // Status and both times go through ParcelUtils helpers, and createFromParcel must read
        // them with the matching readEnum and readCalendar calls in this order.
        ParcelUtils.write(dest, status);
        ParcelUtils.write(dest, startTime);
        ParcelUtils.write(dest, endTime);
        // Numbers travel as strings so that createFromParcel can parse them with valueOf. A null
        // target is written as "0d", which Double.valueOf accepts as 0.0 because Java's
        // floating-point syntax allows a trailing d.
        dest.writeString((targetValue == null) ? "0d" : String.valueOf(targetValue));
        dest.writeString((targetMetric == null) ? "" : targetMetric);
        // A null rank or average sync is written as "0" and reads back as 0, so null does not
        // survive parcelling for these two fields.
        dest.writeString((rank == null) ? "0" : String.valueOf(rank));
        dest.writeString((averageSync == null) ? "0" : String.valueOf(averageSync));
        dest.writeParcelable(bestSync, 1);
    }

    @Override
    public int hashCode() {
        // Hashes challengeId alone so that it agrees with equals, and the other fields may differ
        // between equal instances.
        return new HashCodeBuilder()
                .append(challengeId)
                .build();
    }

    @Override
    public boolean equals(Object object) {
        boolean isEquals = this == object;
        if (!isEquals) {
            if (object instanceof ChallengeResult) {
                ChallengeResult that = (ChallengeResult) object;
                isEquals = (new EqualsBuilder()
                        .append(this.challengeId, that.challengeId)
                        .isEquals());
            }
        }
        return isEquals;
    }

    @Override
    public String toString() {
        // Reflection-based, so every field, including the nested sync and the calendars, is
        // printed on its own line.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    public String getChallengeId() {
        return challengeId;
    }

    public String getType() {
        return type;
    }

    public String getCreatorUserId() {
        return creatorUserId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ChallengeStatus getStatus() {
        return status;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public Double getTargetValue() {
        return targetValue;
    }

    public String getTargetMetric() {
        return targetMetric;
    }

    public Long getRank() {
        return rank;
    }

    public Long getAverageSync() {
        return averageSync;
    }

    public ChallengeSync getBestSync() {
        return bestSync;
    }

    /**
     * Represents the status of the current user on a challenge:
     * ACCEPTED - They have accepted a challenge and are currently competing
     * PENDING - An challenge has been sent to them and they need to accept it
     */
    public enum ChallengeStatus {
        /**
         * Each constant's status string equals its name, and reverseLookup matches on that string.
         */
        PENDING("PENDING"),
        ACCEPTED("ACCEPTED");
        private static Map<String, ChallengeStatus> reverseLookupMatrix;

        static {
            // Built once when the enum class initializes, after all constants exist, and then
            // wrapped as unmodifiable so lookups cannot change it.
            Map<String, ChallengeStatus> challengeTypeMap = new HashMap<String, ChallengeStatus>();
            for (ChallengeStatus s : EnumSet.allOf(ChallengeStatus.class)) {
                challengeTypeMap.put(s.status, s);
            }
            reverseLookupMatrix = Collections.unmodifiableMap(challengeTypeMap);
        }

        private final String status;

        private ChallengeStatus(String status) {
            this.status = status;
        }

        /**
         * The lookup is exact and case-sensitive: "ACCEPTED" gives ACCEPTED, while "accepted" or
         * null gives null.
         */
        public static ChallengeStatus reverseLookup(String challengeStatusType) {
            return reverseLookupMatrix.get(challengeStatusType);
        }
    }

    /**
     * Parcelable boilerplate
     */
    protected static class ChallengeResultCreator implements Creator<ChallengeResult> {
        @Override
        public ChallengeResult createFromParcel(Parcel source) {
            // The version int must be read before anything else, mirroring writeToParcel.
            int parcelVersion = source.readInt();
            if (parcelVersion != PARCEL_VERSION) {
                throw new IllegalArgumentException("Cannot unparcel ChallengeResult version " + parcelVersion);
            }

            // Java evaluates each chained call in order, so the reads follow writeToParcel's
            // order. Double.valueOf and Long.valueOf throw NumberFormatException if a number
            // string is malformed.
            return new ChallengeResultBuilder()
                    .withChallengeId(source.readString())
                    .withType(source.readString())
                    .withCreatorUserId(source.readString())
                    .withName(source.readString())
                    .withDescription(source.readString())
                    .withStatus(ParcelUtils.readEnum(source, ChallengeStatus.class))
                    .withStartTime(ParcelUtils.readCalendar(source))
                    .withEndTime(ParcelUtils.readCalendar(source))
                    .withTargetValue(Double.valueOf(source.readString()))
                    .withTargetMetric(source.readString())
                    .withRank(Long.valueOf(source.readString()))
                    .withAverageSync(Long.valueOf(source.readString()))
                    .withBestSync(ParcelUtils.readParcelable(source, ChallengeSync.class))
                    .build();
        }

        /**
         * Required by Parcelable.Creator, and returns an array of nulls of the requested size.
         */
        @Override
        public ChallengeResult[] newArray(int size) {
            return new ChallengeResult[size];
        }
    }

    /**
     * Smart builder for constructing a ChallengeResult.
     */
    public static class ChallengeResultBuilder implements DomainBuilder<ChallengeResult> {
        /**
         * The trailing 'Z' is a quoted literal, not a zone, so the formatter is set to UTC and
         * "2013-05-01T10:00:00Z" is read as 10:00 UTC.
         */
        private static final DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

        static {
            DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        private String challengeId;
        private String type;
        private String creatorUserId;
        private String name;
        private String description;
        private ChallengeStatus status;
        private Calendar startTime;
        private Calendar endTime;
        private Double targetValue;
        private String targetMetric;
        private Long rank;
        private Long averageSync;
        private ChallengeSync bestSync;

        public ChallengeResultBuilder withChallengeId(String challengeId) {
            if (StringUtils.isNotBlank(challengeId)) {
            }
            // Stores the value as given, blank or null included.
            this.challengeId = challengeId;
            return this;
        }

        public ChallengeResultBuilder withType(String type) {
            if (StringUtils.isNotBlank(type)) {
            }
            this.type = type;
            return this;
        }

        public ChallengeResultBuilder withCreatorUserId(String creatorUserId) {
            if (StringUtils.isNotBlank(creatorUserId)) {
            }
            this.creatorUserId = creatorUserId;
            return this;
        }

        public ChallengeResultBuilder withName(String name) {
            if (StringUtils.isNotBlank(name)) {
            }
            this.name = name;
            return this;
        }

        public ChallengeResultBuilder withDescription(String description) {
            if (StringUtils.isNotBlank(description)) {
            }
            this.description = description;
            return this;
        }

        /**
         * status may be null, which is what reverseLookup returns for unknown strings.
         */
        public ChallengeResultBuilder withStatus(ChallengeStatus status) {
            this.status = status;
            return this;
        }

        /**
         * Parses the string with convertStringToCalendar. A blank string leaves startTime null,
         * and a malformed one throws.
         */
        public ChallengeResultBuilder withStartTime(String startTime) {
            this.startTime = convertStringToCalendar(startTime);
            return this;
        }

        public ChallengeResultBuilder withEndTime(String endTime) {
            this.endTime = convertStringToCalendar(endTime);
            return this;
        }

        /**
         * The Calendar overloads store the given object as it is, with no copy and no validation.
         */
        public ChallengeResultBuilder withStartTime(Calendar startTime) {
            this.startTime = startTime;
            return this;
        }

        public ChallengeResultBuilder withEndTime(Calendar endTime) {
            this.endTime = endTime;
            return this;
        }

        public ChallengeResultBuilder withTargetValue(Double targetValue) {
            this.targetValue = targetValue;
            return this;
        }

        public ChallengeResultBuilder withTargetMetric(String targetMetric) {
            this.targetMetric = targetMetric;
            return this;
        }

        /**
         * A rank or averageSync left null stays null in memory and becomes 0 only once parcelled.
         */
        public ChallengeResultBuilder withRank(Long rank) {
            this.rank = rank;
            return this;
        }

        public ChallengeResultBuilder withAverageSync(Long averageSync) {
            this.averageSync = averageSync;
            return this;
        }

        public ChallengeResultBuilder withBestSync(ChallengeSync bestSync) {
            this.bestSync = bestSync;
            return this;
        }

        @Override
        public ChallengeResult build() {
            return new ChallengeResult(this);
        }

        /**
         * Returns null for a null or blank string. Otherwise it parses under a lock on the shared
         * formatter, because SimpleDateFormat keeps parsing state and is not built for concurrent
         * use.
         */
        private static Calendar convertStringToCalendar(String dateString) {
            Calendar calendar = null;
            if (StringUtils.isNotBlank(dateString)) {
                // The calendar takes the default zone, but setTime fixes its instant to the parsed
                // UTC moment.
                calendar = Calendar.getInstance();
                try {
                    synchronized (DATE_FORMATTER) {
                        calendar.setTime(DATE_FORMATTER.parse(dateString));
                    }
                } catch (ParseException e) {
                    // The ParseException is replaced by an unchecked RuntimeException whose
                    // message names the rejected string.
                    throw new RuntimeException("Unparseable Date! (" + dateString + " is not valid)");
                }
            }
            return calendar;
        }
    }

}
