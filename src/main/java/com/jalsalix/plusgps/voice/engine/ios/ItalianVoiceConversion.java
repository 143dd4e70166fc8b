/*
 * Turns workout distance, duration and pace values into space-separated voice token strings for
 * Italian, using the base class's conversions and then rewriting their tokens. The usual path
 * splits a base string on spaces, merges known two-word pairs into single compound tokens, appends
 * a progress suffix such as "_completed" to the last token, and may swap the last token for its
 * "_final" form. Compounds must be merged before a suffix is appended, and the final-form lookup
 * only matches tokens that carry no suffix. All lookup tables are static maps filled once in
 * static blocks. The on-demand summary also reads workout mode, progress and current values from
 * the VoiceOverEngine singleton.
 */
package com.jalsalix.plusgps.voice.engine.ios;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Italian subclass of VoiceConversion. It supplies fixed answers to the base class's switches and
 * word tables, and post-processes several of the base class's token strings.
 */
class ItalianVoiceConversion extends VoiceConversion {

    protected ItalianVoiceConversion(String languageCode) {
        super(languageCode);
    }

    /**
     * Each of these switch overrides returns a constant, so the Italian behaviour never depends on
     * the input value.
     */
    @Override
    protected boolean useLeadingZero() {
        return true;
    }

    @Override
    protected boolean useDigitsForDecimals() {
        return false;
    }

    @Override
    protected boolean useUnitsForPace() {
        return true;
    }

    @Override
    protected boolean omitUnitForSingularHundred() {
        return true;
    }

    @Override
    protected boolean paceUnitsPrecedeNumber() {
        return false;
    }

    @Override
    protected boolean genderAppliesToEntirePhrase() {
        return true;
    }

    @Override
    protected Map<String, Map<String, String>> genderVariants() {
        return genderVariants;
    }

    /**
     * No entries are ever added to this map in this class, so the getter always hands back an
     * empty map.
     */
    private static final Map<String, Map<String, String>> genderVariants = new HashMap<>();

    @Override
    protected Map<String, String> gender() {
        return genderWords;
    }

    /**
     * Keys are unit tokens and values are "masc" or "fem". A unit missing from the map gets null
     * from a get call.
     */
    private static final Map<String, String> genderWords = new HashMap<>();
    static {
        genderWords.put("meter", "masc");
        genderWords.put("miles", "masc");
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
    }

    @Override
    protected Map<String, String> pluralWords() {
        return pluralWords;
    }

    /**
     * Maps a singular token to its plural token. The "remaining" entry is also read directly by
     * the duration and summary methods below, to add "remaining_plur" as a separate word.
     */
    private static final Map<String, String> pluralWords = new HashMap<>();
    static {
        pluralWords.put("hour", "hours");
        pluralWords.put("minute", "minutes");
        pluralWords.put("second", "seconds");
        pluralWords.put("kilometer", "kilometers");
        pluralWords.put("mile", "miles");
        pluralWords.put("second", "seconds");
        pluralWords.put("minute", "minutes");
        pluralWords.put("remaining", "remaining_plur");
    }

    @Override
    protected Map<String, String> numberWords() {
        return numberWords;
    }

    /**
     * Maps a digit string to its number token. Only the keys listed here are present, so any other
     * value has no entry.
     */
    private static final Map<String, String> numberWords = new HashMap<>();
    static {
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
        // The x1 and x8 numbers from 21 to 98 map to their own digit string, so they stay digit
        // tokens, and finalVariants has matching "_final" keys for each of them.
        numberWords.put("21", "21");
        numberWords.put("28", "28");
        numberWords.put("30", "thirty");
        numberWords.put("31", "31");
        numberWords.put("38", "38");

        numberWords.put("40", "forty");
        numberWords.put("41", "41");
        numberWords.put("48", "48");
        numberWords.put("50", "fifty");
        numberWords.put("51", "51");
        numberWords.put("58", "58");

        numberWords.put("60", "sixty");
        numberWords.put("61", "61");
        numberWords.put("68", "68");
        numberWords.put("70", "seventy");
        numberWords.put("71", "71");
        numberWords.put("78", "78");

        numberWords.put("80", "eighty");
        numberWords.put("81", "81");
        numberWords.put("88", "88");
        numberWords.put("90", "ninety");
        numberWords.put("91", "91");
        numberWords.put("98", "98");

        // Holds a single non-numeric key, distinct from the plain digit keys above.
        numberWords.put("100-base", "hundred");
    }

