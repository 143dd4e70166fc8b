/*
 * Turns workout distance, duration and summary announcements into French voice tokens. It supplies
 * the base VoiceConversion with static lookup tables: number words, a gender tag per unit,
 * gendered and decimal-point variants, plural forms and one localized phrase. It also rewrites
 * strings the base class builds. Each string is split on spaces, adjacent word pairs are merged
 * into single compound tokens, a progress suffix such as "_completed" is glued onto the last word,
 * and the words are joined again. The tables are filled once in the static initializer, shared by
 * every instance and only read after that.
 */
package com.jalsalix.plusgps.voice.engine.ios;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The {@link FrenchVoiceConversion} class handles localization for French phrases and duration cues.<br>
 */
class FrenchVoiceConversion extends VoiceConversion {
    /**
     * Maps a word token to its variants, keyed by the gender or context tag taken from
     * genderWords; for example the tag "point" picks "eight_final" for "eight".
     */
    private static final Map<String,Map<String,String>> genderVariants = new HashMap<>();
    /**
     * Gives the tag for each unit word. "point" maps to the tag "point", so the decimal point
     * selects the same variant column as a gender does.
     */
    private static final Map<String,String> genderWords = new HashMap<>();
    /**
     * Maps digit strings to space-separated token sequences; one key can expand to several tokens,
     * as "75" does to "sixty fifteen". Entries exist only for 0–31, the tens 40–80 with their
     * "_one" forms, 70–76, 90–99, "100" and "100-base".
     */
    private static final Map<String,String> numberWords = new HashMap<>();
    private static final Map<String,String> pluralWords = new HashMap<>();
    private static final Map<String,String> localizedPhrases = new HashMap<>();
    /**
     * Maps two adjacent tokens, joined by one space, to one recorded token. It is applied by
     * applyCompoundPhrasesToWords.
     */
    private static final Map<String,String> compoundPhrases = new HashMap<>();

