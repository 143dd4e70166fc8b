/*
 * Tracks one activity recording through its states (RECORDING, PAUSED, AUTO_PAUSED, FINISHED) and
 * writes each change, with timed metadata events, through the RecordingManager. Motion and step
 * samples arrive through onMotionSample and onStepSample. They raise the summary totals, feed the
 * current segment and the auto-calibration tracker, and can trigger auto-pause and auto-resume.
 * Duration is added to the summary only when a running stretch closes, so getSummary adds the live
 * stretch measured from segmentStartMs. finish stops sensing, hands the tracker's histogram and
 * correction segments to the calibrator, saves everything and may export data-collection files.
 * getSummaryAtDistance and getGraphSamples rebuild results from stored locations, slots and
 * records.
 */
package com.telnonex.activityengine;

import com.telnonex.location.AutoCal;
import com.telnonex.location.AutocalState;
import com.telnonex.location.CalSegment;
import com.telnonex.location.LocationManager2;
import com.telnonex.mxae.ActivityEngineOptions;
import com.telnonex.mxae.ActivityLocation;
import com.telnonex.mxae.ActivityRecordState;
import com.telnonex.mxae.ActivityRecordingGraphSample;
import com.telnonex.mxae.ActivityRecordingSegment;
import com.telnonex.mxae.ActivityRecordingSlot;
import com.telnonex.mxae.ActivityRecordingSummary;
import com.telnonex.mxae.Gender;
import com.telnonex.mxae.MXError;
import com.telnonex.mxae.RecordingType;
import com.telnonex.mxae.SlotResolution;
import com.telnonex.support.Logger;
import com.telnonex.support.TimePulseDispatcher;
import com.telnonex.support.WakeLockManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import unnamed.ActivityReader;
import unnamed.ActivityStats2;
import unnamed.EventRecord;
import unnamed.RecordingType2;
import unnamed.SensorRegistry;
import unnamed.SensorSnapshot;
import unnamed.SnapshotConsumer;
import unnamed.StepData;
import unnamed.StepDataListener;

/**
 * The summary field is the shared state: state changes and both synchronized sample callbacks
 * update it in place.
 */
public final class ActivityRecordingImpl implements RecordingHandle, StepDataListener {
   private static final Logger log = Logger.getLogger(ActivityRecordingImpl.class);
   private final long recordingId;
   /**
    * Holds state and running totals; durationS counts only closed running stretches, and the open
    * stretch is added on read.
    */
   private final ActivityRecordingSummary summary;
   private RecordingSegment currentSegment;
   private int segmentCount;
   /**
    * Wall-clock milliseconds at which the current running stretch began; getSummary, applyPause
    * and finish add the time since it to durationS.
    */
   private long segmentStartMs;
   private RecordingManager dataStore = null;
   /**
    * Created only in the constructor, and only for an unfinished recording; startSensing and
    * stopSensing dereference it.
    */
   private ActivityTracker sensors = null;
   private ActivityLocation lastLocation;
   private boolean calibrationSuitable;
   private boolean locationReceived = false;
   /**
    * True from pause() until the next applyResume; picks the reportEvent code in applyPause and
    * affects how finish handles an auto-paused recording.
    */
   private boolean userPaused = false;
   /**
    * True when the latest motion sample had both lat and alt equal to zero; such samples keep an
    * auto-paused recording paused.
    */
   private boolean stationary;
   /**
    * Set by a sample with positive lat and cleared on every applyResume, so auto-pause needs fresh
    * motion after each resume.
    */
   private boolean moving;
   /**
    * Time of the last applyResume, passed to DataCollectionBridge.reportEvent as the start of the
    * reported interval.
    */
   private long resumeTimeMs;

   private final boolean gpsLocked = false;
   /**
    * Auto-calibration tracker that follows the recording state: it is paused and resumed with it
    * and stopped in finish to yield correction segments and a histogram.
    */
   private final AutoCal gpsTracker;

   /**
    * A recording loaded in RECORDING, PAUSED or AUTO_PAUSED gets its sensor tracker and location
    * tracking back here; sensing itself is started later, through applyResume.
    */
   ActivityRecordingImpl(long recordingId, int totalSegments, RecordingSegment currentSegment,
         ActivityRecordingSummary summary, RecordingManager dataStore) {
      this.stationary = false;
      this.moving = false;
      this.resumeTimeMs = 0L;
      this.dataStore = dataStore;
      this.summary = new ActivityRecordingSummary(summary);
      this.recordingId = recordingId;
      this.segmentCount = totalSegments;
      this.currentSegment = currentSegment;
      // Created for every recording, finished or not, so pause, resume and finish can call it
      // without a null check.
      this.gpsTracker = ((Calibrator2) ActivityEngineCore.getCalibrator()).createLocationTracker();

      // a recording that is still in progress needs its sensors and trackers back
      if(summary.state == ActivityRecordState.RECORDING || summary.state == ActivityRecordState.PAUSED
            || summary.state == ActivityRecordState.AUTO_PAUSED) {
         this.sensors = new ActivityTracker(this, dataStore);

         ((CalibrationListener) ActivityEngineCore.getCalibrator()).onCalibrationEnd(
               RecordingType2.fromCode(summary.type.getIntValue()));
         // AUTO_PAUSED counts as running here because auto-pause leaves sensing on; a PAUSED
         // recording leaves the tracker idle.
         if(summary.state == ActivityRecordState.RECORDING || summary.state == ActivityRecordState.AUTO_PAUSED) {
            this.gpsTracker.start();
         }

         // Location tracking and pressure updates are switched on for every unfinished recording;
         // finish switches them off again.
         ActivityEngineCore.getLocationTracker().setTracking(true, false);
         ActivityEngineCore.getLocationTracker().setPressureUpdates(true);
         // RUNWALK also marks location as available, and it asks for high accuracy only while
         // actually recording.
         if(summary.type == RecordingType.RUNWALK) {
            ActivityEngineCore.getLocationTracker().setAvailable(true, false);
            if(summary.state == ActivityRecordState.RECORDING) {
               LocationManager2 locationManager = LocationManager2.getInstance();
               if(locationManager != null) {
                  locationManager.setHighAccuracyMode();
               }
            }
         }
      }
   }

