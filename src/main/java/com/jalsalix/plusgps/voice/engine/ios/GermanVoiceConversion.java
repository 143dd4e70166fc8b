/*
 * Builds German spoken-phrase token sequences for workout voice feedback by specialising
 * VoiceConversion: static tables give the base class number words, unit genders, plural forms and
 * phrase keys, and fixed flag overrides select its formatting options. The goal and progress
 * methods get a distance or duration string from the base class and split it into space-separated
 * tokens. applySuffix then rewrites the final token with a state or case suffix such as
 * "_completed", "_exceeded" or "_dat", and the tokens are joined again. Progress state decides
 * which lead-in tokens surround the figures. For summaries, the workout mode and goal status read
 * from the VoiceOverEngine singleton do the same, and pace words are always appended.
 */
package com.jalsalix.plusgps.voice.engine.ios;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * German voice conversion rules
 */
class GermanVoiceConversion extends VoiceConversion {

    /**
     * Maps a base token to its gendered forms; only "one" has a variant, whose feminine form is
     * the token "one_fem".
     */
    private static final Map<String, Map<String, String>> genderVariants = new HashMap<>();
    static {
        genderVariants.put("one", makeMap("fem", "one_fem"));
    }

    /**
     * Grammatical gender of each unit token, handed to the base class through gender().
     */
    private static final Map<String, String> genderWords = new HashMap<>();
    static {
        genderWords.put("meter", "masc");
        genderWords.put("kilometer", "masc");
        genderWords.put("hour", "fem");
        genderWords.put("minute", "fem");
        genderWords.put("second", "fem");
        genderWords.put("year", "neuter");
        genderWords.put("month", "masc");
        genderWords.put("week", "fem");
        genderWords.put("step", "masc");
        genderWords.put("calories", "fem");
    }

    /**
     * Phrase keys replaced by German-specific tokens; the summary looks up "time" with plural set
     * to false.
     */
    private static final Map<String, String> localizedPhrases = new HashMap<>();
    static {
        localizedPhrases.put("time", "time_hr_min_sec");
    }

    /**
     * Singular-to-plural token pairs. Besides serving pluralWords(), applySuffix treats a last
     * word found here with a different plural as a unit that must be fused with the number before
     * it.
     */
    private static final Map<String, String> pluralWords = new HashMap<>();
    static {
        pluralWords.put("hour", "hours");
        pluralWords.put("minute", "minutes");
        pluralWords.put("second", "seconds");
        pluralWords.put("mile", "miles");
        pluralWords.put("beyond_your_goal", "exceeded");
    }

    /**
     * Digit, teen, tens and scale keys mapped to the token names used in the spoken output.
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

        // Prefix forms of the digits
        numberWords.put("1-prefix", "one_and");
        numberWords.put("2-prefix", "2and");
        numberWords.put("3-prefix", "3and");
        numberWords.put("4-prefix", "4and");
        numberWords.put("5-prefix", "5and");
        numberWords.put("6-prefix", "6and");
        numberWords.put("7-prefix", "7and");
        numberWords.put("8-prefix", "8and");
        numberWords.put("9-prefix", "nine_and");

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

        numberWords.put("100-base", "hundred");
        numberWords.put("1000", "thousand");
    }

    /**
     * Passes the constructor argument straight to VoiceConversion.
     */
    protected GermanVoiceConversion(String s) {
        super(s);
    }

    /**
     * This switch and the five after it each return a constant, so changing one alters every
     * German phrase the shared base-class formatting builds.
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
     * The map getters below return the shared static tables themselves, so writing to a returned
     * map would change it for every instance.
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
     * Congratulates on a distance goal: the distance is formatted rounding down with interval set,
     * split into tokens, and followed by "reached".
     */
    @Override
    String stringForDistanceGoalWithMeters(float meters) {
        VoiceOverEngine oE = VoiceOverEngine.instance();
        List<String> words = new ArrayList<>();
        words.add("congratulations you_have_your_goal_of");
        words.addAll(VoiceOverUtils.componentsSeparatedByString(super.distanceStringForMeters(meters, RoundingMode.DOWN, true), " "));

        // Kilometre runs, and mile runs whose distance rounds to exactly 1.00 mile, get "_dat"
        // applied to the last token; for example 1609 m is about 1.00 mi and gets the suffix,
        // while 3218 m, about 2.00 mi, does not.
        if (oE.getRunUnits() == VODistanceUnits.VODistanceUnitsKM || VoiceOverUtils.roundDouble(VoiceOverUtils.milesFromMeters(meters), 2) == 1.0f)
            applySuffix("_dat", words);

        words.add("reached");
        return VoiceOverUtils.componentsJoinedByString(words, " ");
    }

