/*
 * Keeps the activity engine's shared state in static fields. initialize builds the components and
 * marks the core initialized, the static getters hand those components out, and shutdown flushes
 * them and clears the flag. After a shutdown the next initialize runs setup again but reuses any
 * component that already exists. The single instance is registered with the CoreWrapper for
 * gesture events: event 22 starts a two-minute countdown to idle and event 6 cancels it, and each
 * one changes the sample interval and the reported engine state. Methods that dereference
 * coreWrapper, locationTracker, storageDb or instance need initialize to have run first.
 */
package com.telnonex.activityengine;

import com.telnonex.location.HybridProcessor;
import com.telnonex.location.LocationManager2;
import com.telnonex.mxae.ActivityEngineOptions;
import com.telnonex.mxae.ActivityMonitor;
import com.telnonex.mxae.ActivityRecorder;
import com.telnonex.mxae.ActivityRecordingSnapshot;
import com.telnonex.mxae.Calibrator;
import com.telnonex.mxae.MXError;
import com.telnonex.mxae.Slot;
import com.telnonex.support.Logger;

import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import unnamed.Combiner;
import unnamed.GestureData;
import unnamed.GestureListener;

public final class ActivityEngineCore implements GestureListener, Combiner
{
   private static final Logger log = Logger.getLogger(ActivityEngineCore.class);

   /**
    * Created by initialize and kept afterwards; it is the GestureListener passed to
    * startListeningForActivity and the owner of the idle timer.
    */
   private static ActivityEngineCore instance;
   private static int activityMode = 1;
   private static ActivityMonitorImpl monitor;
   private static ActivityRecorderImpl recorder;
   private static ActivityEngineOptions options;
   /**
    * Package-visible so IdleTimeoutTask can change the sample interval from the timer thread.
    */
   static CoreWrapper coreWrapper;
   private static DailyActivityTracker recordingStore;
   private static ActivityRecordingSnapshot recordingSnapshot = new ActivityRecordingSnapshot();
   private static Calibrator2 calibrator;
   private static unnamed.DeviceApi storageDb;
   private static Vector registeredListeners;
   private static boolean initialized;
   private static HybridProcessor locationTracker;
   
   /**
    * speedTotal and sampleCount are reset to zero whenever the engine heads toward idle, stops
    * listening or shuts down.
    */
   private static int sampleCount;
   private static double speedTotal;
      
   /**
    * Written by initialize, the listening methods, the gesture handlers and IdleTimeoutTask;
    * getEngineState exposes its numeric code rather than the constant.
    */
   static EngineState engineState = EngineState.ENGINE_STATE_IDLE;

   TimerTask idleTask;
   private final Timer idleTimer = new Timer();
   boolean waitingForIdle;

   public enum EngineState
   {
      /**
       * The codes 11, 12 and 13 are what getEngineState returns to callers.
       */
      ENGINE_STATE_IDLE(11), ENGINE_STATE_WAITING_TO_IDLE(12), ENGINE_STATE_ACTIVE(13);
      final int code;
      EngineState(int _code) { code = _code; }
      int getCode() { return code; }
   }

   private ActivityEngineCore()
   {
      // registeredListeners is static but filled in here, so it stays null until the singleton
      // exists.
      registeredListeners = new Vector();
   }

