/*
 * Starts, simulates, looks up and deletes activity recordings, leaving their storage and lifecycle
 * to a RecordingManager. A live or simulated start finishes any current recording and starts one
 * of the resolved type. It then starts data collection, signals the calibrator and calls
 * applyResume. The simulation path also connects a SensorFile player to the location and
 * accelerometer receivers before loading the file. getCurrentSnapshot combines the latest location
 * fix, the live speed and cadence, and the current recording's summary. The options field is
 * static, so one setting is shared by every instance.
 */
package com.telnonex.activityengine;

import com.telnonex.datasimulation.SensorFile;
import com.telnonex.location.LocationManager2;
import com.telnonex.mxae.ActivityEngineOptions;
import com.telnonex.mxae.ActivityLocation;
import com.telnonex.mxae.ActivityRecordState;
import com.telnonex.mxae.ActivityRecorder;
import com.telnonex.mxae.ActivityRecording;
import com.telnonex.mxae.ActivityRecordingSnapshot;
import com.telnonex.mxae.ActivityRecordingSummary;
import com.telnonex.mxae.MXError;
import com.telnonex.mxae.RecordingType;
import com.telnonex.support.Logger;
import com.telnonex.support.TimePulseDispatcher;

import java.io.IOException;

import lombok.SneakyThrows;

import unnamed.ActivityMonitor2;
import unnamed.LocationProvider;
import unnamed.LocationView;
import unnamed.RecordingType2;
import unnamed.SensorRegistry;
import unnamed.SensorType;
import unnamed.SortField;

public final class ActivityRecorderImpl implements ActivityRecorder {

    private static final Logger log
    = Logger.getLogger(ActivityRecorderImpl.class);

    private RecordingManager recordings           = null;
    /**
     * Playback speed factor that startRealtimeSimulation passes on.
     */
    private final float defaultSpeed              = 1.f;
    /**
     * Static: calling setOptions on any instance replaces the value for all instances.
     */
    static ActivityEngineOptions options;

    @Override
    public ActivityRecording startNewRecording(RecordingType type) {
        return startRecordingOfType(type);
    }

    ActivityRecorderImpl() {
        super();
        recordings = new RecordingManager();
    }

    public ActivityRecordingImpl startRecordingOfType(final RecordingType type) {
        // Converts the public type to RecordingType2 through its integer value.
        return startRecording(RecordingType2.fromCode(type.getIntValue()));
    }

    public ActivityRecordingImpl startRecording(
    final RecordingType2 type) {
        // Stays null if opening the recording throws.
        ActivityRecordingImpl result  = null;

        try {
            RecordingType2 recordType = RecordingType2.fromCode(type.getCode());
            result = openRecording(recordType);
        } catch (Exception e) {
            // failure yields a null recording
        }
        return result;
    }

    @Override
    public ActivityRecording startRealtimeSimulation(String file) {
        return startSimulation(file, defaultSpeed);
    }

    @Override
    @SneakyThrows
    public ActivityRecording startSimulation(String file, float speedFactor) {

        // Simulation enables the sensor registry, whereas openRecording disables it.
        SensorRegistry.setEnabled(true);

        ActivityRecordingImpl	oldRecording = recordings.getCurrentRecording();
        if ( oldRecording != null) {
            oldRecording.finish();
        }

        // Each simulation replaces the static shared SensorFile with a new simulator.
        RecordingManager.sensorFile = SensorFile.getNewSimulator();

        // Outdoor files become RUNWALK, which receive the GPS wiring below; all other files become
        // TREADMILL.
        final RecordingType2	type
        = RecordingManager.sensorFile.isOutdoorRecording(file)
        ?   RecordingType2.RUNWALK
        : RecordingType2.TREADMILL;

        ActivityRecordingImpl newRecording = recordings.startRecording(type);
        // recording requested - start data collection
        DataCollectionBridge.startCollection(type, newRecording.getId());

        if (newRecording != null) {
            CalibrationListener calibrationListener = (CalibrationListener) ActivityEngineCore
                                     .getCalibrator();
            calibrationListener.onCalibrationStart();
        }

        RecordingManager.sensorFile.setPlaybackSpeed( speedFactor );

        // Only RUNWALK recordings route the simulator's GPS data to a step-tracker source and
        // register that tracker's pulse listener with the time-pulse dispatcher.
        if (type == RecordingType2.RUNWALK) {
            LocationManager2.getInstance().getCalculatorValue();
            RecordingManager.sensorFile.setGPSReceiver
            (LocationManager2.getInstance()
             .getStepTracker().findSource(-459)
             .getGPSReceiverImpl());

            TimePulseDispatcher.register
            (LocationManager2.getInstance()
             .getStepTracker().getPulseListener());
        }

        RecordingManager.sensorFile.setAccelerometerReceiver
        (ActivityMonitor2.getInstance().getCollector());

        // Listeners are registered before load, so they are in place before any playback data is
        // produced.
        SensorTagListener.register(newRecording, RecordingManager.sensorFile);
        try {
            // If loading fails, the recording is finished and force-deleted whatever its state,
            // and the error is passed up to the caller.
            RecordingManager.sensorFile.load(file);
        } catch (IOException e) {
            newRecording.finish();
            deleteRecordingById(newRecording.getId(), true);   // delete it!
            throw e;
        }
        // after all listening is set up
        newRecording.applyResume();

        return newRecording;
    }

