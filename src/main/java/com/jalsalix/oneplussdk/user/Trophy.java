/*
 * Holds one trophy's metadata in final fields set only through the nested Builder. Equality and
 * hashing cover every field. The trophy travels between Android components as a Parcelable, whose
 * write and read sides must keep the same field order behind a leading version number.
 */
package com.jalsalix.oneplussdk.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalix.oneplussdk.util.ParcelUtils;

import java.util.Calendar;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Represents a trophy + associated metadata
 */
public class Trophy implements Parcelable {
    /**
     * Written first into the parcel; createFromParcel throws IllegalArgumentException for any
     * other number.
     */
    private static final int PARCEL_VERSION = 1;

    private final String type;
    private final int value;
    private final int count;
    /**
     * The Calendar is stored and returned as the same object, so a caller who changes it changes
     * this trophy too.
     */
    private final Calendar date;
    private final int fuelValue;
    private final int goalValue;

    private Trophy(Builder builder) {
        this.type = builder.type;
        this.value = builder.value;
        this.count = builder.count;
        this.date = builder.date;
        this.fuelValue = builder.fuelValue;
        this.goalValue = builder.goalValue;
    }

    public String getType() {
      return this.type;
    }
    
    public int getValue() {
      return this.value;
    }
    
    public int getCount() {
      return this.count;
    }
    
    public Calendar getDate() {
      return this.date;
    }
    
    public int getFuelValue() {
      return this.fuelValue;
    }
    
    public int getGoalValue() {
      return this.goalValue;
    }
    
    
    /**
     * Covers the same six fields as equals, so equal trophies hash alike; date contributes through
     * Calendar's own hashCode.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.type);
        builder.append(this.value);
        builder.append(this.count);
        builder.append(this.date);
        builder.append(this.fuelValue);
        builder.append(this.goalValue);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Identity short-circuits to true; otherwise only another Trophy whose fields all match is
        // equal, with date compared through Calendar.equals.
        boolean result = this == o;

        if (!result && o instanceof Trophy) {
            Trophy other = (Trophy)o;

            EqualsBuilder builder = new EqualsBuilder();
            builder.append(this.type, other.type);
            builder.append(this.value, other.value);
            builder.append(this.count, other.count);
            builder.append(this.date, other.date);
            builder.append(this.fuelValue, other.fuelValue);
            builder.append(this.goalValue, other.goalValue);
            result = builder.isEquals();
        }

        return result;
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
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel: version, type, value, count, date, fuel value,
        // goal value. The date is written through ParcelUtils, so readCalendar must read the same
        // form.
        dest.writeInt(PARCEL_VERSION);
        dest.writeString(this.type);
        dest.writeInt(this.value);
        dest.writeInt(this.count);
        ParcelUtils.write(dest, this.date);
        dest.writeInt(this.fuelValue);
        dest.writeInt(this.goalValue);
    }

    public static final Creator<Trophy> CREATOR = new TrophyCreator();

    private static final class TrophyCreator implements Creator<Trophy> {
        @Override
        public Trophy createFromParcel(Parcel source) {
            // A mismatched version throws before any field is read.
            int version = source.readInt();
            if (version != PARCEL_VERSION) {
                throw new IllegalArgumentException("Cannot unparcel Trophy version " + version);
            }

            Builder builder = new Trophy.Builder();
            // Java evaluates the chained calls left to right, so the reads happen in the same
            // sequence writeToParcel used.
            builder.type(source.readString())
                    .value(source.readInt())
                    .count(source.readInt())
                    .date(ParcelUtils.readCalendar(source))
                    .fuelValue(source.readInt())
                    .goalValue(source.readInt());


            return builder.build();
        }

        @Override
        public Trophy[] newArray(int size) {
            return new Trophy[size];
        }
    }
    
    /**
     * Fields left unset stay null or 0 in the built trophy.
     */
    public static class Builder {
        private String type;
        private int value;
        private int count;
        private Calendar date;
        private int fuelValue;
        private int goalValue;

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder value(int value) {
            this.value = value;
            return this;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public Builder date(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder fuelValue(int fuel) {
            this.fuelValue = fuel;
            return this;
    }

        public Builder goalValue(int goal) {
            this.goalValue = goal;
            return this;
        }

        public Trophy build() {
            return new Trophy(this);
        }
    }
}
