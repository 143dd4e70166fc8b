/*
 * Turns distances, durations and paces into space-separated lists of Japanese voice-clip tokens,
 * layering Japanese rules on top of VoiceConversion. Static lookup tables are built once in the
 * static block and shared by every instance; they supply number words, gender variants and the
 * pun/hun counter forms, and the overridden getters hand these same map objects to the base class.
 * Distance text comes from the base class and then has 'zero' swapped for its counter form.
 * Progress phrases end by calling applySuffix, which glues a state suffix such as '_to_go' onto
 * the final token. Because applySuffix rewrites only the last word in the list, each suffix must
 * be applied right after the words it belongs to are added.
 */
package com.jalsalix.plusgps.voice.engine.ios;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class JapaneseVoiceConversion extends VoiceConversion {
    // KEY: word that needs to have a gender
    // Object: Map of gender to locale specific word
    private static final Map<String, Map<String, String>> genderVariants = new HashMap<>();
    /**
     * Maps a subject word to the inner key used in genderVariants, for example 'kilometer' to
     * 'km'.
     */
    private static final Map<String, String> genderWords = new HashMap<>();

    /**
     * Keys are digit strings and values are clip tokens; only the numbers listed in the static
     * block have entries.
     */
    private static final Map<String, String> numberWords = new HashMap<>();
    /**
     * Never filled, so pluralWords() gives the base class an empty map.
     */
    private static final Map<String, String> pluralWords = new HashMap<>();

    private static final Map<String, String> localizedPhrases = new HashMap<>();
    /**
     * Looked up only in durationWordsForSeconds, and only for the last number word of the minutes.
     */
    private static final Map<String, String> punNumberVariants = new HashMap<>();
    /**
     * Applied to every word of each distance string by applyDistanceNumberVariantsToWords.
     */
    private static final Map<String, String> distanceNumberVariants = new HashMap<>();

    /**
     * Only passes voiceID on; all locale behaviour comes from the static tables and the overrides
     * below.
     */
    protected JapaneseVoiceConversion(String voiceID) {
        super(voiceID);
    }

    static {
        // Every entry here keys on 'point', and 'ten' also has a 'km' form; these inner keys match
        // the values in genderWords.
        genderVariants.put("zero", makeMap("point", "zero_+hun"));
        genderVariants.put("one", makeMap("point", "one_+pun"));
        genderVariants.put("ten", makeMap("point", "ten_+pun", "km", "ten_+pun"));
        genderVariants.put("twenty", makeMap("point", "twenty_+pun"));
        genderVariants.put("thirty", makeMap("point", "thirty_+pun"));
        genderVariants.put("forty", makeMap("point", "forty_+pun"));
        genderVariants.put("fifty", makeMap("point", "fifty_+pun"));
        genderVariants.put("sixty", makeMap("point", "sixty_+pun"));
        genderVariants.put("seventy", makeMap("point", "seventy_+pun"));
        genderVariants.put("eighty", makeMap("point", "eighty_+pun"));
        genderVariants.put("ninety", makeMap("point", "ninety_+pun"));
        genderVariants.put("hundred", makeMap("point", "hundred_b"));

        genderWords.put("point", "point");
        genderWords.put("kilometer", "km");

        // number words after which minutes take "pun" instead of "hun"
        punNumberVariants.put("one", "one_+pun");
        // Entries that map a word to itself, like 'three', leave the number word unchanged; their
        // presence alone switches the minute word to the '_pun' ending.
        punNumberVariants.put("three", "three");
        punNumberVariants.put("four", "four");
        punNumberVariants.put("six", "six_+pun");
        punNumberVariants.put("ten", "ten_+pun");
        punNumberVariants.put("thirteen", "thirteen");
        punNumberVariants.put("fourteen", "fourteen");
        punNumberVariants.put("twenty", "twenty_+pun");
        punNumberVariants.put("thirty", "thirty_+pun");
        punNumberVariants.put("forty", "forty_+pun");
        punNumberVariants.put("fifty", "fifty_+pun");
        punNumberVariants.put("sixty", "sixty_+pun");
        punNumberVariants.put("seventy", "seventy_+pun");
        punNumberVariants.put("eighty", "eighty_+pun");
        punNumberVariants.put("ninety", "ninety_+pun");
        punNumberVariants.put("hundred", "hundred_b");

        distanceNumberVariants.put("zero", "zero_+hun");

        localizedPhrases.put("time", "time_hr_min_sec");

        // Fill in numbers.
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
        numberWords.put("30", "thirty");
        numberWords.put("40", "forty");
        numberWords.put("50", "fifty");
        numberWords.put("60", "sixty");
        numberWords.put("70", "seventy");
        numberWords.put("80", "eighty");
        numberWords.put("90", "ninety");
        numberWords.put("100", "hundred");
        numberWords.put("1000", "thousand");
        // Besides the round tens, a few larger numbers map to single compound tokens.
        numberWords.put("3000", "three_thousand");
        numberWords.put("800", "eight_hundred");
        numberWords.put("8000", "eight_thousand");
        numberWords.put("10000", "ten_thousand");
        numberWords.put("1000000", "ten_million");
    }

    /**
     * These switches return constants, so every instance behaves the same whatever its voiceID.
     */
    @Override
    protected boolean useLeadingZero() {
        return true;
    }

    @Override
    protected boolean useDigitsForDecimals() {
        return true;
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
        return false;
    }

    /**
     * Returns the shared static map itself, so a change made through it would affect every
     * instance.
     */
    @Override
    protected Map<String, Map<String, String>> genderVariants() {
        return genderVariants;
    }

    @Override
    protected Map<String, String> gender() {
        return genderWords;
    }

    @Override
    protected Map<String, String> pluralWords() {
        return pluralWords;
    }

    @Override
    protected Map<String, String> numberWords() {
        return numberWords;
    }

    @Override
    protected Map<String, String> localizedPhrases() {
        return localizedPhrases;
    }

    /**
     * Applies the given suffix to the last word in the given list.  For example, the list could be ["halfway", "point"] and the
     * suffix = "_to_go", which would yield a final result of ["halfway", "point_to_go"].
    *
     * @param suffix the suffix to be applied
     * @param words list of words
     */
    private void applySuffix(String suffix, List<String> words) {

        // An empty list is left as it is.
        if(words.size() == 0) return;

        String lastWord = words.get(words.size() - 1);
        String appendWord = null;
        // score is -1 when a pun marker was stripped from a preceding 'one', 1 when a trailing
        // pun/hun marker should follow the suffix, and 0 otherwise. appendWord is set only in the
        // branch that can raise score to 1, so the null is never formatted.
        int score = 0;

        // The join with the word before happens with two or more words, so a two-word list
        // such as ["one", "km"] is joined the same way as a longer list ending in "one".
        if(words.size() >= 2) {
            // Example: ['one_+pun', 'minute_pun'] becomes 'one_minute_pun' with score -1 and both
            // words removed. The marker step below then leaves 'one_minute', so the suffix
            // '_remaining' gives 'one_minute_remaining'.
            if(words.get(words.size() - 2).equalsIgnoreCase("one")
                    || words.get(words.size() - 2).equalsIgnoreCase("one_+pun")) {
                // subList is a view, so the set below also changes words, and clearing the view
                // removes both words from words.
                List<String> lastTwo = words.subList(words.size() - 2, words.size());
                lastWord = lastTwo.get(0);
                // strip the "pun" marker from "one" before joining it with the last word
                if(lastWord.endsWith("pun")){
                    lastTwo.set(0, lastWord.replace("_+pun", ""));
                    score = -1;
                }
                lastWord = VoiceOverUtils.componentsJoinedByString(lastTwo, "_");
                words.subList(words.size() - 2, words.size()).clear();
            }
            else {
                // Only the last word is taken out; it is still held in lastWord and is re-added
                // with the suffix.
                words.remove(words.size() - 1);
            }
        }
        else {
            words.remove(words.size() - 1);
        }

        // move a trailing "pun" or "hun" marker behind the suffix
        if(lastWord.endsWith("pun") || lastWord.endsWith("hun")) {
            List<String> splitLast = VoiceOverUtils.componentsSeparatedByString(lastWord, "_");
            appendWord = String.format("_%s", splitLast.get(splitLast.size() - 1));
            lastWord = lastWord.replace("_pun", "").replace("_hun", "");
            // A -1 from the 'one' branch is kept, which drops the marker from the result.
            score = score >= 0 ? 1 : score;
        }

        // Build result
        lastWord = String.format("%s%s%s", lastWord, suffix, score <= 0 ? "" : appendWord);
        // The rebuilt word takes the place of the removed word or words at the end of the list.
        words.add(lastWord);
    }

    /**
     * Replaces words in place and keeps any word that has no entry; only 'zero' has one, and it
     * becomes 'zero_+hun'.
     */
    private void applyDistanceNumberVariantsToWords(List<String> words) {

        for (int i = 0, size = words.size(); i < size; i++) {

            final String numberVariant = distanceNumberVariants.get(words.get(i));
            if (numberVariant != null) {
                words.set(i, numberVariant);
            }
        }
    }

    @Override
    String stringForDistanceGoalWithMeters(float meters) {

        // The distance is rounded down, truncated and passed through this class's override, so a
        // 'zero' word gets its counter form.
        List<String> words = new ArrayList<>();
        // This first entry already holds two tokens separated by a space, and both survive the
        // final join.
        words.add("congratulations_1 your_goal_of");
        words.addAll(VoiceOverUtils.componentsSeparatedByString(distanceStringForMeters(meters, RoundingMode.DOWN, true), " "));
        words.add("reached");
        return VoiceOverUtils.componentsJoinedByString(words, " ");
    }

    @Override
    String stringForDurationGoalWithSeconds(float seconds) {

        List<String> words = new ArrayList<>();
        words.add("congratulations_1 your_goal_of");
        words.add(durationStringForSeconds(seconds));
        words.add("reached");
        return VoiceOverUtils.componentsJoinedByString(words, " ");
    }

    /**
     * Each nonzero part adds its number words and then its unit. Hours and seconds go through
     * applyGenderForSubject, while minutes go through the pun/hun choice below, and input that is
     * zero in every part yields just ['zero'].
     */
    @Override
    protected List<String> durationWordsForSeconds(float seconds, int LOD) {
        // Add "pun" and "hun" where appropriate


        Time time = VoiceOverUtils.splitTimeIntoHMS(seconds);
        List<String> result = new ArrayList<>();
        if(time.getHours() > 0) {
            List<String> durationWords = stringsForUnsignedInteger(time.getHours());
            applyGenderForSubject("hour", durationWords);
            result.addAll(durationWords);
            // The plural form is requested whenever the count is not 1.
            result.add(localizedPhrase("hour", time.getHours() != 1));
        }
        if(time.getMinutes() > 0){
            List<String> durationWords = stringsForUnsignedInteger(time.getMinutes());
            // If the number produced no words, no minute word is added either.
            if(durationWords.size() > 0){
                // Only the last number word decides. If it is 'six', it becomes 'six_+pun' and the
                // minute word gets '_pun'; if it is 'five', there is no entry, so it stays and the
                // minute word gets '_hun'.
                String digitVariant = punNumberVariants.get(durationWords.get(durationWords.size() - 1));
                if(digitVariant != null) {
                    durationWords.set(durationWords.size() - 1, digitVariant);
                    durationWords.add(String.format("%s_%s", localizedPhrase("minute", time.getMinutes() != 1), "pun"));
                }
                else {
                    durationWords.add(String.format("%s_%s", localizedPhrase("minute", time.getMinutes() != 1), "hun"));
                }
            }
            result.addAll(durationWords);
        }
        if(time.getSeconds() > 0) {
            List<String> durationWords = stringsForUnsignedInteger(time.getSeconds());
            applyGenderForSubject("second", durationWords);
            result.addAll(durationWords);
            result.add(localizedPhrase("second", time.getSeconds() != 1));
        }
        if(result.size() == 0) {
            result.add("zero");
        }
        return result;
    }

    @Override
    String voiceOverStringForDurationWithSeconds(float seconds, VOWorkoutProgressState state) {

        // States other than the four handled below add nothing, so an empty list is joined.
        List<String> words = new ArrayList<>();
        if(state == VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf) {
            words.addAll(VoiceOverUtils.componentsSeparatedByString(durationStringForSeconds(seconds), " "));
        }
        else if(state == VOWorkoutProgressState.VOWorkoutProgressStateHalfwayPoint) {
            // Placed before the duration so that the suffix below lands on the last duration word,
            // not on this token.
            words.add("halfway_point");
            words.addAll(VoiceOverUtils.componentsSeparatedByString(durationStringForSeconds(seconds), " "));
            applySuffix("_remaining", words);
        }
        else if(state == VOWorkoutProgressState.VOWorkoutProgressStateSecondHalf) {
            words.addAll(VoiceOverUtils.componentsSeparatedByString(durationStringForSeconds(seconds), " "));
            applySuffix("_remaining", words);
        }
        else if(state == VOWorkoutProgressState.VOWorkoutProgressStatePastGoal) {
            words.addAll(VoiceOverUtils.componentsSeparatedByString(durationStringForSeconds(seconds), " "));
            applySuffix("_beyond_your_goal_2", words);
        }

        return VoiceOverUtils.componentsJoinedByString(words, " ");
    }

    @Override
    String voiceOverStringForDistanceWithMeters(float meters, VOWorkoutProgressState state) {

        // Each branch adds one string that already carries its suffix; only the halfway case
        // truncates the distance.
        List<String> words = new ArrayList<>();

        if(state == VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf) {
            words.add(distanceStringForMeters(meters, "_completed"));
        }
        else if(state == VOWorkoutProgressState.VOWorkoutProgressStateHalfwayPoint) {
            words.add("halfway_point");
            words.add(distanceStringForMeters(meters, RoundingMode.DOWN, true, "_to_go"));
        }
        else if(state == VOWorkoutProgressState.VOWorkoutProgressStateSecondHalf) {
            words.add(distanceStringForMeters(meters, "_to_go"));
        }
        else if(state == VOWorkoutProgressState.VOWorkoutProgressStatePastGoal) {
            words.add(distanceStringForMeters(meters, "_beyond_your_goal_2"));
        }

        return VoiceOverUtils.componentsJoinedByString(words, " ");
    }

    /**
     * Rounded-down, untruncated shorthand for the suffixing overload below.
     */
    private String distanceStringForMeters(float meters, String suffix) {

        return distanceStringForMeters(meters, RoundingMode.DOWN, false, suffix);
    }

    /**
     * Splits the localized distance, glues the suffix to its last token, joining that token with a
     * preceding 'one' if there is one, and rejoins the words with spaces.
     */
    private String distanceStringForMeters(float meters, RoundingMode rounding, boolean truncated, String suffix) {

        List<String> words = VoiceOverUtils.componentsSeparatedByString(distanceStringForMeters(meters, rounding, truncated), " ");
        if (words.size() > 0) {
            applySuffix(suffix, words);
        }
        return VoiceOverUtils.componentsJoinedByString(words, " ");
    }

    /**
     * Any call to this three-argument form on an instance of this class gets 'zero' replaced by
     * 'zero_+hun' after the base class builds the string.
     */
    @Override
    protected String distanceStringForMeters(float meters, RoundingMode rounding, boolean truncated) {

        String distanceString = super.distanceStringForMeters(meters, rounding, truncated);
        List<String> words = VoiceOverUtils.componentsSeparatedByString(distanceString, " ");
        // An empty split skips the replacement and goes straight to the join.
        if (words.size() > 0) {
            applyDistanceNumberVariantsToWords(words);
        }
        return VoiceOverUtils.componentsJoinedByString(words, " ");
    }

    @Override
    List<String> wordsForOnDemandSummaryWithDistance(float meters, float seconds, float metersPerSecond) {

        // Reads the workout mode, goal and home-stretch status from the engine singleton; in the
        // reached-goal case the distance comes from voice.getCurrentMeters(), not from the meters
        // argument.
        VoiceOverEngine voice = VoiceOverEngine.instance();

        boolean isDistanceMode = voice.getWorkoutMode() == VOWorkoutMode.VOWorkoutModeDistance;
        List<String> words = new ArrayList<>();

        if (isDistanceMode) {

            // Order matters: each applySuffix edits the list's current last word, so it must
            // directly follow the addDistanceWords or addDurationWords call whose last word it
            // should mark.
            if (voice.runnerReachedGoalForMode(VOWorkoutMode.VOWorkoutModeDistance)) {
                words.addAll(VoiceOverUtils.componentsSeparatedByString(distanceStringForMeters(voice.getCurrentMeters(), RoundingMode.DOWN, false, "_completed"), " "));
                addDistanceWords(words);
                applySuffix("_beyond_your_goal_2", words);
            } else {
                if (voice.runnerInHomeStretchForMode(VOWorkoutMode.VOWorkoutModeDistance)) {
                    addDistanceWords(words);
                    applySuffix("_to_go", words);
                } else {
                    addDistanceWords(words);
                    applySuffix("_completed", words);
                }
            }
            // The elapsed time follows the distance; in time mode the literal 'distance' token
            // introduces the distance instead.
            words.add(localizedPhrase("time", false));
            addDurationWords(words);

        } else {

            if (voice.runnerReachedGoalForMode(VOWorkoutMode.VOWorkoutModeTime)) {
                words.addAll(VoiceOverUtils.componentsSeparatedByString(durationStringForSeconds(voice.getCurrentSeconds()), " "));
                applySuffix("_completed", words);
                addDurationWords(words);
                applySuffix("_beyond_your_goal_2", words);
            } else {
                if (voice.runnerInHomeStretchForMode(VOWorkoutMode.VOWorkoutModeTime)) {
                    addDurationWords(words);
                    applySuffix("_remaining", words);
                } else {
                    addDurationWords(words);
                    applySuffix("_completed", words);
                }
            }
            words.add("distance");
            addDistanceWords(words);
        }

        // Add pace
        words.addAll(wordsForPace(metersPerSecond));

        return words;
    }

    @Override
    List<String> wordsForWorkoutDistance(float meters, float seconds) {

        VoiceOverEngine voice = VoiceOverEngine.instance();
        // The distance string comes from whatever conversion the engine returns, so this class's
        // zero replacement applies only when that conversion is an instance of this class.
        VoiceConversion conversion = voice.localizedConversion();
        List<String> words = new ArrayList<>();

        words.add("workout_completed");
        words.add("distance");
        words.addAll(VoiceOverUtils.componentsSeparatedByString(conversion.distanceStringForMeters(meters, RoundingMode.DOWN, false), " "));
        words.add(localizedPhrase("time", false));
        words.addAll(VoiceOverUtils.componentsSeparatedByString(durationStringForSeconds(seconds), " "));

        // meters / seconds is a speed in meters per second; the branch below converts it into a
        // pace for the user's units.
        float averagePace = meters / seconds;
        // calculate average pace
        if (voice.getCurrentUnits() == VODistanceUnits.VODistanceUnitsKM) {
            averagePace = VoiceOverUtils.averagePaceInKilometersPerMinuteFromMeters(averagePace);
        } else {
            averagePace = VoiceOverUtils.averagePaceInMilesPerMinuteFromMeters(averagePace);
        }
        words.add("average_pace");
        // A literal 'one' comes before the pace words here, as it does in wordsForPace and
        // wordsForAveragePace.
        words.add("one");
        words.addAll(VoiceOverUtils.componentsSeparatedByString(paceStringForMinutes(averagePace), " "));

        return words;
    }

    @Override
    protected List<String> wordsForPace(float metersPerSecond) {

        VoiceOverEngine voice = VoiceOverEngine.instance();
        List<String> words = new ArrayList<>();

        // Speeds under 0.1 m/s give an empty list; because the comparison is negated, a NaN speed
        // is not filtered out.
        if (!(metersPerSecond < 0.1f)) {

            float paceMinutesPerDistance;

            // calculate the pace minutes per the user's unit of measurement
            if (voice.getCurrentUnits() == VODistanceUnits.VODistanceUnitsKM) {
                paceMinutesPerDistance = VoiceOverUtils.averagePaceInKilometersPerMinuteFromMeters(metersPerSecond);
            } else {
                paceMinutesPerDistance = VoiceOverUtils.averagePaceInMilesPerMinuteFromMeters(metersPerSecond);
            }

            words.add("current_pace");
            words.add("one");
            words.addAll(VoiceOverUtils.componentsSeparatedByString(paceStringForMinutes(paceMinutesPerDistance), " "));
        }

        return words;
    }

    /**
     * Works like wordsForPace, but the leading token is 'average_pace'.
     */
    @Override
    protected List<String> wordsForAveragePace(float metersPerSecond) {

        VoiceOverEngine voice = VoiceOverEngine.instance();
        List<String> words = new ArrayList<>();

        if (!(metersPerSecond < 0.1f)) {

            float paceMinutesPerDistance;

            // calculate the pace minutes per the user's unit of measurement
            if (voice.getCurrentUnits() == VODistanceUnits.VODistanceUnitsKM) {
                paceMinutesPerDistance = VoiceOverUtils.averagePaceInKilometersPerMinuteFromMeters(metersPerSecond);
            } else {
                paceMinutesPerDistance = VoiceOverUtils.averagePaceInMilesPerMinuteFromMeters(metersPerSecond);
            }
            words.add("average_pace");
            words.add("one");
            words.addAll(VoiceOverUtils.componentsSeparatedByString(paceStringForMinutes(paceMinutesPerDistance), " "));
        }
        return words;
    }
}