    /*
     * Finishes any current recording and starts a new live recording
     * of the given type.
     */
    public ActivityRecordingImpl openRecording(RecordingType2 type) {

        // Starting a live recording disables the registry; the check at the end then activates the
        // two elevation sensors if the registry is still disabled and location has started.
        SensorRegistry.setEnabled(false);

        ActivityRecordingImpl	oldRecording = recordings.getCurrentRecording();
        if ( oldRecording != null) {
            oldRecording.finish();
        }

        // The previous recording has been finished first, so at most one recording is current.
        ActivityRecordingImpl newRecording = recordings.startRecording(type);
        // recording requested - start data collection

        DataCollectionBridge.startCollection(type, newRecording.getId());

        if (newRecording != null) {
            CalibrationListener calibrationListener = (CalibrationListener) ActivityEngineCore.getCalibrator();
            calibrationListener.onCalibrationStart();
            newRecording.applyResume();
        }

        // The step listener is added after applyResume.
        DataCollectionBridge.addStepListener();

        if(!(SensorRegistry.isEnabled()) && LocationManager2.getInstance().isStarted()) {
            SensorRegistry.activate(SensorType.GPS_ELEVATION);
            SensorRegistry.activate(SensorType.NMEA_ELEVATION);
        }

        return newRecording;
    }

    @Override
    public ActivityRecording getRecordingById(final long id) {
        return recordings.getRecording(id);
    }

    @Override
    public boolean isRecording() {
        return recordings.isActive();
    }

    @Override
    public ActivityRecording getCurrentRecording() {
        return recordings.getCurrentRecording();
    }

    @Override
    public ActivityRecordingSnapshot getCurrentSnapshot() {
        ActivityRecordingSnapshot s = new ActivityRecordingSnapshot();

        LocationProvider lm = LocationManager2.getExistingInstance();
        LocationView fix = lm.getLastLocation();

        // fall back to the previously known location
        if (fix == null) {
            fix = lm.getCurrentLocation();
        }

        // Location fields stay unset when neither the last nor the current location is available.
        if (fix != null) {
            s.location = new ActivityLocation(
                fix.getAltitudeBaro(),
                        fix.getLat(),
                        fix.getLon(),
                        (int) fix.getAlt(),
                        0.0,
                        fix.getBarAlt(),
                        fix.getSatellites(),
                        0.0,
                        fix.getTimestamp(),
                        fix.getStopMins(),
                        fix.getSpeedRaw()
            );
            s.headingDegrees = fix.getType();
            s.horizontalAccuracyMeters = fix.getFix().getHAcc();
            s.verticalAccuracyMeters = fix.getFix().getVAcc();
        }

        // Set whether or not a fix was found.
        s.gpsSignalStrength = lm.getSpeedConfidence();

        ActivityRecording cr = getCurrentRecording();
        // Speed, cadence and the cumulative summary are filled in only while a recording is
        // current.
        if (cr != null) {
            s.speedMetersPerSec = ActivityEngineCore.getCurrentSpeed();
            s.cadenceStepsPerMin = ActivityEngineCore.getCurrentCadence();

            ActivityRecordingSummary ss = cr.getSummary();
            if (ss != null) {
                s.cumulative = new ActivityRecordingSummary(ss);
            }
        }

        return s;
    }

    @Override
    public long[] getAllRecordingIds() {
        return recordings.listRecordingIds();
    }

    @Override
    public long[] getSortedRecordings(final SortField sortField, final boolean ascending) {
        return recordings.listRecordingIdsFiltered(sortField, ascending);
    }

    @Override
    public MXError deleteRecording(long id) {
        return deleteRecordingById(id, false);
    }

    /**
     * An unknown id gives GENERAL_ERROR. A recording that is neither FINISHED nor INVALID gives
     * RECORDING_IN_PROGRESS unless forceDelete is true. Otherwise the recording is deleted and OK
     * is returned.
     */
    public MXError deleteRecordingById(final long id, boolean forceDelete) {
        MXError	result = MXError.GENERAL_ERROR;

        final ActivityRecordingImpl	recording = recordings.getRecording(id);

        if (recording != null) {
            ActivityRecordState	rs = recording.getState();
            if (forceDelete || rs == ActivityRecordState.FINISHED
                    || rs == ActivityRecordState.INVALID) {
                recordings.deleteRecording(id);
                result = MXError.OK;
            } else {
                result = MXError.RECORDING_IN_PROGRESS;
            }
        }

        return result;
    }

    public void setOptions(final ActivityEngineOptions	ops) {
        options = ops;
    }

    @Override
    public String[] getDataCollectionFilePaths() {
        // Passes whether a current recording exists and whether recording has started. A null
        // result becomes an empty array.
        String[] result = DataCollectionBridge.getCollectionFilePaths(
            recordings.getCurrentRecording()!= null, recordings.isRecordingStarted());
        if (result == null) {
            result = new String[0];
        }

        if (log.isLoggable(Logger.LogLevel.LOG_LEVEL_DEBUG)) {
        }
        return result;
    }

    /**
     * Does nothing when no recording is current.
     */
    synchronized void flushCurrentSlots() {
        ActivityRecordingImpl	rec = recordings.getCurrentRecording();
        if (rec != null) {
            rec.flushSlots();
        }
    }

    /**
     * Same as flushCurrentSlots, but flushes the current recording's locations.
     */
    synchronized void flushCurrentLocations() {
        ActivityRecordingImpl rec = recordings.getCurrentRecording();
        if (rec != null) {
            rec.flushLocations();
        }
    }

}
