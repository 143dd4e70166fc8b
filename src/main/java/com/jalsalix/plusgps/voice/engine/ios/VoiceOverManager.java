/*
 * Turns run-engine events into spoken voice-over cues, using a run, the user's stored settings and
 * the shared VoiceOverEngine singleton. configure must run before onRunStart: it copies the
 * feedback settings, picks a language with an English fallback, passes goal and intervals to the
 * engine and refills the two trigger lists through the engine's trigger loader. On each timer tick
 * the first trigger of each list is compared with the run's distance and duration; a passed
 * trigger is spoken together with whichever distance, time and pace words are enabled, then
 * removed, and the list goes back to the loader. Cue names become audio tracks whose file paths
 * depend on the voice gender. onRunStop speaks a summary or a completion cue, then clears the run
 * and the triggers.
 */
package com.jalsalix.plusgps.voice.engine.ios;

import android.content.Context;

import com.jalsalix.plusgps.audio.AudioTrack;
import com.jalsalix.plusgps.audio.DefaultAudioTrack;
import com.jalsalix.plusgps.audio.MusicDeviceProvider;
import com.jalsalix.plusgps.audio.MusicDeviceWithSpeechSupport;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dao.VoiceOverDao;
import com.jalsalix.plusgps.i18n.SupportedLanguage;
import com.jalsalix.plusgps.model.FeedbackFrequency;
import com.jalsalix.plusgps.model.Gender;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.run.RunType;
import com.jalsalix.plusgps.runengine.RunEngineObserver;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VoiceOverManager implements RunEngineObserver {

    /**
     * Cue names that double as track file names: each becomes the last segment of the path built
     * by getPathToTrackByName.
     */
    public static final String WORKOUT_COMPLETED = "workout_completed";
    public static final String BEGINNING_WORKOUT = "beginning_workout";
    public static final String PAUSING_WORKOUT = "pausing_workout";
    public static final String RESUMING_WORKOUT = "resuming_workout";

    /**
     * volatile so that a thread seeing a non-null value in the unlocked check of getInstance also
     * sees a fully constructed manager.
     */
    private static volatile VoiceOverManager sInstance;

    /**
     * The two %s slots take the lowercased gender name and the track name; ${i18n} is not a format
     * slot and stays in the returned path as written.
     */
    private static final String VO_TRACK_PATH_PATTERN = "/${i18n}/audio/voiceover/%s/%s";
    private static final Object sLock = new Object();

    private static final String TAG = VoiceOverManager.class.getSimpleName();

    private MusicDeviceWithSpeechSupport musicDevice;
    private TrackManager trackManager;

    private Run run;
    /**
     * Feedback switches copied from VoiceOverDao in configure, so DAO changes apply only from the
     * next configure. When all three are false, timer ticks do nothing and the stop cue is only
     * WORKOUT_COMPLETED.
     */
    boolean voiceOverDistanceEnabled;
    boolean voiceOverTimeEnabled;
    boolean voiceOverPaceEnabled;

    private Gender voiceGender;
    private Unit userDistanceUnit;

    private final VoiceOverDao voiceOverDao;
    private final ProfileDao profileDao;

    // tracks whether the goal has already been beaten so that this is only played once
    private boolean speedGoalBeaten = false;

    /**
     * Pending triggers shared with the engine's trigger loader, which receives these same list
     * objects. Only element 0 is compared on each tick, so the list order decides the order in
     * which cues fire.
     */
    private final List<VoiceOverTrigger> distanceTriggers = new ArrayList<>();
    private final List<VoiceOverTrigger> durationTriggers = new ArrayList<>();

    /**
     * Called once, from getInstance with the application context, so the collaborators fetched
     * here live as long as the singleton.
     */
    private VoiceOverManager(final Context context) {
        this.trackManager = TrackManager.getInstance(context);
        this.musicDevice = MusicDeviceProvider.getInstance(context).get();
        this.voiceOverDao = VoiceOverDao.getInstance(context);
        this.profileDao = ProfileDao.getInstance(context);
    }

    /**
     * Double-checked locking: the unlocked read serves the common case, and the second check under
     * sLock stops two first callers from both constructing. Only the first caller's context is
     * used; later contexts are ignored.
     */
    public static VoiceOverManager getInstance(final Context context) {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (sLock) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new VoiceOverManager(context.getApplicationContext());
            return sInstance;
        }
    }

    /**
     * Configure the VoiceOverManager for the given run
     */
    public void configure(final Run run, SupportedLanguage language) {
        // The run and the settings below are kept for the tick, stop and summary handlers, which
        // read them without arguments.
        this.run = run;
        this.userDistanceUnit = profileDao.getDistanceUnit();
        this.voiceGender = voiceOverDao.getGender();
        this.voiceOverDistanceEnabled = voiceOverDao.isDistanceFeedbackEnabled();
        this.voiceOverTimeEnabled = voiceOverDao.isTimeFeedbackEnabled();
        this.voiceOverPaceEnabled = voiceOverDao.isPaceFeedbackEnabled();

        final VoiceOverEngine voiceOverEngine = VoiceOverEngine.instance();

        // Fallback to English if the language is not supported or not installed on the music device
        if (!voiceOverEngine.languageSupported(language.toString()) ||
                !musicDevice.isLocalizedResourceBundleInstalled(new Locale(language.toString()))) {
            // Reached when either check fails; the log lists the engine's registered codes, and
            // English is then used for both the device and the engine.
            Log.d(TAG, String.format("Language '%s' is not supported - available languages:%s", language, voiceOverEngine.getSupportedLanguages()));
            language = SupportedLanguage.en;
        }
        // The device is switched to the chosen language on every configure, so a language
        // from an earlier run never carries over.
        musicDevice.initializeForNewLanguage(new Locale(language.toString()));

        // Must follow the fallback: setActiveLanguage returns false and leaves the conversion null
        // for an unknown code, and the summary, trigger and goal cues all call methods on that
        // conversion.
        voiceOverEngine.setActiveLanguage(language.toString());

        // Emptied before the loader refills them, so triggers left from an earlier run never fire
        // in this one.
        distanceTriggers.clear();
        durationTriggers.clear();

        // The mode is worked out first because getGoal picks seconds or meters from it.
        final VOWorkoutMode workoutMode = this.getWorkoutMode();
        final VODistanceUnits distanceUnit = this.getDistanceUnit();
        final float goalAmount = this.getGoal(workoutMode);
        // The frequency has a single type, so at most one of the two intervals below is non-zero.
        final FeedbackFrequency frequency = this.voiceOverDao.getFeedbackFrequency();
        final FeedbackFrequency.Type frequencyType =  frequency.getType();

        // The interval that does not match the feedback frequency type is passed to the engine as 0
        final float distanceInterval = frequencyType == FeedbackFrequency.Type.DISTANCE ? frequency.getValue().convertTo(Unit.m) : 0f;
        // Example: a TIME frequency of 5 minutes gives pauseInterval 300 and distanceInterval 0; a
        // DISTANCE frequency of 1 km gives distanceInterval 1000 and pauseInterval 0.
        final float pauseInterval = frequencyType == FeedbackFrequency.Type.TIME ? frequency.getValue().convertTo(Unit.s) : 0f;

        // Progress, meters and seconds are zeroed first, so the engine's home-stretch and goal
        // checks start from zero for this run.
        voiceOverEngine.resetCurrentValues();
        // The user's unit is passed as both current and run units, so the engine's goal and
        // interval strings use one unit.
        voiceOverEngine.configureWithWorkoutMode(workoutMode, goalAmount, distanceInterval, pauseInterval, distanceUnit, distanceUnit);
        // Hands the freshly cleared lists to the engine's trigger loader; the tick handlers later
        // read and shrink these same lists.
        voiceOverEngine.buildInitialDistanceTriggers(distanceTriggers, durationTriggers);
    }

    /**
     * Any unit other than miles, including null, maps to kilometers.
     */
    private VODistanceUnits getDistanceUnit() {
        return userDistanceUnit == Unit.mi ? VODistanceUnits.VODistanceUnitsMiles : VODistanceUnits.VODistanceUnitsKM;
    }

    /**
     * Returns 0 when the challenge has no goal. A 30 minute time or pace goal becomes 1800
     * seconds; a 5 km goal in any other mode becomes 5000 meters.
     */
    private float getGoal(VOWorkoutMode workoutMode) {
        final UnitValue goal = run.getRunChallenge().getGoal();

        if (goal == null) return 0.0f;

        // Converts to seconds if pace or time run goal, else meters
        return (workoutMode == VOWorkoutMode.VOWorkoutModeTime || workoutMode == VOWorkoutMode.VOWorkoutModePace)
                ? goal.convertTo(Unit.s)
                : goal.convertTo(Unit.m);
    }

    /**
     * TIMED, DISTANCE and PACE map to their own modes; every other run type falls back to basic
     * mode.
     */
    private VOWorkoutMode getWorkoutMode() {
        final RunType type = run.getRunChallenge().getType();
        return type == RunType.TIMED
                ? VOWorkoutMode.VOWorkoutModeTime
                : type == RunType.DISTANCE
                ? VOWorkoutMode.VOWorkoutModeDistance
                : type == RunType.PACE
                ? VOWorkoutMode.VOWorkoutModePace
                : VOWorkoutMode.VOWorkoutModeBasic;
    }


    /**
     * Clearing run makes a later onRunStart throw until configure runs again; clearing
     * speedGoalBeaten lets the pace goal cue play once in the next run.
     */
    protected void reset() {
        run = null;
        speedGoalBeaten = false;
        distanceTriggers.clear();
        durationTriggers.clear();
    }


    /**
     * Null or empty lists are ignored. Each name becomes a track with the current voice gender,
     * and any exception from building or playing is logged and swallowed, so a bad cue never
     * reaches the run engine.
     */
    protected void speakImmediately(final List<String> track) {
        if (track == null) return;
        if (track.size() == 0) return;
        try {
            Log.d(TAG, "Speak: "+track.toString());
            musicDevice.speakImmediately(createTracksForNames(voiceGender, track));
        } catch (Exception e) {
            Log.e(TAG, "Failed to speak tracks:" + track, e);
        }
    }

    /**
     * Same guards and error handling as speakImmediately, but the tracks go to the device's speak
     * method and the list is not logged first.
     */
    protected void speak(final List<String> track) {
        if (track == null) return;
        if (track.size() == 0) return;
        try {
            musicDevice.speak(createTracksForNames(voiceGender, track));
        } catch (Exception e) {
            Log.e(TAG, "Failed to speak tracks:" + track, e);
        }
    }

    @Override
    public void onRunStart() {
        // configure sets run and reset clears it, so starting without configuring after the last
        // stop ends here.
        if (run == null) {
            throw new RuntimeException("VoiceOverManager has started without a run being set!");
        }
        final List<String> tracks = new ArrayList<String>(1);
        tracks.add(BEGINNING_WORKOUT);
        speakImmediately(tracks);
    }

    @Override
    public void onRunStop(final boolean discardingRun) {
        // A discarded run speaks nothing but is still reset below.
        if (!discardingRun) {
            final List<String> cues = new ArrayList<String>();
            // With every feedback type off only the completion cue is used; otherwise the engine
            // builds a summary from total meters and seconds in the active language.
            if (!voiceOverDistanceEnabled && !voiceOverTimeEnabled && !voiceOverPaceEnabled) {
                cues.add(WORKOUT_COMPLETED);
            } else {

                final VoiceOverEngine voEngine = VoiceOverEngine.instance();
                final String summaryString = voEngine.stringForWorkoutSummaryWithDistance(
                        run.getDistanceValue(Unit.m),
                        run.getDurationValue(Unit.s));

                // The engine joins its words with single spaces, so splitting on spaces gives back
                // one cue name per word.
                final List<String> summary = VoiceOverUtils.componentsSeparatedByString(summaryString, " ");
                cues.addAll(summary);
            }

            if (cues.size() > 0 ) {
                speak(cues);
            }
        }

        // Runs on both paths, so every new run needs a fresh configure.
        reset();
    }

    @Override
    public void onRunPause() {
        final List<String> tracks = new ArrayList<String>(1);
        tracks.add(PAUSING_WORKOUT);
        speakImmediately(tracks);
    }

    @Override
    public void onRunResume() {
        final List<String> tracks = new ArrayList<String>(1);
        tracks.add(RESUMING_WORKOUT);
        speakImmediately(tracks);
    }

    @Override
    public void onRunTimerTick(final boolean isPreview) {

        // With all feedback off the trigger lists are not advanced either. Distance is checked
        // before duration, and at most one trigger of each list fires per tick.
        if (voiceOverDistanceEnabled || voiceOverTimeEnabled || voiceOverPaceEnabled) {
            updateDistanceTriggers(isPreview);
            updateDurationTriggers(isPreview);
            checkSpeedGoal();
        }
    }

    /**
     * Speaks the goal cue once, only in pace mode, as soon as the challenge reports completion;
     * speedGoalBeaten blocks repeats until reset. The goal is converted to seconds for the
     * conversion call.
     */
    private void checkSpeedGoal() {

        final VoiceOverEngine voiceOverEngine = VoiceOverEngine.instance();

        if (voiceOverEngine.getWorkoutMode() == VOWorkoutMode.VOWorkoutModePace
                && !speedGoalBeaten && run.getRunChallenge().isCompleted()) {

            speedGoalBeaten = true;

            final VoiceConversion conversion = voiceOverEngine.localizedConversion();
            final String durationGoalString = conversion.stringForDurationGoalWithSeconds(
                    run.getRunChallenge().getGoal().convertTo(Unit.s));
            final List<String> durationGoalCues = VoiceOverUtils.componentsSeparatedByString(durationGoalString, " ");

            speak(durationGoalCues);
        }
    }

    /**
     * Looks only at the first pending trigger. Once elapsed seconds pass its point, the trigger's
     * own words are added if time feedback is on, followed by distance and pace words when those
     * are on.
     */
    private void updateDurationTriggers(final boolean isPreview) {
        final VoiceOverEngine engine = VoiceOverEngine.instance();
        if (durationTriggers.size() > 0) {
            final List<String> speakCues = new ArrayList<String>();

            final VoiceOverTrigger trigger = durationTriggers.get(0);

            // Strictly greater: a trigger at 300 s does not fire on a tick that reads exactly 300
            // s.
            if (run.getDurationValue(Unit.s) > trigger.getTriggerPoint()) {

                if (this.voiceOverTimeEnabled) {
                    final List<String> voTriggerString = VoiceOverUtils.componentsSeparatedByString(
                            trigger.getVoiceOverString(), " ");
                    speakCues.addAll(voTriggerString);
                }

                if (voiceOverDistanceEnabled) {
                    final List<String> distanceWords = engine.localizedConversion().
                            wordsForDistance(run.getDistanceValue(Unit.m));
                    speakCues.addAll(distanceWords);
                }

                if (voiceOverPaceEnabled) {
                    final float meters = run.getDistanceValue(Unit.m);
                    final float seconds = run.getDurationValue(Unit.s);
                    // Pace words are skipped at zero seconds so there is no division by zero.
                    // Example: 1000 m in 300 s gives about 3.33 m/s.
                    if (seconds > 0f) {
                        final float speed = meters / seconds; // meters per second
                        final List<String> paceWords = engine.localizedConversion().wordsForAveragePace(speed);
                        speakCues.addAll(paceWords);
                    }
                }

                if (speakCues.size() > 0) {
                    // Preview ticks still speak but are not recorded as a page view.
                    if (!isPreview) {
                        trackManager.trackPage("in_run>voice_feedback");
                    }
                    speak(speakCues);
                }

                // Removed even when no cue was spoken, so a passed trigger never fires twice; the
                // shortened list then goes back to the engine's loader.
                durationTriggers.remove(trigger);
                engine.buildAdditionalTriggerForDurationTriggers(durationTriggers);
            }
        }
    }

    /**
     * Same flow as updateDurationTriggers but keyed on meters: the trigger's own words need
     * distance feedback, and time words take the place of distance words.
     */
    private void updateDistanceTriggers(final boolean isPreview) {
        final VoiceOverEngine engine = VoiceOverEngine.instance();
        if (distanceTriggers.size() > 0) {
            final List<String> speakCues = new ArrayList<String>();

            final VoiceOverTrigger trigger = distanceTriggers.get(0);
            float distance = run.getDistanceValue(Unit.m);

            // Strictly above the trigger point, as for duration triggers.
            if (distance > trigger.getTriggerPoint()) {

                if (voiceOverDistanceEnabled) {
                    List<String> voTriggerString = VoiceOverUtils.componentsSeparatedByString(
                            trigger.getVoiceOverString(), " ");
                    speakCues.addAll(voTriggerString);
                }

                if (voiceOverTimeEnabled) {
                    final List<String> durationWords = engine.localizedConversion().
                            wordsForDuration(run.getDurationValue(Unit.s));
                    speakCues.addAll(durationWords);
                }

                if (voiceOverPaceEnabled) {
                    final float meters = run.getDistanceValue(Unit.m);
                    final float seconds = run.getDurationValue(Unit.s);
                    if (seconds > 0f) {
                        final float speed = meters / seconds; // meters per second
                        final List<String> paceWords = engine.localizedConversion().wordsForAveragePace(speed);
                        speakCues.addAll(paceWords);
                    }
                }

                if (speakCues.size() > 0) {
                    if (!isPreview) {
                        trackManager.trackPage("in_run>voice_feedback");
                    }
                    // Distance cues go through speakImmediately, while duration cues go through
                    // speak.
                    this.speakImmediately(speakCues);
                }

                distanceTriggers.remove(trigger);
                engine.buildAdditionalTriggerForDistanceTriggers(distanceTriggers);
            }
        }
    }

    /**
     * Speaks an on-demand summary; nothing happens without a run or before any duration has
     * passed. Progress is stored in the engine first, then the engine records meters and seconds
     * and asks the active conversion for words, which are split back into cue names.
     */
    public void speakInRunSummary() {

        if (run == null) return;
        if (run.getDuration() <=0) return;

        final VoiceOverEngine engine = VoiceOverEngine.instance();
        float onDemandProgress = run.getRunChallenge().getProgress(run.getDistanceUnitValue(), run.getDurationUnitValue());

        engine.setCurrentProgress(onDemandProgress);

        final String summaryString = engine.stringForOnDemandTriggerWithDistance(
                run.getDistanceValue(Unit.m),
                run.getDurationValue(Unit.s),
                (float) run.getCurrentPace());

        final List<String> summary = VoiceOverUtils.componentsSeparatedByString(summaryString, " ");

        speakImmediately(summary);
    }

    /**
     * Lowercasing uses Locale.ENGLISH so the path does not change with the device locale.
     */
    static String getPathToTrackByName(final String trackName, final Gender gender) {
        return String.format(VO_TRACK_PATH_PATTERN, gender.name().toLowerCase(Locale.ENGLISH), trackName);
    }

    /**
     * One track per name, in the names' order; an empty list gives an empty track list.
     */
    public static List<AudioTrack> createTracksForNames(final Gender gender, final List<String> names) {
        List<AudioTrack> tracks = new ArrayList<AudioTrack>(names.size());
        for (final String name : names) {
            tracks.add(createTrackForName(name, gender));
        }
        return tracks;
    }

    /**
     * Only the file path is set on the new track.
     */
    public static AudioTrack createTrackForName(final String name, final Gender gender) {
        final DefaultAudioTrack vo = new DefaultAudioTrack();
        final String fileName = VoiceOverManager.getPathToTrackByName(name, gender);
        vo.setFilePath(fileName);
        return vo;
    }
}