   /**
    * Creates the singleton and the engine components on first call.
    * 
    * @return always MXError.OK
    */
   public static MXError initialize()
   {
      if (!initialized)
      {
         if (instance == null)
            instance = new ActivityEngineCore();
         // The singleton survives a shutdown, so a repeat initialize empties the existing listener
         // list instead of building a new one.
         if (registeredListeners != null)
            registeredListeners.removeAllElements();
         if (recorder != null)
            ;
         // coreWrapper must be set before the LocationManager2 hookup and before the component
         // constructors that take it.
         coreWrapper = CoreWrapper.getSingleton();
         engineState = EngineState.ENGINE_STATE_ACTIVE;
         LocationManager2.getInstance().setCoreWrapper(coreWrapper);
         // monitor and storageDb are fetched again on every pass through this block, while the
         // null-checked components below are built only once and reused after a shutdown.
         monitor = ActivityMonitorImpl.getInstance();
         storageDb = unnamed.DeviceApi.open("ActivityStorageDB");
         if (calibrator == null)
            calibrator = new Calibrator2(coreWrapper);
         if (locationTracker == null)
            locationTracker = new HybridProcessor(coreWrapper, LocationManager2.getInstance(), instance);
         if (recorder == null)
            recorder = new ActivityRecorderImpl();
         if (recordingStore == null)
         {
            recordingStore = new DailyActivityTracker(coreWrapper, storageDb);
            // start runs only when the store is first created, not on re-initialization.
            recordingStore.start();
         }
         initialized = true;
      }
      return MXError.OK;
   }
   
   public static HybridProcessor getLocationTracker()
   {
     return locationTracker;  
   }

   public static void shutdown()
   {
      if (recorder != null)
         recorder.flushCurrentSlots();
      if (monitor != null)
         monitor.disableMonitoring();
      flushEngine();

      speedTotal = 0.0;
      sampleCount = 0;
      // Dereferences locationTracker, so shutdown must not come before the first initialize;
      // clearing initialized lets the next initialize call redo setup.
      locationTracker.setAvailable(false, true);
      initialized = false;
   }

   public static void flushEngine()
   {
      if (monitor != null)
         monitor.flushArchive();
      if (recorder != null)
         recorder.flushCurrentSlots(); 
   }
         
   public static Calibrator getCalibrator()
   {
      return calibrator;
   }

   public static ActivityRecorder getRecorder()
   {
      return recorder;
   }

   public static ActivityMonitor getMonitor()
   {
      return monitor;
   }

   public static unnamed.DeviceApi getStorageDb()
   {
      return storageDb;
   }

   public static ActivityEngineOptions getOptions()
   {
      return options;
   }

   public static double getCurrentSpeed()
   {
      return locationTracker.computeSpeed();
   }

   public static int getCurrentCadence()
   {
      // getSpeed fills a one-element out array, and its first slot is returned as the cadence.
      int[] intArg = new int[1];
      locationTracker.getSpeed(intArg);
      return intArg[0];
   }

   public static int getCurrentElevation()
   {
      // Stays 0 when there is no location manager or no last fix; otherwise the altitude is
      // truncated toward zero, so 12.9 becomes 12 and -3.7 becomes -3.
      int elevation = 0;
      LocationManager2 locationManager = LocationManager2.getInstance();
      if (locationManager != null && locationManager.getLastLocation() != null)
         elevation = (int)locationManager.getLastLocation().getAlt();
      return elevation;
   }

   public static int getEngineState()
   {
      return engineState.getCode();
   }

   public static boolean enableLocations(boolean enable)
   {
      LocationManager2.getInstance().setStarted(enable);
      return true;
   }
   
   // --------------------------------------------

   public String getClientName()
   {
      return "MotionX ActivityEngine";
   }

   public void reportGestureData(GestureData event)
   {
      // Only gesture values 22 and 6 are acted on; any other value is ignored.
      switch (event.getGestureValue())
      {
         case 22:
            scheduleIdle();
            break;
         case 6:
            resumeActive();
            break;
      }
   }
   
   // ---------------------------- Combiner methods

   public double combine(double distanceInMeters, double durationInSeconds)
   {
      // Returns 0.0 until initialize has created the calibrator.
      return calibrator != null ? calibrator.combine(distanceInMeters, durationInSeconds) : 0.0;
   }

   // ---------------------------- step detection/idle management

