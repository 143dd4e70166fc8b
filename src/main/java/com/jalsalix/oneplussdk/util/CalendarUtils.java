/*
 * Turns an epoch-millisecond count into a Calendar in the UTC time zone, treating zero as no
 * value.
 */
package com.jalsalix.oneplussdk.util;

import java.util.Calendar;
import java.util.TimeZone;

public final class CalendarUtils {

	private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");

	public static Calendar convertMillisToCalendar(long millis) {
        Calendar calendar;
        // Zero maps to null, so an instant at exactly the epoch cannot be represented.
        if (millis == 0L) {
            calendar = null;
        } else {
            calendar = Calendar.getInstance(UTC_TIMEZONE);
            calendar.setTimeInMillis(millis);
        }
        return calendar;
    }

}
