package com.jalsalix.plusgps.voice.engine.ios;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Process-wide voice-over state for one run: workout mode and goal, cue intervals, live distance,
 * time and progress, and the active language's word conversion. All of these are plain fields with
 * no locking.
 */
public class VoiceOverEngine	{

    private float currentMeters;
	private float currentProgress;
	private float currentSeconds;
	private float workoutGoal;
	private float distanceInterval;
	private float durationInterval;

	/**
	 * currentUnits drives the debug strings; runUnits only picks km or mi for the distance goal in
	 * runGoalString.
	 */
	private VODistanceUnits	currentUnits;
	private VODistanceUnits	runUnits;
	private VOWorkoutMode workoutMode;

	private final List<String> supportedLanguages;
	private VoiceConversion localizedVoiceConversion;

    private VoiceOverTriggerLoader triggerLoader;

    /**
     * Created eagerly, so the eight language codes below are registered before any caller can
     * reach instance().
     */
    private static final VoiceOverEngine INSTANCE = new VoiceOverEngine();

	private VoiceOverEngine() {
        this.supportedLanguages = new ArrayList<>();
		this.triggerLoader = new VoiceOverTriggerLoader();

		this.registerLanguage("en");
		this.registerLanguage("es");
		this.registerLanguage("de");
		this.registerLanguage("ja");
		this.registerLanguage("fr");
		this.registerLanguage("it");
		this.registerLanguage("zh");
		this.registerLanguage("ko");
	}

    public static VoiceOverEngine instance() { return INSTANCE; }

    /**
     * set the duration interval
     * @param inSeconds the interval in seconds for a time workout
     */
    public void setDurationIntervalWithSeconds(final float inSeconds) {
        this.durationInterval = inSeconds;
    }

    /**
     * set the distance interval
     * @param inMeters the interval in meters for a distance workout
     */
    public void setDistanceIntervalWithMeters(final float inMeters) {
        this.distanceInterval = inMeters;
    }

    public float getCurrentMeters() {
        return currentMeters;
    }

    public void setCurrentMeters(float currentMeters) {
        this.currentMeters = currentMeters;
    }

    public float getCurrentSeconds() {
        return currentSeconds;
    }

