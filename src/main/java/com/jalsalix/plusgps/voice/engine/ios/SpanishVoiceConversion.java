/*
 * Spanish voice-over wording. Static tables map units to grammatical gender, numbers to word keys,
 * and singular units to their plural keys, and the overridden accessors hand these tables to the
 * base VoiceConversion. The distance, duration and on-demand summary methods take the base
 * conversions' space-separated word keys and fold a progress suffix such as "_completed" into the
 * final key with applySuffix. When the list ends in a singular unit, applySuffix merges that unit
 * with the number before it into one key, so it needs a non-empty list whose last tokens come from
 * these tables.
 */
package com.jalsalix.plusgps.voice.engine.ios;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SpanishVoiceConversion extends VoiceConversion {

    /**
     * Keyed first by a number word, then by a gender taken from genderWords, giving the gendered
     * word key; for example "one" with "masc-point" yields "one_masc".
     */
    private final static Map<String, Map<String, String>> genderVariants = new HashMap<>();
    /**
     * Grammatical gender of each unit key; "point" has its own "masc-point" gender, so "one" can
     * take a separate variant before it.
     */
    private final static Map<String, String> genderWords = new HashMap<>();
    /**
     * Digit strings map to number word keys; the "N-suffix" keys give the "and_N" forms, and "100"
     * versus "100-base" give the standalone "hundred_neuter" and the combining "hundred".
     */
    private final static Map<String, String> numberWords = new HashMap<>();
    /**
     * Singular unit key to its plural key; applySuffix treats a last token found here as a
     * singular unit and merges it with the number before it.
     */
    private final static Map<String, String> pluralWords = new HashMap<>();
    private final static Map<String, String> localizedPhrases = new HashMap<>();

    static {
        // All tables are filled once at class load and shared by every instance.
        genderVariants.put("and_one", makeMap("fem", "and_one_fem"));
        genderVariants.put("one", makeMap("fem", "one_fem", "masc-point", "one_masc", "neuter", "one"));
        genderVariants.put("twenty_one", makeMap("fem", "twenty_one_fem"));
        genderVariants.put("hundred", makeMap("fem", "hundred_masc", "masc", "hundred_masc", "neuter", "hundred_neuter"));
        genderVariants.put("hundred_plural", makeMap("masc", "hundred_plural_masc", "fem", "hundred_plural_fem"));

        genderWords.put("meter", "masc");
        genderWords.put("mile", "fem");
        genderWords.put("kilometer", "masc");
        genderWords.put("hour", "fem");
        genderWords.put("minute", "masc");
        genderWords.put("second", "masc");
        genderWords.put("year", "masc");
        genderWords.put("month", "masc");
        genderWords.put("week", "fem");
        genderWords.put("step", "masc");
        genderWords.put("calorie", "fem");
        genderWords.put("point", "masc-point");

        localizedPhrases.put("time", "time_hr_min_sec");

        pluralWords.put("hour", "hours");
        pluralWords.put("minute", "minutes");
        pluralWords.put("second", "seconds");
        pluralWords.put("kilometer", "kilometers");
        pluralWords.put("mile", "miles");
        pluralWords.put("remaining_(singular)", "remaining_(multiple)");
        pluralWords.put("hundred", "hundred_plural");

        numberWords.put("0", "zero");
        numberWords.put("1", "one");
        numberWords.put("2", "two");
        numberWords.put("3", "three");
        numberWords.put("4", "four");
        numberWords.put("5", "five");
        numberWords.put("6", "six");
        numberWords.put("7", "seven");
        numberWords.put("8", "eight");
        numberWords.put("9", "nine");
        numberWords.put("1-suffix", "and_one");
        numberWords.put("2-suffix", "and_two");
        numberWords.put("3-suffix", "and_three");
        numberWords.put("4-suffix", "and_four");
        numberWords.put("5-suffix", "and_five");
        numberWords.put("6-suffix", "and_six");
        numberWords.put("7-suffix", "and_seven");
        numberWords.put("8-suffix", "and_eight");
        numberWords.put("9-suffix", "and_nine");
        numberWords.put("10", "ten");
        numberWords.put("11", "eleven");
        numberWords.put("12", "twelve");
        numberWords.put("13", "thirteen");
        numberWords.put("14", "fourteen");
        numberWords.put("15", "fifteen");
        numberWords.put("16", "sixteen");
        numberWords.put("17", "seventeen");
        numberWords.put("18", "eighteen");
        numberWords.put("19", "nineteen");
        numberWords.put("20", "twenty");
        numberWords.put("21", "twenty_one");
        numberWords.put("22", "twenty_two");
        numberWords.put("23", "twenty_three");
        numberWords.put("24", "twenty_four");
        numberWords.put("25", "twenty_five");
        numberWords.put("26", "twenty_six");
        numberWords.put("27", "twenty_seven");
        numberWords.put("28", "twenty_eight");
        numberWords.put("29", "twenty_nine");
        numberWords.put("30", "thirty");
        numberWords.put("40", "forty");
        numberWords.put("50", "fifty");
        numberWords.put("60", "sixty");
        numberWords.put("70", "seventy");
        numberWords.put("80", "eighty");
        numberWords.put("90", "ninety");
        numberWords.put("100", "hundred_neuter");
        numberWords.put("100-base", "hundred");
        numberWords.put("1000", "thousand");
    }

    protected SpanishVoiceConversion(String language) {
        super(language);
    }

    protected boolean useLeadingZero() {
        return true;
    }

    protected boolean useDigitsForDecimals() {
        return false;
    }

    protected boolean useUnitsForPace() {
        return true;
    }

    protected boolean omitUnitForSingularHundred() {
        return true;
    }

    protected boolean paceUnitsPrecedeNumber() {
        return false;
    }

    protected boolean genderAppliesToEntirePhrase() {
        return true;
    }

    /**
     * The accessors return the shared static maps themselves, so any change made through one of
     * them affects every instance.
     */
    protected Map<String, Map<String, String>> genderVariants() { return genderVariants; }

    protected Map<String, String> gender() {
        return genderWords;
    }

    protected Map<String, String> pluralWords() {
        return pluralWords;
    }

    protected Map<String, String> numberWords() {
        return numberWords;
    }

    protected Map<String, String> localizedPhrases() {
        return localizedPhrases;
    }

    /**
     * The first half, second half and past-goal states each add one distance string with their own
     * suffix. The halfway point adds a "halfway_point" key and then a distance rounded down, with
     * a decimal and the to-goal suffix. The AchievedGoal state matches no branch, so the method
     * returns the join of an empty list.
     */
    @Override
    String voiceOverStringForDistanceWithMeters(float meters, VOWorkoutProgressState progressState) {
        List<String> strings = new ArrayList<>();
        if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf) {
            strings.add(distanceStringForMeters(meters, "_completed"));
        } else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateHalfwayPoint) {
            strings.add("halfway_point");
            strings.add(distanceStringForMeters(meters, RoundingMode.DOWN, true, "_to_reach_your_goal"));
        } else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateSecondHalf) {
            strings.add(distanceStringForMeters(meters, "_to_reach_your_goal"));
        } else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStatePastGoal) {
            strings.add(distanceStringForMeters(meters, "_beyond_your_goal"));
        }

        return VoiceOverUtils.componentsJoinedByString(strings, " ");
    }

    /**
     * Uses the same state dispatch for duration, except that the halfway and second-half states
     * add the remaining-time phrase followed by the unsuffixed duration. The phrase's flag is true
     * unless lowestUnitForSeconds reports 1.
     */
    @Override
    String voiceOverStringForDurationWithSeconds(float seconds, VOWorkoutProgressState progressState) {
        List<String> strings = new ArrayList<>();
        if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf) {
            strings.add(durationStringForSeconds(seconds, "_completed"));
        } else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateHalfwayPoint) {
            strings.add("halfway_point");
            strings.add(localizedPhrase("remaining_(singular)", (lowestUnitForSeconds(seconds) != 1)));
            strings.add(durationStringForSeconds(seconds, null));
        } else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateSecondHalf) {
            strings.add(localizedPhrase("remaining_(singular)", (lowestUnitForSeconds(seconds) != 1)));
            strings.add(durationStringForSeconds(seconds, null));
        } else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStatePastGoal) {
            strings.add(durationStringForSeconds(seconds, "_beyond_your_goal"));
        }

        return VoiceOverUtils.componentsJoinedByString(strings, " ");
    }

    /**
     * Builds the summary as a word list from the engine singleton's state, and any mode other than
     * distance takes the duration-first path. Each path states the goal metric, tags it with a
     * completed, to-goal or beyond-goal suffix, then adds the other metric, and pace words always
     * come last.
     */
    @Override
    List<String> wordsForOnDemandSummaryWithDistance(float meters, float seconds, float secondsPerKilometer) {
        VoiceOverEngine voiceOverEngine = VoiceOverEngine.instance();
        VOWorkoutMode workoutMode = voiceOverEngine.getWorkoutMode();
        boolean isDistance = workoutMode == VOWorkoutMode.VOWorkoutModeDistance;

        List<String> words = new ArrayList<>();
        if (isDistance) {
            // Past the distance goal, the rounded-down distance with "_completed" comes first. The
            // words from addDistanceWords follow, and their final key takes the beyond-goal
            // suffix.
            if (voiceOverEngine.runnerReachedGoalForMode(VOWorkoutMode.VOWorkoutModeDistance)) {
                words.addAll(VoiceOverUtils.componentsSeparatedByString(
                        distanceStringForMeters(meters, RoundingMode.DOWN, false, "_completed"), " "));
                addDistanceWords(words);
                applySuffix("_beyond_your_goal", words);
            } else {
                addDistanceWords(words);
                if (voiceOverEngine.runnerInHomeStretchForMode(VOWorkoutMode.VOWorkoutModeDistance)) {
                    applySuffix("_to_reach_your_goal", words);
                } else {
                    applySuffix("_completed", words);
                }
            }

            // localizedPhrases maps "time" to "time_hr_min_sec"; it introduces the duration words
            // that follow.
            words.add(localizedPhrase("time", false));
            addDurationWords(words);
        } else {
            if (voiceOverEngine.runnerReachedGoalForMode(VOWorkoutMode.VOWorkoutModeTime)) {
                // Uses the engine's current elapsed seconds rather than the seconds argument.
                words.addAll(VoiceOverUtils.componentsSeparatedByString(durationStringForSeconds(voiceOverEngine.getCurrentSeconds(), null), " "));
                applySuffix("_completed", words);
                addDurationWords(words);
                applySuffix("_beyond_your_goal", words);
            } else if (voiceOverEngine.runnerInHomeStretchForMode(VOWorkoutMode.VOWorkoutModeTime)) {
                // Remaining time is goal minus current seconds, so a goal of 1800 and a current
                // 1500 pass 300 to lowestUnitForSeconds to pick the phrase flag.
                words.add(localizedPhrase("remaining_(singular)", (lowestUnitForSeconds(voiceOverEngine.getWorkoutGoal() - voiceOverEngine.getCurrentSeconds()) != 1)));
                addDurationWords(words);
            } else {
                addDurationWords(words);
                applySuffix("_completed", words);
            }

            words.add("distance");
            addDistanceWords(words);
        }

        words.addAll(wordsForPace(secondsPerKilometer));

        return words;
    }

    //shorthand to call the base distanceStringForMeters with defaults
    private String distanceStringForMeters(float meters, String suffix) {
        return distanceStringForMeters(meters, RoundingMode.DOWN, false, suffix);
    }

    //apply the specified suffix to the distance string
    private String distanceStringForMeters(float meters, RoundingMode roundingMode, boolean useDecimal, String suffix) {
        List<String> strings = VoiceOverUtils.componentsSeparatedByString(
                super.distanceStringForMeters(meters, roundingMode, useDecimal), " ");
        if (strings.size() > 0) {
            applySuffix(suffix, strings);
        }

        return VoiceOverUtils.componentsJoinedByString(strings, " ");
    }

    //apply the specified suffix to the duration string
    private String durationStringForSeconds(float seconds, String suffix) {
        // Works like the distance version, but a null suffix skips the suffix step, which is how
        // callers get a bare duration.
        List<String> strings = VoiceOverUtils.componentsSeparatedByString(
                super.durationStringForSeconds(seconds, 4), " ");
        if (strings.size() > 0 && suffix != null) {
            applySuffix(suffix, strings);
        }

        return VoiceOverUtils.componentsJoinedByString(strings, " ");
    }

    // apply a suffix to the list of strings.  the suffix applies to the last object in the list.
    // if the list ends with a distance unit, the suffix actually applies to the number before the unit.
    private void applySuffix(String suffix, List<String> strings) {
        // Requires a non-empty list, because an empty one makes this get throw.
        String lastObject = strings.get(strings.size() - 1);
        // A last token that is a pluralWords key, such as "kilometer", counts as a singular unit;
        // a plural unit or a number key misses and takes the first branch.
        String pluralWord = pluralWords().get(lastObject);
        if (pluralWord == null || pluralWord.equalsIgnoreCase(lastObject)) {  // if unit is plural, suffix applies to last object in list.  (suffix is plural.)
            // For example, ["five","kilometers"] with "_completed" becomes
            // ["five","kilometers_completed"].
            strings.remove(strings.size() - 1);

        } else { // if unit is singular, suffix applies to object before unit in list.  (suffix is singular.)
            // At least two tokens are needed here, or subList throws. For example,
            // ["one_masc","kilometer"] with "_completed" drops the gender tag to "one", joins to
            // "one_kilometer" and ends as "one_kilometer_completed".
            List<String> subsetToFix = strings.subList(strings.size() - 2, strings.size());
            if (subsetToFix.get(0).endsWith("_fem") || subsetToFix.get(0).endsWith("_masc")) {
                // Removes the gender tag by keeping only the text before the first underscore.
                subsetToFix.set(0, VoiceOverUtils.componentsSeparatedByString(subsetToFix.get(0), "_").get(0));
            }
            lastObject = VoiceOverUtils.componentsJoinedByString(subsetToFix, "_");
            // Clearing this subList view removes the two tokens from the backing list itself.
            strings.subList(strings.size() - 2, strings.size()).clear();
        }
        strings.add(String.format("%s%s", lastObject, suffix));
    }
}
