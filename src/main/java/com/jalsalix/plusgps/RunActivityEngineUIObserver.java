/*
 * Turns motion-engine callbacks into actions on the current run screen. Each location change is
 * posted to the UI thread. There it refreshes speed, distance and pace, and on outdoor runs it
 * also sets the GPS sign and the map. It then feeds the speed to the movement detector and drives
 * a power-song dialog that is shown at most once. The detector reports back through the listener
 * field, which shows or hides the indoor no-activity message, ends the run after a long still
 * period, or vibrates and beeps on movement during a pause. The activity is held weakly, so every
 * call reads it again through getRunActivity.
 */
package com.jalsalix.plusgps;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.MusicMode;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.motionengine.MotionEngineObserver;
import com.jalsalix.plusgps.motionengine.events.LocationChangeEvent;
import com.jalsalix.plusgps.motionengine.events.MotionInitializationCompleteEvent;
import com.jalsalix.plusgps.motionengine.events.MotionSummaryEvent;
import com.jalsalix.plusgps.motionengine.events.MotionUpdateEvent;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.run.GpsSign;

import java.lang.ref.WeakReference;

/**
 * Observes Engine Events, and performs UI Actions.
 */
final class RunActivityEngineUIObserver implements MotionEngineObserver {

    /**
     * The tag used for logging in this class.
     */
    private static final String TAG = RunActivityEngineUIObserver.class.getSimpleName();

    /**
     * The period (in ms) after which a weak GPS signal is assessed and alert is triggered.
     */
    private static final int WEAK_GPS_PERIOD = 30000;


    /**
     * Vibration Pattern used in the Pause Movement alert.
     */
    static final long VIBRATE_PATTERN[] = {0, 300, 200, 300, 200, 300};


    /**
     * Movement Detector.
     */
    RunEngineMovementDetector movementDetector;
    /**
     * Listener given to the movement detector in the constructor; when the detector is driven from
     * onLocationChange, these callbacks run inside that UI-thread runnable.
     */
    private RunEngineMovementDetector.RunEngineMovementListener movementListener =
            new RunEngineMovementDetector.RunEngineMovementListener() {

                @Override
                public void onNoMovementIndoors() {
                    getRunActivity().showNoActivityMessage();
                }

                @Override
                public void onMovementIndoors() {
                    getRunActivity().hideNoActivityMessage();
                }

                @Override
                public void onNoMovementDuringCancelPeriod() {
                    // A long still period is handled as if the user had finished dragging the
                    // end-run button.
                    getRunActivity().handleDragEndForEndRunButton();
                }

                @Override
                public void onMovementDuringPause() {
                    // The pause-in-run alert setting is read again on each call, so a change takes
                    // effect at the next detection.
                    if (settings.getPauseInRunAlert()) {
                        // vibrate device to notify about movement detected in pause state.
                        Vibrator v = (Vibrator) getRunActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        // A repeat index of -1 plays the pattern once: no wait, then three 300 ms
                        // buzzes separated by 200 ms gaps.
                        v.vibrate(VIBRATE_PATTERN, -1);

                        // Beep
                        final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                        // One generator at volume 100 on the notification stream plays three
                        // prompt tones, scheduled at 0, 500 and 1000 ms.
                        playPauseBeep(toneGenerator, 0);
                        playPauseBeep(toneGenerator, 500);
                        playPauseBeep(toneGenerator, 1000);
                    }
                }
            };


    /**
     * GPS Detector Flag.
     */
    boolean gpsDetectorEnabled = false;


    /**
     * Weak GPS Dialog Flag.
     */
    boolean gpsWeakAlreadyShown = false;


    /**
     * Weak GPS Detector.
     */
    long lastGpsSignalDetectedTime = 0;


    /**
     * Powersong Dialog Flag.
     */
    boolean powersongDialogAlreadyShown = false;
    /**
     * Set once the dialog is hidden after the challenge completes; with
     * powersongDialogAlreadyShown it moves the dialog from shown to hidden and never back.
     */
    boolean powersongDialogAlreadyHidden = false;


