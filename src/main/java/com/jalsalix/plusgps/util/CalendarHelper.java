package com.jalsalix.plusgps.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.jalsalix.temp.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static methods to work with the creation, parsing and manipulation of
 * <code>Date</code> and <code>Calendar</code> objects
 * 
 *
 */
public class CalendarHelper {

    private static final String TAG = CalendarHelper.class.getSimpleName();
    
    /**
     * 24 * 60 * 60 * 1000, used for whole-day division in daysDifference.
     */
    private static final long MILLISECS_PER_DAY = 86400000;
    
    /**
     * The Z pattern writes and reads offsets without a colon, such as -0700; fromCalendar inserts
     * the colon and parse strips it.
     */
    private static final String ISO_8601_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String ISO_8601_ORDINAL_DATE_FORMAT = "yyyy-DDD'T'HH:mm:ss.SSSZ";
    private static final String STANDARD_MILLIS_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
  
    /**
     * Private constructor prevents instantiation.
     */
    private CalendarHelper() {
    }
    
    /**
     * Determines the first and last days of a week based on the offset.
     * 
     * @param weekOffset
     *            indicates a specific week from the current week
     * @return a pair of dates; denoting the first day of the week and the last
     *         day of the week
     */
    public static Date[] getFirstAndLastDayOfWeek(int weekOffset) {
        // weekOffset is added as days. The one-day step back makes a Sunday map to the Monday six
        // days earlier when the calendar's week starts on Sunday. Time of day is kept, not zeroed.
        Date firstDayOfWeek = new Date(), lastDayOfWeek = new Date();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, weekOffset);
        cal.add(Calendar.DAY_OF_YEAR, -1);
        
        // To correctly determine first and last day of week, must take
        // into consideration that Calendar.DAY_OF_WEEK starts with Sunday.
        // For example, Monday's DAY_OF_WEEK is 2.
        cal.set(Calendar.DAY_OF_WEEK, 2);
        // Set the calendar's date to Monday for the give week
        firstDayOfWeek = cal.getTime();
        // Add 7 days to move into the following week, whose Sunday is the
        // upper limit of the week.
        cal.add(Calendar.DAY_OF_YEAR, 7);
        // This Sunday falls six days after the returned Monday when weeks start on Sunday.
        cal.set(Calendar.DAY_OF_WEEK, 1);
        lastDayOfWeek = cal.getTime();
        