    /**
     * Unlike the distance goal, the duration string is inserted whole and no suffix is applied.
     */
    @Override
    String stringForDurationGoalWithSeconds(float seconds) {
        List<String> words = new ArrayList<>();
        words.add("congratulations you_have_your_goal_of");
        words.add(super.durationStringForSeconds(seconds));
        words.add("reached");
        return VoiceOverUtils.componentsJoinedByString(words, " ");
    }

    /**
     * Picks lead-in tokens and a state suffix from the workout half; an unmatched state yields an
     * empty string. Only the halfway branch formats with interval set to true. Both middle
     * branches pass an empty suffix, which still goes through applySuffix and can fuse the final
     * number and unit.
     */
    @Override
    String voiceOverStringForDistanceWithMeters(float meters, VOWorkoutProgressState state) {
        final List<String> words = new ArrayList<>();
        if (state == VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf) {
            words.add(distanceStringForMeters(meters, "_completed"));
        } else if (state == VOWorkoutProgressState.VOWorkoutProgressStateHalfwayPoint) {
            words.add("halfway_point");
            words.add("still_to_go_remaining");
            words.add(distanceStringForMeters(meters, RoundingMode.DOWN, true, ""));
        } else if (state == VOWorkoutProgressState.VOWorkoutProgressStateSecondHalf) {
            words.add("still_to_go_remaining");
            words.add(distanceStringForMeters(meters, ""));
        } else if (state == VOWorkoutProgressState.VOWorkoutProgressStatePastGoal) {
            words.add("you_have_your_goal_by");
            words.add(distanceStringForMeters(meters, "_exceeded"));
        }
        return VoiceOverUtils.componentsJoinedByString(words, " ");
    }

    /**
     * The "still_to_go_remaining" phrase and the goal suffix are requested in plural form unless
     * lowestUnitForSeconds returns 1.
     */
    @Override
    String voiceOverStringForDurationWithSeconds(float seconds, VOWorkoutProgressState state) {
        final List<String> words = new ArrayList<>();
        if (state == VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf) {
            words.add(durationStringForSeconds(seconds, "_completed"));
        } else if (state == VOWorkoutProgressState.VOWorkoutProgressStateHalfwayPoint) {
            words.add("halfway_point");
            words.add(localizedPhrase("still_to_go_remaining", lowestUnitForSeconds(seconds) != 1L));
            words.add(durationStringForSeconds(seconds));
        } else if (state == VOWorkoutProgressState.VOWorkoutProgressStateSecondHalf) {
            words.add(localizedPhrase("still_to_go_remaining", lowestUnitForSeconds(seconds) != 1L));
            words.add(durationStringForSeconds(seconds));
        } else if (state == VOWorkoutProgressState.VOWorkoutProgressStatePastGoal) {
            // Past the goal, the "you_have_your_goal_by" lead-in is added only in the plural case.
            // The state suffix is the localized beyond_your_goal phrase with a leading underscore.
            final boolean plural = lowestUnitForSeconds(seconds) != 1L;
            if (plural)
                words.add("you_have_your_goal_by");
            words.add(durationStringForSeconds(seconds, String.format("_%s", localizedPhrase("beyond_your_goal", plural))));
        }
        return VoiceOverUtils.componentsJoinedByString(words, " ");
    }

