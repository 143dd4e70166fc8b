package com.jalsalix.plusgps.voice.engine.ios;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Turns distances, durations and paces into space-separated words. Most words are the phrase keys
 * below or number-table words. Subclasses supply the language tables and flags.
 */
abstract class VoiceConversion
{
    /**
     * These keys are spoken as-is and also serve as lookup keys in gender() and
     * localizedPhrases().
     */
    static final String kVC_congratulations = "congratulations";
    static final String kVC_youveReachedYourGoalOf = "youve_reached_your_goal_of";
    static final String kVC_halfwayPoint = "halfway_point";
    static final String kVC_completed = "completed";
    static final String kVC_remaining = "remaining";
    static final String kVC_toGo = "to_go";
    static final String kVC_beyondYourGoal = "beyond_your_goal";
    static final String kVC_workoutCompleted = "workout_completed";
    static final String kVC_distance = "distance";
    static final String kVC_time = "time";
    static final String kVC_perKm = "per_kilometer";
    static final String kVC_perMi = "per_mile";
    static final String kVC_kilometer = "kilometer";
    static final String kVC_mile = "mile";
    static final String kVC_curPace = "current_pace";
    static final String kVC_zero = "zero";
    static final String kVC_asMuchAs = "as_much_as";
    static final String kVC_avgPace = "average_pace";
    static final String kVC_hour = "hour";
    static final String kVC_meter = "meter";
    static final String kVC_minute = "minute";
    static final String kVC_second = "second";
    static final String kVC_point = "point";

    // subclass implements
    protected abstract Map<String, String> gender();

    protected abstract Map<String, String> localizedPhrases();

    protected abstract Map<String, String> numberWords();

    /**
     * Maps an already-localized singular phrase to its plural.
     */
    protected abstract Map<String, String> pluralWords();

    /**
     * When true, a hundreds count of exactly one is left out, so 150 is voiced as the hundred word
     * and then fifty.
     */
    protected abstract boolean omitUnitForSingularHundred();

    /**
     * When true, fraction digits are read one by one, e.g. 1.25 as "point two five" rather than
     * "point twenty-five".
     */
    protected abstract boolean useDigitsForDecimals();

    /**
     * When true, a distance below one starts with "zero" before "point".
     */
    protected abstract boolean useLeadingZero();

    /**
     * When true, the per-unit word goes first in a pace phrase.
     */
    protected abstract boolean paceUnitsPrecedeNumber();

    /**
     * When true, pace is spoken as a duration with unit words.
     */
    protected abstract boolean useUnitsForPace();

    /**
     * This is the default scope for applyGenderForSubject: true means every word in the phrase,
     * false means only the last one.
     */
    protected abstract boolean genderAppliesToEntirePhrase();

    protected abstract Map<String, Map<String, String>> genderVariants();

    private final String languageCode;

    protected VoiceConversion(String languageCode) {
        this.languageCode = languageCode;
    }


    /**
     * Get the LanguageCode for this conversion.
     * @return String
     */
    public String languageCode() {
        return this.languageCode;
    }

    /**
     * Get a localized string for the provided key and pluralized appropriately for the provided context.
     *
     * @param key     Key for the localized phrase.
     * @param pluralization Whether the plural form of the phrase should be used.
     * @return The localized phrase.
     */
    protected String localizedPhrase(String key, boolean pluralization) {
        // Lookups go through the engine's current localized conversion, not necessarily this
        // instance. A missing key falls back to the key itself. The plural table is then keyed by
        // the localized text, and when it has no entry the singular is kept.
        String retval = VoiceOverEngine.instance().localizedConversion().localizedPhrases().get(key);
        // default to the base key
        if (null == retval) {
            retval = key;
        }
        String plural = pluralization ? pluralWords().get(retval) : retval;
        // default pluralizer to the current retval
        return (null != plural) ? plural : retval;
    }

    /**
     * Apply any relevant gender to the provided phrase.
     * @param gramaticalContext Context for the gender.
     * @param phrase Phrase to be modified.
     * @return True if a gender was applied, false if not.
     */
    protected boolean applyGenderForSubject(String gramaticalContext, List<String> phrase) {
        return applyGenderForSubject(gramaticalContext, phrase, genderAppliesToEntirePhrase());
    }

