/*
 * Wraps the motion services singleton: it registers once, subscribes to step, gesture, raw and
 * state-change notifications, and relays each to a listener list guarded by its own lock. A
 * subscription starts with the first listener of its kind and is cancelled with the last one;
 * step-state tracking also needs raw data, so the raw feed stays on while either raw or step-state
 * listeners exist. Step reports, step-start gestures and raw magnitudes drive an activity state of
 * 0 or 1. UpdateThread re-checks that state about every 250 ms while running and tells step-state
 * listeners of each change. Other methods pass totals, storage switches, slots and calibration
 * rows through.
 */
package com.telnonex.activityengine;

import com.telnonex.services.MotionServices;
import com.telnonex.support.Logger;
import com.telnonex.support.RollingStats;

import java.util.Vector;

import unnamed.CalorieCalibrator;
import unnamed.GestureData;
import unnamed.GestureListener;
import unnamed.HistogramValueSetter;
import unnamed.MotionSample;
import unnamed.MotionServicesApi;
import unnamed.RawDataListener;
import unnamed.StateChangeListener;
import unnamed.StateInfo;
import unnamed.StepData;
import unnamed.StepDataListener;
import unnamed.StepTable;

public class CoreWrapper implements RawDataListener,
   GestureListener, StateChangeListener, StepDataListener
{
   private static CoreWrapper singleton;
   
   private static final Logger log = Logger.getLogger(CoreWrapper.class);   
   private final Object stepListenersLock = new Object();
   private final Object stepStateListenersLock = new Object();
   private final Object rawListenersLock = new Object();
   private final Object stateListenersLock = new Object();
   private final MotionServicesApi motionServices;
   private final UpdateThread updater;
   /**
    * Wall-clock milliseconds of the last resetCumulativeActivity call; 0 until then.
    */
   private long cumulativeStartTime;
   private StepDataListener sampleListener;
   /**
    * Stays 0 until a step report sets it to 1; updateActivityState returns it to 0 when stepping
    * stops.
    */
   private int activityState;
   private double steppingStartTimeS;
   private double lastUpdateTimeS;
   private double averageSpeed;
   private int stepEventCount;
   private boolean stepping;
   private final RollingStats speedWindow;
   private final RollingStats timeWindow;
   private final RollingStats magnitudeWindow;
   private final Vector stepListeners;
   private final Vector stepStateListeners;
   private final Vector rawListeners;
   private final Vector stateChangeListeners;
   /**
    * Counts raw samples since the last updater tick; fillMissingSamples pads from it and then
    * resets it.
    */
   private int rawSampleCount;
   /**
    * 0 while step tracking is off, which getAccelUptime reports as -1.
    */
   private long accelStartTime;

   // ==========================================================================

   private class UpdateThread extends Thread
   {
      private boolean running;

      public void run()
      {
         // run holds this monitor for its whole life and releases it only inside wait, so
         // startUpdates and stopUpdates can get in only while the loop waits, and their notify
         // ends that wait at once.
         synchronized (this)
         {
            do
            {
               try
               {
                  // The timed wait gives a tick about every 250 ms while running; when stopped,
                  // the thread sleeps until it is notified.
                  if (running)
                     wait(250);
                  else
                     wait();
               }
               catch (InterruptedException exp)
               {
               }
               // Checked again after waking, so a notify from stopUpdates ends the pass without a
               // tick.
               if (running)
                  updateActivityState((System.currentTimeMillis() * 1e-3));
            } while (true);
         }
      }
      
      private synchronized void startUpdates()
      {
         // Notifying only on a real change avoids waking the loop for a redundant call.
         if (!running)
         {
            running = true;
            notify();
         }
      }
      
      private synchronized void stopUpdates()
      {
         if (running)
         {
            running = false;
            notify();
         }
      }
   }  
   
   private CoreWrapper()
   {
      motionServices = MotionServices.getInstance();
      // The constructor blocks here, so the first getSingleton call can stall until the service is
      // ready.
      motionServices.waitForInitialization();
      motionServices.register(this, "r330d11cF");  
      speedWindow = new RollingStats(75);
      timeWindow = new RollingStats(75);
      // 41 matches the count that fillMissingSamples pads up to on each tick.
      magnitudeWindow = new RollingStats(41);
      stepListeners = new Vector();
      stepStateListeners = new Vector();
      rawListeners = new Vector();
      stateChangeListeners = new Vector();
      updater = new UpdateThread();
      // The thread starts with running false, so it waits until startUpdates is called.
      updater.start();
      resetState();      
   }
   
   private synchronized static CoreWrapper createInstance()
   {
      if ( singleton == null )
      {
         singleton = new CoreWrapper();
      }
      return singleton;
   }
   
   public static CoreWrapper getSingleton()
   {
      // The unlocked fast path returns an existing instance; createInstance checks again under the
      // class lock so only one instance is built.
      return (singleton == null) ? createInstance()
         : singleton;
   }
   
   public boolean addStepListener(StepDataListener listener)
   {
      // Returns true only when this call added the first listener and so started step tracking; a
      // duplicate or any later listener returns false.
      boolean started = false;
      
      synchronized (stepListenersLock)
      {
         if (!stepListeners.contains(listener))
         {
            if (stepListeners.size() == 0)
               started = true;
            stepListeners.add(listener);
            if (started)
               startStepTracking();
         }
      }         
      return started;
   }
   
   public boolean removeStepListener(StepDataListener listener)
   {
      boolean stopped = false;
      
      synchronized (stepListenersLock)
      {         
         int openCount = stepListeners.size();
         stepListeners.remove(listener);
         // True only when this removal emptied a non-empty list; removing an unknown listener from
         // {A} leaves one entry and returns false.
         stopped = (openCount != 0 && stepListeners.size() == 0);
         if (stopped)
            stopStepTracking();
      }
      return stopped;
   }

   public void addStepStateListener(HistogramValueSetter listener)
   {
      synchronized (stepStateListenersLock)
      {
         // Computed before the duplicate check, but tracking starts only if the listener was
         // actually added to an empty list.
         boolean started = (stepStateListeners.size() == 0);
      
         if (!stepStateListeners.contains(listener))
         {
            stepStateListeners.add(listener);
            if (started)
               startStepStateTracking();
         }
      }         
   }

   public void removeStepStateListener(HistogramValueSetter listener)
   {
      synchronized (stepStateListenersLock)
      {         
         stepStateListeners.remove(listener);
         boolean stopped = (stepStateListeners.size() == 0);
         // Stops tracking whenever the list ends up empty, including when it was already empty.
         if (stopped)
            stopStepStateTracking();
      }
   }
   
   public void addRawListener(RawDataListener listener)
   {
      synchronized (rawListenersLock)
      {
         // Both locks are held, raw first and then step-state, because the step-state list decides
         // whether raw tracking is already on; raw tracking starts only when neither list has it
         // running.
         synchronized (stepStateListenersLock)
         {
            boolean started = (rawListeners.size() == 0 && stepStateListeners.size() == 0);
          
            if (!rawListeners.contains(listener))
            {
               rawListeners.add(listener);
               if (started)
                  startRawTracking();
            }
         }
      }
   }
   
   public void addStateChangeListener(StateChangeListener listener)
   {
      synchronized (stateListenersLock)
      {
         boolean started = (stateChangeListeners.size() == 0);
       
         if (!stateChangeListeners.contains(listener))
         {
            stateChangeListeners.add(listener);
            if (started)
               startStateTracking();
         }
      }
   }
   
   public void removeStateChangeListener(StateChangeListener listener)
   {
      synchronized (stateListenersLock)
      {         
         stateChangeListeners.remove(listener);
         boolean stopped = (stateChangeListeners.size() == 0);
         if (stopped)
            stopStateTracking();
      }
   }

   public void removeRawListener(RawDataListener listener)
   {
      synchronized (rawListenersLock)
      {         
         rawListeners.remove(listener);
         // Raw tracking stays on while step-state listeners remain, because their tracking also
         // starts the raw feed.
         boolean stopped = (rawListeners.size() == 0 && stepStateListeners.size() == 0);
         if (stopped)
            stopRawTracking();
      }
   }
   
   // ==========================================================================

   int getCumulativeSteps()
   {
      // Each cumulative getter fetches a fresh array and reads one index: 0, 1, 2 or 4.
      return motionServices.getCumulativeStepData()[0];
   }
   
   int getCumulativeDistance()
   {
      return motionServices.getCumulativeStepData()[1];
   }
   
   int getCumulativeCalories()
   {
      return motionServices.getCumulativeStepData()[2];
   }
   
   int getCumulativeActivityTime()
   {
      return motionServices.getCumulativeStepData()[4];
   }
   
   long getCumulativeStartTime()
   {
      return cumulativeStartTime;
   }
   
   void resetCumulativeActivity()
   {
      // The start time is recorded before the service reset.
      cumulativeStartTime = System.currentTimeMillis();
      motionServices.resetCumulativeActivity();
   }
   
   void enableStorage()
   {
      motionServices.enableStorageProcessor(true);
   }
   
   void disableStorage()
   {
      motionServices.enableStorageProcessor(false);
   }

   void enableStorageHistogram()
   {
      motionServices.enableStorageProcessorHistogram(true);
   }
   
   void disableStorageHistogram()
   {
      motionServices.enableStorageProcessorHistogram(false);
   }

   private void startStepTracking()
   {
      // The step clock is reset before subscribing, and the updater begins ticking only after
      // accelStartTime is set.
      motionServices.resetStepClock();
      motionServices.notifyOnSteps(this, 2, false);
      accelStartTime = System.currentTimeMillis();
      updater.startUpdates();
   }
   
   private void stopStepTracking()
   {
      updater.stopUpdates();
      motionServices.cancelNotifyOnSteps(this);
      // Zeroing the start time makes getAccelUptime return -1 again.
      accelStartTime = 0;
   }

   private void startStepStateTracking()
   {
      motionServices.notifyOnEvent(this, 8, 2, false);
      motionServices.notifyOnEvent(this, 9, 2, false);
      motionServices.notifyOnEvent(this, 10, 2, false);
      // Step-state tracking always turns on the raw feed too.
      startRawTracking();
   }
   
   private void stopStepStateTracking()
   {
      motionServices.cancelNotifyOnEvent(this, 8);
      motionServices.cancelNotifyOnEvent(this, 9);
      motionServices.cancelNotifyOnEvent(this, 10);
      // The raw feed stays on while raw listeners remain.
      if (rawListeners.size() == 0)
         stopRawTracking();
   }
   
   private void startRawTracking()
   {
      // 1000000/40 evaluates to 25000.
      motionServices.notifyOnRaw(this, 0, 1000000/40, 2, false);
   }
   
   void start()
   {
      // start and stop drive the updater directly, whatever the number of step listeners.
      updater.startUpdates();
   }

   void stop()
   {
      updater.stopUpdates();
   }

   void setSampleInterval(int interval)
   {
      // Uses the same 0 argument that startRawTracking and stopRawTracking pass.
      motionServices.setSampleInterval(this,
            0,
            interval);
   }
   
   private void stopRawTracking()
   {
      motionServices.cancelNotifyOnRaw(this, 0);
   }
   
   public void startListeningForActivity(GestureListener listener)
   {
      if (listener != null)
      {
         // Subscribes the given listener, not this wrapper, to gestures 22 and 6; a null listener
         // is ignored.
         motionServices.notifyOnEvent(listener, 22, 2, false);
         motionServices.notifyOnEvent(listener, 6, 2, false);
      }
   }
   
   public void stopListeningForActivity(GestureListener listener)
   {
      if (listener != null)
      {
         motionServices.cancelNotifyOnEvent(listener, 22);
         motionServices.cancelNotifyOnEvent(listener, 6);
      }
   }
   
   private void startStateTracking()
   {
      motionServices.notifyOnStateChange(this, 2, false);
   }
   
   private void stopStateTracking()
   {
      motionServices.cancelNotifyOnStateChange(this);
   }

   long[] getSlotValues(int index)
   {
      return motionServices.getSlotData(index);
   }
   
   int getCurrentSlot()
   {
      return motionServices.getCurrentSlotId();
   }

   // fails only if a row is rejected; stops at the first row with no minimum cadence
   boolean setCalibrationRows(CalorieCalibrator calibrator)
   {
      boolean success = false;
      
      int count = calibrator.getStepCount();
      for (int ii = 0; ii < count; ii++)
      {
         StepTable step = calibrator.getStep(ii);
         int result = motionServices.setCalibrationRowEntry(step);
         // A nonzero result returns false at once, and the rows sent before it stay applied.
         if (result != 0)
         {
            return success;
         }
         // With three rows where row 1 has a minimum cadence of 0, rows 0 and 1 are sent and true
         // is returned; zero rows also return true.
         if (step.getMinCadence() == 0)
         {
            break;
         }
      }
      return true;
   }
   
   void resetHistogram()
   {
      motionServices.resetHistogram();
   }
   
   public int getAccelUptime()
   {
      // Milliseconds since step tracking started, or -1 while it is off; tracking started 1500 ms
      // ago gives 1500.
      return accelStartTime != 0 ?
            (int) (System.currentTimeMillis() - accelStartTime) : -1;
   }
   
   // ==========================================================================

   public void reportStepData(StepData data)
   {
      // Internal state is updated before any listener sees the data.
      processStepData(
         data.getStepCount(),
         data.getActivityTime(),
         data.getCalories(),
         data.getDistance());
      // re-broadcast to any listeners
      synchronized (stepListenersLock)
      {
         int count = stepListeners.size();
         for (int ii = 0; ii < count; ii++)
            ((StepDataListener)stepListeners.elementAt(ii)).reportStepData(data);
      }
   }

   public String getClientName()
   {
      return "MotionX CoreWrapper";
   }

   public void reportRawData(MotionSample sample)
   {
      // Each axis is divided by 256, so a reading of (0, 0, 256) gives a squared magnitude of 1.0,
      // the same value fillMissingSamples pads with.
      accumulateMagnitude(0,
            sample.getX()/256.0,
            sample.getY()/256.0,
            sample.getZ()/256.0);
      synchronized (rawListenersLock)
      {
         int count = rawListeners.size();
         for (int ii = 0; ii < count; ii++)
            ((RawDataListener)rawListeners.elementAt(ii)).reportRawData(sample);
      }
   }

   public void reportGestureData(GestureData event)
   {
      // Gestures 8 and 10 go to handleGestureType, which acts only on 8; gesture 9 and any others
      // are ignored here.
      switch (event.getGestureValue())
      {
         case 8:
         case 10:
            handleGestureType(event.getGestureValue());
            break;
      }
   }

   public void reportStateChange(StateInfo info)
   {
      synchronized (stateListenersLock)
      {
         // Listeners are called from an array copy while stateListenersLock is still held.
         Object[] listeners = stateChangeListeners.toArray();  
         for (int i = 0; i < listeners.length; i++)
         {
            ((StateChangeListener)listeners[i]).reportStateChange(info);
         }
      }
   }
   
   // ---------------------------- step detection/state management

   private void resetState()
   {
      // Called from the constructor, before any tick or report.
      stepEventCount = 0;
      activityState = 0;
      stepping = false;
      steppingStartTimeS = 0.0;
   }

   /**
    * lastUpdateTimeS holds the last updater timestamp in seconds, so steppingStartTimeS marks when
    * stepping began. updateActivityState uses it for its 6-second check.
    */
   synchronized void handleGestureType(int event)
   {
      switch (event)
      {
         case 8:
            // Counts only while already active and not yet stepping, so a repeated 8 keeps the
            // first start time and the 6-second limit runs from it.
            if (activityState != 0 && !stepping)
            {
               stepping = true;
               steppingStartTimeS = lastUpdateTimeS;
            }
            break;
         default:
            ;
      }
   }

   synchronized void processStepData(int stepCount, int activeTimeMs, int calories, int distance)
   {
      // Any step report ends the stepping wait and makes the state 1; listeners hear only the
      // change from another state to 1.
      stepEventCount++;                    
      stepping = false;
      if (activityState != 1)
      {
         activityState = 1;
         if (stepStateListeners.size() != 0)
         {
            // The state doubles as the slot id, and 0 becomes a value of 0.0.
            notifyStepStateListeners(activityState, 0);
         }
      }      
      
      double speed = ((double) stepCount * 1e-2) / ((double) calories * 1e-6);
      speedWindow.add(speed);
      // timeWindow receives the distance argument, which updateAverageSpeed compares against a
      // 15000 gap.
      timeWindow.add((double) distance);
      updateAverageSpeed();
   }

   // set the speed to an average of the last few samples over a 15 second window
   private void updateAverageSpeed()
   {
      double sum = 0.0;
      int count = 0;
      // Walks indices 0, -1, -2 and so on, and stops at the first index whose time value is more
      // than 15000 below index 0; time values 40000, 30000, 20000 with speeds 3, 2, 1 average the
      // first two to 2.5.
      double lastTime = timeWindow.sampleAt(0);
      int ii = 0;
      for (int maxCount = speedWindow.getCount(); ii < maxCount; ii++)
      {
         double value = speedWindow.sampleAt(-ii);
         if (lastTime - timeWindow.sampleAt(-ii) > 15000)
            break;
         sum += value;
         ++count;
      }
      
      // Empty windows leave count at 0 and the average at 0.
      if (count == 0)
         averageSpeed = 0;
      else
         averageSpeed = (sum / count);
   }

   synchronized void accumulateMagnitude(double timeSeconds, double x, double y, double z)
   {
      magnitudeWindow.add(x*x + y*y + z*z);
      // Counted per tick so fillMissingSamples knows how many samples arrived.
      rawSampleCount++;
   }

   // pads the magnitude window with resting values for samples that did not arrive
   private void fillMissingSamples()
   {
      // With 30 samples since the last tick, 11 values of 1.0 are added; 41 or more samples make
      // fill zero or negative, and nothing is added.
      int fill = 41 - rawSampleCount;
      rawSampleCount = 0;
      for (int ii = 0; ii < fill; ii++)
      {
         magnitudeWindow.add(1.0);
      }
   }
   
   private void notifyStepStateListeners(int slotId, int secs)
   {
      synchronized (stepStateListenersLock)
      {
         int count = stepStateListeners.size();          
         // secs is divided by 1000, so 2500 would give 2.5; the callers here all pass 0.
         double v = (double) secs / 1000.0;
         for (int ii = 0; ii < count; ii++)
         {
            ((HistogramValueSetter)
                  stepStateListeners.elementAt(ii)).setSlotValue(slotId, v);
         }
      }
   }

   synchronized void updateActivityState(double timeSeconds)
   {
      // Runs on the updater thread; padding comes first so the magnitude range covers this tick.
      lastUpdateTimeS = timeSeconds;
      fillMissingSamples();
      if (stepping)
      {
         double duration = lastUpdateTimeS - steppingStartTimeS;
         boolean stillStepping = motionServices.maybeStillStepping();
         // After more than 6 seconds stepping is cleared either way, but the state drops to 0 only
         // if the service reports that steps are not continuing; a start of 100.0 and a tick at
         // 106.5 give a duration of 6.5.
         if (duration > 6.0)
         {
            stepping = false;
            if (!stillStepping && activityState != 0)
            {
               activityState = 0;
               speedWindow.clear();
               timeWindow.clear();
               averageSpeed = 0.0;
               if (stepStateListeners.size() != 0)
               {
                  notifyStepStateListeners(activityState, 0);
               }
            }
         }
         else
         {
            // Within 6 seconds the state can drop early, when the duration is positive, the
            // service reports no stepping and the magnitude range is below 0.5.
            if (duration > 0.0 && !stillStepping && magnitudeWindow.getRange() < 0.5)
            {
               stepping = false;
               if (activityState != 0)
               {
                  // Leaving the active state clears both windows and the average, so old samples
                  // do not carry into the next average.
                  activityState = 0;
                  speedWindow.clear();
                  timeWindow.clear();
                  averageSpeed = 0.0;
                  if (stepStateListeners.size() != 0)
                  {
                     notifyStepStateListeners(activityState, 0);
                  }
               }
            }
         }
      }
   }
}