    static {
        // Unlike the "_one" tens below, "one" has no plain "masc" key; it has only "fem",
        // "masc-point" and "neuter".
        genderVariants.put("one", makeMap("fem", "one_fem", "masc-point", "one_masc", "neuter", "one"));
        // The "_one" tens (21, 31, …, 81) are single tokens in numberWords, so they can be swapped
        // for a gendered form here. 22–29 are split into a prefix and a unit token instead.
        genderVariants.put("twenty_one", makeMap("masc", "twenty_one_masculine", "fem", "twenty_one_feminine"));
        genderVariants.put("thirty_one", makeMap("masc", "thirty_one_masculine", "fem", "thirty_one_feminine"));
        genderVariants.put("forty_one", makeMap("masc", "forty_one_masculine", "fem", "forty_one_feminine"));
        genderVariants.put("fifty_one", makeMap("masc", "fifty_one_masculine", "fem", "fifty_one_feminine"));
        genderVariants.put("sixty_one", makeMap("masc", "sixty_one_masculine", "fem", "sixty_one_feminine"));
        genderVariants.put("eighty_one", makeMap("masc", "eighty_one_masculine", "fem", "eighty_one_feminine"));
        genderVariants.put("hundred", makeMap("neuter", "hundred"));
        // "hundred_plural" is reached through pluralWords ("hundred" → "hundred_plural") and then
        // gets its masculine or feminine form from this entry.
        genderVariants.put("hundred_plural", makeMap("masc", "hundred_plural_masc", "fem", "hundred_plural_fem"));

        // Pronunciation variants used when the number is followed by a decimal point.
        genderVariants.put("eight", makeMap("point", "eight_final"));
        genderVariants.put("eighteen", makeMap("point", "eighteen_final"));
        genderVariants.put("dix_di", makeMap("point", "dix"));
        genderVariants.put("six_si", makeMap("point", "six"));

        genderWords.put("point", "point");
        genderWords.put("meter", "masc");
        genderWords.put("mile", "masc");
        genderWords.put("kilometer", "masc");
        genderWords.put("hour", "fem");
        genderWords.put("minute", "fem");
        genderWords.put("second", "fem");
        genderWords.put("year", "fem");
        genderWords.put("month", "masc");
        genderWords.put("week", "fem");
        genderWords.put("step", "masc");
        genderWords.put("calorie", "fem");

        // "one_fem minute" and "one minute" both map to "one_minute", so the merge works whether
        // or not "one" has already been given its feminine variant.
        compoundPhrases.put("one hour", "one_hour");
        compoundPhrases.put("one kilometer", "one_kilometer");
        compoundPhrases.put("one meter", "one_meter");
        compoundPhrases.put("one mile", "one_mile");
        compoundPhrases.put("one_fem minute", "one_minute");
        compoundPhrases.put("one minute", "one_minute");
        compoundPhrases.put("one second", "one_second");
        compoundPhrases.put("one time", "one_time");

        localizedPhrases.put("time", "time_hr_min_sec");

        pluralWords.put("hour", "hours");
        pluralWords.put("minute", "minutes");
        pluralWords.put("second", "seconds");
        pluralWords.put("kilometer", "kilometers");
        pluralWords.put("mile", "miles");
        pluralWords.put("second", "seconds");
        pluralWords.put("minute", "minutes");
        pluralWords.put("hundred", "hundred_plural");

        numberWords.put("0",  "zero");
        numberWords.put("1",  "one");
        numberWords.put("2",  "two");
        numberWords.put("3",  "three");
        numberWords.put("4",  "four");
        numberWords.put("5",  "five");
        numberWords.put("6",  "six_si");
        numberWords.put("7",  "seven");
        numberWords.put("8",  "eight");
        numberWords.put("9",  "nine");
        numberWords.put("10", "dix_di");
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
        // 22–29 start with the shared token "twenty_pronounce_T", followed by the unit's own
        // token, which keeps "six_si" for 26.
        numberWords.put("22", "twenty_pronounce_T two");
        numberWords.put("23", "twenty_pronounce_T three");
        numberWords.put("24", "twenty_pronounce_T four");
        numberWords.put("25", "twenty_pronounce_T five");
        numberWords.put("26", "twenty_pronounce_T six_si");
        numberWords.put("27", "twenty_pronounce_T seven");
        numberWords.put("28", "twenty_pronounce_T eight");
        numberWords.put("29", "twenty_pronounce_T nine");
        numberWords.put("30", "thirty");
        numberWords.put("31", "thirty_one");
        numberWords.put("40", "forty");
        numberWords.put("41", "forty_one");
        numberWords.put("50", "fifty");
        numberWords.put("51", "fifty_one");
        numberWords.put("60", "sixty");
        numberWords.put("61", "sixty_one");
        numberWords.put("70", "seventy");
        // 71 is the only entry here that expands to three tokens; 72–76 use two.
        numberWords.put("71", "sixty and eleven");
        numberWords.put("72", "sixty twelve");
        numberWords.put("73", "sixty thirteen");
        numberWords.put("74", "sixty fourteen");
        numberWords.put("75", "sixty fifteen");
        numberWords.put("76", "sixty sixteen");
        numberWords.put("80", "eighty");
        numberWords.put("81", "eighty_one");
        numberWords.put("90", "ninety");
        numberWords.put("91", "eighty eleven");
        numberWords.put("92", "eighty twelve");
        numberWords.put("93", "eighty thirteen");
        numberWords.put("94", "eighty fourteen");
        numberWords.put("95", "eighty fifteen");
        numberWords.put("96", "eighty sixteen");
        numberWords.put("97", "eighty seventeen");
        numberWords.put("98", "eighty eighteen");
        numberWords.put("99", "eighty nineteen");
        // "100" and "100-base" give different tokens: "hundred_neuter" and "hundred". Only
        // "hundred" has entries in genderVariants and pluralWords.
        numberWords.put("100", "hundred_neuter");
        numberWords.put("100-base", "hundred");
    }

    protected FrenchVoiceConversion(String languageCode) {
        super(languageCode);
    }

