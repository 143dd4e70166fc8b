/*
 * Holds the details of one goal (type, status, time window, target, progress and flags) so that
 * Android can pass it between components as a Parcelable. Instances come only from
 * GoalResultBuilder: its build() passes the builder to the private constructor, which copies each
 * field across. writeToParcel writes a version number and then the fields in a fixed order.
 * GoalResultCreator reads the version back, rejects any other value, and reads the fields in that
 * same order into a fresh builder. equals and hashCode append the same fields, so two separately
 * built results with equal contents compare equal and hash alike.
 */
package com.jalsalix.oneplussdk.goal;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalix.oneplussdk.DomainBuilder;
import com.jalsalix.oneplussdk.util.ParcelUtils;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class GoalResult implements Parcelable {

    private String goalId;
    private GoalType goalType;
    private String name;
    private GoalStatus goalStatus;
    private Calendar startTime; // calendar start time
    private Calendar endTime; // calendar goal end time
    private Integer targetValue; // target number/value
    private Integer progress; // Current progress
    private Boolean allowComments;
    private Boolean recalcInProgress;
    private Calendar updateDate;

    /**
     * Written as the first int of every parcel and checked by GoalResultCreator before any field
     * is read; both sides must change together.
     */
    private static final int PARCEL_VERSION = 1; // Parceling version

    /**
     * Assigns references, so the Calendar objects are shared with the builder and with anyone who
     * holds them. Apart from the builder itself, no field is checked here, so any field left unset
     * on the builder stays null.
     */
    private GoalResult(GoalResultBuilder builder) {
        Validate.notNull(builder);

        this.goalId = builder.goalId;
        this.goalType = builder.goalType;
        this.name  = builder.name;
        this.goalStatus = builder.goalStatus;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.targetValue = builder.targetValue;
        this.progress = builder.progress;
        this.allowComments = builder.allowComments;
        this.recalcInProgress = builder.recalcInProgress;
        this.updateDate = builder.updateDate;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The version must come first so the reader can refuse an unknown layout before it
        // misreads the fields that follow.
        dest.writeInt(PARCEL_VERSION);

        dest.writeString(goalId);
        // The type travels as its display name and is mapped back through GoalType's lookup on
        // read. A null goalType throws NullPointerException here.
        dest.writeString(goalType.getGoalTypeNameValue());
        dest.writeString(name);
        ParcelUtils.write(dest, goalStatus);
        ParcelUtils.write(dest, startTime);
        ParcelUtils.write(dest, endTime);
        // These Integer fields are unboxed, so a null targetValue or progress throws
        // NullPointerException. The same holds for the two Boolean flags written just below.
        dest.writeInt(targetValue);
        dest.writeInt(progress);
        ParcelUtils.write(dest, allowComments.booleanValue());
        ParcelUtils.write(dest, recalcInProgress.booleanValue());


    }

    /**
     * Appends the same fields in the same way as equals, which keeps equal objects hashing alike;
     * a field added to one method must be added to the other.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(goalId)
                .append(goalType)
                .append(name)
                .append(goalStatus)
                .append(startTime)
                .append(endTime)
                .append(targetValue)
                .append(progress)
                .append(allowComments)
                .append(recalcInProgress)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Identity short-circuits the comparison. Because of instanceof, a null argument or an
        // object of another type yields false.
        boolean equals = this == obj;
        if (!equals && obj instanceof GoalResult) {
            final GoalResult goalResult = (GoalResult)obj;
            equals = new EqualsBuilder()
                    .append(goalId, goalResult.goalId)
                    .append(goalType, goalResult.goalType)
                    .append(name, goalResult.name)
                    .append(goalStatus, goalResult.goalStatus)
                    .append(startTime, goalResult.startTime)
                    .append(endTime, goalResult.endTime)
                    .append(targetValue, goalResult.targetValue)
                    .append(progress, goalResult.progress)
                    .append(allowComments, goalResult.allowComments)
                    .append(recalcInProgress, goalResult.recalcInProgress)
                    .isEquals();
        }
        return equals;
    }

    @Override
    public String toString() {
        // Reflection lists every declared field, one per line, including any that equals ignores.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    /**
     * Android looks up this static field by name to recreate instances from a Parcel.
     */
    public static final Parcelable.Creator<GoalResult> CREATOR = new GoalResultCreator();


    public String getGoalId() {
        return this.goalId;
    }

    public String getName() {
        return this.name;
    }

    public GoalType getGoalType() {
        return this.goalType;
    }

    public Calendar getStartTime() {
        return this.startTime;
    }

    public Calendar getEndTime() {
        return this.endTime;
    }

    public Integer getTargetValue() {
        return this.targetValue;
    }

    public Boolean getAllowComments() {
        return this.allowComments;
    }

    public GoalStatus getGoalStatus() {
        return this.goalStatus;
    }

    public Integer getProgress() {
        return this.progress;
    }

    public Boolean getRecalcInProgress() {
        return this.recalcInProgress;
    }

    public Calendar getUpdateDate() {
        return this.updateDate;
    }


    /**
     * Setters only store values and can be called in any order. Nothing is required before
     * build(), so unset fields are null.
     */
    public static final class GoalResultBuilder implements DomainBuilder<GoalResult> {

        private String goalId;
        private GoalType goalType;
        private String name;
        private GoalStatus goalStatus;
        private Calendar startTime;
        private Calendar endTime;
        private Integer targetValue;
        private Integer progress;
        private Boolean allowComments;
        private Boolean recalcInProgress;
        private Calendar updateDate;


        public GoalResultBuilder withGoalId(String goalId) {
            this.goalId = goalId;
            return this;
        }

        public GoalResultBuilder withGoalType(String goalTypeName) {
            StringUtils.isNotBlank(goalTypeName);

            // The lookup returns null for any name that is not an exact display name such as
            // "RUNNING GOAL FUEL UP", and that null is stored without error.
            this.goalType = GoalType.getGoalTypeFromString(goalTypeName);
            return this;
        }

        public GoalResultBuilder withGoalType(GoalType goalType) {
            // Throws NullPointerException on null, unlike the String overload, which accepts it.
            Validate.notNull(goalType);
            this.goalType = goalType;
            return this;
        }

        public GoalResultBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public GoalResultBuilder withGoalStatus(GoalStatus goalStatus) {
            this.goalStatus = goalStatus;
            return this;
        }

        public GoalResultBuilder withStartTime(Calendar startTime) {
            this.startTime = startTime;
            return this;
        }

        public GoalResultBuilder withEndTime(Calendar endTime) {
            this.endTime = endTime;
            return this;
        }

        public GoalResultBuilder withTargetValue(Integer targetValue) {
            this.targetValue = targetValue;
            return this;
        }

        public GoalResultBuilder withProgress(Integer progress) {
            this.progress = progress;
            return this;
        }

        public GoalResultBuilder withAllowComments(Boolean allowComments) {
            this.allowComments = allowComments;
            return this;
        }

        public GoalResultBuilder withRecalcInProgress(Boolean recalcInProgress) {
            this.recalcInProgress = recalcInProgress;
            return this;
        }

        public GoalResultBuilder withUpdateDate(Calendar updateDate) {
            this.updateDate = updateDate;
            return this;
        }


        @Override
        public GoalResult build() {
            // Can be called repeatedly. Each call yields a new GoalResult that shares the
            // builder's current field references.
            return new GoalResult(this);
        }
    }

    private static final class GoalResultCreator implements Parcelable.Creator<GoalResult> {

        @Override
        public GoalResult createFromParcel(Parcel source) {
            // For example, a parcel that starts with 2 fails here before any other data is
            // consumed.
            final int version = source.readInt();
            if (version != PARCEL_VERSION) {
                throw new IllegalArgumentException("Cannot unparcel GoalResult version " + version);
            }
            // Reads must follow the write order exactly, since a Parcel has no field names. A type
            // name with no matching GoalType becomes null and then fails Validate.notNull in
            // withGoalType(GoalType).
            return new GoalResultBuilder()
                    .withGoalId(source.readString())
                    .withGoalType(GoalType.getGoalTypeFromString(source.readString()))
                    .withName(source.readString())
                    .withGoalStatus(ParcelUtils.readEnum(source, GoalStatus.class))
                    .withStartTime(ParcelUtils.readCalendar(source))
                    .withEndTime(ParcelUtils.readCalendar(source))
                    .withTargetValue(source.readInt())
                    .withProgress(source.readInt())
                    .withAllowComments(ParcelUtils.readBoolean(source))
                    .withRecalcInProgress(ParcelUtils.readBoolean(source))
                    .build();
        }

        @Override
        public GoalResult[] newArray(int size) {
            // Required by Parcelable.Creator; the array slots start out null.
            return new GoalResult[size];
        }
    }

}