   @Override
   public long getId() {
      return this.recordingId;
   }

   @Override
   public RecordingType getType() {
      return this.summary.type;
   }

   /**
    * Converts the summary type through its integer code.
    */
   public RecordingType2 getActivityKind() {
      return RecordingType2.fromCode(this.summary.type.getIntValue());
   }

   @Override
   public ActivityRecordState getState() {
      return this.summary.state;
   }

   /**
    * Builds a fresh summary each call, so callers see live duration, cadence and pace without
    * touching the stored totals.
    */
   @Override
   public ActivityRecordingSummary getSummary() {
      ActivityRecordingSummary ret = new ActivityRecordingSummary(this.summary);
      // FINISHED, PAUSED and AUTO_PAUSED already hold their full duration. INVALID and NO_STATE
      // report zero. Any other state is running and adds the open stretch.
      if(ret.state != ActivityRecordState.FINISHED && ret.state != ActivityRecordState.PAUSED
            && ret.state != ActivityRecordState.AUTO_PAUSED) {
         if(ret.state != ActivityRecordState.INVALID && ret.state != ActivityRecordState.NO_STATE) {
            // Example: 120 s stored and a stretch begun 30 s ago give 150 s.
            ret.durationS = this.summary.durationS + (double)(System.currentTimeMillis() - this.segmentStartMs) * 0.001D;
         } else {
            ret.durationS = 0.0D;
         }
      } else {
         ret.durationS = this.summary.durationS;
      }

      // Steps per minute, rounded: 300 steps over 150 s give 300*60/150 = 120. The 1 s guard
      // avoids dividing by a near-zero duration.
      ret.averageCadence = ret.durationS > 1.0D?(int)((double)(this.summary.stepCount * 60) / ret.durationS + 0.5D):0;
      // Seconds per meter: 150 s over 500 m gives 0.3; distances of 1 m or less report 0.
      ret.paceSecsPerMeter = this.summary.distanceM > 1.0D?ret.durationS / this.summary.distanceM:0.0D;
      return ret;
   }

   @Override
   public ActivityRecordingSlot[] getSlots(SlotResolution res) {
      return this.dataStore.getSlots(this.recordingId, res);
   }

   /**
    * The flag is set before applyPause so reportEvent receives code 1, and the sensor file is
    * paused only while sensor recording is enabled.
    */
   @Override
   public void pause() {
      this.userPaused = true;
      if(SensorRegistry.isEnabled() && RecordingManager.sensorFile != null) {
         RecordingManager.sensorFile.setPaused(true);
      }

      this.pauseNow();
   }

   /**
    * Pauses like a user pause but leaves userPaused and the sensor file untouched.
    */
   public void pauseNow() {
      this.applyPause(false);
   }

   /**
    * Handles both user pause and auto-pause; the metadata event name written here is what
    * getPauseIntervals matches later.
    */
   private void applyPause(boolean automatic) {
      String eventType = automatic?"AUTOPAUSE":"PAUSE";
      // Event time is stored in seconds as a double, the unit getPauseIntervals and
      // adjustDurationForPauses compare in.
      this.dataStore.addMetadata(this.recordingId, eventType, (double)System.currentTimeMillis() * 0.001D);
      if(ActivityRecorderImpl.options.getOption(ActivityEngineOptions.AUTO_PAUSE_ENABLED) == ActivityEngineOptions.ENABLED) {
      }

      // Only a RECORDING state pauses, so a repeated pause never adds duration twice. A user pause
      // while auto-paused only stops sensing and sets PAUSED. Auto-pause leaves sensing on so later
      // motion samples can trigger auto-resume.
      if(this.summary.state == ActivityRecordState.RECORDING) {
         if(!automatic) {
            this.stopSensing();
         }

         this.currentSegment.pause();
         this.summary.state = automatic?ActivityRecordState.AUTO_PAUSED:ActivityRecordState.PAUSED;
         // Closes the running stretch; a stretch begun 45.5 s ago adds 45.5 s.
         this.summary.durationS += (double)(System.currentTimeMillis() - this.segmentStartMs) * 0.001D;
         this.gpsTracker.pause();
         DataCollectionBridge.pushNamedTag("STOPWATCH_PAUSE", 0);
         // Code 1 marks a user pause and 2 an automatic one, covering the interval since the last
         // resume.
         DataCollectionBridge.reportEvent(this.userPaused?1:2, this.resumeTimeMs,
               System.currentTimeMillis(), this.summary.durationS, 0);
      } else if(!automatic && this.summary.state == ActivityRecordState.AUTO_PAUSED) {
         this.stopSensing();
         this.summary.state = ActivityRecordState.PAUSED;
      }

      // The state is written to the store on every call, even when no transition happened.
      this.dataStore.setRecordingState(this.recordingId, this.summary.state.getIntValue());
      this.lastLocation = null;
   }

   /**
    * The AUTO_RESUME event closes an open pause interval in getPauseIntervals, just like RESUME.
    */
   private void autoResume() {
      this.dataStore.addMetadata(this.recordingId, "AUTO_RESUME", (double)System.currentTimeMillis() * 0.001D);
      this.applyResume();
   }

   /**
    * Logs RESUME first so the pause interval ends at this time, then un-pauses the sensor file
    * when sensor recording is enabled.
    */
   @Override
   public void resume() {
      this.dataStore.addMetadata(this.recordingId, "RESUME", (double)System.currentTimeMillis() * 0.001D);
      if(SensorRegistry.isEnabled() && RecordingManager.sensorFile != null) {
         RecordingManager.sensorFile.setPaused(false);
      }

      this.applyResume();
   }

