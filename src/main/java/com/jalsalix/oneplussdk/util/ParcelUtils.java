/*
 * Writes enums, calendars and booleans to an Android Parcel in the format the matching read
 * methods expect. It also wraps Parcel's map, list and Parcelable reads so that they return the
 * container they fill. A Parcel is read in sequence, so each write and read pair must be called in
 * the same order on both sides.
 */
package com.jalsalix.oneplussdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public final class ParcelUtils {

    public static final int NO_SPECIAL_OBJECT_TYPES = 0;

    private ParcelUtils() {
        // do nothing
    }

    public static <E extends Enum<E>> void write(Parcel parcel, Enum<E> e) {
        // A null enum is written as an empty string, which readEnum turns back into null.
        parcel.writeString(e == null ? "" : e.name());
    }

    public static <E extends Enum<E>> E readEnum(Parcel parcel, Class<E> enumClass) {
        E e = null;
        String name = parcel.readString();
        // Blank names and names that are not constants of enumClass both give null instead of an
        // exception.
        if (StringUtils.isNotBlank(name)) {
            try {
                e = Enum.valueOf(enumClass, name);
            } catch (IllegalArgumentException iae) {
                // NOOP if incoming value is not in the defined enum class
            }
        }
        return e;
    }

    public static void write(Parcel parcel, Calendar value) {
        if (value == null) {
            // A null time-zone id marks a null calendar. readCalendar then reads no long, so the
            // following fields stay aligned.
            parcel.writeString(null);
        } else {
            parcel.writeString(value.getTimeZone().getID());
            parcel.writeLong(value.getTimeInMillis());
        }
    }

    public static Calendar readCalendar(Parcel parcel) {
        Calendar calendar = null;
        String timeZoneId = parcel.readString();
        if (timeZoneId != null) {
            calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
            calendar.setTimeInMillis(parcel.readLong());
        }
        return calendar;
    }

    public static void write(Parcel parcel, boolean value) {
        // Stored as a one-element boolean array, which readBoolean reads back with
        // createBooleanArray and takes element 0 from.
        parcel.writeBooleanArray(new boolean[]{value});
    }

    public static boolean readBoolean(Parcel parcel) {
        return parcel.createBooleanArray()[0];
    }

    public static <K,V> Map<K,V> readMap(Parcel parcel, Map<K,V> map) {
        // readMap and readParcelable use the thread's context class loader, while readList uses
        // the loader of this class.
        parcel.readMap(map, Thread.currentThread().getContextClassLoader());
        return map;
    }

    public static List<String> readStringList(Parcel parcel, List<String> list) {
        parcel.readStringList(list);
        return list;
    }

    public static List readList(Parcel parcel, List list) {
        parcel.readList(list, ParcelUtils.class.getClassLoader());
        return list;
    }

    public static <T extends Parcelable> T readParcelable(Parcel parcel, Class<T> clazz) {
        return (T)parcel.readParcelable(Thread.currentThread().getContextClassLoader());
    }

    public static Calendar toCalendar(long epochMillis) {
        // Unlike CalendarUtils, this uses the default time zone and maps zero to the epoch rather
        // than to null.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(epochMillis);
        return calendar;
    }

}
