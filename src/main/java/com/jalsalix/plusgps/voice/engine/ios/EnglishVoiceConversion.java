/*
 * Supplies the English word tables and fixed settings that the VoiceConversion base class queries,
 * while the formatting overrides only forward to the base implementation. Both tables are static
 * and filled once in the static initializer; the gender and phrase maps are empty and newly
 * created on each call.
 */
package com.jalsalix.plusgps.voice.engine.ios;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class EnglishVoiceConversion extends VoiceConversion {
	//region Class Variables
	private static final Map<String, String> numberWords = new HashMap<>();
	private static final Map<String, String> pluralWords = new HashMap<>();
	
	protected EnglishVoiceConversion(String language) {
		super(language);
	}

	static {
		// Keys are decimal digit strings: 0 to 20 and each multiple of ten up to 90 have entries,
		// so a lookup of "45" finds nothing here; hundred sits under "100-base" and thousand under
		// "1000".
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
		numberWords.put("100-base", "hundred");
		numberWords.put("1000", "thousand");
		
		pluralWords.put("hour", "hours");
		pluralWords.put("minute", "minutes");
		pluralWords.put("second","seconds");
		pluralWords.put("kilometer","kilometers");
		pluralWords.put("mile","miles");
		// Repeats the "second" and "minute" keys with the same values, so the map still holds five
		// entries.
		pluralWords.put("second", "seconds");
		pluralWords.put("minute", "minutes");
	}
	//endregion

	//region Implementation
	@Override
	protected String distanceStringForMeters(float meters, RoundingMode roundingMode) {
		// Forwarding overrides keep the base behaviour; English differs only through the settings
		// and tables below.
		return super.distanceStringForMeters(meters, roundingMode);
	}

	@Override
	protected List<String> durationWordsForSeconds(float seconds, int style) {
		return super.durationWordsForSeconds(seconds, style);
	}

	@Override
	protected String paceStringForMinutes(float minutes) {
		return super.paceStringForMinutes(minutes);
	}

	@Override
	String voiceOverStringForDistanceWithMeters(float distanceMeters, VOWorkoutProgressState speedTypeKey) {
		return super.voiceOverStringForDistanceWithMeters(distanceMeters, speedTypeKey);
	}

	@Override
	String voiceOverStringForDurationWithSeconds(float durationSeconds, VOWorkoutProgressState speedTypeKey) {
		return super.voiceOverStringForDurationWithSeconds(durationSeconds, speedTypeKey);
	}

	/**
	 * Fixed answers that depend neither on the input nor on the language passed to the
	 * constructor.
	 */
	@Override
	protected boolean useLeadingZero() {
		return false;
	}
	
	@Override
	protected boolean useDigitsForDecimals() {
		return true;
	}
	
	@Override
	protected boolean useUnitsForPace() {
		return false;
	}
	
	@Override
	protected boolean omitUnitForSingularHundred() {
		return false;
	}
	
	@Override
	protected boolean paceUnitsPrecedeNumber() {
		return false;
	}

	@Override
	protected boolean genderAppliesToEntirePhrase() {
		return false;
	}

	@Override
	protected Map<String, Map<String, String>> genderVariants() {
		// A fresh empty map on each call, so changes a caller makes to it are not kept.
		return new HashMap<>();
	}

	@Override
	protected Map<String, String> gender() {
		return new HashMap<>();
	}

	@Override
	protected Map<String, String> pluralWords() {
		// Returns the shared static map itself, so a caller that modifies it changes it for every
		// instance.
		return pluralWords;
	}

	@Override
	protected Map<String, String> numberWords() {
		return numberWords;
	}

	@Override
	protected Map<String, String> localizedPhrases() {
		return new HashMap<>();
	}
	//endregion
}