   /**
    * From PAUSED it restarts everything, sensing included. From AUTO_PAUSED sensing is still on,
    * so only the segment, tracker and clock resume. From RECORDING only the stretch clock and
    * sensing restart. Other states change only the reset fields.
    */
   public void applyResume() {
      this.resumeTimeMs = System.currentTimeMillis();
      if(this.sensors != null) {
         this.sensors.resetFilters();
      }

      // Cleared so auto-pause cannot fire again until a new sample with positive lat arrives.
      this.moving = false;
      boolean isAutoResume = this.summary.state == ActivityRecordState.AUTO_PAUSED;
      if(this.summary.state != ActivityRecordState.PAUSED && !isAutoResume) {
         if(this.summary.state == ActivityRecordState.RECORDING) {
            // Restarts the stretch clock, so time since the previous segmentStartMs is not added
            // to durationS.
            this.segmentStartMs = System.currentTimeMillis();
            this.startSensing();
         }
      } else {
         this.currentSegment.resume();
         this.summary.state = ActivityRecordState.RECORDING;
         this.gpsTracker.resume();
         this.segmentStartMs = System.currentTimeMillis();
         if(!isAutoResume) {
            this.startSensing();
         }

         this.dataStore.setRecordingState(this.recordingId, this.summary.state.getIntValue());
         DataCollectionBridge.pushNamedTag("STOPWATCH_RESUME", 0);
      }

      this.userPaused = false;
   }

   /**
    * Order matters: the STOP event, then only for an unfinished recording: stop sensing, close the
    * segment, add the last stretch, mark FINISHED, collect calibration data, save, switch tracking
    * off, apply corrections and export. The finally block runs in every case.
    */
   @Override
   public void finish() {
      this.dataStore.addMetadata(this.recordingId, "STOP", (double)System.currentTimeMillis() * 0.001D);
      if(SensorRegistry.isEnabled()) {
         LocationManager2 locationManager = LocationManager2.getInstance();
         // Looks up the LocationManager2 instance with no null check, unlike startSensing and
         // stopSensing.
         TimePulseDispatcher.unregister(locationManager.getStepTracker().getPulseListener());
      }

      try {
         if(this.summary.state == ActivityRecordState.RECORDING || this.summary.state == ActivityRecordState.PAUSED
               || this.summary.state == ActivityRecordState.AUTO_PAUSED) {
            if(!this.userPaused && this.summary.state == ActivityRecordState.AUTO_PAUSED) {
               this.segmentStartMs = System.currentTimeMillis();
            }

            this.stopSensing();
            TimePulseDispatcher.reset();
            DataCollectionBridge.removeStepListener();
            this.currentSegment.finish();
            // Read after the segment finishes, so the recording takes the segment's final ascent
            // and descent.
            this.summary.totalAscentM = this.currentSegment.summary.totalAscentM;
            this.summary.totalDescentM = this.currentSegment.summary.totalDescentM;
            // Paused recordings already added their last stretch in applyPause, so only a running
            // one adds time here.
            if(this.summary.state != ActivityRecordState.PAUSED && this.summary.state != ActivityRecordState.AUTO_PAUSED) {
               this.summary.durationS += (double)(System.currentTimeMillis() - this.segmentStartMs) * 0.001D;
            }

            this.summary.state = ActivityRecordState.FINISHED;
            Calibrator2 calibrator = (Calibrator2) ActivityEngineCore.getCalibrator();
            // Stopping the tracker yields the correction segments; a null histogram means nothing
            // to calibrate from, so the recording is marked unsuitable.
            ArrayList corrList = this.gpsTracker.stop();
            int[][] hist = this.gpsTracker.getHistogramTable();

            if(hist == null) {
               this.calibrationSuitable = false;
            } else {
               // The histogram is stored under this recording id before checkRecording evaluates
               // the same id.
               calibrator.setPoints(this.recordingId, hist);
               this.calibrationSuitable = ((Calibrator2) ActivityEngineCore.getCalibrator()).checkRecording(this.recordingId);
            }

            this.dataStore.saveSplit(this.currentSegment);
            // State is FINISHED and suitability is set before this call, so anything saveRecording
            // reads from this handle sees the final values.
            this.dataStore.saveRecording(this);
            // Undoes the tracking setup made in the constructor.
            ActivityEngineCore.getLocationTracker().setAvailable(false, true);
            ActivityEngineCore.getLocationTracker().setTracking(false, true);
            ActivityEngineCore.getLocationTracker().setPressureUpdates(false);
            if(corrList != null) {
               int segmentIndex = 0;

               // Each correction segment is applied on its own and the engine is reset and stopped
               // after each. Segment distance is scaled by 100 and rounded (12.345 gives 1235),
               // and the total distance is rounded to whole meters.
               for(CalSegment calSegment : (ArrayList<CalSegment>) corrList) {
                  if(calibrator.calibrateWithLocation(this.recordingId, (int)(calSegment.getDistance() * 100.0D + 0.5D),
                        (int)(this.summary.distanceM + 0.5D), calSegment) == MXError.OK) {
                  }

                  calibrator.resetEngine();
                  calibrator.stopEngine();
                  ++segmentIndex;
               }
            }

            if(DataCollectionBridge.isAvailable() && DataCollectionBridge.isCollectionInProgress()) {
               DataCollectionBridge.reportEvent(0, this.resumeTimeMs, System.currentTimeMillis(), this.summary.durationS, 0);
               DataCollectionBridge.pushNamedTag("STOPWATCH_STOP", 0);
               DataCollectionBridge.endCollection();
               // Start time in milliseconds as uppercase hex: 1000.5 s gives 1000500 ms, written
               // "F4434".
               String startTimeHex = String.format("%X", Long.valueOf((long)(this.summary.startTimeUtcS * 1000.0D)));
               // A negative calibrated distance is passed as positive (-800 gives 800); zero or
               // positive becomes -1.
               int calibratedDistance = this.summary.calibratedDistanceM < 0?-this.summary.calibratedDistanceM:-1;
               // Calories are divided by 1000, and duration is truncated to whole seconds before
               // scaling, so 95.7 s is sent as 95000 ms.
               DataCollectionBridge.saveCollectionParams(startTimeHex, this.summary.distanceM, this.summary.stepCount,
                     (double)this.summary.calories / 1000.0D, calibrator.getUserHeight(), calibrator.getUserWeight(),
                     calibrator.getUserAge(), calibrator.getUserGender() == Gender.FEMALE, (long)this.summary.durationS * 1000L,
                     this.summary.totalAscentM, calibratedDistance, Calibrator2.lastRecordingId);
               String calPath = DataCollectionBridge.getCollectionFolderPath() + File.separator + "cal_after.dat";
               calibrator.exportCalibration(this.getActivityKind(), calPath);
               String dbExportPath = DataCollectionBridge.getCollectionFolderPath() + File.separator + "recording.db";
               ActivityEngineCore.getStorageDb().exportRecording(this.recordingId, dbExportPath);
            }

            if(DataCollectionBridge.isAvailable() && RecordingManager.sensorFile != null) {
               RecordingManager.sensorFile.reset();
            }

            ((CalibrationListener) ActivityEngineCore.getCalibrator()).onCalibrationEnd(Calibrator2.defaultType);
         }
      } finally {
         // Runs even when a step above throws; the exception still reaches the caller.
         SensorRegistry.setEnabled(false);
      }
   }