   private void scheduleIdle()
   {
      // Locking idleTimer makes this method and resumeActive mutually exclusive, so the pending
      // task and waitingForIdle change together.
      synchronized (idleTimer)
      {
         // Cancelling and purging the earlier task keeps at most one countdown queued, so repeated
         // 22 events restart the two minutes instead of stacking timers.
         if (idleTask != null)
         {
            idleTask.cancel();
            idleTask = null;
            idleTimer.purge();
         }
         coreWrapper.setSampleInterval(50000);
       
         engineState = EngineState.ENGINE_STATE_WAITING_TO_IDLE;
         waitingForIdle = true;
         speedTotal = 0.0;
         sampleCount = 0;
      
         // falls back to idle after two minutes unless activity resumes
         idleTask = new IdleTimeoutTask(this);
         // 2*60*1000L is 120000 ms.
         idleTimer.schedule(idleTask, 2*60*1000L);
      }
   }

   private void resumeActive()
   {
      synchronized (idleTimer)
      {
         if (idleTask != null)
         {
            idleTask.cancel();
            idleTask = null;
            idleTimer.purge();
         }
         // Only a pending or completed idle transition restores the 25000 interval; a 6 event
         // while already active just cancels any task and leaves the interval alone.
         if (waitingForIdle)
         {
            coreWrapper.setSampleInterval(25000);
            waitingForIdle = false;
         }
         engineState = EngineState.ENGINE_STATE_ACTIVE;
      }
   }

   static void startListening()
   {
      // Subscribes the singleton to gesture events 22 and 6, which then arrive at
      // reportGestureData.
      coreWrapper.startListeningForActivity(instance);
      engineState = EngineState.ENGINE_STATE_ACTIVE;
   }

   static void stopListeningIfIdle()
   {
      // Stops listening only when neither monitoring nor a current recording is in progress;
      // otherwise the state is left unchanged.
      if (!getMonitor().isMonitoring() && getRecorder().getCurrentRecording() == null)
      {
         coreWrapper.stopListeningForActivity(instance);
         speedTotal = 0.0;
         sampleCount = 0;
         engineState = EngineState.ENGINE_STATE_IDLE;
      }
   }

   // ----------------------------- Slot Management

   static Slot getSlot(int id)
   {
      Slot slotData = null;
      long[] slotInt32s = coreWrapper.getSlotValues(id);
      for (int i = 0; i < slotInt32s.length; i++)
      {
      }
      // values: steps, distance (cm), aerobic flag, active time (ms), calories, start time (ms)
      if (slotInt32s.length >= 6)
      {
         slotData = new Slot();
         slotData.stepCount = (int)slotInt32s[0];
         slotData.distanceM = slotInt32s[1] * 0.01;
         slotData.isAerobic = (int)slotInt32s[2] == 1;
         slotData.activeTimeS = slotInt32s[3] * 0.001;
         slotData.calories = (int)slotInt32s[4];
         slotData.startTimeUtcS = slotInt32s[5] * 0.001;
      }
      return slotData;
   }

   static DailyActivityTracker getRecordingStore()
   {
      return recordingStore;
   }

   static long getFpGeneratorId()
   {
      long id = storageDb.lookupId("FPGENERATOR");
      // A lookup result of 0 is taken to mean the name is not registered yet, so the name is
      // registered and its new id is returned.
      if (id == 0)
         id = storageDb.registerName("FPGENERATOR", "Examplecorp Activity Engine Generator");
      return id;
   }

   static int getTimeZoneOffset()
   {
      // Offset from UTC in milliseconds for the current instant, with daylight saving included.
      return TimeZone.getDefault().getOffset(System.currentTimeMillis());
   }

   public static int getBackgroundSensorMode()
   {
      return activityMode;
   }

   static void setActivityMode(int mode)
   {
      // Set from ActivityEngineInstance.reportStateChange; the initial value is 1.
      activityMode = mode;
   }

   static CoreWrapper getCoreWrapper()
   {
      return coreWrapper;
   }
   
}
