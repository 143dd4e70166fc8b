/*
 * Builds Simplified Chinese voice-over text as space-separated resource keys for goal
 * congratulations, per-state progress updates, the on-demand and end-of-workout summaries, and
 * pace announcements. Status words such as "completed", "to_go" or "beyond_your_goal" come before
 * the quantity. Distances pass an empty suffix, so the suffix step only merges pairs such as "one
 * kilometer" into the single key "one_kilometer". Static tables filled once in the static block
 * reach VoiceConversion through the getters. Workout mode, goal progress and distance units are
 * read from the VoiceOverEngine singleton on each call.
 */
package com.jalsalix.plusgps.voice.engine.ios;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SimplifiedChineseVoiceConversion extends VoiceConversion {

	/**
	 * Static tables shared by every instance. The getters return these same objects, so a change
	 * made through one is seen everywhere.
	 */
	private final static Map<String, Map<String, String>> genderVariants = new HashMap<>();
	private final static Map<String, String> genderWords = new HashMap<>();
	private final static Map<String, String> numberWords = new HashMap<>();
	private final static Map<String, String> pluralWords = new HashMap<>();
	private final static Map<String, String> localizedPhrases = new HashMap<>();

	/**
	 * Maps words that are combined into more determined pronunciation resources.
	 * The keys contain the words that need to be combined based on two words.
	 */
	private final static Map<String, String> compoundPhrases = new HashMap<>();

	static {
		// Maps a singular unit key to its plural resource key, e.g. "mile" to "miles".
		pluralWords.put("hour", "hours");
		pluralWords.put("minute", "minutes");
		pluralWords.put("second", "seconds");
		pluralWords.put("kilometer", "kilometers");
		pluralWords.put("mile", "miles");
		pluralWords.put("second", "seconds");
		pluralWords.put("minute", "minutes");

		// This is the key requested through localizedPhrase("time", false) in the summaries below.
		localizedPhrases.put("time", "time_hr_min_sec");

		// Most entries map a digit string to one number key. The values for 71 to 79 and 91 to 99
		// combine a tens key and a teen key, e.g. "75" is "sixty fifteen" and "93" is "eighty
		// thirteen", so those values contain a space.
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
		numberWords.put("71", "sixty eleven");
		numberWords.put("72", "sixty twelve");
		numberWords.put("73", "sixty thirteen");
		numberWords.put("74", "sixty fourteen");
		numberWords.put("75", "sixty fifteen");
		numberWords.put("76", "sixty sixteen");
		numberWords.put("77", "sixty seventeen");
		numberWords.put("78", "sixty eighteen");
		numberWords.put("79", "sixty nineteen");
		numberWords.put("80", "eighty");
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
		numberWords.put("100", "hundred");
		numberWords.put("1000", "thousand");

		// Two-word phrases spoken as a single resource.
		compoundPhrases.put("one hour", "one_hour");
		compoundPhrases.put("one kilometer", "one_kilometer");
		compoundPhrases.put("one meter", "one_meter");
		compoundPhrases.put("one mile", "one_mile");
		compoundPhrases.put("one minute", "one_minute");
		compoundPhrases.put("one second", "one_second");
		compoundPhrases.put("one time", "one_time");
	}

	/**
	 * The locale goes straight to VoiceConversion. All tables are static, so there is no
	 * per-instance setup.
	 */
	protected SimplifiedChineseVoiceConversion(String locale) {
		super(locale);
	}

	/**
	 * This and the flags below are fixed answers for this language and never depend on engine
	 * state.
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
		return true;
	}

	@Override
	protected boolean genderAppliesToEntirePhrase() {
		return false;
	}

	/**
	 * Returns the shared static map itself, not a copy.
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
	 * Merges compounds, then appends the suffix to the last word. Every caller in this class
	 * passes "", so the net effect is the merge alone; e.g. ["one", "mile"] becomes ["one_mile"]
	 * and stays that way. words must be modifiable and must not be empty, or get(size - 1) throws.
	 */
	private void applySuffix(String suffix, List<String> words) {
		applyCompoundPhrasesToWords(words);

		String lastWord = words.get(words.size() - 1);
		words.remove(words.size() - 1);
		words.add(String.format("%s%s", lastWord, suffix));
	}

	/**
	 * Walks adjacent pairs and collapses each pair found in compoundPhrases into its mapped key,
	 * in place. Trace for ["one", "hour", "one", "minute"]: at i=0 the pair merges, giving
	 * ["one_hour", "one", "minute"]. At i=1, "one minute" merges, giving ["one_hour",
	 * "one_minute"]. The loop then stops because the size bound is re-read on each pass.
	 */
	private void applyCompoundPhrasesToWords(List<String> words) {
		if (words.size() == 0) {
			return;
		}

		for (int i = 0; i < words.size() - 1; i++) {
			// Get the current two words as a compound word.
			List<String> twoWords = words.subList(i, i + 2);
			String compoundKey = VoiceOverUtils.componentsJoinedByString(twoWords, " ");

			// See if this compound word should be replaced with a one-word resource.
			String replacementKey = compoundPhrases.get(compoundKey);
			if (replacementKey != null) {
				// A replacement exists.  Remove the second word, and update the first.
				words.remove(i + 1);
				words.set(i, replacementKey);
			}
		}
	}

	/**
	 * Produces "congratulations you_have_reached <duration> goal_2". The first entry already holds
	 * two keys separated by a space, and the join keeps them as separate words.
	 */
	@Override
	String stringForDurationGoalWithSeconds(float seconds) {
		List<String> parts = new ArrayList<>();
		parts.add("congratulations you_have_reached");

		// Add the duration portion.
		String durationString = this.durationStringForSeconds(seconds);
		parts.add(durationString);

		// Add the rest of the string.
		parts.add("goal_2");
		return VoiceOverUtils.componentsJoinedByString(parts, " ");
	}

	@Override
	String stringForDistanceGoalWithMeters(float meters) {
		List<String> segments = new ArrayList<>();

		// Add the prefix.
		segments.add("congratulations you_have_reached");

		// Add the current distance.
		String distanceString = this.distanceStringForMeters(meters, RoundingMode.DOWN, true);
		// Splitting keeps one word per entry. The goal form rounds down and asks the formatter to
		// omit zeros.
		List<String> distanceParts = VoiceOverUtils.componentsSeparatedByString(distanceString, " ");
		segments.addAll(distanceParts);

		// Add the suffix.
		segments.add("goal_2");
		return VoiceOverUtils.componentsJoinedByString(segments, " ");
	}

	/**
	 * The status comes before the duration. The first half gives "completed <duration>", the
	 * halfway point "halfway_point remaining <duration>", the second half "remaining <duration>",
	 * and past the goal "beyond_your_goal <duration>". Any other state, including null, leaves
	 * parts empty.
	 */
	@Override
	String voiceOverStringForDurationWithSeconds(float seconds, VOWorkoutProgressState progressState) {
		List<String> parts = new ArrayList<>();

		if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf) {
			// Add the complete prefix.
			parts.add("completed");

			// Add the duration portion.
			String timeString = this.durationStringForSeconds(seconds);
			List<String> timeParts = VoiceOverUtils.componentsSeparatedByString(timeString, " ");
			parts.addAll(timeParts);
		} else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateHalfwayPoint) {
			// Add the halfway point prefix.
			parts.add("halfway_point");

			// Add the remaining prefix.
			parts.add("remaining");

			// Add the duration portion.
			String timeString = this.durationStringForSeconds(seconds);
			List<String> timeParts = VoiceOverUtils.componentsSeparatedByString(timeString, " ");
			parts.addAll(timeParts);
		} else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateSecondHalf) {
			// Add the remaining prefix.
			parts.add("remaining");
			
			// Add the duration portion.
			String timeString = this.durationStringForSeconds(seconds);
			List<String> timeParts = VoiceOverUtils.componentsSeparatedByString(timeString, " ");
			parts.addAll(timeParts);
		} else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStatePastGoal) {
			// Add a prefix.
			parts.add("beyond_your_goal");
			
			// Add the duration portion.
			String timeString = this.durationStringForSeconds(seconds);
			List<String> timeParts = VoiceOverUtils.componentsSeparatedByString(timeString, " ");
			parts.addAll(timeParts);
		}

		return VoiceOverUtils.componentsJoinedByString(parts, " ");
	}

	/**
	 * The status comes before the distance, and the empty suffix only merges compounds. For
	 * example, the first half at one kilometer gives "completed one_kilometer", and the halfway
	 * point gives "halfway_point to_go <distance>" with zeros omitted. An unmatched state leaves
	 * parts empty.
	 */
	@Override
	String voiceOverStringForDistanceWithMeters(float meters, VOWorkoutProgressState progressState) {
		List<String> parts = new ArrayList<>();

		if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf) {
			// Add the prefix plus the current distance.
			parts.add("completed");
			String distanceString = this.distanceStringForMeters(meters, "");
			parts.add(distanceString);
		} else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateHalfwayPoint) {
			// Add the halfway point and remaining prefixes.
			parts.add("halfway_point");
			parts.add("to_go");

			// Add the current distance.
			String distanceString = this.distanceStringForMeters(meters, RoundingMode.DOWN, true, "");
			parts.add(distanceString);
		} else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateSecondHalf) {
			// Add the prefix and the current distance.
			parts.add("to_go");
			String distanceString = this.distanceStringForMeters(meters, "");
			parts.add(distanceString);
		} else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStatePastGoal) {
			// Add the beyond prefix.
			parts.add("beyond_your_goal");
			String distanceString = this.distanceStringForMeters(meters, "");
			parts.add(distanceString);
		}

		return VoiceOverUtils.componentsJoinedByString(parts, " ");
	}

	/**
	 * Shortcut that rounds down and keeps zeros before the suffix step.
	 */
	String distanceStringForMeters(float meters, String suffix) {
		return distanceStringForMeters(meters, RoundingMode.DOWN, false, suffix);
	}

	/**
	 * Formats with the superclass three-argument distanceStringForMeters, splits on spaces, merges
	 * compounds and appends the suffix to the last word, then rejoins. An empty word list skips
	 * applySuffix, which needs at least one word.
	 */
	String distanceStringForMeters(float meters, RoundingMode roundingMode, boolean omitZeros, String suffix) {
		String phrase = distanceStringForMeters(meters, roundingMode, omitZeros);

		List<String> words = VoiceOverUtils.componentsSeparatedByString(phrase, " ");
		if (words.size() > 0) {
			applySuffix(suffix, words);
		}

		phrase = VoiceOverUtils.componentsJoinedByString(words, " ");
		return phrase;
	}

	/**
	 * Builds the summary from the engine's mode and goal state, and always ends with the pace
	 * words. For a distance workout, a status prefix is followed by the distance words, the time
	 * phrase and the duration. For any other mode, a status prefix is followed by the duration,
	 * then "distance" and the distance words.
	 */
	@Override
	List<String> wordsForOnDemandSummaryWithDistance(float finalMeters, float finalSeconds, float averageMeterPerSecond) {
		VoiceOverEngine engine = VoiceOverEngine.instance();
		boolean isDistanceGoal = engine.getWorkoutMode() == VOWorkoutMode.VOWorkoutModeDistance;

		List<String> segments = new ArrayList<>();

		if (isDistanceGoal) {
			if (engine.runnerReachedGoalForMode(VOWorkoutMode.VOWorkoutModeDistance)) {
				// Add the prefix and the actual distance.
				segments.add("completed");
				// The empty suffix means this call only merges pairs such as "one kilometer" into
				// one key.
				String distanceString = this.distanceStringForMeters(engine.getCurrentMeters(), RoundingMode.DOWN, false, "");
				segments.addAll(VoiceOverUtils.componentsSeparatedByString(distanceString, " "));

				// Add the beyond the goal suffix.
				segments.add("beyond_your_goal");
			} else {
				// Add the prefix.
				if (engine.runnerInHomeStretchForMode(VOWorkoutMode.VOWorkoutModeDistance)) {
					segments.add("to_go");
				} else {
					segments.add("completed");
				}
			}

			// Add the distance, then append the time.
			this.addDistanceWords(segments);
			segments.add(this.localizedPhrase("time", false));
			this.addDurationWords(segments);
		} else {
			if (engine.runnerReachedGoalForMode(VOWorkoutMode.VOWorkoutModeTime)) {
				// Add the prefix and the time portion.
				segments.add("completed");
				// The duration text comes from the engine's localized conversion and the engine's
				// current seconds, not from this object.
				String durationString = engine.localizedConversion().durationStringForSeconds(engine.getCurrentSeconds());
				segments.addAll(VoiceOverUtils.componentsSeparatedByString(durationString, " "));

				// Add the beyond goal suffix.
				segments.add("beyond_your_goal");
				this.addDurationWords(segments);
			} else if (engine.runnerInHomeStretchForMode(VOWorkoutMode.VOWorkoutModeTime)) {
				// Add prefix and portion.
				segments.add("to_go");
				this.addDurationWords(segments);
			} else {
				// Add prefix and portion.
				segments.add("completed");
				this.addDurationWords(segments);
			}

			// Append the distance.
			segments.add("distance");
			this.addDistanceWords(segments);
		}

		// Append the pace.
		segments.addAll(this.wordsForPace(averageMeterPerSecond));

		return segments;
	}

	/**
	 * Produces "workout_completed distance <distance> <time phrase> <duration> average_pace
	 * <pace>". The distance is formatted by the engine's localized conversion, rounding down and
	 * keeping zeros.
	 */
	@Override
	List<String> wordsForWorkoutDistance(float meters, float seconds) {
		VoiceOverEngine engine = VoiceOverEngine.instance();
		List<String> segments = new ArrayList<>();

		// Add the prefix.
		segments.add("workout_completed");

		// Add the distance.
		segments.add("distance");
		String distance = engine.localizedConversion().distanceStringForMeters(meters, RoundingMode.DOWN, false);
		segments.addAll(VoiceOverUtils.componentsSeparatedByString(distance, " "));

		// Add the duration.
		segments.add(this.localizedPhrase("time", false));
		String duration = this.durationStringForSeconds(seconds);
		segments.addAll(VoiceOverUtils.componentsSeparatedByString(duration, " "));

		// Add the pace.
		float pace = meters / seconds;
		float averagePace = 0.0F;
		// Kilometer units use the per-kilometer conversion; any other unit value goes to the mile
		// conversion.
		if (engine.getCurrentUnits() == VODistanceUnits.VODistanceUnitsKM) {
			averagePace = VoiceOverUtils.averagePaceInKilometersPerMinuteFromMeters(pace);
		} else {
			averagePace = VoiceOverUtils.averagePaceInMilesPerMinuteFromMeters(pace);
		}

		segments.add("average_pace");
		String paceString = this.paceStringForMinutes(averagePace);
		segments.addAll(VoiceOverUtils.componentsSeparatedByString(paceString, " "));

		return segments;
	}

	/**
	 * Returns an empty list for speeds below 0.1 m/s so nothing is announced; e.g. 0.05 gives [].
	 * Otherwise the result is "current_pace" followed by the pace words in the engine's current
	 * units.
	 */
	@Override
	protected List<String> wordsForPace(float autoPaceMeterPerSecond) {
		// Get an instance of the engine.
		VoiceOverEngine engine = VoiceOverEngine.instance();

		List<String> segments = new ArrayList<>();

		if (autoPaceMeterPerSecond < 0.1F) {
			// Don't make any announcement.
			return segments;
		}

		// Add the prefix.
		segments.add("current_pace");

		// Add the pace.
		float averagePaceForAnnouncement;
		if (engine.getCurrentUnits() == VODistanceUnits.VODistanceUnitsKM) {
			averagePaceForAnnouncement = VoiceOverUtils.averagePaceInKilometersPerMinuteFromMeters(autoPaceMeterPerSecond);
		} else {
			averagePaceForAnnouncement = VoiceOverUtils.averagePaceInMilesPerMinuteFromMeters(autoPaceMeterPerSecond);
		}

		String paceString = this.paceStringForMinutes(averagePaceForAnnouncement);
		segments.addAll(VoiceOverUtils.componentsSeparatedByString(paceString, " "));
		return segments;
	}

	/**
	 * Same steps as wordsForPace, with the same 0.1 m/s cutoff, but prefixed with "average_pace".
	 */
	@Override
	protected List<String> wordsForAveragePace(float averageMeterPerSecond) {
		VoiceOverEngine engine = VoiceOverEngine.instance();
		List<String> segments = new ArrayList<>();

		if (averageMeterPerSecond < 0.1F) {
			// Don't make any announcement.
			return segments;
		}

		// Add the pace.
		segments.add("average_pace");
		float averagePaceForAnnouncement;
		// Kilometer units use the per-kilometer conversion; any other unit value goes to the mile
		// conversion.
		if (engine.getCurrentUnits() == VODistanceUnits.VODistanceUnitsKM) {
			averagePaceForAnnouncement = VoiceOverUtils.averagePaceInKilometersPerMinuteFromMeters(averageMeterPerSecond);
		} else {
			averagePaceForAnnouncement = VoiceOverUtils.averagePaceInMilesPerMinuteFromMeters(averageMeterPerSecond);
		}

		String paceString = this.paceStringForMinutes(averagePaceForAnnouncement);
		segments.addAll(VoiceOverUtils.componentsSeparatedByString(paceString, " "));
		return segments;
	}
}