   /**
    * Takes the wake lock on every call but starts the core, listening and location tracker only
    * when the sensor tracker is not already running. The tracker is prepared, the sensors resume
    * and are set as its listener, and only then does it start.
    */
   void startSensing() {
      WakeLockManager.getInstance().acquire("ActivityRecordingImplCpuKeepAlive");
      if(!this.sensors.isRunning()) {
         ActivityEngineCore.getCoreWrapper().start();
         ActivityEngineCore.startListening();
         ActivityEngineCore.getLocationTracker().prepare();
         this.sensors.onResume();
         ActivityEngineCore.getLocationTracker().setListener(this.sensors);
         ActivityEngineCore.getLocationTracker().start();

         // RUNWALK also switches location to high accuracy and updates the calculator.
         if(this.getType() == RecordingType.RUNWALK) {
            LocationManager2 locationManager = LocationManager2.getInstance();
            if(locationManager != null) {
               locationManager.setHighAccuracyMode();
               locationManager.updateCalculator(true);
            }
         }
      }

   }

   /**
    * Rebuilds the totals from the start up to a distance. Whole locations from segment 0 give
    * distance and calories up to the last one that fits. Ten-second slots up to that location's
    * time give steps, active time and duration. Further slot distance covers the rest. Returns
    * null beyond the recorded distance.
    */
   @Override
   public ActivityRecordingSummary getSummaryAtDistance(double distance) {
      ActivityRecordingSummary ret = this.getSummary();
      double totalDuration = ret.durationS;
      if(distance > ret.distanceM) {
         return null;
      } else {
         // Remembered before the fields are zeroed, so the result gets a calibrated distance only
         // if the recording had one.
         boolean calTrack = ret.calibratedDistanceM != 0.0D;
         ret.stepCount = 0;
         ret.distanceM = 0.0D;
         ret.calories = 0;
         ret.activeTimeS = 0.0D;
         ret.durationS = 0.0D;
         ret.averageCadence = 0;
         ret.paceSecsPerMeter = 0.0D;
         ret.totalAscentM = 0;
         ret.totalDescentM = 0;
         ret.calibratedDistanceM = 0;

         // Only the first segment's locations and slots are used.
         ActivityLocation[] locations = this.getSegment(0).getLocations();
         double distFirst = 0.0D;
         double lastLocationTimeS = 0.0D;

         // walk the GPS locations up to the requested distance
         for(ActivityLocation location : locations) {
            // Stops before the first location that would overshoot: with a 250 m target and 100 m
            // steps, distFirst ends at 200.
            if(distFirst + location.distanceMeters > distance) {
               break;
            }

            distFirst += location.distanceMeters;
            lastLocationTimeS = location.locationUpdateTimeUtcSec;

            ret.calories = (int)((double)ret.calories + location.calories);
         }

         // When the locations carried no calories, the slots supply them instead.
         boolean calTarget = ret.calories == 0;
         ActivityRecordingSlot[] tenSecSlots = this.getSegment(0).getSlots(SlotResolution.TEN_SECONDS);
         int offset = 0;
         int nslots = 0;
         if(tenSecSlots != null) {
            nslots = tenSecSlots.length;
         }

         // Adds whole slots that end by the last location's time. With that time at start+37 s,
         // the slots at +0, +10 and +20 are added and the slot at +30 is not.
         while(offset < nslots && tenSecSlots[offset].startTimeUtcS + 10.0D <= lastLocationTimeS) {
            this.addSlot(ret, tenSecSlots[offset], false, calTarget);
            ++offset;
         }

         double splitFraction;
         double usedFraction;
         // Continuing that example, the slot at +30 s is split at (37-30)/10 = 0.7.
         if(offset < nslots && lastLocationTimeS > tenSecSlots[offset].startTimeUtcS) {
            splitFraction = (lastLocationTimeS - tenSecSlots[offset].startTimeUtcS) / 10.0D;
            usedFraction = splitFraction;
         } else {
            usedFraction = splitFraction = 0.0D;
         }

         if(splitFraction > 0.0D) {
            // Distance is excluded here because the locations already counted it.
            this.addSlotFraction(ret, tenSecSlots[offset], false, calTarget, splitFraction);
         }

         // The unused 0.3 of the split slot is still available to cover the remaining distance.
         double remainingFraction = 1.0D - usedFraction;
         ret.distanceM = distFirst;

         // cover the rest of the distance with slot data
         for(distance -= distFirst; offset < nslots; ++offset) {
            double slotDist = tenSecSlots[offset].distanceM;
            double distMissing = remainingFraction * slotDist;
            // The last slot is scaled by the fraction of its distance needed, and its time end
            // moves by the same amount past the part already used.
            if(distance <= distMissing) {
               double fraction = distance / slotDist;
               this.addSlotScaled(ret, tenSecSlots[offset], true, true, distance / slotDist,
                     1.0D - remainingFraction + fraction);
               break;
            }

            if(remainingFraction != 1.0D) {
               this.addSlotScaled(ret, tenSecSlots[offset], true, true, remainingFraction, 1.0D);
               distance -= tenSecSlots[offset].distanceM * remainingFraction;
               remainingFraction = 1.0D;
            } else {
               this.addSlot(ret, tenSecSlots[offset], true, true);
               distance -= tenSecSlots[offset].distanceM;
            }
         }

         // Until now durationS is wall time from the start, as addSlot and addSlotScaled set it;
         // pauses are taken out here.
         this.adjustDurationForPauses(ret);
         // Capped so the result never exceeds the live duration of the whole recording.
         if(ret.durationS > totalDuration) {
            ret.durationS = totalDuration;
         }

         ret.averageCadence = (int)((double)(ret.stepCount * 60) / ret.durationS + 0.5D);
         ret.paceSecsPerMeter = ret.distanceM > 1.0D?ret.durationS / ret.distanceM:0.0D;
         if(calTrack) {
            // Rounded to whole meters, and only when the original had a calibrated distance.
            ret.calibratedDistanceM = (int)(ret.distanceM + 0.5D);
         }

         return ret;
      }
   }

