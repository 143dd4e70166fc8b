/*
 * Process-wide singleton that wraps the activity engine and a MotionEngine built on it. A
 * one-second timer sends ticks to RunEngineObservers only between start or resume and pause or
 * stop. start, pause, resume and stop drive the motion engine first and then notify observers.
 * Calibration calls go straight to the engine's calibrator. executeOnInitialized queues commands
 * while a background thread polls until the motion engine is initialized, then drains them on the
 * main thread.
 */
package com.jalsalix.plusgps.runengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.crittercism.app.Crittercism;
import com.telnonex.applications.mxaeservice.ActivityEngineService;
import com.telnonex.mxae.ActivityEngine;
import com.telnonex.mxae.ActivityRecording;
import com.telnonex.mxae.ActivityRecordingSnapshot;
import com.telnonex.mxae.MXError;
import com.telnonex.mxae.RecordingType;
import com.jalsalix.plusgps.exception.FullpoweException;
import com.jalsalix.plusgps.model.Gender;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.motionengine.MotionEngine;
import com.jalsalix.plusgps.motionengine.MotionEngineObserver;
import com.jalsalix.plusgps.util.DefaultObservableImpl;
import com.jalsalix.plusgps.util.IObservable;
import com.jalsalix.plusgps.util.IObservableEvent;
import com.jalsalix.temp.Log;