    @Override
    protected Map<String, String> localizedPhrases() {
        return localizedPhrases;
    }

    /**
     * The only localized phrase is "time", which the distance-goal summary inserts between the
     * distance words and the duration words.
     */
    private static final Map<String, String> localizedPhrases = new HashMap<>();
    static {
        localizedPhrases.put("time", "time_hr_min_sec");
    }

    /**
     * Last-token replacements used by applyFinalVariantToWords. Keys are plain tokens with no
     * suffix, so a token that already ends in "_completed" or "_to_go" never matches.
     */
    private static final Map<String, String> finalVariants = new HashMap<>();
    static {
        finalVariants.put("21", "21_final");
        finalVariants.put("28", "28_final");
        finalVariants.put("31", "31_final");
        finalVariants.put("38", "38_final");
        finalVariants.put("41", "41_final");
        finalVariants.put("48", "48_final");
        finalVariants.put("51", "51_final");
        finalVariants.put("58", "58_final");
        finalVariants.put("61", "61_final");
        finalVariants.put("68", "68_final");
        finalVariants.put("71", "71_final");
        finalVariants.put("78", "78_final");
        finalVariants.put("81", "81_final");
        finalVariants.put("88", "88_final");
        finalVariants.put("91", "91_final");
        finalVariants.put("98", "98_final");

        finalVariants.put("eight", "eight_final");
        finalVariants.put("eighteen", "eighteen_final");
        finalVariants.put("eighty", "eighty_final");
        finalVariants.put("eleven", "eleven_final");
        finalVariants.put("fifteen", "fifteen_final");
        finalVariants.put("fifty", "fifty_final");
        finalVariants.put("five", "five_final");
        finalVariants.put("forty", "forty_final");
        finalVariants.put("four", "four_final");
        finalVariants.put("fourteen", "fourteen_final");
        finalVariants.put("hour", "hour_final");
        finalVariants.put("hours", "hours_final");
        finalVariants.put("hundred", "hundred_final");
        finalVariants.put("kilometer", "kilometer_final");
        finalVariants.put("kilometers", "kilometers_final");
        finalVariants.put("meter", "meter_final");
        finalVariants.put("meters", "meters_final");
        finalVariants.put("mile", "mile_final");
        finalVariants.put("miles", "miles_final");
        finalVariants.put("minute", "minute_final");
        finalVariants.put("minutes", "minutes_final");
        finalVariants.put("nine", "nine_final");
        finalVariants.put("nineteen", "nineteen_final");
        finalVariants.put("ninety", "ninety_final");
        finalVariants.put("one", "one_final");
        // These keys are the merged tokens produced by compoundPhrases, so a compound such as
        // "one_hour" that ends a phrase can still take a final form.
        finalVariants.put("one_hour", "one_hour_final");
        finalVariants.put("one_kilometer", "one_kilometer_final");
        finalVariants.put("one_meter", "one_meter_final");
        finalVariants.put("one_mile", "one_mile_final");
        finalVariants.put("one_minute", "one_minute_final");
        finalVariants.put("one_second", "one_second_final");
        finalVariants.put("second", "second_final");
        finalVariants.put("seconds", "seconds_final");
        finalVariants.put("seven", "seven_final");
        finalVariants.put("seventeen", "seventeen_final");
        finalVariants.put("seventy", "seventy_final");
        finalVariants.put("six", "six_final");
        finalVariants.put("sixteen", "sixteen_final");
        finalVariants.put("sixty", "sixty_final");
        finalVariants.put("ten", "ten_final");
        finalVariants.put("thirteen", "thirteen_final");
        finalVariants.put("thirty", "thirty_final");
        finalVariants.put("thousand", "thousand_final");
        finalVariants.put("thousands", "thousands_final");
        finalVariants.put("three", "three_final");
        finalVariants.put("time", "time_final");
        finalVariants.put("times", "times_final");
        finalVariants.put("twelve", "twelve_final");
        finalVariants.put("twenty", "twenty_final");
        finalVariants.put("two", "two_final");
        finalVariants.put("zero", "zero_final");
    }