   /**
    * Pairs each opening PAUSE or AUTOPAUSE with the next RESUME or AUTO_RESUME, in the order
    * loadEngineEvents returns them. Repeated pauses keep the first time. A resume with no open
    * pause is ignored, and a pause never resumed gives no interval.
    */
   public ArrayList getPauseIntervals() {
      EventRecord[] events = this.dataStore.loadEngineEvents(this.recordingId);
      boolean pauseEncountered = false;
      double pauseTime = 0.0D;
      ArrayList result = new ArrayList();

      for(int i = 0; i < events.length; ++i) {
         if(("PAUSE".equals(events[i].eventType) || "AUTOPAUSE".equals(events[i].eventType))
               && !pauseEncountered) {
            pauseEncountered = true;
            pauseTime = events[i].timestampUtcSec;
         }

         if(("RESUME".equals(events[i].eventType) || "AUTO_RESUME".equals(events[i].eventType))
               && pauseEncountered) {
            result.add(new PauseInterval(pauseTime, events[i].timestampUtcSec));
            pauseEncountered = false;
         }
      }

      return result;
   }

   /**
    * Takes the window from the start time to start plus durationS. Pauses that start after the
    * window are skipped and pauses that start before it are not counted. Example: window 1000–1300
    * with pauses 1100–1150 and 1280–1400 subtracts 50 + 20, so the result is 230.
    */
   private void adjustDurationForPauses(ActivityRecordingSummary summary) {
      double segmentStart = summary.startTimeUtcS;
      double segmentEnd = summary.startTimeUtcS + summary.durationS;
      double totalPause = 0.0D;

      for(PauseInterval pauseInterval : (ArrayList<PauseInterval>) this.getPauseIntervals()) {
         if(pauseInterval.pauseTimeS > segmentEnd) {
            continue;
         }

         if(pauseInterval.pauseTimeS >= segmentStart && pauseInterval.resumeTimeS <= segmentEnd) {
            totalPause += pauseInterval.duration();
            continue;
         }

         if(pauseInterval.pauseTimeS >= segmentStart && pauseInterval.resumeTimeS > segmentEnd) {
            totalPause += segmentEnd - pauseInterval.pauseTimeS;
         }
      }

      summary.durationS = segmentEnd - segmentStart - totalPause;
   }

   /**
    * Counts are added, but duration is set to the slot's end minus the recording start; a slot
    * starting at start+20 s gives 30 s.
    */
   private void addSlot(ActivityRecordingSummary summary, ActivityRecordingSlot slot, boolean addDistance,
         boolean addCalories) {
      summary.stepCount += slot.stepCount;
      if(addDistance) {
         summary.distanceM += slot.distanceM;
      }

      if(addCalories) {
         summary.calories += slot.calories;
      }

      summary.activeTimeS += slot.activeTimeS;
      summary.durationS = slot.startTimeUtcS + 10.0D - summary.startTimeUtcS;
   }

   /**
    * Uses one fraction for both the counts and the slot's time.
    */
   private void addSlotFraction(ActivityRecordingSummary summary, ActivityRecordingSlot slot,
         boolean addDistance, boolean addCalories, double fraction) {
      this.addSlotScaled(summary, slot, addDistance, addCalories, fraction, fraction);
   }

   /**
    * dist scales the counts, with steps and calories rounded to the nearest integer (17 steps at
    * 0.7 give 12); time puts the duration end inside the slot, so 0.7 ends 7 s into it.
    */
   private void addSlotScaled(ActivityRecordingSummary summary, ActivityRecordingSlot slot,
         boolean addDistance, boolean addCalories, double dist, double time) {
      summary.stepCount += (int)((double)slot.stepCount * dist + 0.5D);
      if(addDistance) {
         summary.distanceM += slot.distanceM * dist;
      }

      if(addCalories) {
         summary.calories += (int)((double)slot.calories * dist + 0.5D);
      }

      summary.activeTimeS += slot.activeTimeS * dist;
      summary.durationS = slot.startTimeUtcS + 10.0D * time - summary.startTimeUtcS;
   }

   /**
    * Tears down in the reverse order of startSensing, and only while the sensor tracker runs; the
    * wake lock is released on every call.
    */
   private void stopSensing() {
      if(this.sensors.isRunning()) {
         if(this.getType() == RecordingType.RUNWALK) {
            LocationManager2 locationManager = LocationManager2.getInstance();
            if(locationManager != null) {
               locationManager.stop();
               locationManager.setLowPowerMode();
            }
         }

         ActivityEngineCore.getLocationTracker().stop();
         this.sensors.onPause();
         // Detached only after the sensors pause, so the location tracker stops feeding them.
         ActivityEngineCore.getLocationTracker().setListener((SnapshotConsumer)null);
         ActivityEngineCore.getCoreWrapper().stop();
         ActivityEngineCore.stopListeningIfIdle();
      }

      WakeLockManager.getInstance().release("ActivityRecordingImplCpuKeepAlive");
   }

   @Override
   public ActivityRecordingSegment getCurrentSegment() {
      return this.currentSegment;
   }

   @Override
   public int getNumberOfSegments() {
      return this.segmentCount;
   }

   /**
    * Loaded from the data store on every call.
    */
   @Override
   public ActivityRecordingSegment getSegment(int n) {
      return this.dataStore.getSplitRecording(this.recordingId, n);
   }

   @Override
   public boolean isSuitableForCalibration() {
      return this.calibrationSuitable;
   }

   void setCalibrationSuitable(boolean suitable) {
      this.calibrationSuitable = suitable;
   }

   void flushSlots() {
      this.sensors.markSlotsReady();
   }

   void flushLocations() {
      this.sensors.flush();
   }

