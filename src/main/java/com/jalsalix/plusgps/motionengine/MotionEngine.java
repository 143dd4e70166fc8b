package com.jalsalix.plusgps.motionengine;

import android.os.Environment;

import com.crittercism.app.Crittercism;
import com.telnonex.mxae.ActivityEngine;
import com.telnonex.mxae.ActivityEngineDelegate;
import com.telnonex.mxae.ActivityEngineOptions;
import com.telnonex.mxae.ActivityLocation;
import com.telnonex.mxae.ActivityRecordState;
import com.telnonex.mxae.ActivityRecorder;
import com.telnonex.mxae.ActivityRecording;
import com.telnonex.mxae.ActivityRecordingSegment;
import com.telnonex.mxae.ActivityRecordingSnapshot;
import com.telnonex.mxae.ActivityRecordingSummary;
import com.telnonex.mxae.MXError;
import com.telnonex.mxae.RecordingType;
import com.jalsalix.plusgps.motionengine.events.LocationChangeEvent;
import com.jalsalix.plusgps.motionengine.events.MotionEvent;
import com.jalsalix.plusgps.motionengine.events.MotionInitializationCompleteEvent;
import com.jalsalix.plusgps.motionengine.events.MotionSummaryEvent;
import com.jalsalix.plusgps.motionengine.events.MotionTerminationCompleteEvent;
import com.jalsalix.plusgps.motionengine.events.MotionUpdateEvent;
import com.jalsalix.temp.Log;

import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class that wraps an implementation of accelerometer data processing.
 *
 * @see MotionEngineObserver
 */
public class MotionEngine implements ActivityEngineDelegate
{

    // Reference to activity engine real or mock
    private ActivityEngine activityEngine;

    // Reference to activity recorder
    private ActivityRecorder activityRecorder;

    /* The id of the last segment that has been appended to motion updates */
    private int currentSegmentId = 0;

    /* The location id of the last location within the current segment */
    private int currentLocationId = 0;

    // Collection of MotionEngineObservers
    private List<MotionEngineObserver> motionEngineObservers;

    // Commands issued before the engine is initialized
    private Queue<Runnable> commandQueue;

    private enum Status
    {
        INITIALIZING,
        INITIALIZED,
        TERMINATING,
        TERMINATED
    };

    /**
     * Static, so one state is shared by every MotionEngine instance; initialize() or terminate()
     * on any instance changes what isInitialized() reports on all of them.
     */
    private static Status status = Status.TERMINATED;

    MotionRunHandler motionRunHandler;

    // Tag used to identify log messages
    static final String TAG = MotionEngine.class.getSimpleName();

    private boolean autoPausePreference;

    /** The maximum number of unprocessed location samples we want to read from a recording */
    private final static int MAX_POINTS = 1000;

    /** Maximum number of commands we will allow to queue up before the engine is initialized. */
    private final static int MAX_QUEUED_COMMANDS = 50;

    /** Constructor. */
    public MotionEngine(ActivityEngine engine)
    {
        // A copy-on-write list lets observers be added or removed while notifyObservers is
        // iterating, even from inside a callback; a running loop keeps the list it started with.
        this.motionEngineObservers = new CopyOnWriteArrayList<MotionEngineObserver>();
        // Bounded at MAX_QUEUED_COMMANDS; once full, offer() returns false and the command is only
        // logged, never run.
        this.commandQueue = new ArrayBlockingQueue<Runnable>(MAX_QUEUED_COMMANDS);
        this.activityEngine = engine;
        // Registers this object so the engine's notifyInitialized and notifyTerminate callbacks
        // arrive here.
        this.activityEngine.setDelegate(this);
        log("Constructor of MotionEngine");
    }

    /** Initializes the engine for use. */
    public void initialize()
    {
        log("Initializing MotionEngine");
        // Set before the engine call, so a notifyInitialized that arrives while initialize() is
        // still running is not overwritten back to INITIALIZING.
        status = Status.INITIALIZING;
        activityEngine.setDelegate(this);
        activityEngine.initialize();
    }

    @Override
    public void notifyInitialized(MXError mxError)
    {
        // Reads mxError.getCode() before any check, so mxError must not be null.
        log("Initialization of MotionEngine done " + mxError.getCode());

        // On failure, status stays INITIALIZING and activityRecorder keeps its previous value, so
        // later commands go on being queued.
        if (mxError == MXError.OK)
        {
            this.activityRecorder = activityEngine.getActivityRecorder();
            status = Status.INITIALIZED;
        }
        else
        {
            Log.e(TAG, "Error initializing MotionEngine");
        }

        // Observers get the completion event before any queued command runs.
        this.notifyObservers(new MotionInitializationCompleteEvent(mxError));
        // Queued commands run here on the callback's thread, in the order they were issued,
        // once initialization has succeeded.
        if (mxError == MXError.OK)
        {
            flushCommandQueue();
        }
    }

