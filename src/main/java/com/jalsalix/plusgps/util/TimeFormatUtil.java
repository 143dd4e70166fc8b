/*
 * Turns an elapsed time in seconds into a localized "last run" phrase from string resources, and
 * computes that elapsed time from a Date. getLastRunLapseFormat gives the absolute seconds between
 * now and a date (0 for null), and either formatter can take that value; the millisecond variant
 * divides by 1000 first. The older formatter picks minutes, hours, today or yesterday, days or
 * years by range. The newer one rounds to whole days and falls back to weeks past 30 days.
 */
package com.jalsalix.plusgps.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.jalsalix.plusgps.R;

import java.util.Date;

public class TimeFormatUtil {

    private static final int DAY_SECONDS = 86400; // 24x60x60

    private static final int YEAR_SECONDS = 31536000; // 8760x60x60

    private static final int MONTH_SECONDS = 2592000; // 30x24x60x60

    private static final int WEEK_SECONDS = 604800; // 7x24x60x60


    private static final int HR_SECONDS = 3600; // 60x60

    private static final int MIN_SECONDS = 60;

    private static String getString (Context context, int stringId) {
        return context.getResources().getString(stringId);
    }

    private static String getString (Context context, int stringId, Object... formatValues) {
        return context.getResources().getString(stringId, formatValues);
    }


    /**
     * Milliseconds variant of {@link #getTimeElapsedSinceLastRunNewVersion(float, Context)}.
     */
    public static String getTimeElapsedSinceLastRunMilis (long lastRunDate, Context context) {
        // Integer division truncates, e.g. 90500 ms becomes 90 seconds before formatting.
        return getTimeElapsedSinceLastRunNewVersion(lastRunDate / 1000, context);
    }

    public static String getTimeElapsedSinceLastRun (float time, Context context) {
        String result;

        if (time < MIN_SECONDS) {
            result = getString(context, R.string.home_lastrun_a_minute_ago);
        } else if (time < HR_SECONDS) {
            // Rounding means 60 to 89 seconds gives 1 and reads as a minute ago, while 90 rounds
            // to 2 minutes.
            int minutes = Math.round(time / (float) MIN_SECONDS);

            if (minutes > 1) {
                result = getString(context, R.string.home_lastrun_minutes_ago, minutes);
            } else {
                result = getString(context, R.string.home_lastrun_a_minute_ago);
            }

        } else if (time < DAY_SECONDS) {
            int hours = Math.round(time / (float) HR_SECONDS);

            // From about 8.5 hours the phrase switches to today or yesterday by checking whether
            // now minus time falls on today's date; e.g. 36000 s (10 h) checked at 09:00 lands on
            // yesterday.
            if (hours > 8) {
                Date today = new Date();
                long todayMilis = today.getTime();
                long runDateMilis = todayMilis - (long) time * 1000;
                if (DateUtils.isToday(runDateMilis)) {
                    result = getString(context, R.string.home_lastrun_today);
                } else {
                    result = getString(context, R.string.home_lastrun_yesterday);
                }
            } else if (hours > 1) {
                result = getString(context, R.string.home_lastrun_hours_ago, hours);
            } else {
                result = getString(context, R.string.home_lastrun_an_hour_ago);
            }
        } else if (time < YEAR_SECONDS) {
            // Any span from one day up to a year lands here, e.g. 129600 s (1.5 days) rounds to 2
            // days ago, while anything under 1.5 days reads yesterday.
            int days = Math.round(time / (float) DAY_SECONDS);
            if (days > 1) {
                result = getString(context, R.string.home_lastrun_days_ago, days);
            } else {
                result = getString(context, R.string.home_lastrun_yesterday);
            }
        } else {
            int years = Math.round(time / (float) YEAR_SECONDS);
            if (years > 1) {
                result = getString(context, R.string.home_lastrun_years_ago, years);
            } else {
                result = getString(context, R.string.home_lastrun_a_year_ago);
            }
        }

        return result;
    }

    /**
     * Formats the elapsed time in seconds as today, yesterday, days ago (up to 30) or weeks ago.
     */
    public static String getTimeElapsedSinceLastRunNewVersion (float time, Context context) {

        String result;
        // Rounding splits at half a day: 43199 s gives today and 43200 s gives yesterday, while 31
        // days (2678400 s) falls through to weeks, rounding 4.43 down to 4.
        int days = Math.round(time / (float) DAY_SECONDS);
        if (days == 0) {
            result = getString(context, R.string.home_lastrun_today);
        } else if (days == 1) {
            result = getString(context, R.string.home_lastrun_yesterday);
        } else if (days >= 2 && days <= 30) {
            result = getString(context, R.string.home_lastrun_days_ago, days);
        } else {
            int weeks = Math.round(time / (float) WEEK_SECONDS);
            result = getString(context, R.string.home_lastrun_weeks_ago, weeks);
        }
        return result;
    }

    public static float getLastRunLapseFormat (Date lastRunDate) {
        if (lastRunDate==null){
            return 0;
        }
        Date today = new Date();

        long todayMilis = today.getTime();
        long runDateMilis = lastRunDate.getTime();
        long lapseMilis = Math.abs(todayMilis - runDateMilis);
        // Long division drops the leftover milliseconds, e.g. 1500 ms gives 1.0.
        return lapseMilis / 1000L;
    }
}
