/*
 * Builds Korean voice-over text as space-separated resource keys for goal congratulations,
 * progress updates chosen by workout state, and the on-demand summary. Each phrase is assembled in
 * a list and joined with single spaces. Status words such as "completed" or "remaining" follow the
 * quantity they describe. For distances, the status is glued onto the last distance word as a
 * suffix key such as "_to_go". The static tables are filled once by the static block and exposed
 * to VoiceConversion through the overridden getters, while goal progress is read from the
 * VoiceOverEngine singleton on each call.
 */
package com.jalsalix.plusgps.voice.engine.ios;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class KoreanVoiceConversion extends VoiceConversion {
	/**
	 * Static tables shared by every instance of this class. The getters below return these same
	 * map objects, so a change made through a returned map is seen by every Korean conversion.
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
		// Maps a singular unit key to its plural resource key, e.g. "kilometer" to "kilometers".
		pluralWords.put("hour", "hours");
		pluralWords.put("minute", "minutes");
		pluralWords.put("second", "seconds");
		pluralWords.put("kilometer", "kilometers");
		pluralWords.put("mile", "miles");
		pluralWords.put("second", "seconds");
		pluralWords.put("minute", "minutes");

		// This is the key requested below through localizedPhrase("time", false) in the summary
		// and duration methods.
		localizedPhrases.put("time", "time_hr_min_sec");

		// Only these digit strings have direct entries: 0 to 20 one by one, then the tens up to
		// 90, plus hundred and thousand. A value such as "21" therefore has no entry of its own.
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
		numberWords.put("100-base", "hundred");
		numberWords.put("1000", "thousand");
	}

	/**
	 * The locale goes straight to VoiceConversion. There is no per-instance setup, because all
	 * tables are static.
	 */
	protected KoreanVoiceConversion(String locale) {
		super(locale);
	}

	/**
	 * This and the flags below are fixed answers for this language. They never depend on the
	 * locale or on engine state.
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
	 * Merges known two-word compounds first, then replaces the last word with that word plus the
	 * suffix, e.g. ["five", "kilometers"] with "_to_go" becomes ["five", "kilometers_to_go"].
	 * Merging runs first so the suffix lands on a merged key rather than on the second word of a
	 * pair. words must be modifiable and must not be empty after merging, since get(size - 1) on
	 * an empty list throws IndexOutOfBoundsException.
	 */
	private void applySuffix(String suffix, List<String> words) {
		applyCompoundPhrasesToWords(words);

		String lastWord = words.get(words.size() - 1);
		words.remove(words.size() - 1);
		words.add(String.format("%s%s", lastWord, suffix));
	}

	/**
	 * Scans adjacent pairs from left to right. Wherever "first second" is a key in
	 * compoundPhrases, the pair collapses in place into the single mapped key. The loop bound is
	 * re-read on each pass because a removal shrinks the list. After a merge, i moves on, so the
	 * merged word is not paired again with its new right neighbour.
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
	 * Produces "congratulations <duration> youve_reached_your_goal_of". The duration string is
	 * added whole; that gives the same text as splitting it, because every part is joined with
	 * spaces anyway.
	 */
	@Override
	String stringForDurationGoalWithSeconds(float seconds) {
		List<String> parts = new ArrayList<>();
		parts.add("congratulations");

		// Add the duration portion.
		String durationString = this.durationStringForSeconds(seconds);
		parts.add(durationString);

		// Add the rest of the string.
		parts.add("youve_reached_your_goal_of");
		return VoiceOverUtils.componentsJoinedByString(parts, " ");
	}

	@Override
	String stringForDistanceGoalWithMeters(float meters) {
		List<String> segments = new ArrayList<>();

		// Add the prefix.
		segments.add("congratulations");

		// Add the current distance.
		String distanceString = this.distanceStringForMeters(meters, RoundingMode.DOWN, true);
		// Splitting keeps one word per entry before joining. The goal form rounds down and passes
		// omitZeros as true to the superclass formatter.
		List<String> distanceParts = VoiceOverUtils.componentsSeparatedByString(distanceString, " ");
		segments.addAll(distanceParts);

		// Add the suffix.
		segments.add("youve_reached_your_goal_of");
		return VoiceOverUtils.componentsJoinedByString(segments, " ");
	}

	/**
	 * The duration always comes first and the status word after it. For example, the first half
	 * gives "<duration> completed", the halfway point gives "halfway_point <duration> remaining",
	 * and past the goal gives "<duration> as_much_as beyond_your_goal". Any other state, including
	 * null, leaves parts empty before the join.
	 */
	@Override
	String voiceOverStringForDurationWithSeconds(float seconds, VOWorkoutProgressState progressState) {
		List<String> parts = new ArrayList<>();

		if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf) {
			// Add the duration portion.
			String timeString = this.durationStringForSeconds(seconds);
			List<String> timeParts = VoiceOverUtils.componentsSeparatedByString(timeString, " ");
			parts.addAll(timeParts);

			// Add the complete suffix.
			parts.add("completed");
		} else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateHalfwayPoint) {
			// Add the halfway point prefix.
			parts.add("halfway_point");

			// Add the duration portion.
			String timeString = this.durationStringForSeconds(seconds);
			List<String> timeParts = VoiceOverUtils.componentsSeparatedByString(timeString, " ");
			parts.addAll(timeParts);

			// Add the remaining suffix.
			parts.add("remaining");
		} else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateSecondHalf) {
			// Add the duration portion.
			String timeString = this.durationStringForSeconds(seconds);
			List<String> timeParts = VoiceOverUtils.componentsSeparatedByString(timeString, " ");
			parts.addAll(timeParts);

			// Add the remaining suffix.
			parts.add("remaining");
		} else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStatePastGoal) {
			// Add the duration portion.
			String timeString = this.durationStringForSeconds(seconds);
			List<String> timeParts = VoiceOverUtils.componentsSeparatedByString(timeString, " ");
			parts.addAll(timeParts);

			// Add additional suffixes.
			parts.add("as_much_as");
			parts.add("beyond_your_goal");
		}

		return VoiceOverUtils.componentsJoinedByString(parts, " ");
	}

	/**
	 * Distance status is fused onto the last distance word rather than spoken as a separate word.
	 * The first half uses "_completed", and the halfway point and second half use "_to_go". Past
	 * the goal, the distance has no suffix and is followed by separate "as_much_as
	 * beyond_your_goal" words. A state matching none of these leaves parts empty.
	 */
	@Override
	String voiceOverStringForDistanceWithMeters(float meters, VOWorkoutProgressState progressState) {
		List<String> parts = new ArrayList<>();

		if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateFirstHalf) {
			String distanceString = this.distanceStringForMeters(meters, "_completed");
			parts.add(distanceString);
		} else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateHalfwayPoint) {
			parts.add("halfway_point");
			// Only the halfway announcement asks the formatter to omit zeros.
			String distanceString = this.distanceStringForMeters(meters, RoundingMode.DOWN, true, "_to_go");
			parts.add(distanceString);
		} else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStateSecondHalf) {
			// Add the current distance plus the suffix.
			String distanceString = this.distanceStringForMeters(meters, "_to_go");
			parts.add(distanceString);
		} else if (progressState == VOWorkoutProgressState.VOWorkoutProgressStatePastGoal) {
			// Add the distance plus suffixes.
			String distanceString = this.distanceStringForMeters(meters);
			parts.add(distanceString);
			parts.add("as_much_as");
			parts.add("beyond_your_goal");
		}

		return VoiceOverUtils.componentsJoinedByString(parts, " ");
	}

	/**
	 * Shortcut that rounds down and keeps zeros before the suffix is applied.
	 */
	String distanceStringForMeters(float meters, String suffix) {
		return distanceStringForMeters(meters, RoundingMode.DOWN, false, suffix);
	}

	/**
	 * Formats with the superclass three-argument distanceStringForMeters, splits on spaces, merges
	 * compounds and suffixes the last word, then rejoins. An empty word list skips applySuffix,
	 * which needs at least one word.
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
	 * Builds the spoken summary from the engine's workout mode and goal state, and always ends
	 * with the pace words. A distance workout gives the distance with its status, then the time
	 * phrase and the duration words. Any other mode gives the duration with its status, then
	 * "distance" and the distance words.
	 */
	@Override
	List<String> wordsForOnDemandSummaryWithDistance(float finalMeters, float finalSeconds, float averageMeterPerSecond) {
		VoiceOverEngine engine = VoiceOverEngine.instance();
		boolean isDistanceGoal = engine.getWorkoutMode() == VOWorkoutMode.VOWorkoutModeDistance;

		List<String> segments = new ArrayList<>();

		if (isDistanceGoal) {
			if (engine.runnerReachedGoalForMode(VOWorkoutMode.VOWorkoutModeDistance)) {
				// Add the suffix and the actual distance.
				String distanceString = this.distanceStringForMeters(engine.getCurrentMeters(), RoundingMode.DOWN, false, "_completed");
				segments.addAll(VoiceOverUtils.componentsSeparatedByString(distanceString, " "));
				// When the goal is reached, the current distance with "_completed" is followed by
				// the words addDistanceWords appends, and then by the beyond-goal words.
				this.addDistanceWords(segments);

				// Add the beyond the goal suffix.
				segments.add("as_much_as");
				segments.add("beyond_your_goal");
			} else {
				// Add the distance portion.
				this.addDistanceWords(segments);
				if (engine.runnerInHomeStretchForMode(VOWorkoutMode.VOWorkoutModeDistance)) {
					// applySuffix works on all of segments. It merges compounds across the whole
					// list and suffixes whichever word addDistanceWords left last, so segments
					// must not be empty at this point.
					applySuffix("_to_go", segments);
				} else {
					applySuffix("_completed", segments);
				}
			}

			// If this is a distance workout, append the time.
			segments.add(this.localizedPhrase("time", false));
			this.addDurationWords(segments);
		} else {
			if (engine.runnerReachedGoalForMode(VOWorkoutMode.VOWorkoutModeTime)) {
				// Add the time portion.
				String durationString = engine.localizedConversion().durationStringForSeconds(engine.getCurrentSeconds());
				segments.addAll(VoiceOverUtils.componentsSeparatedByString(durationString, " "));

				// Add the completed and beyond goal suffixes.
				segments.add("completed");
				this.addDurationWords(segments);
				segments.add("as_much_as");
				segments.add("beyond_your_goal");
			} else if (engine.runnerInHomeStretchForMode(VOWorkoutMode.VOWorkoutModeTime)) {
				// Add portion and suffix.
				this.addDurationWords(segments);
				segments.add("remaining");
			} else {
				// Add portion and suffix.
				this.addDurationWords(segments);
				segments.add("completed");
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
	 * Returns the time phrase key followed by the duration words from the engine's localized
	 * conversion, which receives 4 as its second argument.
	 */
	@Override
	protected List<String> wordsForDuration(float seconds) {
		// Get an instance of the engine.
		VoiceOverEngine engine = VoiceOverEngine.instance();

		List<String> segments = new ArrayList<>();
		segments.add(this.localizedPhrase("time", false));

		// Add the duration.
		List<String> subsegments = engine.localizedConversion().durationWordsForSeconds(seconds, 4);
		segments.addAll(subsegments);

		return segments;
	}
}