        return new Date[]{firstDayOfWeek, lastDayOfWeek};
    }
    
    /**
     * Get a Calendar set to the given time in milliseconds.
     */
    public static Calendar getCalendarFromMillis(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }
    
    /**
     * Calculates date based on adding the input parameter to the number of
     * days in the future/past.
     * @param daysOfOffset
     *            indicates number of days into the future(+) or the past (-)
     * @return a <code>Date</code> based on the days offset of the current date
     */
    public static Date getCurrentDate(int daysOfOffset) {
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, daysOfOffset);
        return calendar.getTime();
    }
    
    /**
     * Retrieves the current date value.
     */
    public static Date getCurrentDate() {
        return CalendarHelper.getCurrentDate(0);
    }

    /**
     * Converts a <code>Calendar</code> object to a string in
     * {@link CalendarHelper#ISO_8601_DATE_FORMAT}
     * @param cal
     *            <code>java.util.Calendar</code>
     * @return a String with the value of the calendar in "yyyy-MM-dd'T'HH:mm:ssZ"
     *         format, including the 0x3A"COLN" as UTC offset for timezone
     */
    public static String fromCalendar(Calendar cal) {
        Date d = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(ISO_8601_DATE_FORMAT, Locale.US);
        String formattedDate = sdf.format(d);
        // Assumes 19 characters of date and time and a 5-character offset:
        // 2013-06-26T00:00:00-0700 becomes 2013-06-26T00:00:00-07:00. Uses the default time zone.
        return formattedDate.substring(0, 22) + ":"
                + formattedDate.substring(22);
    }
    
    /**
     * Fetches the current time and transform into a string
     * @return <code>fromCalendar(GregorianCalendar.getInstance())</code>
     */
    public static String now() {
        return fromCalendar(GregorianCalendar.getInstance());
    }
    
    /**
     * Parse a date in ISO-8601 format including the 0x3A"COLN" as UTC offset
     * for timezone 
     * @param s
     *            string in "yyyy-mm-dd'T'HH:mm:ssZ" format, including the
     *            0x3A"COLN" as UTC offset for timezone
     * @param goalTz - timezone needing this date to be adjusted for
     * @return the parsed calendar, or null if the string can't be parsed
     */
    public static Calendar parse(String s, TimeZone goalTz) {
        Calendar calendar = GregorianCalendar.getInstance();
        
        // replace Z in date string with GMT timezone indicator
        String dateStr = s.replace("Z", "+0000");
        
        // convert time zone format in 2013-06-26T00:00:00-07:00 to the
        // expected format ...-0700
        if (dateStr.length() > 5 && dateStr.charAt(dateStr.length() - 3) == ':') {
            dateStr = dateStr.substring(0, dateStr.length() - 3)
                    + dateStr.subSequence(dateStr.length() - 2, dateStr.length());
        }
        // Formats are tried in turn and the first that parses wins. goalTz only affects text that
        // carries no offset, such as the plain millisecond format.
        Date date = parseDate(dateStr, goalTz, ISO_8601_DATE_FORMAT);

        // handle ordinal 3 digit DAYS part
        if (date == null) {
            date = parseDate(dateStr, goalTz, ISO_8601_ORDINAL_DATE_FORMAT);
        }
        // handle the plain date format with milliseconds
        if (date == null) {
            date = parseDate(dateStr, goalTz, STANDARD_MILLIS_DATE_FORMAT);
        }
        if (date == null) {
            Log.e(TAG, "Can't parse date " + s);
            // Null is the only failure signal; no parse exception reaches the caller.
            calendar = null;
        }
        if (calendar != null) {
            calendar.setTime(date);
        }
        return calendar;
    }
    
    /**
     * Returns null instead of throwing. A new SimpleDateFormat is made per call, so no formatter
     * instance is shared between callers.
     */
    private static Date parseDate(String s, TimeZone tz, String format) {
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            if (tz != null) {
                sdf.setTimeZone(tz);
            }
            date = sdf.parse(s);
        } catch (ParseException pe) {
            // do nothing.
        }
        return date;
    }

    /**
     * Parse a date in ISO-8601 format including the 0x3A"COLN" as UTC offset
     * for timezone. Will return date in the current timezone it was parsed from
     * @param dateStr
     *            string in "yyyy-mm-dd'T'HH:mm:ssZ" format, including the
     *            0x3A"COLN" as UTC offset for timezone
     * @return the parsed calendar, or null if the string can't be parsed
     */
    public static Calendar parse(String dateStr) {
        return parse(dateStr, null);
    }
    
    /**
     * @param dateStr
     *            string to use as "startTime" of date calculation. Should be in
     *            {@link CalendarHelper#ISO_8601_DATE_FORMAT} or 
     *            {@link CalendarHelper#ISO_8601_ORDINAL_DATE_FORMAT}
     * @param deltaDays
     *            the number of days to add to the current time
     * @return the given date string + deltaDays number of days in the same format
     */
    public static String addDays(String dateStr, int deltaDays) {
        // The result is written in the default time zone, not the offset the input carried. An
        // unparseable dateStr makes parse return null here.
        Calendar cal = CalendarHelper.parse(dateStr);
        cal.add(Calendar.DAY_OF_YEAR, deltaDays);
        return CalendarHelper.fromCalendar(cal);
    }

    /**
     * Return a numeric date string that is formatted according to the preferences of the user.
     * The date includes the month and day.
     * @param context Activity context
     * @param dateTimeMillis Date time in milliseconds
     * @return Formatted date string
     */
    public static String getFormattedNumericDate(Context context, long dateTimeMillis) {
        final int flags = DateUtils.FORMAT_SHOW_DATE |
                DateUtils.FORMAT_NUMERIC_DATE;

        return DateUtils.formatDateTime(context, dateTimeMillis, flags);
    }
    
    /**
     * Counts calendar-date boundaries between the two wall-clock times, not 24-hour spans. For
     * example, 23:00 to 01:00 the next day gives 1. The result is negative when end is before
     * start.
     */
    public static int daysDifference(Calendar start, Calendar end) {
        // shift both calendars so their local wall time is expressed in GMT,
        // then count whole days by division
        Calendar startClone = convertToGmt(start);
        Calendar endClone = convertToGmt(end);
        long startTime = startClone.getTimeInMillis();
        long endTime = endClone.getTimeInMillis();
        startTime = startTime / MILLISECS_PER_DAY;
        endTime = endTime / MILLISECS_PER_DAY;
        return (int) (endTime - startTime);
    }
    
    public static int weeksDifference(Calendar start, Calendar end) {
        // Whole weeks, truncated toward zero: 13 days gives 1 and -13 gives -1.
        return daysDifference(start, end) / 7;
    }
    
    public static boolean isWeekend(Calendar cal) {
        int day = cal.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SUNDAY || day ==  Calendar.SATURDAY;
    }
    
    public static Calendar addDays(Calendar input, int amount) {
        if (input == null) {
            return null;
        }
        // Works on a clone, so the caller's Calendar is unchanged.
        Calendar output = (Calendar)input.clone();
        output.add(Calendar.DAY_OF_YEAR, amount);
        return output;
    }
    
    public static Calendar dup(Calendar input) {
        return (Calendar)input.clone();
    }    
    
    public static void zeroTimePart(Calendar cal) {
        if (cal != null) {
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
        }        
    } 
    
    /**
     * Mutates both arguments: cal1 moves to the start of its own day and cal2 to 23:59:59.999 of its
     * own day. cal1 may be null but cal2 may not.
     */
    public static void oneDayTimeSpan(Calendar cal1, Calendar cal2) {
        zeroTimePart(cal1);
        cal2.set(Calendar.HOUR_OF_DAY, 23);
        cal2.set(Calendar.MINUTE, 59);
        cal2.set(Calendar.SECOND, 59);        
        cal2.set(Calendar.MILLISECOND, 999);
    }

    /**
     * Gives a GMT calendar whose fields show cal's local wall time. For example, 22:00 at UTC-5 is
     * 03:00 GMT, and adding the -5 h offset gives 22:00 GMT. The offset is taken at that instant,
     * so daylight saving is respected.
     */
    private static Calendar convertToGmt(Calendar cal) {
        // this is an evil hack to adjust the local time of the Calendar
        // to be time in GMT
        Date date = cal.getTime();
        TimeZone localTimeZone = cal.getTimeZone();
        long fromOffset = localTimeZone.getOffset(date.getTime());
        Calendar converted = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        converted.setTime(date);
        converted.add(Calendar.MILLISECOND, (int) fromOffset);
        return converted;
    }
    
}