    /**
     * Keys are two tokens joined by one space, and values are the single merged token that
     * replaces the pair. The match is exact and case-sensitive.
     */
    private static final Map<String, String> compoundPhrases = new HashMap<>();
    static {
        compoundPhrases.put("one feminine", "one_feminine");
        compoundPhrases.put("one final", "one_final");
        compoundPhrases.put("one hour", "one_hour");
        compoundPhrases.put("one kilometer", "one_kilometer");
        compoundPhrases.put("one masculine", "one_masculine");
        compoundPhrases.put("one meter", "one_meter");
        compoundPhrases.put("one mile", "one_mile");
        compoundPhrases.put("one minute", "one_minute");
        compoundPhrases.put("one second", "one_second");
        compoundPhrases.put("one time", "one_time");
    }

    /**
     * Shorthand that rounds down and passes false for ignoreDDWC. Only the halfway-point message
     * passes true.
     */
    private String distanceStringForMeters(float meters, String suffix) {
        return distanceStringForMeters(meters, RoundingMode.DOWN, false, suffix);
    }

    /**
     * The base result is split into words so that compounds can be merged and the suffix attached
     * to the last word. An empty base string skips the suffix step, which avoids indexing into an
     * empty list. For example, "one kilometer" with "_completed" becomes
     * "one_kilometer_completed".
     */
    private String distanceStringForMeters(float meters, RoundingMode roundingMode, boolean ignoreDDWC, String suffix) {
        String s = super.distanceStringForMeters(meters, roundingMode, ignoreDDWC);
        List<String> words = VoiceOverUtils.componentsSeparatedByString(s, " ");
        if (words.size() > 0) applySuffix(suffix, words);
        return VoiceOverUtils.componentsJoinedByString(words, " ");
    }

    /**
     * Works like the distance helper, but starts from the base duration conversion called with 4
     * as its second argument.
     */
    private String durationStringForSeconds(float seconds, String suffix) {
        String s = durationStringForSeconds(seconds, 4);
        List<String> words = VoiceOverUtils.componentsSeparatedByString(s, " ");
        if (words.size() > 0) applySuffix(suffix, words);
        return VoiceOverUtils.componentsJoinedByString(words, " ");
    }

    /**
     * Requires a non-empty list, because get(size - 1) throws on an empty one. Compounds are
     * merged first so the suffix lands on the merged token: ["one","hour"] with "_remaining"
     * becomes ["one_hour"] and then ["one_hour_remaining"]. An empty suffix leaves the last word
     * unchanged apart from the merge.
     */
    private void applySuffix(String suffix, List<String> words) {
        applyCompoundPhrasesToWords(words);
        String word = words.get(words.size() - 1);
        words.remove(words.size() - 1);
        words.add(String.format("%s%s", word, suffix));
    }

    /**
     * Only the last element is examined, and it is replaced in place only when finalVariants has
     * that exact key. Otherwise the list stays as it is. For example, ["five","kilometers"]
     * becomes ["five","kilometers_final"].
     */
    private void applyFinalVariantToWords(List<String> words) {
        if (words.size() == 0) return;
        String last = words.get(words.size() - 1);
        String finalVariant = finalVariants.get(last);
        if (finalVariant != null) {
            words.set(words.size() - 1, finalVariant);
        }
    }

    /**
     * Makes a single left-to-right pass over adjacent pairs and changes the list in place.
     */
    private void applyCompoundPhrasesToWords(List<String> words) {
        if (words.size() == 0) return;
        // The bound is re-read on each pass because a merge shortens the list by one. After a
        // merge, i still advances, so the new compound is not compared again with the word that
        // follows it.
        for (int i=0; i<words.size()-1; ++i) {
            // A fresh subList view is taken on each pass and turned into a String before the list
            // is changed, so the view is never used after the removal below.
            List<String> subList = words.subList(i, i+2);
            String s = VoiceOverUtils.componentsJoinedByString(subList, " ");
            String compoundPhrase = compoundPhrases.get(s);
            if (compoundPhrase != null) {
                // Removing i+1 before overwriting i keeps both indexes valid. For example,
                // ["one","minute","ten"] becomes ["one_minute","ten"] when i is 0.
                words.remove(i+1);
                words.set(i, compoundPhrase);
            }
        }
    }