    /**
     * Builds the on-demand summary: the current mode's goal dimension comes first with state
     * wording, then the other dimension, then pace words. Once the goal is reached, the current
     * total is suffixed as completed, followed by "you_have_your_goal_by" and the added words with
     * "_exceeded" on their last token. In the home stretch the added words follow
     * "still_to_go_remaining".
     */
    @Override
    List<String> wordsForOnDemandSummaryWithDistance(float distanceMeters, float durationSeconds, float pace) {
        final VoiceOverEngine oE = VoiceOverEngine.instance();
        final boolean isDistanceMode = (oE.getWorkoutMode() == VOWorkoutMode.VOWorkoutModeDistance);
        final List<String> words = new ArrayList<>();
        if (isDistanceMode) {
            if (oE.runnerReachedGoalForMode(VOWorkoutMode.VOWorkoutModeDistance)) {
                words.addAll(VoiceOverUtils.componentsSeparatedByString
                        (distanceStringForMeters(oE.getCurrentMeters(), RoundingMode.DOWN, false, "_completed"), " "));
                words.add("you_have_your_goal_by");
                addDistanceWords(words);
                applySuffix("_exceeded", words);
            } else if (oE.runnerInHomeStretchForMode(VOWorkoutMode.VOWorkoutModeDistance)) {
                words.add("still_to_go_remaining");
                addDistanceWords(words);
            } else {
                addDistanceWords(words);
                applySuffix("_completed", words);
            }
            // The secondary duration is introduced by the localized "time" phrase in singular
            // form.
            words.add(localizedPhrase("time", false));
            addDurationWords(words);
        } else {
            if (oE.runnerReachedGoalForMode(VOWorkoutMode.VOWorkoutModeTime)) {
                final String stateName = "_completed";
                words.addAll(VoiceOverUtils.componentsSeparatedByString(durationStringForSeconds(oE.getCurrentSeconds()), " "));
                applySuffix(stateName, words);
                words.add("you_have_your_goal_by");
                addDurationWords(words);
                applySuffix("_exceeded", words);
            } else if (oE.runnerInHomeStretchForMode(VOWorkoutMode.VOWorkoutModeTime)) {
                words.add("still_to_go_remaining");
                addDurationWords(words);
            } else {
                addDurationWords(words);
                applySuffix("_completed", words);
            }
            // In time mode the distance follows a plain "distance" token and gets no suffix.
            words.add("distance");
            addDistanceWords(words);
        }
        words.addAll(wordsForPace(pace));
        return words;
    }

    /**
     * Shorthand that rounds down without interval formatting before suffixing.
     */
    private String distanceStringForMeters(float meters, String state) {
        return distanceStringForMeters(meters, RoundingMode.DOWN, false, state);
    }

    /**
     * Splits the base distance string on spaces and suffixes the last token. The size check
     * matters because applySuffix reads the last element and needs a non-empty list.
     */
    private String distanceStringForMeters(float meters, RoundingMode round, boolean interval, String state) {
        final List<String> words = VoiceOverUtils.componentsSeparatedByString(super.distanceStringForMeters(meters, round, interval), " ");
        if (words.size() > 0)
            applySuffix(state, words);
        return VoiceOverUtils.componentsJoinedByString(words, " ");
    }

    /**
     * Appends suffix to the final token, fusing it with the token before when the final token has
     * a distinct plural or the pair is "one kilometer". For example, [five, kilometer] with
     * "_completed" becomes [five, kilometer_completed], [one, kilometer] becomes
     * [one_kilometer_completed], and [one_fem, hour] becomes [one_hour_completed] because "hour"
     * pluralizes to "hours". The list is changed in place.
     */
    private void applySuffix(String suffix, List<String> words) {
        String addendum = words.get(words.size() - 1);
        final String addendumPlural = pluralWords().get(addendum);
        if ((addendumPlural != null && !addendumPlural.equalsIgnoreCase(addendum)) ||
                (words.size() > 1 && words.get(words.size() - 2).equalsIgnoreCase("one") &&
                        words.get(words.size() - 1).equalsIgnoreCase("kilometer"))) {
            // Join the last two words into one, dropping a trailing "_fem" from the first.
            final List<String> enWords = words.subList(words.size() - 2, words.size());
            // Keeps the text before "_fem", so the feminine number form is not carried into the
            // fused token.
            if (enWords.get(0).endsWith("_fem"))
                enWords.set(0, VoiceOverUtils.componentsSeparatedByString(enWords.get(0), "_fem").get(0));
            addendum = VoiceOverUtils.componentsJoinedByString(enWords, "_");
            // Clearing the subList view removes the two source tokens from words itself, before
            // the fused token is appended.
            words.subList(words.size() - 2, words.size()).clear();
        } else {
            words.remove(words.size() - 1);
        }
        words.add(String.format("%s%s", addendum, suffix));
    }

    /**
     * Duration counterpart of the distance suffixing helper: formats through the base overload
     * with argument 4, then suffixes the last token if there is one.
     */
    private String durationStringForSeconds(float seconds, String state) {
        final List<String> words = VoiceOverUtils.componentsSeparatedByString(durationStringForSeconds(seconds, 4), " ");
        if (words.size() > 0)
            applySuffix(state, words);
        return VoiceOverUtils.componentsJoinedByString(words, " ");
    }
}