    /**
     * These overrides return fixed answers to the base class's behaviour flags, so every French
     * instance behaves the same way.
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
    protected Map<String,Map<String,String>> genderVariants() {
        return genderVariants;
    }

    @Override
    protected Map<String,String> gender() {
        return genderWords;
    }

    @Override
    protected Map<String,String> pluralWords() {
        return pluralWords;
    }

    @Override
    protected Map<String,String> numberWords() {
        return numberWords;
    }

    @Override
    protected Map<String,String> localizedPhrases() {
        return localizedPhrases;
    }

    @Override
    protected boolean singularityForDistance(float meters, VODistanceUnits units) {
        if (units == VODistanceUnits.VODistanceUnitsMiles) {
            // In miles, every value less than 2 is expressed in singular.
            return VoiceOverUtils.roundDouble(meters, 2) < 2.0F;
        }
        // Units other than miles use the base class's singular rule unchanged.
        return super.singularityForDistance(meters, units);
    }

    private String distanceStringForMeters(float meters, String suffix) {
        // Uses the full wording (abbreviatedStyle false) and rounds down, so a partial unit is
        // never announced early.
        return this.distanceStringForMeters(meters, RoundingMode.DOWN, false, suffix);
    }

    private String durationStringForSeconds(float seconds, String suffix) {
        // The 4 is passed straight through to the base duration formatter. The resulting string is
        // split into tokens so the suffix can be attached to its last word.
        List<String> strings = VoiceOverUtils.componentsSeparatedByString(this.durationStringForSeconds(seconds, 4), " ");
        if (strings.size() > 0) {
            this.applySuffix(suffix, strings);
        }
        return VoiceOverUtils.componentsJoinedByString(strings, " ");
    }

    // "words" will be adjusted in place as necessary to account for the suffix.
    private void applySuffix(String suffix, List<String> words) {

        // Guard clause: with nothing to attach to, the list is left untouched.
        if (words.size() == 0) {
            return;
        }

        // Compounds are merged first so the suffix lands on the merged token: ["one","kilometer"]
        // with "_to_go" becomes ["one_kilometer_to_go"].
        applyCompoundPhrasesToWords(words);

        // Special logic for distances.
        String lastWord = words.get(words.size() - 1);
        // The last word is removed and added back at the end with the suffix, so the list keeps
        // its length, apart from merges.
        words.remove(words.size() - 1);

        // suffix must be non-null, because endsWith is called on it. An empty suffix leaves the
        // last word as it is.
        if (!suffix.endsWith("beyond_your_goal") && lastWord.equalsIgnoreCase("mile")) {
            if (suffix.endsWith("completed") || suffix.endsWith("to_go")) {
                // For a final "mile", the leading underscore becomes a space: "_to_go" → " to_go".
                // The re-added element "mile to_go" holds a space, so it becomes two tokens once
                // joined.
                suffix = String.format(" %s", suffix.substring(1));
            }
        }
        else if (suffix.endsWith("beyond_your_goal") && lastWord.equalsIgnoreCase("mile")) {
            // When past the goal, the last word "mile" is replaced by what localizedPhrase("mile",
            // true) returns, and "_beyond_your_goal" is then appended to that.
            lastWord = localizedPhrase("mile", true);
        }

        words.add(String.format("%s%s", lastWord, suffix));
    }

    /**
     * Goes through the words and looks for any compound phrases made of adjacent words. When it finds them, applies
     * a substitution to turn that set of words into a single one that can be voice-overed. This affects the words
     * array in place.
     */
    private void applyCompoundPhrasesToWords(List<String> words) {
        if (words.size() == 0) {
            return;
        }

        // The bound is read again each pass, so removing an element is handled. After a merge at i
        // the loop moves on to i+1, so the new token is not paired with the word that follows it.
        // For example, ["one","hour","one","minute"] becomes ["one_hour","one_minute"].
        for (int i=0; i<words.size()-1; i++) {
            String twoWords = VoiceOverUtils.componentsJoinedByString(words.subList(i, i + 2), " ");
            String phrase = compoundPhrases.get(twoWords);
            if (phrase != null) {
                words.remove(i+1);
                words.set(i, phrase);
            }
        }
    }

    private String distanceStringForMeters(float meters, RoundingMode roundingMode, boolean
            abbreviatedStyle, String suffix) {
        // The base class's distance string is rewritten the same way as durations: split, suffix
        // applied, joined.
        List<String> strings = VoiceOverUtils.componentsSeparatedByString(super.distanceStringForMeters(meters,
                roundingMode,
                abbreviatedStyle), " ");
        if (strings.size() > 0) {
            this.applySuffix(suffix, strings);
        }
        return VoiceOverUtils.componentsJoinedByString(strings, " ");
    }

    @Override
    String voiceOverStringForDistanceWithMeters(float meters, VOWorkoutProgressState
            workoutProgressState) {
        List<String> strings = new ArrayList<>();

        // A progress state that matches none of these branches adds no words.
        if (workoutProgressState == VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf) {
            strings.add(this.distanceStringForMeters(meters, "_completed"));
        }
        else if (workoutProgressState == VOWorkoutProgressState.VOWorkoutProgressStateHalfwayPoint) {
            strings.add("halfway_point");
            // Only the halfway cue uses abbreviatedStyle true, and it announces the distance left
            // after the "halfway_point" token.
            strings.add(this.distanceStringForMeters(meters, RoundingMode.DOWN, true, "_to_go"));
        }
        else if (workoutProgressState == VOWorkoutProgressState.VOWorkoutProgressStateSecondHalf) {
            strings.add(this.distanceStringForMeters(meters, "_to_go"));
        }
        else if (workoutProgressState == VOWorkoutProgressState.VOWorkoutProgressStatePastGoal) {
            strings.add(this.distanceStringForMeters(meters, "_beyond_your_goal"));
        }

        return VoiceOverUtils.componentsJoinedByString(strings, " ");
    }

