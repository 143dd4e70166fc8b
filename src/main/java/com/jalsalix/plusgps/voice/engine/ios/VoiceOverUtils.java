/*
 * Static helpers for unit conversion, rounding, splitting seconds into clock fields, and splitting
 * or joining strings. Distances are in meters, heights in centimeters and weights in grams, all
 * held as floats.
 */
package com.jalsalix.plusgps.voice.engine.ios;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

final class VoiceOverUtils {
    private static final float CENTIMETERS_PER_FOOT = 30.48f;
    private static final float METERS_PER_HALF_MARATHON = 21097.494f;
    private static final float METERS_PER_KM = 1000.0f;
    private static final float METERS_PER_MARATHON = 42194.99f;
    private static final float METERS_PER_MILE = 1609.344f;

    private VoiceOverUtils() {
    }

    /**
     * Rounds half up by adding 0.5 and taking the floor. For example, 1.25 at scale 1 becomes 12.5
     * + 0.5 = 13, giving 1.3, while -1.25 becomes -1.2.
     */
    static float roundDouble(float valueIn, int scale) {
        float powerOfTen = (float) Math.pow(10.0d, (double) scale);
        return ((float) Math.floor((valueIn * powerOfTen) + 0.5d)) / powerOfTen;
    }

    static float milesFromMeters(float meters) {
        return meters / METERS_PER_MILE;
    }

    static float metersFromMiles(float miles) {
        return miles * METERS_PER_MILE;
    }

    static float kilometersFromMeters(float meters) {
        return meters / METERS_PER_KM;
    }

    static float metersFromKilometers(float km) {
        return METERS_PER_KM * km;
    }

    static float feetFromCentimeters(float centimeters) {
        return centimeters / CENTIMETERS_PER_FOOT;
    }

    static float centimetersFromFeet(float feet) {
        return CENTIMETERS_PER_FOOT * feet;
    }

    static float poundsFromGrams(float grams) {
        return (grams / 1000.0f) * 2.2046225f;
    }

    static float gramsFromPounds(float pounds) {
        return (pounds / 2.2046225f) * 1000.0f;
    }

    static float kilosFromGrams(float grams) {
        return grams / 1000.0f;
    }

    static float gramsFromKilos(float kilograms) {
        return 1000.0f * kilograms;
    }

    /**
     * Returns minutes per mile for a speed in meters per second. For example, 3 m/s gives 536.448
     * s, or about 8.94 minutes. A speed of 0 yields Infinity.
     */
    static float averagePaceInMilesPerMinuteFromMeters(float metersPerSecond) {
        return (METERS_PER_MILE / metersPerSecond) / 60.0f;
    }

    static float averagePaceInKilometersPerMinuteFromMeters(float metersPerSecond) {
        return (METERS_PER_KM / metersPerSecond) / 60.0f;
    }

    /**
     * Rounds to the nearest whole second first. Minutes are not capped, so 3725.4 s becomes 62
     * minutes 5 seconds.
     */
    static Time splitTimeIntoMSRounded(float secondsIn) {
        Time time = new Time();
        long seconds = Math.round(secondsIn);
        time.setMinutes(seconds / 60);
        time.setSeconds(seconds % 60);
        return time;
    }

    /**
     * 3725.4 s rounds to 3725, which is 1 hour, 2 minutes and 5 seconds.
     */
    static Time splitTimeIntoHMS(float secondsIn) {
        long seconds = Math.round(secondsIn);
        Time time = new Time();
        time.setHours(seconds / 3600);
        time.setMinutes((seconds % 3600) / 60);
        time.setSeconds(seconds % 60);
        return time;
    }

    static List<String> componentsSeparatedByString(String stringIn, String separator) {
        // The separator is a regular expression, and trailing empty pieces are dropped by
        // String.split. The result is a mutable list.
        return new LinkedList<>(Arrays.asList(stringIn.split(separator)));
    }

    /**
     * Appends the delimiter after every element and then cuts the final one off. A null delimiter
     * simply concatenates the elements.
     */
    static String componentsJoinedByString(Collection<String> stringsIn, String delimiter) {
        if (stringsIn.size() == 0) {
            return "";
        }
        StringBuilder joiner = new StringBuilder();
        for (String str : stringsIn) {
            joiner.append(str);
            if (delimiter != null) {
                joiner.append(delimiter);
            }
        }
        if (delimiter != null) {
            joiner.delete(joiner.length() - delimiter.length(), joiner.length());
        }
        return joiner.toString();
    }
}
