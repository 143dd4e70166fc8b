package com.jalsalix.plusgps.runengine;

import com.telnonex.mxae.ActivityEngine;
import com.telnonex.mxae.ActivityRecording;
import com.telnonex.mxae.MXError;
import com.jalsalix.plusgps.model.Gender;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.motionengine.MotionEngineObserver;
import com.jalsalix.plusgps.util.IObservable;
import com.jalsalix.plusgps.util.IObservableEvent;

/**
 * Public interface for our wrapper class around the Motion X (Fullpower) RunEngine.
 * <p/>
 * It creates and manages and interacts with the MotionX API's {@link com.telnonex.mxae.ActivityRecording}.
 * <p/>
 * This is your proverbial gateway if you must access or add {@link com.telnonex.mxae.ActivityRecording ActivityRecordings}
 * of (or related to) the current user's activities.
 */
public interface IRunEngine extends IObservable<RunEngineObserver> {

/** Starts a run recording on the motion engine.
 * @param isTreadmill Boolean indicating if the activity is a treadmill run.
 */
    void start(boolean isTreadmill);

/** Restarts the current recording on the motion engine.*/
    void restart();

/** Ends the run, removes the motion engine observers and notifies the run engine observers,
 * which are removed afterwards.
 * <p>
 * @param isCancel A boolean indicating if the stop follows a cancel; passed on to the observers.
 */
    void stop(boolean isCancel);

/** Pauses the activity.
 * <p>
 * @param skipMotionEngine Boolean indicating that the motion engine should not be paused.
 */
    void pause(boolean skipMotionEngine);

/** Resumes the activity.
 * @param skipMotionEngine Boolean indicating that the motion engine should not be resumed.
 */
    void resume(boolean skipMotionEngine);

/** Enables or disables auto-pause/auto-resume behavior.
 * @param autoPauseEnabled Boolean indicating if auto-pause is allowed or not
 *    */
    void setAutoPauseEnabled(boolean autoPauseEnabled);

/** Indicates if the current activity is or not paused.
 * <p>
 * Note that even if the activity is not actually paused, it doesn't mean that the recording
 * is not running anymore :)
 * <p>
 * @return A boolean indicating if the current activity is or not paused.
 */
    boolean isPaused();

/** Sets whether the current activity is paused.
 * @param isPaused A boolean indicating if the current activity is paused.
 */
    void setIsPaused(boolean isPaused);

/** Resets the Motion X's RunEngine calibration status.
 * <p>
 * NOTE: You *may* need to trigger the calibration of the RunEngine again by
 * checking {@link IRunEngine#isSuitableForCalibration} yourself.
 */
    void resetCalibration();

/** Adds a {@link MotionEngineObserver} to this {@link com.jalsalix.plusgps.motionengine.MotionEngine}.
 * @param observer Your {@link MotionEngineObserver} implementation to add.
 */
    void addObserver(MotionEngineObserver observer);

/** Removes a {@link MotionEngineObserver} from this {@link com.jalsalix.plusgps.motionengine.MotionEngine}.
 * @param observer Your {@link MotionEngineObserver} implementation to remove.
 */
    void removeObserver(MotionEngineObserver observer);

/** Runs each given {@link CollectRecordData} against the motion engine.
 */
    void executeStatsRetrievalProcess(CollectRecordData... collectRecordData);

/** Gets the current recording ID.
 * @return the current recording ID.
 */
    long getRecordingId();

/** Gets the recording by recording id.
 * @return the <code>ActivityRecording</code> with the given recordingId from Fullpower.
 */
    ActivityRecording getRecording(long recordingId);

/** Indicates if the given run can be calibrated.
 * @param recordingId Id of the recording to check
 * @return A boolean indicating if the given run can be calibrated or not.
 */
    boolean isSuitableForCalibration(long recordingId);

/** Performs the initial calibration of the RunEngine.
 */
    void initialCalibrate(UnitValue height, UnitValue weight, int age, Gender gender);

/** Performs an update of the RunEngine - for cases where you want to update weight.
 */
    void updateCalibrator(UnitValue height, UnitValue weight, int age, Gender gender);

/** Performs the calibration of the Motion X's RunEngine.
 * @param recordingId Identifier of the recording that will be used to perform the calibration
 *            (must be validated with {@link IRunEngine#isSuitableForCalibration(long)} before).
 * @param mode The calibration method type.
 * @return A MXError object
 */
    MXError calibrate(long recordingId, int mode);

/** Indicates if you have already started or not the current recording.
 * @return A boolean indicating if you have already started or not the current recording.
 */
    boolean checkIsActive();

/** Indicates if you have already initialized or not the RunEngine.
 * @return A boolean indicating if you have already initialized or not the RunEngine.
 */
    public boolean isInitialized();

/** Indicates if you are in the initializing process the RunEngine.
 * @return A boolean indicating if you are in the initializing process the RunEngine.
 */
    public boolean isInitializing();

/** Executes a command on the RunEngine after it is initialized
 * @param command command to run once the RunEngine is initialized
 */
    void executeOnInitialized(RunEngineCommand command);

/** Enables the use of the GPS throughout the run.
 * @return The result of enabling locations on the activity engine.
 */
    boolean enableGPS();

/** Disables the use of the GPS throughout the run.
 * @return The result of disabling locations on the activity engine.
 */
    boolean disableGPS();

/** Gets the activity engine.
 * @return Returns a reference to the <code>ActivityEngine</code>
 */
    ActivityEngine getActivityEngine();

/** Gets the GPS Signal strength.
 * @return Returns the GPS Signal strength.
 */
    double getGPSSignal();

/** Indicates if Background Sensors are not supported using this ActivityEngine
 * @return Returns true/false if Background Sensors are not supported using this ActivityEngine
 */
    boolean isBackgroundSensorsNotSupported();

/** Adds a {@link com.jalsalix.plusgps.runengine.RunEngineObserver} to this {@link IRunEngine}.
 * @param observer Your {@link com.jalsalix.plusgps.runengine.RunEngineObserver} implementation to add.
 */
    void addObserver(RunEngineObserver observer);

/** Removes a {@link com.jalsalix.plusgps.runengine.RunEngineObserver} from this {@link IRunEngine}.
 * @param observer Your {@link com.jalsalix.plusgps.runengine.RunEngineObserver} implementation to remove.
 */
    void removeObserver(RunEngineObserver observer);

/** Notifies the {@link RunEngineObserver} observers with some event.
 * @param event {@link IObservableEvent} that happened and should be notified to the observers.
 */
    void notifyObservers(IObservableEvent<RunEngineObserver> event);

/** Count our own observers as well.
 */
    int countObservers();

/** Reports the last internal Fullpower error, if any, as a handled exception.
 */
    void reportFullpowerError();


/** Commands pattern wrapper around the RunEngine to allow execution after initialization */
    interface RunEngineCommand {
        /**
         * RunEngine runs this on the caller's thread when the engine is already initialized.
         * Otherwise it is queued and later run on the main thread.
         */
        void execute();
    }

/** Simple timer that sends a timer tick to the observers while updating is enabled */
    static class SimpleTimer implements Runnable {
        /**
         * Only the observable is held, so the timer knows nothing about run state beyond the flag
         * below.
         */
        private final IObservable<RunEngineObserver> observable;
        /**
         * Defaults to false, so a new timer stays silent until it is switched on.
         */
        private boolean updatingObservers;

        SimpleTimer(final IObservable<RunEngineObserver> observable) {
            this.observable = observable;
        }

        /**
         * This only gates the ticks. RunEngine schedules the timer once for the life of the
         * instance, so turning it off makes each run() a no-op rather than stopping the schedule.
         */
        public void setUpdatingObservers(final boolean updatingObservers) {
            this.updatingObservers = updatingObservers;
        }

        /**
         * Called by the scheduler every period. Every tick builds a fresh event for all current
         * observers.
         */
        @Override
        public void run() {
            // A tick that arrives while updating is off is dropped, not deferred. No catch-up
            // ticks follow a resume.
            if (updatingObservers) {
                observable.notifyObservers(new IObservableEvent<RunEngineObserver>() {

                    @Override
                    public void execute(RunEngineObserver observer) {
                        // Always false: ticks from this timer are never a voice preview.
                        observer.onRunTimerTick(false);
                    }
                });
            }
        }
    }

}