   /**
    * A stationary sample (lat and alt both zero) is dropped entirely while auto-paused. Any other
    * sample first auto-resumes, then adds alt to distance and its calories to the totals.
    * sample.kind sends it to the calibration tracker. A zero-lat sample after motion auto-pauses
    * when that option is enabled.
    */
   synchronized void onMotionSample(SensorSnapshot sample) {
      this.locationReceived = true;
      this.stationary = sample.lat == 0.0D && sample.alt == 0.0D;
      if(sample.lat > 0.0D) {
         this.moving = true;
      }

      if(this.summary.state == ActivityRecordState.AUTO_PAUSED) {
         if(this.stationary) {
            return;
         }

         this.autoResume();
      }

      this.summary.distanceM += sample.alt;
      this.summary.calories += sample.calories;
      if(this.currentSegment != null) {
         this.currentSegment.accumulate(sample);
      }

      // Only kind 3 can change calState, so the flags below are written only on samples that carry
      // a location sample.
      AutocalState calState = AutocalState.AUTOCAL_NONE;
      switch(sample.kind) {
      case 1:
         this.gpsTracker.setMode(sample.tag);
         break;
      case 2:
         this.gpsTracker.onLocation(sample.cuSample);
         break;
      case 3:
         calState = this.gpsTracker.update(sample.locationSample);
         break;
      default:
         break;
      }

      // mark the location sample with the auto-calibration outcome
      switch(calState) {
      case AUTOCAL_FAIL:
         sample.locationSample.flags |= 65536;
         break;
      case AUTOCAL_CREATE:
         sample.locationSample.flags |= 131072;
         break;
      default:
         break;
      }

      // Requires options to exist, motion since the last resume, a zero-lat sample and a recording
      // not already auto-paused.
      if(ActivityRecorderImpl.options != null && this.moving && sample.lat == 0.0D
            && this.summary.state != ActivityRecordState.AUTO_PAUSED
            && ActivityRecorderImpl.options.getOption(ActivityEngineOptions.AUTO_PAUSE_ENABLED) == ActivityEngineOptions.ENABLED) {
         this.applyPause(true);
      }

   }

   @Override
   public void reportStepData(StepData stepData) {
   }

   @Override
   public String getClientName() {
      return "ActivityRecording";
   }

   /**
    * One call per step: the summary step count rises by one, and the current segment records the
    * step when there is one.
    */
   synchronized void onStepSample(StepData step) {
      ++this.summary.stepCount;
      this.summary.activeTimeS += (double)step.getCalories() * 1.0E-6D;
      if(this.currentSegment != null) {
         this.currentSegment.countStep(step);
      }

   }

   @Override
   public void setDataCollectionMetaData(Map extraTags) {
      DataCollectionBridge.saveCollection(extraTags);
   }

   @Override
   public void saveRecordingData(String description) {
      DataCollectionBridge.saveRecordingData(description);
   }