    /** Terminates the engine. */
    public void terminate()
    {
        // Marks the shutdown as requested, so notifyTerminate can tell it apart from an unexpected
        // stop.
        status = Status.TERMINATING;
        activityEngine.setDelegate(this);
        activityEngine.terminate();
    }

    @Override
    public void notifyTerminate()
    {
        synchronized(status) {
            // Any status other than TERMINATING means the engine stopped without terminate() being
            // called.
            if(status != Status.TERMINATING) {
                log("Caught unexpected termination of MotionEngine");
                // restart the engine
                initialize();
            } else {
                status = Status.TERMINATED;
            }
            this.notifyObservers(new MotionTerminationCompleteEvent());
        }
    }

    public void addObserver(MotionEngineObserver observer) {
        motionEngineObservers.add(observer);
    }

    public void removeObserver(MotionEngineObserver observer) {
        motionEngineObservers.remove(observer);
    }

    public void removeObservers() {
        motionEngineObservers.clear();
    }

    /**
     * Routes the generic event to the observers as a typed call.
     * @param event  The motion event.
     */
    public void notifyObservers(MotionEvent event)
    {
        // Observers are called one after another; an exception from one stops delivery to the
        // rest.
        for (MotionEngineObserver observer : motionEngineObservers)
        {
            // Each cast relies on the type tag matching the event class; for example, a
            // MOTION_UPDATE event that is not a MotionUpdateEvent throws ClassCastException.
            switch (event.getMotionEventType())
            {
                case INITIALIZATION_COMPLETE:
                    observer.onInitializationComplete((MotionInitializationCompleteEvent) event);
                    break;
                case TERMINATION_COMPLETE:
                    observer.onTerminationComplete();
                    break;
                case MOTION_UPDATE:
                    observer.onUpdate((MotionUpdateEvent) event);
                    break;
                case LOCATION_CHANGE:
                    observer.onLocationChange((LocationChangeEvent) event);
                    break;
                case FINISH_SUMMARY:
                    observer.onFinishRun((MotionSummaryEvent) event);
                    break;
                case AUTO_PAUSED:
                    observer.onAutoPause();
                    break;
                case AUTO_RESUMED:
                    observer.onAutoResume();
                    break;
                // The throw happens inside the loop, so an unsupported type passes silently when
                // no observer is registered.
                default:
                    throw new UnsupportedOperationException("BasicMotionEngine does not handle events of type " + event.getMotionEventType());
            }
        }
    }

    public void calibrate()
    {
    }

    /**
     * Starts a run.
     */
    public void startRun(final RecordingType type)
    {
        // Deferred until the engine is initialized; up to MAX_QUEUED_COMMANDS calls can wait.
        runOnInitialized(new Runnable() {
            @Override
            public void run() {
                String simName = Environment.getExternalStorageDirectory().getPath() + "/simulations/longRun.dat";
                File file = new File(simName);

                // The simulation file is used only for RUNWALK and only when it exists as a
                // regular file; every other case starts a normal recording.
                if ((type == RecordingType.RUNWALK) && file.exists() && file.isFile()) {
                    /* Handling for a simulated long run */
                    log("Mock Scenario Run");
                    ActivityRecording simulatedRecording = getActivityRecorder().startSimulation(simName, 1.0f);
                    log("Starting run of type " + simulatedRecording.getType());
                } else {
                    /* Handling for normal runs */
                    log("Starting run of type " + String.valueOf(type));
                    getActivityRecorder().startNewRecording(type);
                }

                // The handler starts after the recording, so its first poll already sees the new
                // recording.
                motionRunHandler = new MotionRunHandler(MotionEngine.this);
                motionRunHandler.start();
            }
        });
    }

    /**
     * Pauses the current run.
     */
    public void pauseRun()
    {
        runOnInitialized(new Runnable() {
            @Override
            public void run() {
                log("pauseRun()");
                // Needs a current recording and a handler from startRun. When run right away, a
                // NullPointerException from either is caught in runOnInitialized.
                getActivityRecorder().getCurrentRecording().pause();
                motionRunHandler.pauseRun();
            }
        });
    }

    /**
     * Resumes the current run.
     */
    public void resumeRun()
    {
        runOnInitialized(new Runnable() {
            @Override
            public void run() {
                log("resumeRun()");
                getActivityRecorder().getCurrentRecording().resume();
                motionRunHandler.resumeRun();
            }
        });
    }

