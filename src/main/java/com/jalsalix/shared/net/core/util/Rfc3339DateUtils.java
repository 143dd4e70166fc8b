package com.jalsalix.shared.net.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * RFC3339 date formatting utilities.
 */
public class Rfc3339DateUtils {
    private static final String UTC_TIMEZONE_SUFFIX = "Z";

    /**
     * Pattern Z writes and reads offsets without a colon, e.g. "+0200", which is why parse strips
     * the colon from "+02:00" first. Neither format sets a time zone, so format() renders in the
     * default time zone.
     */
    private static final SimpleDateFormat RFC_3339_DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

    private static final SimpleDateFormat RFC_3339_WITH_FRACTIONAL_SECONDS_DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", Locale.ENGLISH);
    static {
        // Parse fractional-seconds strings leniently.
        RFC_3339_WITH_FRACTIONAL_SECONDS_DATE_FORMAT.setLenient(true);
    }

    /**
     * Formats a date object into a string formated as: "yyyy-MM-dd'T'HH:mm:ssZ"
     * @param val Date object to be formated.
     * @return String that represents a date. If null is passed into the function then it returns
     *         null. The date is formated as: "yyyy-MM-dd'T'HH:mm:ssZ"
     */
    public static synchronized String format(Date val) {
        return val != null ? RFC_3339_DATE_FORMAT.format(val) : null;
    }

    /**
     * @see Rfc3339DateUtils#format(Date)
     *
     * The difference between this method and the one that takes a Date object is that this
     * one does the Date conversion before passing the Date to the other format function.
     * Note that the conversion is smart in that it will return null if a time integer
     * below 1 is given.
     */
    public static String format(long dateInUnixTimeStamp) {
        // Date reads the value as milliseconds since the epoch. Zero and negative values return
        // null, so the epoch itself can't be formatted.
        if (dateInUnixTimeStamp > 0) {
            return format(new Date(dateInUnixTimeStamp));
        }
        return null;
    }

    /**
     * Parses a date string into a Date object. Strings can have either fractional or non-fractional
     * seconds.
     * @param val String representing the date information to be parsed
     * @return Date object that matches the string data. Returns null if the string is null or empty.
     * @throws ParseException thrown if a java SimpleDateFormat throws
     */
    public static synchronized Date parse(String val) throws ParseException {
        Date result = null;

        if (val != null && !val.isEmpty()) {
            // Anything not ending in "Z" takes this branch, including strings with no offset at
            // all. Each branch tries whole seconds first and then fractional seconds; if both
            // fail, the second ParseException reaches the caller.
            if (rfc3339DateWithTimeZoneOffset(val)) {
                String val3339 = stripOutTimezoneOffsetColon(truncateFractionToMillis(val));
                try {
                    // If not fractional seconds format
                    result = RFC_3339_DATE_FORMAT.parse(val3339);
                } catch (ParseException e) {
                    result = RFC_3339_WITH_FRACTIONAL_SECONDS_DATE_FORMAT.parse(val3339);
                }
            } else {
                // UTC format
                String valTz = convertZToOffset(truncateFractionToMillis(val));
                try {
                    // If not fractional seconds format
                    result = RFC_3339_DATE_FORMAT.parse(valTz);
                } catch (ParseException e) {
                    result = RFC_3339_WITH_FRACTIONAL_SECONDS_DATE_FORMAT.parse(valTz);
                }
            }
        }

        return result;
    }

    /**
     * In RFC3339 there is an option to use Z to represent UTC time. This converts a trailing Z
     * into the offset "+0000".
     *
     * @param rfc3339StrUTC RFC3339 date format in UTC time.
     * @return RFC3339 date format in standard timezone offset.
     */
    private static String convertZToOffset(String rfc3339StrUTC) {
        // Only a trailing "Z" is replaced: "10:00:00Z" becomes "10:00:00+0000".
        return rfc3339StrUTC.replaceAll("Z$", "+0000");
    }

    private static String truncateFractionToMillis(String rfc3339Str) {
        // Keeps at most three fractional-second digits, since pattern S counts milliseconds.
        return rfc3339Str.replaceAll("(\\.\\d{3})\\d+", "$1");
    }

    /**
     * Removes the ":" from a trailing timezone offset such as +02:00, since SimpleDateFormat
     * expects the offset without a colon.
     *
     * @param rfc3339Str RFC3339 date format with timezone offset
     * @return RFC3339 date format with timezone offset stripped out of unnecessary ":" characters.
     */
    private static String stripOutTimezoneOffsetColon(String rfc3339Str) {
        // Removes only the colon of a trailing signed offset: "10:00:00+02:00" becomes
        // "10:00:00+0200". Time separators are untouched because no sign precedes them.
        return rfc3339Str.replaceAll("([+-]{1}\\d+):(\\d+)$", "$1$2");
    }

    /**
     * Return back true if the date does not end with the UTC suffix "Z" (or is null), false if it
     * is a UTC time stamp.
     * @param rfc3339StrUTC RFC3339 date format. Can be formated with or without UTC timezone colon.
     * @return True if the rfc3339Str does not end in "Z" and false if it is in UTC time.
     */
    private static boolean rfc3339DateWithTimeZoneOffset(String rfc3339StrUTC) {
        return rfc3339StrUTC == null || !rfc3339StrUTC.endsWith(UTC_TIMEZONE_SUFFIX);
    }
}