    /**
     * The comparisons use exact float equality, so 3600 gives false and keeps the suffix, while
     * 3600.5 is judged only by lowestUnitForSeconds.
     */
    private boolean specialCaseForSeconds(float seconds) {
        // return true to omit the suffix;
        //    exactly one second, one minute or one hour keep it
        return lowestUnitForSeconds(seconds) == 1.0f
            && seconds != 1.0f
            && seconds != 60.0f
            && seconds != 60.0f * 60.0f;
    }

    /**
     * The last pace word gets its final form. The on-demand summary relies on this because it
     * appends pace words after its own final-form step.
     */
    @Override
    protected List<String> wordsForPace(float paceSeconds) {
        List<String> paceWords = super.wordsForPace(paceSeconds);
        applyFinalVariantToWords(paceWords);
        return paceWords;
    }

    /**
     * Applies the same last-word final-form swap to the average-pace words.
     */
    @Override
    protected List<String> wordsForAveragePace(float averagePaceSeconds) {
        List<String> paceWords = super.wordsForAveragePace(averagePaceSeconds);
        applyFinalVariantToWords(paceWords);
        return paceWords;
    }

    /**
     * Each branch adds whole phrase strings as list elements. Any state not listed leaves the list
     * empty, so the result is an empty string.
     */
    @Override
    String voiceOverStringForDistanceWithMeters(float meters, VOWorkoutProgressState state) {
        List<String> words = new ArrayList<>();

        if (state == VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf) {
            words.add(distanceStringForMeters(meters, "_completed"));
        } else if (state == VOWorkoutProgressState.VOWorkoutProgressStateHalfwayPoint) {
            words.add("halfway_point");
            // The halfway-point message is the only call that passes true for ignoreDDWC.
            words.add(distanceStringForMeters(meters, RoundingMode.DOWN, true, "_to_go"));
        } else if (state == VOWorkoutProgressState.VOWorkoutProgressStateSecondHalf) {
            words.add(distanceStringForMeters(meters, "_to_go"));
        } else if (state == VOWorkoutProgressState.VOWorkoutProgressStatePastGoal) {
            words.add(distanceStringForMeters(meters, "_beyond_your_goal"));
        }

        // The last element here is a whole phrase, often carrying a suffix, so it changes only
        // when that full string equals a finalVariants key.
        applyFinalVariantToWords(words);

        return VoiceOverUtils.componentsJoinedByString(words, " ");
    }

    /**
     * When specialCaseForSeconds is true, the suffix is left off the duration and the meaning is
     * carried by a separate token. In the first half that is "you_have_completed" placed before
     * the duration. At or after the halfway point it is "remaining_plur" placed after it.
     */
    @Override
    String voiceOverStringForDurationWithSeconds(float seconds, VOWorkoutProgressState state) {
        List<String> words = new ArrayList<>();

        if (state == VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf) {
            if (specialCaseForSeconds(seconds)) {
                words.add("you_have_completed");
                words.add(durationStringForSeconds(seconds, ""));
            } else {
                words.add(durationStringForSeconds(seconds, "_completed"));
            }
        } else if (state == VOWorkoutProgressState.VOWorkoutProgressStateHalfwayPoint) {
            words.add("halfway_point");
            if (specialCaseForSeconds(seconds)) {
                words.add(durationStringForSeconds(seconds, ""));
                // The plural table is read directly here, so the word added is "remaining_plur".
                words.add(pluralWords.get("remaining"));
            } else {
                words.add(durationStringForSeconds(seconds, "_remaining"));
            }
        } else if (state == VOWorkoutProgressState.VOWorkoutProgressStateSecondHalf) {
            if (specialCaseForSeconds(seconds)) {
                words.add(durationStringForSeconds(seconds, ""));
                words.add(pluralWords.get("remaining"));
            } else {
                words.add(durationStringForSeconds(seconds, "_remaining"));
            }
        } else if (state == VOWorkoutProgressState.VOWorkoutProgressStatePastGoal) {
            // Past the goal, the special case is not checked, so "_beyond_your_goal" is always
            // attached to the duration.
            words.add(durationStringForSeconds(seconds, "_beyond_your_goal"));
        }

        // When "remaining_plur" is the last element it has no finalVariants entry, so it stays
        // unchanged.
        applyFinalVariantToWords(words);

        return VoiceOverUtils.componentsJoinedByString(words, " ");
    }