    /**
     * Access to user preferences.
     */
    SharedPreferencesWrapper settings;


    /**
     * Access to user profile info.
     */
    private ProfileDao profileDao;


    /**
     * Reference for accessing Current Run Activity.
     */
    private WeakReference<RunActivityBase> runActivityReference;


    /**
     * Constructor.
     *
     * @param runActivity reference for accessing the Current Run Activity.
     */
    public RunActivityEngineUIObserver(RunActivityBase runActivity) {
        profileDao = ProfileDao.getInstance(runActivity);
        settings = SharedPreferencesWrapper.getInstance(runActivity);
        // Held weakly so the engine keeping this observer does not keep the activity alive; once
        // the activity is collected, getRunActivity returns null.
        runActivityReference = new WeakReference<>(runActivity);
        movementDetector = new RunEngineMovementDetector();
        movementDetector.setRunEngineMovementListener(movementListener);
    }


    /**
     * Returns the current activity (using the weak reference).
     *
     * @return current activity.
     */
    final RunActivityBase getRunActivity() {
        // Returns null after the activity has been garbage-collected.
        return runActivityReference.get();
    }


    public void onPause() {

    }


    /**
     * Plays a Pause Beep.
     *
     * @param delay beep delay.
     */
    private void playPauseBeep(final ToneGenerator toneGenerator, int delay) {
        // The handler is bound to the main looper, so each tone starts on the main thread after
        // the given delay in milliseconds.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                toneGenerator.startTone(ToneGenerator.TONE_PROP_PROMPT);
            }
        }, delay);
    }


    @Override
    public void onUpdate(MotionUpdateEvent motionUpdateEvent) {
    }


    @Override
    public void onFinishRun(MotionSummaryEvent motionSummaryEvent) {
        // Unlike location and auto-pause events, this call is made on the caller's thread rather
        // than posted to the UI thread.
        getRunActivity().hideNotification();
    }


    @Override
    public void onLocationChange(final LocationChangeEvent locationChangeEvent) {

        // Everything below touches views, so it is posted to the UI thread; the activity is
        // fetched again inside the runnable.
        getRunActivity().runOnUiThread(new Runnable() {
            public void run() {

                //Update Screen Info
                getRunActivity().updateScreenInfo(locationChangeEvent.getSpeedMetersPerSec(),
                        (float) locationChangeEvent.getDistanceM(),
                        locationChangeEvent.getPaceCumulative());

                //Getting Run Details
                boolean isIndoor = getRunActivity().getCurrentRun().isIndoor();

                //Update Map Info
                if (!isIndoor) {
                    //Update GPS Status
                    GpsSign gpsSign = detectGpsStatus(locationChangeEvent.getGpsSignalStrength());
                    // GPS sign, map and weak-GPS detection apply only to outdoor runs.
                    getRunActivity().setGpsLevel(gpsSign);

                    //Update Map
                    getRunActivity().updateMap(locationChangeEvent.getLatitudeDegrees(), locationChangeEvent.getLongitudeDegrees());

                    //GPS Enablement Detection
                    detectNoGps(gpsSign);
                }

                // Speed reaches the movement detector only while the run is not paused.
                if (!getRunActivity().isRunPaused()) {
                    //Movement Detection
                    movementDetector.updateMovement(
                            new UnitValue(Unit.mps, (float) locationChangeEvent.getSpeedMetersPerSec()),
                            isIndoor,
                            getRunActivity().isRunPaused());
                }

                //Execute Powersong Interval logic
                Run run = getRunActivity().getCurrentRun();

                // Example: with a power song set and music on, the first update inside the
                // challenge's power-song zone shows the dialog; later updates take the else branch
                // and hide it once, when the challenge reports completion.
                if (!powersongDialogAlreadyShown) {

                    // All three must hold: a power song is set, the music mode is not NO_MUSIC,
                    // and the run's duration and distance fall in the power-song zone.
                    if (settings.getMusicOptions().hasPowersong()
                            && !settings.getMusicOptions().getMusicMode().equals(MusicMode.NO_MUSIC)
                            && run.getRunChallenge().isInPowersongZone(run.getDurationUnitValue(), run.getDistanceUnitValue())) {

                        getRunActivity().showPowersongDialog();
                        powersongDialogAlreadyShown = true;
                    }

                } else if (!powersongDialogAlreadyHidden) {

                    // checkCompleted takes distance then duration, the reverse of the
                    // isInPowersongZone argument order.
                    if (run.getRunChallenge().checkCompleted(run.getDistanceUnitValue(), run.getDurationUnitValue())) {
                        getRunActivity().hidePowersongDialog();
                        powersongDialogAlreadyHidden = true;
                    }
                }
            }
        });

    }


    /**
     * Detect the GPS Signal.
     *
     * @param fullpowerGpsSignalStrength GPS Signal Strength (from Fullpower).
     * @return detected GPS signal for display on screen.
     */
    private GpsSign detectGpsStatus(double fullpowerGpsSignalStrength) {

        // Strength 0.4 or below gives WEAK, above 0.4 up to 0.6 gives FAIR, and anything else,
        // including NaN, keeps STRONG; for example 0.5 gives FAIR and 0.61 gives STRONG.
        GpsSign detectedSign = GpsSign.STRONG;
        if (fullpowerGpsSignalStrength <= 0.4) {
            detectedSign = GpsSign.WEAK;
        } else if (fullpowerGpsSignalStrength > 0.4 && fullpowerGpsSignalStrength <= 0.6) {
            detectedSign = GpsSign.FAIR;
        }

        return detectedSign;
    }


    /**
     * Detects GPS Enablement.
     * If a non-strong GPS signal lasts longer than the threshold, display alert message.
     *
     * @param gpsSign current gps signal.
     */
    private void detectNoGps(GpsSign gpsSign) {
        // After the alert has been shown once, this method does nothing for the rest of this
        // observer's life, including hiding the message.
        if (!gpsWeakAlreadyShown) {
            if (gpsSign != GpsSign.STRONG) {

                // The first non-strong sample starts the timer, and a later one raises the alert.
                // Example: non-strong samples at 0 ms and 31000 ms give 31000 > 30000, so the
                // message shows on the second sample.
                if (!gpsDetectorEnabled) {
                    gpsDetectorEnabled = true;
                    lastGpsSignalDetectedTime = System.currentTimeMillis();
                } else {

                    if (System.currentTimeMillis() - lastGpsSignalDetectedTime > WEAK_GPS_PERIOD) {
                        gpsDetectorEnabled = false;

                        //Show Dialog
                        getRunActivity().showWeakGpsMessage();
                        gpsWeakAlreadyShown = true;

                        //Vibrate
                        Vibrator v = (Vibrator) getRunActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        // A single 300 ms vibration.
                        v.vibrate(300);
                    }
                }
            } else {
                // Any strong sample hides the message and resets the timer, so the 30 s must pass
                // with no strong sample in between.
                getRunActivity().hideWeakGpsMessage();
                gpsDetectorEnabled = false;
            }
        }
    }


    @Override
    public void onTerminationComplete() {
    }


    @Override
    public void onAutoPause() {
        // Auto-pause is handed to the activity on the UI thread.
        getRunActivity().runOnUiThread(new Runnable() {
            public void run() {
                getRunActivity().automaticPauseRun();
            }
        });
    }


    @Override
    public void onAutoResume() {
        getRunActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Auto-resume is handed to the activity on the UI thread, mirroring onAutoPause.
                getRunActivity().resumeRun(true);
            }
        });
    }


    @Override
    public void onInitializationComplete(MotionInitializationCompleteEvent motionInitializationCompleteEvent) {
    }

}
