/*
 * Turns a trophy key and value into Android resource lookups for titles, subtitles and drawables.
 * Each lookup lowercases the key with Locale.ROOT, swaps dots for underscores and asks
 * Resources.getIdentifier for a name without the value, then retries with "_" plus the value
 * placed before the suffix. Titles fall back to the raw key, subtitles to a won-times string and
 * images to one fixed drawable, so a missing resource never leads to an error or a 0 id. Two
 * subtitle marker strings are cached in static fields on first use and are then shared by all
 * calls.
 */
package com.jalsalix.plusgps.util;

import android.content.Context;

import com.jalsalix.plusgps.R;
import com.jalsalix.temp.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TrophyResourceHelper {
    private static final String TAG = TrophyResourceHelper.class.getSimpleName();
    /**
     * The month has no padding, the day has two digits and the year has two digits; the formatter
     * is built with the default locale.
     */
    private static final String TROPHY_DATE_FORMAT = "M/dd/yy";

    /**
     * Null until the first subtitle check loads it from the given Context; after that, every call
     * reuses the cached text, whatever Context it passes.
     */
    private static String dateSubstitionMarker;
    private static String valueSubstitionMarker;

    public static String getAchievementsTitle(Context context, String key, int value) {
        return getTitle("achievements_", context, key, value);
    }

    public static String getTrophyTitle(Context context, String key, int value) {
        return getTitle("trophycase_", context, key, value);
    }

    /**
     * With prefix "trophycase_", key "Run.Best" and value 5, this tries
     * "trophycase_run_best_title" and then "trophycase_run_best_5_title". A null key throws at
     * toLowerCase.
     */
    private static String getTitle(String prefix, Context context, String key, int value) {
        String newKey = prefix + key.toLowerCase(Locale.ROOT).replace(".", "_") + "_title";
        int resId = context.getResources().getIdentifier(newKey, "string", context.getPackageName());
        if (resId == 0) {
            newKey = prefix + key.toLowerCase(Locale.ROOT).replace(".", "_") + "_" + value + "_title";
            resId = context.getResources().getIdentifier(newKey, "string", context.getPackageName());
        }
        Log.d(TAG, "getTitle key '" + key + "' newKey '" + newKey + "' resId " + resId);
        // An id of 0 means neither name exists, so the unchanged key is returned; doesTrophyExist
        // relies on this.
        return resId != 0 ? context.getString(resId) : key;
    }

    /**
     * Check if there is a trophy name for the key, value pair
     *
     * @param context
     * @param key
     * @param value
     * @return if there is a trophy name associated with this key, value pair, true, otherwise false
     */
    public static boolean doesTrophyExist(Context context, String key, int value) {
        // Checks only the achievements_ names, and a resource whose text equals the key also gives
        // false.
        return !getAchievementsTitle(context, key, value).equals(key);
    }

    public static String getAchievementsSubtitle(Context context, String key, int value, int count, Calendar date) {
        return getSubtitle("achievements_", "_description", context, key, value, count, date);
    }

    public static String getTrophySubtitle(Context context, String key, int value, int count, Calendar date) {
        return getSubtitle("trophycase_", "_subtitle", context, key, value, count, date);
    }
    
    /**
     * Uses the same two-step name search as getTitle, with the caller's suffix in place of
     * "_title". Only value picks the second name; count is used only in the fallback.
     */
    public static String getSubtitle(String prefix, String suffix, Context context, String key, int value, int count, Calendar date) {
        String newKey = prefix + key.toLowerCase(Locale.ROOT).replace(".", "_") + suffix;
        int resId = context.getResources().getIdentifier(newKey, "string", context.getPackageName());
        if (resId == 0) {
            newKey = prefix + key.toLowerCase(Locale.ROOT).replace(".", "_") + "_" + value + suffix;
            resId = context.getResources().getIdentifier(newKey, "string", context.getPackageName());
        }
        Log.d(TAG, "getTrophySubtitle key '" + key + "' newKey '" + newKey + "' value " + value + " count " + count);
        String result;
        if (resId != 0) {
            result = context.getString(resId);
            // The whole resource text is compared against each marker. The date marker is tested
            // first, so if both markers had the same text the date branch would win.
            if (isDateSubstitutionMarker(context, result)) {
                if(date != null) {
                    SimpleDateFormat createdOnFormat = new SimpleDateFormat(TROPHY_DATE_FORMAT);
                    result = createdOnFormat.format(date.getTime());

                } else {
                    // A date marker with no date gives an empty subtitle rather than the marker
                    // text.
                    result = "";
                }
            } else if (isValueSubstitutionMarker(context, result)) {
                result = "";
                try {
                    // The value marker is replaced by the plain decimal value, so 10 becomes "10"
                    // with no locale grouping.
                    result = Integer.toString(value);
                } catch (NumberFormatException ignore) {
                }
            }
        } else {
            // With no subtitle resource, the text is the won-times string built from count, not
            // from value.
            result = context.getString(R.string.profile_trophy_won_times, count);
        }
        return result;
    }

    private static boolean isDateSubstitutionMarker(Context context, String result) {
        if (dateSubstitionMarker == null) {
            dateSubstitionMarker = context.getString(R.string.date_substitution_identifier);
        }
        return result.equals(dateSubstitionMarker);
    }
    
    private static boolean isValueSubstitutionMarker(Context context, String result) {
        if (valueSubstitionMarker == null) {
            valueSubstitionMarker = context.getString(R.string.value_substitution_identifier);
        }
        return result.equals(valueSubstitionMarker);
    }

    /**
     * Drawable names use the key with no prefix, so "Run.Best" with value 5 tries "run_best" and
     * then "run_best_5".
     */
    public static int getTrophyResId(Context context, String key, int value) {
        StringBuilder newKey = new StringBuilder(key.toLowerCase(Locale.ROOT).replace(".", "_"));
        int resId = context.getResources().getIdentifier(newKey.toString(), "drawable",  context.getPackageName());
        if (resId == 0) {
            newKey.append("_");
            newKey.append(value);
            resId = context.getResources().getIdentifier(newKey.toString(), "drawable", context.getPackageName());
        }
        Log.d(TAG, "getTrophyImageId key '" + key + "' newKey '" + newKey + "' return resId " + resId + " value " + value);
        if (resId == 0) {
            // When neither drawable exists, a fixed drawable is returned, so callers always get a
            // non-zero id.
            resId = R.drawable.pr_delight_anniversary;
        }
        return resId;
    }
}