import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RunEngine implements IRunEngine {

    private static final String TAG = RunEngine.class.getSimpleName();

    /**
     * The timer ticks every 1 second. Up to 50 commands can wait for initialization;
     * ArrayBlockingQueue.add throws IllegalStateException on the 51st.
     */
    private static final int TIMER_UPDATE_TIME = 1;
    private static final TimeUnit TIMER_UPDATE_UNIT = TimeUnit.SECONDS;
    private static final int MAX_QUEUED_COMMANDS = 50;

    /**
     * volatile so the unlocked first check in getInstance sees a fully constructed instance.
     */
    private static volatile IRunEngine sInstance;
    private static final Object sLock = new Object();
    private final ActivityEngine activityEngine;
    private RecordingType recordingType;

    final MotionEngine motionEngine;

    private boolean isActive = false;
    private boolean isPaused = false;

    private final ScheduledThreadPoolExecutor scheduledThreadPool;
    private SimpleTimer timer;

    final IObservable<RunEngineObserver> observerAdapter;

    private Queue<RunEngineCommand> commandsQueue;
    /**
     * Non-null only while the polling thread is running; the thread clears it under the instance
     * lock when it finishes.
     */
    Thread initThread;

    /**
     * Bound to the main looper, so commands drained after initialization run on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Initialization is first attempted here. The timer is scheduled with no initial delay, but
     * its ticks stay disabled until start or resume.
     */
    private RunEngine(Context context) {
        this.scheduledThreadPool = new ScheduledThreadPoolExecutor(1);
        this.observerAdapter = new DefaultObservableImpl<RunEngineObserver>();

        Log.d(TAG, "Starting initialization at " + new Date());
        activityEngine = ActivityEngineService.create(context);
        motionEngine = new MotionEngine(activityEngine);
        motionEngine.initialize();

        timer = new SimpleTimer(observerAdapter);
        timer.setUpdatingObservers(false);

        scheduledThreadPool.scheduleAtFixedRate(timer, 0, TIMER_UPDATE_TIME, TIMER_UPDATE_UNIT);
    }

    /**
     * Double-checked locking: the fast path skips the lock once the instance exists. The
     * application context is stored so the singleton keeps no reference to a short-lived context.
     */
    public static IRunEngine getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (sLock) {
            if (sInstance != null) {
                return sInstance;
            }

            sInstance = new RunEngine(context.getApplicationContext());
            return sInstance;
        }
    }

    /**
     * Replaces the singleton without taking sLock; later getInstance calls return the injected
     * object.
     */
    static void injectInstance(IRunEngine instance) {
        Log.w(TAG, "Injecting RunEngine instance!");
        sInstance = instance;
    }

    @Override
    public void start(boolean isTreadmill) {
        // A second start while active is ignored; only stop clears isActive.
        if (isActive) return;

        Log.d(TAG, "Starting at " + new Date());

        recordingType = (isTreadmill ? RecordingType.TREADMILL : RecordingType.RUNWALK);
        Log.d(TAG, "RECORDING TYPE " + recordingType);
        motionEngine.startRun(recordingType);
        isActive = true;

        // Observers hear onRunStart before ticks are enabled, so no tick arrives ahead of it.
        observerAdapter.notifyObservers(new IObservableEvent<RunEngineObserver>() {

            @Override
            public void execute(RunEngineObserver observer) {
                observer.onRunStart();
            }
        });

        timer.setUpdatingObservers(true);
    }

    @Override
    public void restart() {
        motionEngine.restart();
    }

    @Override
    public void stop(final boolean isCancel) {
        // Clearing the flag before ending the run lets a later start proceed. removeObservers
        // drops every motion engine observer, such as challenge observers, so they must be added
        // again for the next run.
        isActive = false;
        motionEngine.endRun();
        motionEngine.removeObservers();

        timer.setUpdatingObservers(false);

        observerAdapter.notifyObservers(new IObservableEvent<RunEngineObserver>() {

            @Override
            public void execute(RunEngineObserver observer) {
                observer.onRunStop(isCancel);
                // After onRunStop each run engine observer is unregistered, so observers must
                // re-register for the next run.
                observerAdapter.removeObserver(observer);
            }
        });
    }

    @Override
    public void pause(boolean skipMotionEngine) {
        // The pause flag, the tick stop and the observer notification all happen whatever
        // skipMotionEngine is; it only decides whether the motion engine itself is paused.
        timer.setUpdatingObservers(false);
        isPaused = true;
        if (!skipMotionEngine) {
            motionEngine.pauseRun();
        }

        observerAdapter.notifyObservers(new IObservableEvent<RunEngineObserver>() {
            @Override
            public void execute(RunEngineObserver observer) {
                observer.onRunPause();
            }
        });
    }

    @Override
    public void resume(boolean skipMotionEngine) {
        // Ticks are re-enabled here without checking isActive.
        timer.setUpdatingObservers(true);
        isPaused = false;
        if (!skipMotionEngine) {
            motionEngine.resumeRun();
        }

        observerAdapter.notifyObservers(new IObservableEvent<RunEngineObserver>() {
            @Override
            public void execute(RunEngineObserver observer) {
                observer.onRunResume();
            }
        });
    }

    @Override
    public void setAutoPauseEnabled(boolean autoPauseEnabled) {
        motionEngine.allowAutoPause(autoPauseEnabled);
    }

    @Override
    public boolean isPaused() {
        return isPaused;
    }

    @Override
    public void setIsPaused(boolean isPaused) {
        // Only the flag changes; the timer and observers are not touched.
        this.isPaused = isPaused;
    }

    @Override
    public void resetCalibration() {
        activityEngine.getCalibrator().resetCalibration();
    }

    @Override
    public void addObserver(MotionEngineObserver observer) {
        motionEngine.addObserver(observer);
    }

    @Override
    public void removeObserver(MotionEngineObserver observer) {
        motionEngine.removeObserver(observer);
    }

    @Override
    public long getRecordingId() {
        return motionEngine.getRecordingId();
    }

    @Override
    public ActivityRecording getRecording(long id) {
        return motionEngine.getRecording(id);
    }

    @Override
    public boolean isSuitableForCalibration(long recordingId) {
        // Ids of zero or less, and ids with no recording, both give false.
        if (recordingId > 0) {
            ActivityRecording recording = motionEngine.getRecording(recordingId);
            if (recording != null) {
                return recording.isSuitableForCalibration();
            }
        }
        return false;
    }

    @Override
    public void initialCalibrate(UnitValue height, UnitValue weight, int age, Gender gender) {
        // The height value is used as centimetres without conversion and truncated, so 180.7
        // becomes 180. The weight is converted to grams and truncated, so 70.5 kg gives 70500.
        int heightInCM = (int) height.value;
        int weightInGrams = (int) weight.convertTo(Unit.grams);
        // The calibrator result is only logged; a missing engine or calibrator makes this a silent
        // no-op.
        if (activityEngine != null) {
            if (activityEngine.getCalibrator() != null) {
                MXError calibratorResult = activityEngine.getCalibrator().setInitialCalibration(heightInCM, weightInGrams, age, marshalGender(gender));
                Log.i(TAG, "CALIBRATOR RESULT RESULT: " + calibratorResult);
            }
        }
    }

    @Override
    public void updateCalibrator(UnitValue height, UnitValue weight, int age, Gender gender) {
        int heightInCM = (int) height.value;
        int weightInGrams = (int) weight.convertTo(Unit.grams);
        if (activityEngine != null) {
            if (activityEngine.getCalibrator() != null) {
                MXError calibratorResult = activityEngine.getCalibrator().updateUserProfile(heightInCM, weightInGrams, age, marshalGender(gender));
                Log.i(TAG, "CALIBRATOR UPDATE RESULT RESULT: " + calibratorResult);
            }
        }
    }

    private com.telnonex.mxae.Gender marshalGender(Gender gender) {
        // Every value other than MALE, including null, maps to FEMALE.
        return gender == Gender.MALE ? com.telnonex.mxae.Gender.MALE : com.telnonex.mxae.Gender.FEMALE;
    }

    @Override
    public MXError calibrate(long recordingId, int mode) {
        // The hasBeenCalibrated result is only logged and does not gate the calibration.
        boolean isCalibrated = activityEngine.getCalibrator().hasBeenCalibrated();
        Log.i(TAG, "MOTION X API activityEngine.getCalibrator().hasBeenCalibrated() RESULT: " + isCalibrated);
        MXError calibratorResult = activityEngine.getCalibrator().calibrate(recordingId, mode);
        Log.i(TAG, "MOTION X API CALIBRATE MANUALLY RESULT: " + calibratorResult);

        return calibratorResult;
    }

    @Override
    public boolean checkIsActive() {
        // Also true when start was not called here, as long as the motion engine reports a
        // positive recording id that still resolves to a recording.
        return isActive || ((getRecordingId() > 0) && (getRecording(getRecordingId()) != null));
    }

    @Override
    public boolean isInitialized() {
        return motionEngine.isInitialized();
    }

    @Override
    public boolean isInitializing() {
        return motionEngine.isInitializing();
    }

    @Override
    public void executeStatsRetrievalProcess(CollectRecordData... collectRecordDatas) {
        // Each item runs in argument order, on the caller's thread.
        for (CollectRecordData collectRecordData : collectRecordDatas) {
            collectRecordData.execute(motionEngine);
        }
    }

    @Override
    public synchronized void executeOnInitialized(final RunEngineCommand command) {
        if (initThread != null && initThread.isAlive()) {
            commandsQueue.add(command);
        } else if (isInitialized()) {
            command.execute();
        } else {
            commandsQueue = new ArrayBlockingQueue<RunEngineCommand>(MAX_QUEUED_COMMANDS);
            commandsQueue.add(command);

            initThread = new Thread() {

                @Override
                public void run() {
                    // Polls every 100 ms and calls initialize again only when no initialization is
                    // in progress. An interrupt is printed and polling continues.
                    while (!isInitialized()) {
                        try {
                            if (!isInitializing()) {
                                motionEngine.initialize();
                            }

                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // This takes the same lock as executeOnInitialized, so a new command either
                    // lands in the queue before initThread is cleared or finds no thread and runs
                    // directly. The queue is drained later, on the main thread.
                    synchronized (RunEngine.this) {
                        // Drain the queued commands on the main thread
                        handler.post(new Runnable() {
                            public void run() {
                                while (true) {
                                    RunEngineCommand commandInFront = getNextCommand();
                                    if (commandInFront != null) {
                                        commandInFront.execute();
                                    } else {
                                        break;
                                    }
                                }
                            }
                        });

                        initThread = null;
                    }
                }
            };

            initThread.start();
        }
    }

    /**
     * Synchronized with executeOnInitialized so the main-thread drain and additions from other
     * threads do not interleave. It returns null when the queue is empty, which ends the drain
     * loop.
     */
    synchronized final RunEngineCommand getNextCommand() {
        return commandsQueue.poll();
    }

    @Override
    public boolean enableGPS() {
        // Returns the activity engine's result unchanged.
        return activityEngine.enableLocations(true);
    }

    @Override
    public boolean disableGPS() {
        return activityEngine.enableLocations(false);
    }

    @Override
    public ActivityEngine getActivityEngine() {
        return activityEngine;
    }

    @Override
    public boolean isBackgroundSensorsNotSupported() {
        // 2 is the activity engine's "not supported" result
        return activityEngine.areBackgroundSensorsSupported() == 2;
    }

    @Override
    public void addObserver(RunEngineObserver observer) {
        observerAdapter.addObserver(observer);
    }

    @Override
    public void removeObserver(RunEngineObserver observer) {
        observerAdapter.removeObserver(observer);
    }

    @Override
    public void notifyObservers(IObservableEvent<RunEngineObserver> event) {
        observerAdapter.notifyObservers(event);
    }

    @Override
    public int countObservers() {
        return observerAdapter.countObservers();
    }

    @Override
    public double getGPSSignal() {
        // With no current snapshot the signal is reported as 0.0.
        ActivityRecordingSnapshot snapshot = activityEngine.getActivityRecorder().getCurrentSnapshot();
        return (snapshot != null) ? snapshot.gpsSignalStrength : 0.0;
    }

    @Override
    public void reportFullpowerError() {
        // Nothing is logged when the engine has no last error.
        ActivityEngine.ErrorReport errorReport = activityEngine.getLastError();
        if (errorReport != null) {
            Crittercism.logHandledException(new FullpoweException(errorReport));
        }
    }

}