    /**
     * Ends the current run.
     */
    public void endRun()
    {
        runOnInitialized(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "RunService ending Run");

                // The handler reads the summary before finish() is called on the recording.
                motionRunHandler.finishRun();

                // The current recording may be null here
                if (getActivityRecorder().getCurrentRecording() != null)
                    getActivityRecorder().getCurrentRecording().finish();
            }
        });
    }

    /**
     * Allows or disallows auto pause.
     */
    public void allowAutoPause(boolean canAutoPause)
    {
        this.autoPausePreference = canAutoPause;
    }

    /**
     * Toggles auto pause on or off based on values passed in.
     *
     * @param autoPause True to set auto pause on, false to set it off.
     */
    public void setAutoPause(boolean autoPause)
    {
        // Only enabling is gated by the preference; disabling is always applied.
        if (!autoPausePreference && autoPause)
        {
            log("Ignoring request to enable auto pause");
        }
        else
        {
            log(autoPause ? "Enabling auto pause" : "Disabling auto pause");
            activityEngine.getActivityEngineOptions();
            activityEngine.getActivityEngineOptions().setOption(ActivityEngineOptions.AUTO_PAUSE_ENABLED,
                    (autoPause ? 1 : 0));
        }
    }

    public boolean isAutoPaused()
    {
        boolean isAutoPaused = false;

        ActivityRecorder recorder = getActivityRecorder();
        if(recorder != null) {
            ActivityRecording currentRecording = recorder.getCurrentRecording();
            if(currentRecording != null) {
                // Only the AUTO_PAUSED state counts; with no recorder or no current recording the
                // result is false.
                isAutoPaused = (currentRecording.getState() == ActivityRecordState.AUTO_PAUSED);
            }
        }
        return isAutoPaused;
    }

    /**
     * Gets an array of motionUpdateEvents for the most recent segment
     * @return List of new motion update events
     */
    public List<MotionUpdateEvent> getMotionUpdates()
    {
        // Empty when there is no current recording or snapshot.
        List<MotionUpdateEvent> motionUpdateEvents = new Vector<MotionUpdateEvent>();

        ActivityRecording recording = getActivityRecorder().getCurrentRecording();
        ActivityRecordingSnapshot snapshot = getActivityRecorder().getCurrentSnapshot();

        if (recording == null || snapshot == null)
        {
            return motionUpdateEvents;
        }

        /*
         * Every time we update we start at currentSegmentId which is the segment
         * we added to in the last update. We get the new locations for its
         * locationId and append the new events to motionUpdateEvents.
         * If we are on a new segment, all of its locations (all its
         * previous locations are 0, since they have already been processed)
         * will be added to motionUpdateEvents..
         */
        for (int segId = currentSegmentId; segId < recording.getNumberOfSegments(); segId++)
        {
            ActivityRecordingSegment seg = recording.getSegment(segId);

            // currentLocationId is the offset already read within currentSegmentId. Reads go in
            // chunks of at most MAX_POINTS; for example, 2500 new locations are read as 1000, 1000
            // and 500.
            while (currentLocationId != seg.getLocationCount())
            {
                int numLocations = seg.getLocationCount() - currentLocationId;
                if (numLocations > MAX_POINTS) {
                    numLocations = MAX_POINTS;
                }

                ActivityLocation[] history = seg.getLocations(currentLocationId, numLocations);

                for (ActivityLocation loc : history)
                {
                    // Every event in one call carries the same snapshot totals, cadence and signal
                    // values; only the position, speed, time and flags come from each location.
                    motionUpdateEvents.add(new MotionUpdateEvent(snapshot.cumulative.distanceM,
                            snapshot.cumulative.stepCount, snapshot.cumulative.durationS,
                            snapshot.cumulative.calories, loc.latitudeDegrees, loc.longitudeDegrees,
                            loc.altitudeMeters, loc.speedMetersPerSec, snapshot.cadenceStepsPerMin,
                            snapshot.gpsSignalStrength, snapshot.horizontalAccuracyMeters,
                            loc.locationUpdateTimeUtcSec, loc.hasFlagStatusSignalReacquired(),
                            loc.hasFlagStatusStopwatchResumed(), snapshot.cumulative.paceSecsPerMeter));
                }

                currentLocationId += numLocations; // The current locationId
            }

                // The offset is reset only for a FINISHED segment, so the next segment starts from
                // 0. An unfinished segment keeps its offset for the next call.
                if (seg.getState() == ActivityRecordState.FINISHED)
            {
                currentLocationId = 0;
            }
        }

        // The next call starts again at the last segment; for example, after segments 0 to 2 it
        // resumes at 2.
        currentSegmentId = recording.getNumberOfSegments() -1;

        return motionUpdateEvents;
    }

    /**
     * @return most recent location event or null
     */
    public LocationChangeEvent getLocationUpdate()
    {
        LocationChangeEvent updateEvent = null;
        ActivityRecordingSnapshot snapshot = getActivityRecorder().getCurrentSnapshot();

        if (null != snapshot)
        {
            // Position and speed come from the snapshot, not from the segment locations used by
            // getMotionUpdates.
            updateEvent = new LocationChangeEvent(snapshot.cumulative.distanceM,
                    snapshot.cumulative.stepCount, snapshot.cumulative.durationS,
                    snapshot.cumulative.calories, snapshot.location.latitudeDegrees,
                    snapshot.location.longitudeDegrees, snapshot.location.altitudeMeters,
                    snapshot.speedMetersPerSec, snapshot.cadenceStepsPerMin,
                    snapshot.gpsSignalStrength, snapshot.horizontalAccuracyMeters,
                    snapshot.cumulative.paceSecsPerMeter); 
        }

        return updateEvent;
    }

    /**
     * @return MotionSummaryEvent at the end of a run
     */
    public MotionSummaryEvent getMotionSummary()
    {
        MotionSummaryEvent summaryEvent = null;

        // Returns null when there is no current recording.
        if (null != getActivityRecorder().getCurrentRecording())
        {
            ActivityRecordingSummary summary = getActivityRecorder().getCurrentRecording().getSummary();
            log("ON MOTION SUMMARY-- summary: " + summary);
            summaryEvent = new MotionSummaryEvent(summary.distanceM, summary.startTimeUtcS,
                    summary.durationS, summary.activeTimeS, summary.calories);
        }

        return summaryEvent;
    }

    /**
     * Logs a message
     *
     * @param message The message to log.
     */
    public void log(String message)
    {
        Log.v(TAG,message);
    }

    /**
     * @return The id of the current recording, or 0 if there is none
     */
    public long getRecordingId()
    {
        if ((getActivityRecorder() != null) && (getActivityRecorder().getCurrentRecording() != null))
            return getActivityRecorder().getCurrentRecording().getId();
        else
            return 0;
    }

    /**
     *
     * @param recordingId For a previous run, this recordingid, reconstructs the
     *                    activity recording so that you can access all historical data.
     * @return The activity recording.
     */
    public ActivityRecording getRecording(long recordingId)
    {
        Log.d(TAG, " ACTIVITY RECORDER " + getActivityRecorder());
        Log.d(TAG, " RECORDING ID " + recordingId);

        if (getActivityRecorder() != null) {

            ActivityRecording record =  getActivityRecorder().getRecordingById(recordingId);
            Log.d(TAG, " GET BY RECORDING ID " + record);
        }

        return (getActivityRecorder() != null) ? getActivityRecorder().getRecordingById(recordingId) : null;
    }

    /**
     * @return The activity recorder.
     */
    final ActivityRecorder getActivityRecorder()
    {
        return activityRecorder;
    }

    /**
     * Indicates whether or the motion engine has completed initialization and is ready to receive
     * commands.
     *
     * @return true if the motion engine is initialized.
     */
    public boolean isInitialized()
    {
       return status == Status.INITIALIZED;
    }

    /**
     * Indicates whether or the motion engine is currently initializing.
     *
     * @return true if the motion engine is currently initializing.
     */
    public boolean isInitializing()
    {
        return status == Status.INITIALIZING;
    }

    /**
     * Restarts the run handler thread if there is none.
     */
    public void restart()
    {
        // Creates a handler only when the field is null; a handler whose run has finished still
        // counts as present.
        if(motionRunHandler == null)
        {
            motionRunHandler = new MotionRunHandler(this);
            motionRunHandler.start();
        }
    }

    /**
     * Runs the given runnable if the motion engine is initialized. Otherwise, place
     * in queue to be run once the motion engine initializes.
     * @param runnable The runnable to run.
     */
    private synchronized void runOnInitialized(Runnable runnable)
    {
        // Only NullPointerException is caught, and only for commands run immediately; queued
        // commands later run from flushCommandQueue without this catch.
        try
        {
            if (isInitialized())
            {
                log("running command");
                runnable.run();
            }
            else if (commandQueue.offer(runnable))
            {
                log("added command to queue");
            }
            else
            {
                log("failed to add command to queue");
            }
        }
        catch (NullPointerException npe)
        {
            // log the exception and move on.
            Crittercism.logHandledException(npe);
        }
    }

    /**
     * Runs all the instructions that were cached before initialization.
     */
    private synchronized void flushCommandQueue()
    {
        log("flushing queue");
        Runnable runnable;
        // poll() removes each command before it runs, so each queued command runs at most once, in
        // FIFO order.
        while ((runnable = commandQueue.poll()) != null)
        {
            log("running queued command");
            runnable.run();
        }
        log("flushed queue");
    }
}