   /**
    * Clamps the range to the recorded distance and returns null when count is below 2, the range
    * is empty or nothing was recorded. Samples sit at even distances: 0–1000 m with count 5 gives
    * 0, 250, 500, 750 and 1000. Time and speed come from stored records, altitude from GPS
    * locations, and both are then smoothed.
    */
   @Override
   public ActivityRecordingGraphSample[] getGraphSamples(double startDistanceMeters,
         double endDistanceMeters, int count) {

      double recordedDistance = this.summary.distanceM;
      double distRangeStart = Math.max(0.0D, Math.min(startDistanceMeters, recordedDistance));
      double distRangeEnd = Math.max(0.0D, Math.min(endDistanceMeters, recordedDistance));
      ActivityRecordingGraphSample[] out;
      if(count < 2) {
         out = null;
      } else if(distRangeEnd - distRangeStart <= 0.0D) {
         out = null;
      } else if(recordedDistance <= 0.0D) {
         out = null;
      } else {
         ActivityRecordingGraphSample[] localout = new ActivityRecordingGraphSample[count];
         out = new ActivityRecordingGraphSample[count];
         double distStep = (distRangeEnd - distRangeStart) / (double)(count - 1);
         ActivityStats2 previousActivity = new ActivityStats2();
         ActivityStats2 scannedActivity = new ActivityStats2();
         // Interpolation for the first samples starts from the recording's start time.
         previousActivity.startTimeUtcMs = Math.round(this.summary.startTimeUtcS * 1000.0D);
         ActivityReader r = null;

         try {
            r = ActivityEngineCore.getStorageDb().getRecord(this.recordingId);
            if(r.moveToFirst()) {
               double lastRecordDist = 0.0D;
               long timeOffset = 0L;

               // skip the records that lie before the start of the range
               while(r.getPosition() < r.getCount()) {
                  r.fillActivity(scannedActivity);
                  // The first record's start time is the zero point for durationSeconds and for
                  // choosing locations.
                  if(r.getPosition() == 0) {
                     timeOffset = scannedActivity.startTimeUtcMs;
                  }

                  // Skips records that end before the range start; the last skipped one becomes
                  // previousActivity, and negative distances do not advance the running total.
                  if(!(scannedActivity.distanceMeters + lastRecordDist > distRangeStart)) {
                     if(!(scannedActivity.distanceMeters < 0.0D)) {
                        lastRecordDist += scannedActivity.distanceMeters;
                     }

                     r.fillActivity(previousActivity);
                     r.moveToNext();
                     continue;
                  }

                  // When the first record already passes the start, its own speed is used as the
                  // starting speed.
                  if(r.getPosition() == 0) {
                     previousActivity.speedMPS = scannedActivity.speedMPS;
                  }

                  break;
               }

               // interpolate time and speed at evenly spaced distances
               int offset = 0;
               double totalDist = 0.0D;
               while(r.getPosition() < r.getCount() && offset < count) {
                  ActivityStats2 activityCurrent = r.readCurrent();
                  if(activityCurrent.distanceMeters < 0.0D) {
                  }

                  totalDist += activityCurrent.distanceMeters;
                  // Records with zero or negative speed lend their distance to the next kept
                  // record. The second-to-last and last records always close a span.
                  if(!(activityCurrent.speedMPS <= 0.0D) || r.getPosition() >= r.getCount() - 1) {
                     double recordEndDist = lastRecordDist + totalDist;
                     totalDist = 0.0D;

                     // Emits every sample whose distance falls within this span; a span closed at
                     // the second-to-last record takes all remaining samples.
                     for(; (distRangeStart <= recordEndDist || r.getPosition() == r.getCount() - 1) && offset < count;
                           ++offset, distRangeStart += distStep) {
                        ActivityRecordingGraphSample sample = new ActivityRecordingGraphSample();
                        localout[offset] = sample;
                        // Fraction places the sample between the previous kept record (previousActivity)
                        // and this one, by distance. Example: records ending at 100 m and 150 m
                        // with a sample at 120 m give 0.4, so time and speed are 60% from the
                        // previous record and 40% from this one.
                        double fraction;
                        // A span of zero length takes the current record's values as they are.
                        if(recordEndDist == lastRecordDist) {
                           fraction = 1.0D;
                        } else {
                           fraction = (distRangeStart - lastRecordDist) / (recordEndDist - lastRecordDist);
                        }

                        // Example: previous time 1,000,000 ms, current 1,010,000 ms, fraction 0.4
                        // give 1,004,000 ms, so 1004 s; with timeOffset 990,000 ms the duration is
                        // 14 s.
                        sample.timeSince1970Seconds = (int)Math.round(((1.0D - fraction) * (double)previousActivity.startTimeUtcMs
                              + (double)activityCurrent.startTimeUtcMs * fraction) / 1000.0D);
                        sample.durationSeconds = (int)Math.round(((1.0D - fraction) * (double)previousActivity.startTimeUtcMs
                              + (double)activityCurrent.startTimeUtcMs * fraction - (double)timeOffset) / 1000.0D);
                        double previousSpeed = (1.0D - fraction) * previousActivity.speedMPS;
                        sample.speedMetersPerSecond = (float)(fraction * activityCurrent.speedMPS + previousSpeed);
                        if(sample.speedMetersPerSecond < 0.0F) {
                        }

                        sample.distanceMeters = (float)distRangeStart;
                     }

                     lastRecordDist = recordEndDist;
                     previousActivity = activityCurrent;
                  }

                  r.moveToNext();
               }

               // Keeps locations from the first record's time onward, plus the one just before the
               // first kept location in the same segment, so interpolation can begin before the
               // range.
               ArrayList gpsLocations = new ArrayList();

               for(int segmentIndex = 0; segmentIndex < this.getNumberOfSegments(); ++segmentIndex) {
                  ActivityLocation[] locations = this.getSegment(segmentIndex).getLocations();
                  ActivityLocation previous = null;
                  int length = locations.length;

                  for(int i = 0; i < length; ++i) {
                     ActivityLocation loc = locations[i];
                     if(loc.locationUpdateTimeUtcSec * 1000.0D >= (double)timeOffset) {
                        if(gpsLocations.size() == 0 && previous != null) {
                           gpsLocations.add(previous);
                        }

                        gpsLocations.add(loc);
                     }

                     previous = loc;
                  }
               }

               // interpolate altitudes from the GPS locations
               if(gpsLocations.size() > 0) {
                  double startTimeS = 0.001D * (double)timeOffset;
                  ActivityLocation fromLoc = (ActivityLocation)gpsLocations.get(0);
                  ActivityLocation toLoc;
                  int nextIndex;
                  // fromLoc and toLoc bracket the current sample, and nextIndex is the next
                  // location to load.
                  if(gpsLocations.size() > 1) {
                     nextIndex = 2;
                     toLoc = (ActivityLocation)gpsLocations.get(1);
                  } else {
                     nextIndex = 1;
                     toLoc = fromLoc;
                  }

                  int i = 0;
                  while(i < localout.length) {
                     ActivityRecordingGraphSample sample = localout[i];
                     // If a sample lies before the pair, it holds the earlier altitude. If it lies
                     // after, the pair moves on and the same sample is tried again. Once the list
                     // runs out, fromLoc equals toLoc and the branch below holds that altitude.
                     if(gpsLocations.size() != 1 && fromLoc != toLoc) {
                        double fromTime = fromLoc.locationUpdateTimeUtcSec - startTimeS;
                        double toTime = toLoc.locationUpdateTimeUtcSec - startTimeS;
                        if((double)sample.durationSeconds < fromTime) {
                           sample.altitudeMeters = 0.0F;
                           if(fromLoc != null) {
                              if(fromLoc.isPressureAltitudeValid()) {
                                 sample.altitudeMeters = (float)fromLoc.pressureAltitudeMeters;
                              } else {
                                 sample.altitudeMeters = fromLoc.altitudeMeters;
                              }
                           }

                           // Bit 1 marks an altitude usable for smoothing.
                           if(!toLoc.gpsSignalStrengthIsPoor()) {
                              sample.statusFlags |= 1;
                           }

                           ++i;
                           continue;
                        }

                        if((double)sample.durationSeconds > toTime) {
                           if(nextIndex < gpsLocations.size()) {
                              ActivityLocation nextLoc = (ActivityLocation)gpsLocations.get(nextIndex);
                              fromLoc = toLoc;
                              ++nextIndex;
                              toLoc = nextLoc;
                              continue;
                           }

                           fromLoc = toLoc;
                           continue;
                        }

                        double span = toTime - fromTime;
                        double sampleTime = (double)sample.durationSeconds;
                        double fraction;
                        // Locations under a millisecond apart take the later altitude.
                        if(span > 0.001D) {
                           fraction = (sampleTime - fromTime) / span;
                        } else {
                           fraction = 1.0D;
                        }

                        double fromAltitude = fromLoc.altitudeMeters;
                        double toAltitude = toLoc.altitudeMeters;
                        // Pressure altitude is used only when both ends have it, so the two kinds
                        // are never mixed.
                        if(fromLoc.isPressureAltitudeValid() && toLoc.isPressureAltitudeValid()) {
                           fromAltitude = fromLoc.pressureAltitudeMeters;
                           toAltitude = toLoc.pressureAltitudeMeters;
                        }

                        sample.altitudeMeters = (float)(toAltitude * fraction + fromAltitude * (1.0D - fraction));
                        if(!fromLoc.gpsSignalStrengthIsPoor() || !toLoc.gpsSignalStrengthIsPoor()) {
                           sample.statusFlags |= 1;
                        }

                        ++i;
                        continue;
                     }

                     // With a single location, or after the list is used up, the last altitude is
                     // held and the sample is not flagged.
                     if(fromLoc.isPressureAltitudeValid()) {
                        sample.altitudeMeters = (float)fromLoc.pressureAltitudeMeters;
                     } else {
                        sample.altitudeMeters = fromLoc.altitudeMeters;
                     }

                     ++i;
                  }
               }

               // Smoothing reads the unsmoothed localout values and writes the results into out.
               for(int i = 0; i < count; ++i) {
                  out[i] = new ActivityRecordingGraphSample(localout[i]);
               }

               int smoothWidth;
               // A 41-sample window once count reaches 41; below that, width 1 leaves the values
               // unsmoothed.
               if(count / 41 > 0) {
                  smoothWidth = 41;
               } else {
                  smoothWidth = 1;
               }

               if(smoothWidth <= 0) {
                  smoothWidth = 1;
               }

               // odd-sized smoothing window
               int windowLength = smoothWidth - smoothWidth % 2 + 1;
               int halfWindow = windowLength / 2;
               double[] weights = new double[windowLength];
               if(windowLength > 1) {
                  // Squared triangular weights that sum to 1.
                  fillWindow(1, weights, windowLength, 2.0D);
               } else {
                  weights[0] = 1.0D;
               }

               for(int n = 0; n < count; ++n) {
                  double altitudeSum = 0.0D;
                  double speedSum = 0.0D;
                  double altitudeWeight = 0.0D;
                  double speedWeight = 0.0D;

                  for(int k = 0; k < windowLength; ++k) {
                     // The window is centred on sample n and cut at both ends; dividing by the
                     // weight actually used keeps the edge averages unbiased.
                     int idx = k - halfWindow + n;
                     if(idx >= 0 && idx < count) {
                        speedSum += weights[k] * (double)localout[idx].speedMetersPerSecond;
                        speedWeight += weights[k];
                        // Altitude averages only flagged samples; with none in the window, the sum
                        // stays 0 and is filled in below.
                        if((localout[idx].statusFlags & 1) != 0) {
                           altitudeSum += weights[k] * (double)localout[idx].altitudeMeters;
                           altitudeWeight += weights[k];
                        }
                     }
                  }

                  if(speedWeight > 0.0D) {
                     speedSum /= speedWeight;
                  }

                  out[n].speedMetersPerSecond = (float)speedSum;
                  if(altitudeWeight > 0.0D) {
                     altitudeSum /= altitudeWeight;
                  }

                  out[n].altitudeMeters = (float)altitudeSum;
               }

               // samples without a usable altitude take the nearest earlier one, or the first valid one
               boolean altitudeSeen = false;
               double lastAltitude = 0.0D;

               for(int n = 0; n < count; ++n) {
                  if((out[n].statusFlags & 1) != 0) {
                     if(!altitudeSeen) {
                        // Samples before the first flagged one get its altitude.
                        for(int k = 0; k < n; ++k) {
                           out[k].altitudeMeters = out[n].altitudeMeters;
                        }
                     }

                     altitudeSeen = true;
                     lastAltitude = (double)out[n].altitudeMeters;
                  } else if(altitudeSeen) {
                     out[n].altitudeMeters = (float)lastAltitude;
                  } else {
                     out[n].altitudeMeters = 0.0F;
                  }

                  // Negative altitudes are clamped to 0.
                  out[n].altitudeMeters = Math.max(0.0F, out[n].altitudeMeters);
               }

               return out;
            }

            // Reached only when the reader has no first record.
            out = null;
         } finally {
            // Closes the reader on return and on exception.
            if(r != null) {
               r.close();
            }
         }
      }

      return out;
   }

