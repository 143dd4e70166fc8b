/*
 * Pairs a float amount with a Unit and converts it between the unit pairs listed in the static
 * convert method, which convertTo and compareTo build on. An instance can travel by Gson under the
 * SerializedName keys, by Java serialization, or in an Android Parcel, which holds the unit's name
 * and then the value. equals and hashCode compare the unit and the exact float bits, so 1 km and
 * 1000 m are not equal objects even though compareTo ranks them as equal.
 */
package com.jalsalix.plusgps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalsalix.temp.Log;

import java.io.Serializable;
import java.math.BigDecimal;

public class UnitValue implements Parcelable, Serializable, Comparable<UnitValue> {

    private static final long serialVersionUID = 1L;

    private static final String TAG = UnitValue.class.getSimpleName();

    @SerializedName("unit")
    public Unit unit;

    @SerializedName("value")
    public float value;

    /**
     * A null Float becomes 0, so this constructor never fails on unboxing.
     */
    public UnitValue(Unit unit, Float value) {
        this.unit = unit;
        this.value = value != null ? value : 0f;
    }

    public UnitValue(Unit unit, float value) {
        this.unit = unit;
        this.value = value;
    }

    public UnitValue() {
        this(null, 0f);
    }

    /**
     * Returns a new instance in the same unit and leaves this one as it is; 5 km scaled by 2 gives
     * 10 km.
     */
    public UnitValue scaleBy(float scale) {
        return new UnitValue(unit, value * scale);
    }

    /**
     * Widens the float into a BigDecimal, rounds to scale decimal places with the given BigDecimal
     * rounding-mode constant and narrows back to float; for example 1.25f at scale 1 with half-up
     * gives 1.3.
     */
    public static float roundBy(float value, int scale, int roundingMode) {
        return (new BigDecimal(value)).setScale(scale, roundingMode).floatValue();
    }