    /**
     * Apply any relevant gender to the provided phrase.
     * @param grammaticalContext Context for the gender.
     * @param phrase Phrase to be modified.
     * @param entirePhrase Flag indicating whether to apply to the entire phrase, or just the last word.
     * @return True if a gender was applied, false if not.
     */
    protected boolean applyGenderForSubject(String grammaticalContext, List<String> phrase, boolean entirePhrase) {
        boolean retval = false;
        String gender = gender().get(grammaticalContext);
        if (null != gender) {
            if (entirePhrase) {
                // Each match is replaced in place by remove and add at the same index, so the list
                // size and the positions of other words stay the same. The method returns true if
                // any word was replaced.
                for (int i = phrase.size() - 1; i >= 0; i--) {
                    Map<String, String> variants = genderVariants().get(phrase.get(i));
                    if (null != variants) {
                        String variant = variants.get(gender);
                        if (null != variant) {
                            phrase.remove(i);
                            phrase.add(i, variant);
                            retval = true;
                        }
                    }
                }
            } else {
                // On this path the phrase must not be empty. An empty list makes get(-1) throw
                // IndexOutOfBoundsException.
                Map<String, String> variants = genderVariants().get(phrase.get(phrase.size() - 1));
                if (null != variants) {
                    String variant = variants.get(gender);
                    if (null != variant) {
                        phrase.remove(phrase.size() - 1);
                        phrase.add(variant);
                        retval = true;
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Check if we're dealing with a use of a singular distance given a float and units.
     * @param distance
     * @param units
     * @return boolean
     */
    protected boolean singularityForDistance(float distance, VODistanceUnits units) {
        // Only a distance that rounds to exactly 1.00 is singular. Both 0 and 2 are plural.
        double rounded = VoiceOverUtils.roundDouble(distance, 2);
        return (rounded == 1);
    }

    /**
     * Generate a string for a number of meters.
     *
     * @param meters The number of meters to convert.
     * @return The resulting string.
     */
    protected String distanceStringForMeters(float meters) {
        return distanceStringForMeters(meters, RoundingMode.DOWN);
    }

    /**
     * Generate a string for a number of meters.
     *
     * @param meters The number of meters to convert.
     * @param roundingMode The desired rounding mode.
     * @return The resulting string.
     */
    protected String distanceStringForMeters(float meters, RoundingMode roundingMode) {
        return distanceStringForMeters(meters, roundingMode, false);
    }

    /**
     * Generate a string for a number of meters.
     *
     * @param meters The number of meters to convert.
     * @param roundingMode The desired rounding mode.
     * @param convertToRunUnits Flag indicating whether the units should be converted to run units (true) or current
     * units (false).
     * @return The resulting string.
     */
    protected String distanceStringForMeters(float meters, RoundingMode roundingMode, boolean convertToRunUnits) {
        VoiceOverEngine engine = VoiceOverEngine.instance();
        List<String> retval = new ArrayList<>();
        float distance;
        if (convertToRunUnits ? (engine.getRunUnits() == VODistanceUnits.VODistanceUnitsKM) :
                (engine.getCurrentUnits() == VODistanceUnits.VODistanceUnitsKM)) {
            distance = VoiceOverUtils.kilometersFromMeters(meters);
        } else {
            distance = VoiceOverUtils.milesFromMeters(meters);
        }
        // new BigDecimal(float) keeps the float's exact binary value, and the default
        // RoundingMode.DOWN truncates to two places, e.g. 1234 m in kilometers is 1.234, spoken as
        // 1.23.
        BigDecimal roundedDistance = new BigDecimal(distance).setScale(2, roundingMode);

        // With no integer-digit minimum, 0.5 formats as ".5", which is why the split below handles
        // a leading separator. With no fraction-digit minimum, trailing zeros drop, so 1.50
        // formats as "1.5". Only the low three integer digits are kept, e.g. 1234.5 gives "234.5",
        // so distances are expected below 1000 units.
        DecimalFormat df = new DecimalFormat();
        df.setMinimumIntegerDigits(0);
        df.setMaximumIntegerDigits(3);
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(2);
        // The separator comes from the same locale symbols format() uses, so the split still works
        // where the separator is ",".
        String deliminator = Character.toString(df.getDecimalFormatSymbols().getDecimalSeparator());
        String distString = df.format(roundedDistance);
        List<String> parts = new ArrayList<>();
        // offset 0 means the value is below one and has no integer digits, so part 0 becomes "". A
        // negative offset means a whole number with no fractional part.
        int offset = distString.indexOf(deliminator);
        if (offset > 0) {
            // Pattern.quote is needed because "." is a regex metacharacter. Arrays.asList returns
            // a fixed-size list, which is only read after this point.
            parts = Arrays.asList(distString.split(Pattern.quote(deliminator)));
        } else if (offset == 0) {
            parts.add("");
            parts.add(distString.substring(1));
        } else {
            parts.add(distString);
        }

        // integer
        String value = parts.get(0);
        // An empty integer part is voiced as "zero" only for languages that want a leading zero.
        // Otherwise the phrase starts at "point".
        if (useLeadingZero() && (null != value) && value.equals("")) {
            retval.addAll(stringsForUnsignedInteger(0));
        } else if ((null != value) && !value.equals("")) {
            retval.addAll(stringsForUnsignedInteger(Integer.parseInt(value)));
        }

        // fractional
        if (parts.size() > 1) {
            // apply any appropriate gender
            applyGenderForSubject(kVC_point, retval);
            retval.add(kVC_point);
            String fractionSring = parts.get(1);
            Integer fraction = Integer.parseInt(fractionSring);
            // Puts back a zero lost by parseInt: "05" parses as 5, so 1.05 becomes "point zero
            // five". A fraction like "50" never reaches here because trailing zeros are already
            // dropped.
            if (fractionSring.length() > 1 && fraction < 10) {
                retval.add(kVC_zero);
            }
            if (useDigitsForDecimals()) {
                retval.addAll(stringsByDigitForUnsignedInteger(fraction));
            } else {
                retval.addAll(stringsForUnsignedInteger(fraction));
            }
        }

        // catch zero
        if (retval.size() == 0) {
            retval.add(kVC_zero);
        }

        // need to append the correct unit label
        VODistanceUnits units;
        if (convertToRunUnits) {
            units = engine.getRunUnits();
        } else {
            units = engine.getCurrentUnits();
        }
        // Plural choice uses the converted distance, not the truncated value that is spoken.
        boolean singular = singularityForDistance(distance, units);

        String unit;
        if (units == VODistanceUnits.VODistanceUnitsKM)
            unit = localizedPhrase(kVC_kilometer, !singular);
        else
            unit = localizedPhrase(kVC_mile, !singular);
        // apply any appropriate gender
        applyGenderForSubject((units == VODistanceUnits.VODistanceUnitsKM) ? kVC_kilometer : kVC_mile,
                retval,
                genderAppliesToEntirePhrase());
        // apply the unit suffix
        retval.add(unit);

        // convert the list to a string
        return VoiceOverUtils.componentsJoinedByString(retval, " ");
    }

    /**
     * Get the lowest base unit (hour, minute, second) that is above zero.
     *
     * @param seconds, the number of seconds to consider
     * @return
     */
    protected long lowestUnitForSeconds(float seconds) {
        // This returns the count of the smallest nonzero component, not which unit it is, e.g. 1 h
        // 0 min 5 s gives 5. When everything is zero it returns hours, which is 0.
        long retval = 0;
        Time t = VoiceOverUtils.splitTimeIntoHMS(seconds);
        if (t.getSeconds() > 0) {
            retval = t.getSeconds();
        } else if (t.getMinutes() > 0) {
            retval = t.getMinutes();
        } else {
            retval = t.getHours();
        }
        return retval;
    }

    /**
     * Generate a string for a number of seconds.
     *
     * @param seconds The number of seconds to convert.
     * @return The resulting string.
     */
    protected String durationStringForSeconds(float seconds) {
        return durationStringForSeconds(seconds, 4);
    }

    /**
     * Generate an array of strings for a number of seconds.
     *
     * @param seconds The number of seconds to convert.
     * @return A list of strings.
     */
    protected List<String> durationWordsForSeconds(float seconds, int sigMinSec) {
        // Each nonzero component adds its number words, with gender for that unit, then its unit
        // word, plural unless the count is 1. Zero components are skipped, e.g. 3605 s gives one
        // hour, five seconds.
        List<String> retval = new ArrayList<>();
        Time t = VoiceOverUtils.splitTimeIntoHMS(seconds);
        if (t.getHours() > 0) {
            List<String> subWords = stringsForUnsignedInteger(t.getHours());
            applyGenderForSubject(kVC_hour, subWords);
            retval.addAll(subWords);
            retval.add(localizedPhrase(kVC_hour, (t.getHours() != 1)));
        }
        if (t.getMinutes() > 0) {
            List<String> subWords = stringsForUnsignedInteger(t.getMinutes());
            applyGenderForSubject(kVC_minute, subWords);
            retval.addAll(subWords);
            retval.add(localizedPhrase(kVC_minute, (t.getMinutes() != 1)));
        }
        if (t.getSeconds() > 0) {
            List<String> subWords = stringsForUnsignedInteger(t.getSeconds());
            applyGenderForSubject(kVC_second, subWords);
            retval.addAll(subWords);
            retval.add(localizedPhrase(kVC_second, (t.getSeconds() != 1)));
        }

        // catch zero
        if (retval.size() == 0) {
            retval.add(kVC_zero);
        }
        return retval;
    }

    /**
     * Generate a string for a number of seconds.
     *
     * @param seconds The number of seconds to convert.
     * @param sigMinSec How many total unit significant digits to return (seconds and minutes).
     * @return The resulting string.
     */
    protected String durationStringForSeconds(float seconds, int sigMinSec) {
        return VoiceOverUtils.componentsJoinedByString(durationWordsForSeconds(seconds, sigMinSec), " ");
    }

    /**
     * Generate a string for pace given some minutes.
     *
     * @param minutes The number of minutes. (float)
     * @return String
     */
    protected String paceStringForMinutes(float minutes) {
        List<String> retval = new ArrayList<>();
        if (useUnitsForPace()) {
            // Only the part below one hour is voiced: 65 minutes is 3900 s, leaving 300 s, spoken
            // as five minutes.
            float seconds = minutes * 60;
            float leftOver = seconds % 3600;
            retval.addAll(durationWordsForSeconds(leftOver, 4));
        } else {
            // This form has no unit words: minutes, then seconds. Seconds below 10 get "zero", so
            // 6:05 reads "six zero five". Whole minutes voice the minutes only.
            Time t = VoiceOverUtils.splitTimeIntoMSRounded((minutes * 60));
            retval.addAll(stringsForUnsignedInteger(t.getMinutes()));
            if (t.getSeconds() > 0) {
                if (t.getSeconds() < 10) {
                    retval.add(kVC_zero);
                }
                retval.addAll(stringsForUnsignedInteger(t.getSeconds()));
            }
        }
        String units;
        // add the appropriate units to the list.
        if (VoiceOverEngine.instance().getCurrentUnits() == VODistanceUnits.VODistanceUnitsKM)
            units = kVC_perKm;
        else
            units = kVC_perMi;
        // The per-unit word always follows the current units, even when the distance uses run
        // units.
        if (paceUnitsPrecedeNumber())
            retval.add(0, units);
        else
            retval.add(units);
        return VoiceOverUtils.componentsJoinedByString(retval, " ");
    }

    /**
     * Return a string to be spoken to alert the user that they've reached their distance goal.
     *
     * @param currentMeters The runners meters.
     * @return The resulting string, ready to speak.
     */
    String stringForDistanceGoalWithMeters(float currentMeters) {
        // The goal distance is truncated and voiced in run units.
        String retval = String.format("%s %s %s",
                kVC_congratulations,
                kVC_youveReachedYourGoalOf,
                distanceStringForMeters(currentMeters, RoundingMode.DOWN, true));
        return retval;
    }


    /**
     * Return a string to be spoken to alert the user that they've reached their duration goal.
     *
     * @param currentSeconds The runners seconds.
     * @return The resulting string, ready to speak.
     */
    String stringForDurationGoalWithSeconds(float currentSeconds) {
        String retval = String.format("%s %s %s",
                kVC_congratulations,
                kVC_youveReachedYourGoalOf,
                durationStringForSeconds(currentSeconds));
        return retval;
    }

    /**
     * Build a string to be spoken when the runner reaches a distance-related milestone.
     *
     * @param currentMeters The runners meters.
     * @param progressState The part of the workout were informing the runner about.
     * @return The resulting voiced string.
     */
    String voiceOverStringForDistanceWithMeters(float currentMeters, VOWorkoutProgressState progressState) {
        List<String> retval = new ArrayList<>();
        // The halfway report uses run units and the other states use current units. A state not
        // listed gives an empty string.
        if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf) {
            retval.add(distanceStringForMeters(currentMeters));
            retval.add(kVC_completed);
        } else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateHalfwayPoint) {
            retval.add(kVC_halfwayPoint);
            retval.add(distanceStringForMeters(currentMeters, RoundingMode.DOWN, true));
            retval.add(kVC_toGo);
        } else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateSecondHalf) {
            retval.add(distanceStringForMeters(currentMeters));
            retval.add(kVC_toGo);
        } else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStatePastGoal) {
            retval.add(distanceStringForMeters(currentMeters));
            retval.add(kVC_beyondYourGoal);
        }
        return VoiceOverUtils.componentsJoinedByString(retval, " ");
    }

    /**
     * Build a string to be spoken when the runner reaches a duration-related milestone.
     *
     * @param currentSeconds The runners seconds.
     * @param progressState The part of the workout were informing the runner about.
     * @return The resulting voiced string.
     */
    String voiceOverStringForDurationWithSeconds(float currentSeconds, VOWorkoutProgressState progressState) {
        List<String> retval = new ArrayList<>();
        if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf) {
            retval.add(durationStringForSeconds(currentSeconds));
            retval.add(kVC_completed);
        } else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateHalfwayPoint) {
            retval.add(kVC_halfwayPoint);
            retval.add(durationStringForSeconds(currentSeconds));
            retval.add(kVC_remaining);
        } else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateSecondHalf) {
            retval.add(durationStringForSeconds(currentSeconds));
            retval.add(kVC_remaining);
        } else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStatePastGoal) {
            retval.add(durationStringForSeconds(currentSeconds));
            retval.add(kVC_beyondYourGoal);
        }
        return VoiceOverUtils.componentsJoinedByString(retval, " ");
    }

    /**
     * Return a list of strings that contain the latest summary info for a runner.
     *
     * @param meters Current distance to summarize
     * @param seconds Current time to summarize
     * @param currentPace Current pace to summarize
     * @return
     */
    List<String> wordsForOnDemandSummaryWithDistance(float meters, float seconds, float currentPace) {
        VoiceOverEngine engine = VoiceOverEngine.instance();

        // Distance workouts speak distance and then time, and other modes speak time and then
        // distance. Current pace is always appended last.
        boolean isDist = (engine.getWorkoutMode() == VOWorkoutMode.VOWorkoutModeDistance);
        List<String> retval = new ArrayList<>();

        if (isDist) {
            // Past the goal, the full distance is spoken first, then addDistanceWords adds the
            // excess over the goal.
            if (engine.runnerReachedGoalForMode(VOWorkoutMode.VOWorkoutModeDistance)) {
                // we're done → "1 point 2 kilometers completed 0 point 2 kilometers beyond your goal"
                retval.addAll(VoiceOverUtils.componentsSeparatedByString(engine.localizedConversion()
                        .distanceStringForMeters(engine.getCurrentMeters()), " "));
                retval.add(kVC_completed);
                addDistanceWords(retval);
                retval.add(kVC_beyondYourGoal);
            } else {
                // otherwise just did they complete the goal or is there more to go?
                // → "1 point 2 kilometers completed

                addDistanceWords(retval);
                if (engine.runnerInHomeStretchForMode(VOWorkoutMode.VOWorkoutModeDistance))
                    retval.add(kVC_toGo);
                else
                    retval.add(kVC_completed);
            }
            // → Time 1 hour 5 minutes and 10 seconds
            retval.add(localizedPhrase(kVC_time, false));
            addDurationWords(retval);
        } else {
            if (engine.runnerReachedGoalForMode(VOWorkoutMode.VOWorkoutModeTime)) {
                // we're done → "1 hour 5 minutes 10 seconds completed 5 minutes 10 seconds beyond your goal"
                retval.addAll(VoiceOverUtils.componentsSeparatedByString(engine.localizedConversion()
                        .durationStringForSeconds(engine.getCurrentSeconds()), " "));
                // This literal equals kVC_completed.
                retval.add("completed");
                addDurationWords(retval);
                retval.add(kVC_beyondYourGoal);

                // → "distance 1 point 2 kilometers"
                retval.add(kVC_distance);
                addDistanceWords(retval);
            } else {
                // otherwise just did they complete the goal or is there more to go?
                // → " 1 hour 5 minutes 10 seconds remaining/completed

                addDurationWords(retval);
                if (engine.runnerInHomeStretchForMode(VOWorkoutMode.VOWorkoutModeTime))
                    retval.add(kVC_remaining);
                else
                    retval.add(kVC_completed);

                // → "distance 1 point 2 kilometers"
                retval.add(kVC_distance);
                addDistanceWords(retval);
            }
        }

        // add current pace to the list
        List<String> paceWords = wordsForPace(currentPace);
        retval.addAll(paceWords);
        return retval;
    }


    /**
     * Add list of words about duration to target list.
     *
     * @param targetList List to which the words are added.
     */
    protected void addDurationWords(List<String> targetList) {
        VoiceOverEngine engine = VoiceOverEngine.instance();
        if (engine.runnerReachedGoalForMode(VOWorkoutMode.VOWorkoutModeTime)) {
            // Past the goal this speaks the excess time, in the home stretch the time left, and
            // otherwise the elapsed time. The goal is read as seconds here and as meters in
            // addDistanceWords.
            float remainingTime = engine.getCurrentSeconds() - engine.getWorkoutGoal();
            targetList.addAll(VoiceOverUtils.componentsSeparatedByString(engine.localizedConversion()
                    .durationStringForSeconds(remainingTime), " "));
        }
        else if (engine.runnerInHomeStretchForMode(VOWorkoutMode.VOWorkoutModeTime)) {
            float remainingTime = engine.getWorkoutGoal() - engine.getCurrentSeconds();
            targetList.addAll(VoiceOverUtils.componentsSeparatedByString(engine.localizedConversion()
                    .durationStringForSeconds(remainingTime), " "));
        }
        else {
            targetList.addAll(VoiceOverUtils.componentsSeparatedByString(engine.localizedConversion()
                    .durationStringForSeconds(engine.getCurrentSeconds()), " "));
        }
    }

    /**
     * Add list of words about distance to target list.
     *
     * @param targetList List to which the words are added.
     */
    protected void addDistanceWords(List<String> targetList) {
        VoiceOverEngine engine = VoiceOverEngine.instance();
        boolean isDist = (engine.getWorkoutMode() == VOWorkoutMode.VOWorkoutModeDistance);
        // The excess past the goal is voiced in run units only in distance mode. The home-stretch
        // and elapsed branches use current units.
        if (engine.runnerReachedGoalForMode(VOWorkoutMode.VOWorkoutModeDistance)) {
            float remainDistance = engine.getCurrentMeters() - engine.getWorkoutGoal();
            targetList.addAll(VoiceOverUtils.componentsSeparatedByString(engine.localizedConversion()
                    .distanceStringForMeters(remainDistance, RoundingMode.DOWN, isDist), " "));
        }
        else if (engine.runnerInHomeStretchForMode(VOWorkoutMode.VOWorkoutModeDistance)) {
            float remainDistance = engine.getWorkoutGoal() - engine.getCurrentMeters();
            targetList.addAll(VoiceOverUtils.componentsSeparatedByString(engine.localizedConversion()
                    .distanceStringForMeters(remainDistance, RoundingMode.DOWN), " "));
        }
        else {
            targetList.addAll(VoiceOverUtils.componentsSeparatedByString(engine.localizedConversion()
                    .distanceStringForMeters(engine.getCurrentMeters(), RoundingMode.DOWN), " "));
        }
    }

    /**
     * Get a list of words to speak upon completing a workout with the provided distance and duration.
     *
     * Resulting format:
     * "workout_completed <distance> <X> <km> <time> <x> <hours> <x> <minutes>
     * <x> <seconds> <average_pace> <x> <min> <x> <sec>{opt. "per_km/per_mile"}"
     *
     * @param meters
     * @param seconds
     * @return
     */
    List<String> wordsForWorkoutDistance(float meters, float seconds) {
        VoiceOverEngine engine = VoiceOverEngine.instance();
        List<String> retval = new ArrayList<>();

        // → "workout_completed distance 1 point 2 km"
        retval.add(kVC_workoutCompleted);
        retval.add(kVC_distance);
        retval.addAll(VoiceOverUtils.componentsSeparatedByString(engine.localizedConversion()
                .distanceStringForMeters(meters, RoundingMode.DOWN), " "));

        // → "time 1 hour 5 minutes 10 seconds"
        retval.add(localizedPhrase(kVC_time, false));
        retval.addAll(VoiceOverUtils.componentsSeparatedByString(engine.localizedConversion()
                .durationStringForSeconds(seconds), " "));

        // → "average_pace <minutes> <per_km>"
        float distPerSec = meters / seconds;
        float avgPace;
        if (engine.getCurrentUnits() == VODistanceUnits.VODistanceUnitsKM) {
            avgPace = VoiceOverUtils.averagePaceInKilometersPerMinuteFromMeters(distPerSec);
        } else {
            avgPace = VoiceOverUtils.averagePaceInMilesPerMinuteFromMeters(distPerSec);
        }
        retval.add(kVC_avgPace);
        retval.addAll(VoiceOverUtils.componentsSeparatedByString(engine.localizedConversion()
                .paceStringForMinutes(avgPace), " "));
        return retval;
    }

    /**
     * Build a list of strings for a current pace when provided a distance measure
     * @param metersPerSecond
     * @return List<String>
     */
    protected List<String> wordsForPace(float metersPerSecond) {
        VoiceOverEngine engine = VoiceOverEngine.instance();
        List<String> retval = new ArrayList<>();

        // Values under 0.1 give an empty list, so the summary leaves out pace entirely.
        if (metersPerSecond < 0.1) {
            // → ""
        } else {
            float avgPaceInMin;
            if (engine.getCurrentUnits() == VODistanceUnits.VODistanceUnitsKM) {
                avgPaceInMin = VoiceOverUtils.averagePaceInKilometersPerMinuteFromMeters(metersPerSecond);
            } else {
                avgPaceInMin = VoiceOverUtils.averagePaceInMilesPerMinuteFromMeters(metersPerSecond);
            }

            // → "current_pace 6 min 10 sec per_km"
            retval.add(kVC_curPace);
            retval.addAll(VoiceOverUtils.componentsSeparatedByString(engine.localizedConversion()
                    .paceStringForMinutes(avgPaceInMin), " "));

        }
        return retval;
    }

    /**
     * Build a list of strings for an average pace when provided a distance measure
     * @param metersPerSecond
     * @return List<String>
     */
    protected List<String> wordsForAveragePace(float metersPerSecond) {
        VoiceOverEngine engine = VoiceOverEngine.instance();
        List<String> retval = new ArrayList<>();

        // Same 0.1 cutoff as wordsForPace: below it no average-pace words are produced.
        if (metersPerSecond < 0.1) {
            // → ""
        } else {
            float avgPaceInMin;
            if (engine.getCurrentUnits() == VODistanceUnits.VODistanceUnitsKM) {
                avgPaceInMin = VoiceOverUtils.averagePaceInKilometersPerMinuteFromMeters(metersPerSecond);
            } else {
                avgPaceInMin = VoiceOverUtils.averagePaceInMilesPerMinuteFromMeters(metersPerSecond);
            }

            // → "average_pace 6 min 10 sec per_km"
            retval.add(kVC_avgPace);
            retval.addAll(VoiceOverUtils.componentsSeparatedByString(engine.localizedConversion()
                    .paceStringForMinutes(avgPaceInMin), " "));

        }
        return retval;
    }

    /**
     * Returns a list of strings that together make up the distance phrase - "distance <x> <km> "
     *
     * @param meters
     * @return
     */
    protected List<String> wordsForDistance(float meters) {
        VoiceOverEngine engine = VoiceOverEngine.instance();
        List<String> retval = new ArrayList<>();

        // → "distance 1 point 2 km"
        retval.add(kVC_distance);
        retval.addAll(VoiceOverUtils.componentsSeparatedByString(engine.localizedConversion()
                .distanceStringForMeters(meters, RoundingMode.DOWN), " "));

        return retval;
    }

    /**
     * Returns a list of strings that together make up the duration phrase - "time <x> hours <x> minutes
     * <x> seconds"
     *
     * @param seconds
     * @return
     */
    protected List<String> wordsForDuration(float seconds) {
        VoiceOverEngine engine = VoiceOverEngine.instance();
        List<String> retval = new ArrayList<>();

        // → "time 1 hour 5 minutes 10 seconds"
        retval.add(kVC_time);

        retval.addAll(engine.localizedConversion().durationWordsForSeconds(seconds, 4));
        return retval;
    }

    /**
     * Generate an array of strings for an unsigned integer number.
     *
     * @param num Number to voice.
     * @return A list of strings.
     */
    protected List<String> stringsForUnsignedInteger(long num) {
        String numbString;
        List<String> retval = new ArrayList<>();

        // An exact table entry always wins over composition, so irregular numbers only need to be
        // listed. Composition recurses on digits and tens, so the table must hold 0, 1–9 and the
        // multiples of ten below 100. Without those entries the recursion never ends.
        numbString = numberWords().get(String.valueOf(num));
        if (null != numbString) {
            retval.addAll(VoiceOverUtils.componentsSeparatedByString(String.valueOf(numbString), " "));
        } else if (num < 100) {
            // Below 100 the number splits into tens and ones, e.g. 47 gives 40 and 7. A "7-prefix"
            // entry puts the ones word before the tens word, and a "7-suffix" entry puts it after.
            int tens = ((int) Math.floor(num / 10.0)) * 10;
            int ones = ((int) num % 10);
            if (ones > 0) {
                String prefix = numberWords().get(String.format("%d-prefix", ones));
                String suffix = numberWords().get(String.format("%d-suffix", ones));
                if (null != prefix) {
                    retval.add(prefix);
                    retval.addAll(stringsForUnsignedInteger(tens));
                } else if (null != suffix) {
                    retval.addAll(stringsForUnsignedInteger(tens));
                    retval.add(suffix);
                } else {
                    retval.addAll(stringsForUnsignedInteger(tens));
                    retval.addAll(stringsForUnsignedInteger(ones));
                }
            } else {
                retval.addAll(stringsForUnsignedInteger(tens));
            }
        } else if (num < 1000) {
            // From 100 to 999 the output is the hundreds count, then the "100-base" word (plural
            // when the count is not 1), then any remainder, e.g. 305 gives three, hundred-plural,
            // five. With omitUnitForSingularHundred set, 100–199 drop the leading "one".
            int hundreds = (int) Math.floor(num / 100.0);
            if (!omitUnitForSingularHundred() || (hundreds > 1)) {
                retval.addAll(stringsForUnsignedInteger(hundreds));
            }

            retval.add(localizedPhrase(numberWords().get("100-base"), (hundreds != 1)));
            int remain = ((int) num % 100);
            if (remain > 0) {
                retval.addAll(stringsForUnsignedInteger(remain));
            }
        } else {
            // From 1000 up the output is the thousands count, then the table's "1000" word, which
            // must be present, then the remainder, e.g. 2500 gives two, thousand, five hundred.
            // The thousand word is never pluralized here.
            retval.addAll(stringsForUnsignedInteger((int) Math.floor(num / 1000.0)));
            retval.addAll(stringsForUnsignedInteger(1000));
            int remain = (int) num % 1000;
            if (remain > 0) {
                retval.addAll(stringsForUnsignedInteger(remain));
            }
        }

        return retval;
    }

    /**
     * Generate a string array for an unsigned integer number - one word entry per digit.
     * @param num
     * @return
     */
    protected List<String> stringsByDigitForUnsignedInteger(long num) {
        List<String> retval = new ArrayList<>();
        String decString = String.format("%d", num);

        int charLen = decString.length();
        for(int i=0; i<charLen; i++) {
            // '0' to '9' are chars 48 to 57, so val - 48 gives the digit key, e.g. 205 gives the
            // words for 2, 0 and 5. Any other char, such as the '-' of a negative number, makes
            // the whole result null.
            int val = decString.charAt(i);
            if( val < 48 || val > 57 ) {
                retval = null;
                break;
            } else{
                retval.add(numberWords().get(String.valueOf(val - 48)));
            }
        }

        return retval;
    }

    /**
     * Takes alternating key and value arguments, and an odd count throws. A repeated key keeps its
     * last value.
     */
    protected static Map<String, String> makeMap(String... args) {
        if (args.length % 2 != 0) {
            throw new IllegalArgumentException("makeMap expects pairs of strings - found:" + args.length);
        }

        Map<String, String> retval = new HashMap<>(args.length / 2);
        for (int i = 0, z = args.length; i < z; i += 2) {
            retval.put(args[i], args[i + 1]);
        }
        return retval;
    }
};