    @Override
    List<String> wordsForOnDemandSummaryWithDistance(float meters, float seconds, float paceSeconds) {
        // The engine singleton decides the message: its workout mode picks the order of distance
        // and time, and its goal and home-stretch checks pick the suffix.
        VoiceOverEngine engine = VoiceOverEngine.instance();
        boolean goalIsDistance = engine.getWorkoutMode() == VOWorkoutMode.VOWorkoutModeDistance;

        List<String> words = new ArrayList<>();
        if (goalIsDistance) {
            // Past the distance goal, the current meters are added with "_completed" on their last
            // word. The list filled by addDistanceWords then receives "_beyond_your_goal" on its
            // last word, after any compounds are merged.
            if (engine.runnerReachedGoalForMode(VOWorkoutMode.VOWorkoutModeDistance)) {
                List<String> distance = VoiceOverUtils.componentsSeparatedByString(
                    distanceStringForMeters(engine.getCurrentMeters(), RoundingMode.DOWN, false, "_completed"), " ");
                words.addAll(distance);
                addDistanceWords(words);
                applySuffix("_beyond_your_goal", words);
            } else {
                addDistanceWords(words);
                // In the home stretch, "_to_go" is attached to the last distance word; otherwise
                // "_completed" is.
                if (engine.runnerInHomeStretchForMode(VOWorkoutMode.VOWorkoutModeDistance)) {
                    applySuffix("_to_go", words);
                } else {
                    applySuffix("_completed", words);
                }
            }

            // The "time" localized phrase separates the distance part from the duration part that
            // follows it.
            words.add(localizedPhrase("time", false));
            addDurationWords(words);
        } else {
            // In time mode, duration comes first and distance second, and the special-case check
            // uses the engine's current seconds rather than the seconds argument.
            addDurationWords(words);
            if (engine.runnerInHomeStretchForMode(VOWorkoutMode.VOWorkoutModeTime)) {
                if (specialCaseForSeconds(engine.getCurrentSeconds())) {
                    words.add(pluralWords.get("remaining"));
                } else {
                    applySuffix("_remaining", words);
                }
            } else {
                if (specialCaseForSeconds(engine.getCurrentSeconds())) {
                    // Inserting at index 0 puts "you_have_completed" before the duration words,
                    // which then carry no suffix.
                    words.add(0, "you_have_completed");
                } else {
                    applySuffix("_completed", words);
                }
            }
            // The plain "distance" token introduces the distance words that follow.
            words.add("distance");
            addDistanceWords(words);
        }

        // A second merge pass covers pairs that no applySuffix call merged, such as pairs inside
        // the distance part added after the time-mode suffix.
        applyCompoundPhrasesToWords(words);
        // This runs before the pace words are appended, so the swap targets the word that ends the
        // distance and duration part.
        applyFinalVariantToWords(words);

        // pace
        List<String> pace = wordsForPace(paceSeconds);
        // Pace words are appended last. Their own final form was already applied by the
        // wordsForPace override.
        words.addAll(pace);
        return words;
    }

    /**
     * The base duration-goal string is re-split so that compounds can merge and its last word can
     * take its final form. For example, "one hour" becomes "one_hour_final".
     */
    @Override
    String stringForDurationGoalWithSeconds(float seconds) {
        String durationString = super.stringForDurationGoalWithSeconds(seconds);
        List<String> words = VoiceOverUtils.componentsSeparatedByString(durationString, " ");
        applyCompoundPhrasesToWords(words);
        applyFinalVariantToWords(words);
        return VoiceOverUtils.componentsJoinedByString(words, " ");
    }

    /**
     * Works like the duration goal: for example, "ten kilometers" becomes "ten kilometers_final".
     */
    @Override
    String stringForDistanceGoalWithMeters(float meters) {
        String distanceString = super.stringForDistanceGoalWithMeters(meters);
        List<String> words = VoiceOverUtils.componentsSeparatedByString(distanceString, " ");
        applyCompoundPhrasesToWords(words);
        applyFinalVariantToWords(words);
        return VoiceOverUtils.componentsJoinedByString(words, " ");
    }
}