    @Override
    String voiceOverStringForDurationWithSeconds(float seconds, VOWorkoutProgressState
            workoutProgressState) {
        List<String> strings = new ArrayList<>();

        if (workoutProgressState == VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf) {
            strings.add(this.durationStringForSeconds(seconds, "_completed"));
        }
        else if (workoutProgressState == VOWorkoutProgressState.VOWorkoutProgressStateHalfwayPoint) {
            strings.add("halfway_point");
            // Duration cues use "_remaining" where distance cues use "_to_go".
            strings.add(this.durationStringForSeconds(seconds, "_remaining"));
        }
        else if (workoutProgressState == VOWorkoutProgressState.VOWorkoutProgressStateSecondHalf) {
            strings.add(this.durationStringForSeconds(seconds, "_remaining"));
        }
        else if (workoutProgressState == VOWorkoutProgressState.VOWorkoutProgressStatePastGoal) {
            strings.add(this.durationStringForSeconds(seconds, "_beyond_your_goal"));
        }

        return VoiceOverUtils.componentsJoinedByString(strings, " ");
    }

    @Override
    List<String> wordsForOnDemandSummaryWithDistance(float distance, float duration, float pace) {
        VoiceOverEngine engine = VoiceOverEngine.instance();
        boolean distanceWorkoutMode;
        List<String> words;

        // The summary leads with the metric that defines the workout mode, then adds the other
        // metric, then pace.
        distanceWorkoutMode = (engine.getWorkoutMode() == VOWorkoutMode.VOWorkoutModeDistance);
        words = new ArrayList<>();

        if (distanceWorkoutMode) {
            if (engine.runnerReachedGoalForMode(VOWorkoutMode.VOWorkoutModeDistance)) {
                // After the goal, the summary first gives the distance covered, ending in
                // "_completed", then the distance words that addDistanceWords appends. Their last
                // word gets "_beyond_your_goal".
                words.addAll(VoiceOverUtils.componentsSeparatedByString(
                        this.distanceStringForMeters(engine.getCurrentMeters(), RoundingMode.DOWN, false, "_completed"), " "));
                this.addDistanceWords(words);
                this.applySuffix("_beyond_your_goal", words);
            }
            else {
                this.addDistanceWords(words);
                // In the home stretch the distance is announced as "to go", otherwise as "completed".
                if (engine.runnerInHomeStretchForMode(VOWorkoutMode.VOWorkoutModeDistance)) {
                    this.applySuffix("_to_go", words);
                }
                else {
                    this.applySuffix("_completed", words);
                }
            }

            // "time" is the one key in the localizedPhrases table this class supplies, mapped to
            // "time_hr_min_sec".
            words.add(this.localizedPhrase("time", false));
            this.addDurationWords(words);
        }
        else {
            if (engine.runnerReachedGoalForMode(VOWorkoutMode.VOWorkoutModeTime)) {
                // An empty suffix here only splits the duration and merges its compounds.
                // "_completed" is attached by the next call.
                words.addAll(VoiceOverUtils.componentsSeparatedByString(
                        this.durationStringForSeconds(engine.getCurrentSeconds(), ""), " "));
                // Each applySuffix call attaches to whatever word is last at that point, so the
                // order of the calls decides where each suffix lands.
                this.applySuffix("_completed", words);
                this.addDurationWords(words);
                this.applySuffix("_beyond_your_goal", words);
            }
            else {
                this.addDurationWords(words);
                if (engine.runnerInHomeStretchForMode(VOWorkoutMode.VOWorkoutModeTime)) {
                    this.applySuffix("_remaining", words);
                }
                else {
                    this.applySuffix("_completed", words);
                }
            }

            // The literal token "distance" goes in directly, not through localizedPhrase.
            words.add("distance");
            this.addDistanceWords(words);
        }

        // Words added after the last applySuffix call have not been through a compound merge yet,
        // such as the distance words in time mode. This pass merges them.
        this.applyCompoundPhrasesToWords(words);

        // Pace words are appended after the merge, so they are never merged into compounds.
        words.addAll(this.wordsForPace(pace));

        return words;
    }

    @Override
    String stringForDistanceGoalWithMeters(float meters) {
        // Goal announcements get only the compound merge, with no progress suffix: a base "one
        // kilometer" becomes "one_kilometer".
        List<String> words = VoiceOverUtils.componentsSeparatedByString(super.stringForDistanceGoalWithMeters(meters), " ");
        applyCompoundPhrasesToWords(words);
        return VoiceOverUtils.componentsJoinedByString(words, " ");
    }

    @Override
    String stringForDurationGoalWithSeconds(float seconds) {
        List<String> words = VoiceOverUtils.componentsSeparatedByString(super.stringForDurationGoalWithSeconds(seconds), " ");
        applyCompoundPhrasesToWords(words);
        return VoiceOverUtils.componentsJoinedByString(words, " ");
    }
}