    public void setCurrentSeconds(float currentSeconds) {
        this.currentSeconds = currentSeconds;
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(float currentProgress) {
        // Progress is a fraction of the goal: 0.5 is halfway and 1.0 is the goal reached. Exactly
        // 0.5 is not yet the home stretch, and 1.0 counts as reached.
        this.currentProgress = currentProgress;
    }

    public VODistanceUnits getCurrentUnits() {
        return currentUnits;
    }

    public void setCurrentUnits(VODistanceUnits currentUnits) {
        this.currentUnits = currentUnits;
    }

    public VODistanceUnits getRunUnits() {
        return runUnits;
    }

    public void setRunUnits(VODistanceUnits runUnits) {
        this.runUnits = runUnits;
    }

    /**
     * configures with all workout information
     * @param workoutMode       the workout mode
     * @param goalAmount        the goal for the workout in meters OR seconds
     * @param distanceInterval  the interval for a distance workout in meters
     * @param durationInterval  the interval for duration workout in seconds
     * @param currentUnits           the current user units
     * @param runUnits          the original distance run units
     */
	public void configureWithWorkoutMode(final VOWorkoutMode workoutMode,
                                         final float goalAmount,
                                         final float distanceInterval,
                                         final float durationInterval,
                                         final VODistanceUnits currentUnits,
                                         final VODistanceUnits runUnits	) {
		// Replaces every setting but leaves progress, meters and seconds untouched;
		// resetCurrentValues clears those.
		this.workoutMode = workoutMode;
		this.workoutGoal = goalAmount;
		this.distanceInterval = distanceInterval;
        this.durationInterval = durationInterval;
		this.currentUnits = currentUnits;
		this.runUnits = runUnits;
	}
	
	/**
	 * resets current values for a new run
	 */
	public void resetCurrentValues() {
		this.currentProgress = 0.0f;
		this.currentSeconds = 0.0f;
		this.currentMeters = 0.0f;
	}

    public String runModeString() {
        return this.workoutMode.toString();
    }

    public String runGoalString() {
        String retval = null;

        // Pace mode, and any mode not listed, falls to default and yields null. String.format uses
        // the default locale, so the decimal separator can be a comma.
        switch (this.workoutMode) {
            case VOWorkoutModeBasic:
                retval = "None";
                break;

            case VOWorkoutModeTime:
                // The goal is held in seconds for time workouts: 1800 gives "30.00 min".
                retval = String.format("%.2f min", this.workoutGoal / 60.0f);
                break;

            case VOWorkoutModeDistance:
                if(VODistanceUnits.VODistanceUnitsKM == this.runUnits) {
                    retval = String.format("%.2f km", VoiceOverUtils.kilometersFromMeters(this.workoutGoal));
                }
                else {
                    retval = String.format("%.2f mi", VoiceOverUtils.milesFromMeters(this.workoutGoal));
                }
                break;

            default:
                break;
        }

        return retval;
    }
    /**
     * debug for the amount of distance in meters between voice over cues and the amount of distance
     * in meters the run has currently travelled
     *
     * @return a string for debugging for the distance configuration
     */
	public String distanceConfiguration() {
		String retval = null;

		// The interval is converted to the display unit, but the current distance is printed in
		// raw meters. A 1000 m interval in km at 250 m reads "distance 1.00 km || current distance
		// 250.00".
		retval = String.format("distance %.2f %s || current distance %.2f",
				(this.currentUnits == VODistanceUnits.VODistanceUnitsKM)  ? VoiceOverUtils.kilometersFromMeters(this.distanceInterval) : VoiceOverUtils.milesFromMeters(this.distanceInterval),
				(this.currentUnits == VODistanceUnits.VODistanceUnitsKM) ? "km" : "mi",
				this.currentMeters);

		return retval;
	}
    /**
     * debug for the amount of durations in seconds between voice over cues and the amount of duration in seconds the run has currently travelled
     *
     * @return a string for debugging for the duration configuration
     */
	public String durationConfiguration() {
		String retval = null;

		// The interval is shown in minutes and the current duration in raw seconds.
		retval = String.format("duration %.2f min || current duration %.2f", this.durationInterval / 60.0f, this.currentSeconds);

		return retval;
	}

    /**
     * a string debug for an on demand voice over cue
     * @return a debug string of distance then time
     */
	public String stringForOnDemandConfiguration() {
		String retval = null;
		retval = String.format("current distance: %.2f %s || duration: %.2f min",
				(this.currentUnits == VODistanceUnits.VODistanceUnitsKM) ? VoiceOverUtils.kilometersFromMeters(this.currentMeters) : VoiceOverUtils.milesFromMeters(this.currentMeters),
				(this.currentUnits == VODistanceUnits.VODistanceUnitsKM) ? "km" : "mi" ,
				this.currentSeconds / 60.0f);
		return retval;
	}

    /**
     * a string debug for a distance interval
     * @return a string for the current distance
     */
	public String stringForDistanceInterval() {
		String retval = null;
		retval = String.format("%.2f %s", (this.currentUnits == VODistanceUnits.VODistanceUnitsKM) ? VoiceOverUtils.kilometersFromMeters(this.currentMeters) : VoiceOverUtils.milesFromMeters(this.currentMeters),
				(this.currentUnits == VODistanceUnits.VODistanceUnitsKM) ? "km" : "mi");
		return retval;
	}

    /**
     * a string debug for a duration interval
     * @return a string for the current duration
     */
	public String stringForDurationInterval() {
		String retval = null;
		// Formats the elapsed time: 300 gives "5.00 min".
		retval = String.format("%.2f min", this.currentSeconds / 60.0f );
		return retval;
	}

    public List<String> getSupportedLanguages() {
        // Returns a copy, so callers cannot change the registered list through it.
        final List<String> retval = new ArrayList<>(this.supportedLanguages.size());
        retval.addAll(this.supportedLanguages);
        return retval;
    }

    public boolean removeLanguage(final String aLanguage) {
        return this.supportedLanguages.remove(aLanguage);
    }

    public boolean registerLanguage(final String aLanguage) {
        // Duplicates are allowed, and removeLanguage removes only the first matching entry.
        return this.supportedLanguages.add(aLanguage);
    }

    public boolean languageSupported(final String language) {
        // The request is cut to its two-letter prefix first, so "fr-CA" is accepted when "fr" is
        // registered. This list lookup is case-sensitive, while setActiveLanguage compares
        // ignoring case.
        return this.supportedLanguages.contains(this.getLocalizedLanguage(language));
    }

    public boolean setActiveLanguage(final String aLanguage) {
        boolean retval = false;
        // Cleared first so that an unrecognised code leaves no conversion from an earlier
        // language. The method then returns false, and getActiveLanguage returns null.
        this.localizedVoiceConversion = null;

        final String localizedLanguage = this.getLocalizedLanguage(aLanguage);

        if(localizedLanguage.equalsIgnoreCase("en")) {
            this.localizedVoiceConversion = new EnglishVoiceConversion(localizedLanguage);
        }
        else if (localizedLanguage.equalsIgnoreCase("es")) {
            this.localizedVoiceConversion = new SpanishVoiceConversion(localizedLanguage);
        }
        else if(localizedLanguage.equalsIgnoreCase("de")) {
            this.localizedVoiceConversion = new GermanVoiceConversion(localizedLanguage);
        }
        else if(localizedLanguage.equalsIgnoreCase("ja")) {
            this.localizedVoiceConversion = new JapaneseVoiceConversion(localizedLanguage);
        }
        else if(localizedLanguage.equalsIgnoreCase("fr")) {
            this.localizedVoiceConversion = new FrenchVoiceConversion(localizedLanguage);
        }
        else if(localizedLanguage.equalsIgnoreCase("it")) {
            this.localizedVoiceConversion = new ItalianVoiceConversion(localizedLanguage);
        }
        else if(localizedLanguage.equalsIgnoreCase("zh")) {
            this.localizedVoiceConversion = new SimplifiedChineseVoiceConversion(localizedLanguage);
        }
        else if(localizedLanguage.equalsIgnoreCase("ko")) {
            this.localizedVoiceConversion = new KoreanVoiceConversion(localizedLanguage);
        }

        if(null != this.localizedVoiceConversion) {
            retval = true;
        }

        return retval;
    }

    private String getLocalizedLanguage(final String language) {

        String retval = null;
        // Matches two letters followed by at least one more character. "en-US" and "en_GB" both
        // give "en", while a bare "en" does not match and is returned unchanged. Any string of
        // three or more characters that starts with two letters is cut to those two.
        final Pattern languageWithCountrySupport = Pattern.compile("([a-zA-Z]{2}).+");
        Matcher match = languageWithCountrySupport.matcher(language);

        if(match.matches()) {
            retval = match.group(1);
        }
        else {
            retval = language;
        }

        return retval;
    }

    public String getActiveLanguage() {
        // Null until setActiveLanguage has succeeded.
        return null == this.localizedVoiceConversion ? null : this.localizedVoiceConversion.languageCode();
    }

    public VoiceConversion localizedConversion() {
        return this.localizedVoiceConversion;
    }

	/**
	 *
	 * @return the trigger loader
	 */
	public VoiceOverTriggerLoader triggerLoader() {
        return this.triggerLoader;
    }
	
	/**
	 * sets a workout mode for a distance goal in meters for the workout
	 * @param inMeters distance goal in meters
	 */
	public void setWorkoutDistanceWithMeters(final float inMeters) {
		// Sets the mode together with the goal, so runGoalString reads the goal as meters.
		this.workoutGoal = inMeters;
		this.workoutMode =VOWorkoutMode.VOWorkoutModeDistance;
	}
	
	/**
	 * sets a workout goal for a time goal in seconds for the workout
	 * @param inSeconds time goal in seconds
	 */
	public void setWorkoutDurationWithSeconds(final float inSeconds) {
		// Sets the mode together with the goal, so the goal is then read as seconds.
		this.workoutGoal	= inSeconds;
		this.workoutMode    = VOWorkoutMode.VOWorkoutModeTime;
	}
	
	/**
	 * gets an on demand string for a specified amount of distance and duration
	 * @param inCurrentMeters the distance in meters travelled
	 * @param inCurrentSeconds the time in seconds that has elapsed
	 * @return returns a string of the distance and duration combined into a sentence
	 */
	public String stringForOnDemandTriggerWithDistance(final float inCurrentMeters, final float inCurrentSeconds, final float pace) {
		final StringBuilder	sentence = new StringBuilder();

        this.currentSeconds = inCurrentSeconds;
        this.currentMeters  = inCurrentMeters;

		// Requires an earlier successful setActiveLanguage; otherwise the conversion is null here.
		// The values are stored first so that the debug strings afterwards describe this request.
		final List<String> resultWords = this.localizedVoiceConversion.wordsForOnDemandSummaryWithDistance(this.currentMeters, this.currentSeconds, pace);

        sentence.append(VoiceOverUtils.componentsJoinedByString(resultWords, " "));
		
		return sentence.toString();
	}

    /**
     * gets a string for the summary at the end of the workout
     * @param inCurrentMeters the total distance travelled in the workout
     * @param inCurrentSeconds the total time elapsed for the workout
     * @return a string for the workout summary
     */
    public String stringForWorkoutSummaryWithDistance(final float inCurrentMeters, final float inCurrentSeconds) {

        // Unlike the on-demand method, this leaves currentMeters and currentSeconds unchanged.
        final List<String> resultWords = this.localizedVoiceConversion.wordsForWorkoutDistance(inCurrentMeters, inCurrentSeconds);
        return VoiceOverUtils.componentsJoinedByString(resultWords, " ");
    }
    /**
     * build initial distances voice over triggers for distances and durations
     */
	public void buildInitialDistanceTriggers(final List<VoiceOverTrigger> distanceTrigger,
                                             final List<VoiceOverTrigger> durationTrigger) {
        // Fills the caller's lists in place; VoiceOverManager empties them before this call.
        this.triggerLoader.loadTriggersForDistance(distanceTrigger, durationTrigger);
	}

    /**
     * add additional triggers for distance intervals
     */
    public void buildAdditionalTriggerForDistanceTriggers(final List<VoiceOverTrigger> distanceTrigger) {
        this.triggerLoader.loadAnotherDistanceTrigger(distanceTrigger);
    }
    /**
     * add additional triggers for duration intervals
     */
    public void buildAdditionalTriggerForDurationTriggers(final List<VoiceOverTrigger> durationTrigger) {
        this.triggerLoader().loadAnotherDurationTrigger(durationTrigger);
    }

    /**
     * tells us if the runner is in the home stretch of an active workout
     * @return returns true if the current mode is active and workout progress is greater than 50% but below 100%
     */
    public boolean runnerInHomeStretchForMode(final VOWorkoutMode forWorkoutMode) {
        // must be the correct mode and be after 50% otherwise you are not in the home stretch
        return this.workoutMode == forWorkoutMode && this.currentProgress > 0.5 && this.currentProgress < 1.0;
    }
    /**
     * tells us if the runner has reached the goal of an active workout
     * @return returns true if the current mode is active and workout progress is at least 100%
     */
    public boolean runnerReachedGoalForMode(final VOWorkoutMode forWorkoutMode) {
        // must be the correct mode and be at 100% or more
        return this.workoutMode == forWorkoutMode && this.currentProgress >= 1.0;
    }

	public float getWorkoutGoal() {
		return this.workoutGoal;
	}

	public VOWorkoutMode getWorkoutMode() {
		return this.workoutMode;
	}

	public float getDistanceInterval() {
		return this.distanceInterval;
	}

	public float getDurationInterval() {
		return this.durationInterval;
	}
}