    /**
     * Each supported pair has its own direct branch and nothing is chained through a base unit, so
     * an unlisted pair such as ft to km throws. Reverse pairs are listed separately, and not every
     * pair has its reverse.
     */
    public static float convert(Unit from, float value, Unit to) {
        // A missing unit on either side, or the same unit on both, returns the value untouched;
        // this also keeps from non-null for the exception message at the end.
        if (from == null || from.equals(to) || to == null) {
            return value;
        }

        if (from == Unit.km && to == Unit.mi) {
            value = value * 0.6213712f;

        } else if (from == Unit.cm && to == Unit.km) {
            value = value / 100000.0f;

        } else if (from == Unit.km && to == Unit.cm) {
            value = value * 100000.0f;

        } else if (from == Unit.cm && to == Unit.mi) {
            value = value * 0.6213712f / 100000.0f;

        } else if (from == Unit.m && to == Unit.km) {
            value = value / 1000;

        } else if (from == Unit.m && to == Unit.mi) {
            value = value * 0.6213712f / 1000;

        } else if (from == Unit.m && to == Unit.ft) {
            value = value * 3.28084f;

        } else if (from == Unit.mi && to == Unit.km) {
            value = value / 0.6213712f;

        } else if (from == Unit.mi && to == Unit.cm) {
            value = value / 6.213712e-06f;

        } else if (from == Unit.mi && to == Unit.dmi) {
            value = value * 10;

        } else if (from == Unit.ms && to == Unit.min) {
            value = value / 60000.0f;

        } else if (from == Unit.ms && to == Unit.s) {
            value = value / 1000.0f;

        } else if (from == Unit.s && to == Unit.min) {
            value = value / 60.0f;

        } else if (from == Unit.s && to == Unit.ms) {
            value = value * 1000;

        } else if (from == Unit.min && to == Unit.s) {
            value = value * 60;

        } else if (from == Unit.min && to == Unit.ms) {
            value = value * 60000;

        } else if (from == Unit.mspkm && to == Unit.mnpkm) {
            value = value / 60000;

        } else if (from == Unit.mspkm && to == Unit.mnpmi) {
            // Example: 300000 divided by 0.6213712 is about 482803, and divided by 60000 that
            // gives about 8.05.
            value = (value / 0.6213712f) / 60000;

        } else if (from == Unit.mnpkm && to == Unit.mspkm) {
            value = value * 60000;

        } else if (from == Unit.mnpmi && to == Unit.mspkm) {
            value = (value * 0.6213712f) * 60000;

        } else if (from == Unit.mnpmi && to == Unit.mnpkm) {
            value = value * 0.6213712f;

        } else if (from == Unit.mnpkm && to == Unit.mnpmi) {
            value = value / 0.6213712f;

        } else if (from == Unit.km && to == Unit.m) {
            value = value * 1000;

        } else if (from == Unit.mi && to == Unit.m) {
            value = value * 1609.344f;

        } else if (from == Unit.kg && to == Unit.lbs) {
            value = value * 2.2046225f;

        } else if (from == Unit.lbs && to == Unit.kg) {
            value = value * 0.45359236f;

        } else if (from == Unit.cm && to == Unit.in) {
            value = value * 0.39370078f;

        } else if (from == Unit.in && to == Unit.cm) {
            value = value * 2.54f;

        } else if (from == Unit.kg && to == Unit.grams) {
            value = value * 1000.0f;

        } else if (from == Unit.lbs && to == Unit.grams) {
            value = value * 453.59238f;

        } else if (from == Unit.cm && to == Unit.ft) {
            // result is encoded as "feet.inches", with the inches written as two digits
            float cmToIn = Math.round(0.39370078f * value);
            // Centimetres are first rounded to whole inches: 170 cm is 66.93 in, rounded to 67,
            // split into 5 feet and 7 inches, giving the text 5.07 and the float 5.07.
            int inchPart = (int) (cmToIn % 12.0f);
            String inToFt = ((int) (cmToIn / 12.0f)) + "." + (inchPart < 10 ? "0" : "") + inchPart;
            value = Float.valueOf(inToFt);

        } else if (from == Unit.in && to == Unit.ft) {
            value = value / 12.0f;

        } else if (from == Unit.ft && to == Unit.m) {
            value = value / 3.28084f;

        } else if (from == Unit.ft && to == Unit.cm) {
            // input is encoded as "feet.inches", with the inches written as two digits
            float feet = (float) Math.floor(value);
            Log.d(TAG, "VALUE " + value);
            // Inches are read from the decimal text of the float: 5.07 gives feet 5 and inches 07,
            // so (60 + 7) * 2.54 = 170.18 cm.
            String valueString = String.valueOf(value);
            String inchesString = valueString.split("\\.")[1];
            // A single fractional digit is padded on the right, so 5.1 reads as 5 feet 10 inches,
            // matching the two-digit form the cm to ft branch writes; 6.0 reads as 0 inches.
            int inches = Integer.valueOf(inchesString.length() == 1 ? inchesString + "0" : inchesString);
            Log.d(TAG, "FEET " + feet + " INCHES " + inches + " VALUE " + value);
            value = ((feet * 12) + inches) * 2.54f;

        } else if (from == Unit.ft && to == Unit.in) {
            value = value * 12f;

        } else {
            // Any pair with no branch above ends here, for example dmi to mi.
            throw new UnsupportedOperationException("Do not support conversion from " + from.name() + " to " + to.name());
        }

        return value;
    }

    public float convertTo(Unit to) {
        return convert(this.unit, this.value, to);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (unit == null ? 0 : unit.hashCode());
        result = prime * result + Float.floatToIntBits(value);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        UnitValue other = (UnitValue) obj;
        if (unit != other.unit)
            return false;
        // Bit comparison makes NaN equal to NaN and 0.0 different from -0.0, unlike ==.
        if (Float.floatToIntBits(value) != Float.floatToIntBits(other.value))
            return false;
        return true;
    }

    @Override
    public int compareTo(UnitValue another) {
        if (another == null) {
            return 0;
        }

        float otherValue = another.value;
        // The other value is converted into this object's unit first, so 1 km against 1000 m gives
        // 0; an unsupported pair throws UnsupportedOperationException, and a null unit on either
        // side compares the raw numbers.
        if (another.unit != this.unit) {
            otherValue = another.convertTo(this.unit);
        }

        return Float.compare(this.value, otherValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null unit is written as a null string so the Parcel constructor can restore it as
        // null.
        dest.writeString(this.unit != null ? this.unit.name() : null);
        dest.writeFloat(this.value);
    }

    protected UnitValue(Parcel in) {
        String tmp = in.readString();
        // Reads in the order writeToParcel wrote; valueOf throws if the stored name matches no
        // Unit.
        this.unit = tmp != null ? Unit.valueOf(tmp) : null;
        this.value = in.readFloat();
    }

    public static final Parcelable.Creator<UnitValue> CREATOR = new Parcelable.Creator<UnitValue>() {
        public UnitValue createFromParcel(Parcel source) {
            return new UnitValue(source);
        }

        public UnitValue[] newArray(int size) {
            return new UnitValue[size];
        }
    };
}