   /**
    * Type 1 is a triangle, type 2 a sine and anything else flat. Each value is clamped to [0,1],
    * raised to power and normalised to sum 1. For length 5 with type 1, A is 1/3, 2/3, 1, 2/3,
    * 1/3; squaring gives 1/9, 4/9, 1, 4/9, 1/9.
    */
   private static void fillWindow(int type, double[] window, int length, double power) {
      double sum = 0.0D;

      for(int n = 0; n < length; ++n) {
         double A = 1.0D;
         if(type == 1) {
            if((double)n > (double)(length / 2)) {
               A = (double)length - (double)n - 1.0D;
            } else {
               A = (double)n;
            }

            A = 2.0D * (A + 1.0D) / (double)(length + 1);
         } else if(type == 2) {
            A = Math.sin((double)(n + 1) * (Math.PI / (double)(length + 1)));
         } else {
            A = 1.0D;
         }

         A = Math.min(1.0D, Math.max(0.0D, A));
         window[n] = Math.pow(A, power);
         sum += window[n];
      }

      for(int n = 0; n < length; ++n) {
         window[n] /= sum;
      }

   }

   /**
    * A null description is ignored; otherwise both the in-memory summary and the store are
    * updated.
    */
   @Override
   public void setDescription(String description) {
      if(description != null) {
         this.summary.description = description;
         this.dataStore.setDescription(this.recordingId, description);
      }

   }

   /**
    * One pause span in seconds, as the metadata events store them; its private constructor means
    * it is built inside this class, by getPauseIntervals.
    */
   public class PauseInterval {
      private double pauseTimeS = 0.0D;
      private double resumeTimeS = 0.0D;

      private PauseInterval(double pauseTime, double resumeTime) {
         this.pauseTimeS = pauseTime;
         this.resumeTimeS = resumeTime;
      }

      private double duration() {
         return this.resumeTimeS - this.pauseTimeS;
      }

      public double getPauseTime() {
         return this.pauseTimeS;
      }

      public double getResumeTime() {
         return this.resumeTimeS;
      }

      /**
       * The duration in the text is truncated to whole seconds.
       */
      @Override
      public String toString() {
         return "pauseTime: " + this.pauseTimeS + " resumeTime: " + this.resumeTimeS + " duration: "
               + (int)(this.resumeTimeS - this.pauseTimeS);
      }
   }
}
