package com.jalsalix.shared.net.core.util;

import android.text.format.Time;

import org.json.JSONObject;

/**
 * Provides helper functions for parsing JSON REST data
 */
public class ParseUtils {

    /**
     * Returns the value mapped by the the given name in the given {@link JSONObject} if one
     * exists, null otherwise.
     * @param jsonObject The {@link JSONObject} whose values needs to be fetched.
     * @param name The name mapped by the value.
     * @return the value mapped by the the given name in the given {@link JSONObject} if one
     * exists, null otherwise.
     */
    public static String optString(JSONObject jsonObject, String name) {
        return optString(jsonObject, name, null);
    }

    /**
     * Returns the value mapped by the the given name in the given {@link JSONObject} if one
     * exists, the given value otherwise.
     * @param jsonObject The {@link JSONObject} whose values needs to be fetched.
     * @param name The name mapped by the value.
     * @param value Fallback value.
     * @return the value mapped by the the given name in the given {@link JSONObject} if one
     * exists, the given value otherwise.
     */
    public static String optString(JSONObject jsonObject, String name, String value) {
        // A missing key and an explicit JSON null both yield the fallback; other non-string values
        // come back as text, e.g. 5 as "5".
        if (!jsonObject.isNull(name)) {
            value = jsonObject.optString(name, value);
        }

        return value;
    }

    /**
     * Turns a trailing "-0800" into "-08:00" and then strips all whitespace, so "10:00:00 -0800"
     * becomes "10:00:00-08:00".
     */
    public static String fixDateFormat(String dateStr) {
        if (dateStr == null)
            return null;
        // Format time zone string.
        // Adjust format from IETF standard format (GMT-0800)  to ISO 8601 format (-08:00)
        dateStr = dateStr.replaceAll("(\\d{2})(\\d{2})$", "$1:$2");

        // Remove whitespace.
        dateStr = dateStr.replaceAll("\\s", "");

        return dateStr;
    }
    /**
     * Gets a date time object from an RFC 3339 string.
     * @return The instance of the time object.
     */
    public static Time getTimeFromRfc3339Str(String rfc3339Str) {
        Time myTime = null;
        if (rfc3339Str != null) {
            myTime = new Time();
            // Null input returns null; an unparseable string makes parse3339 throw
            // TimeFormatException.
            myTime.parse3339(fixDateFormat(rfc3339Str));
        }
        return myTime;
    }
}
