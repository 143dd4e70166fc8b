package com.telnonex.location;

import com.telnonex.activityengine.CoreWrapper;
import com.telnonex.support.Logger;

import java.util.Vector;

import unnamed.AsyncEventSink;
import unnamed.GeoMath;
import unnamed.GpsFixImpl;
import unnamed.HistogramValueSetter;
import unnamed.LocationProvider;
import unnamed.LocationSample;
import unnamed.LocationView;
import unnamed.MotionSample;
import unnamed.RawDataListener;
import unnamed.StepData;
import unnamed.StepDataListener;

/**
 * Single instance that receives location fixes, step data and raw motion data, and passes fixes of
 * types 0 to 2 on to the registered sinks.
 */
public class LocationManager2 implements LocationProvider, RawDataListener, StepDataListener, HistogramValueSetter
{
   private boolean started;
   private CoreWrapper coreWrapper;
   
   static private LocationManager2 instance;
   private static final Logger logger = Logger.getLogger(LocationManager2.class);

   private LocationSample currentLocation;
   private LocationSample lastLocation;
   private final Vector listeners;
   private boolean signalLost;

   // Used for estimating altitude
   private long lastAltitudeUpdate;
   private float altitude = -1;
   private final AltitudeCalculator calculator;
   private final GeoMath filter;

   // Receives step and raw motion data
   private final LocationProcessor stepTracker;

   // Time and status flags of the last fix
   private long lastFixTime;
   private int statusFlags;
   
   // Power mode for the GPS (1 = low power, 2 = normal, 3 = high accuracy)
   private int mode;

   private LocationManager2()
   {
      calculator = new AltitudeCalculator();
      listeners = new Vector();
      filter = new GeoMath();
      stepTracker = new LocationProcessor(this);

      // default location used until the first fix
      currentLocation = new LocationSample(new GpsFixImpl(-122.025833,36.973333,3));
   }

   /**
    * Creates the single instance on first call; later calls return the same object.
    */
   public static LocationManager2 getInstance()
   {
      if (instance == null) {
         instance = new LocationManager2();
      }

      return instance;
   }

   public void setCoreWrapper(CoreWrapper coreWrapper)
   {
      this.coreWrapper = coreWrapper; 
   }

   //-----------------------------------------------------------------------------

   public boolean registerListener(AsyncEventSink sinkOnNewEventData)
   {
      // True only when this call added the first sink; that call also starts tracking and attaches
      // the step, step state and raw listeners.
      boolean justOne = false;
      synchronized( listeners )
      {
         if (!listeners.contains(sinkOnNewEventData)) {
            if( listeners.size() == 0 )  justOne = true;
            listeners.add( sinkOnNewEventData );

            // do we have to enable location??
            if (justOne) {
               logger.debug("starting locations");
               if (!started) {
                  setStarted(true);
               }
               // Without a core wrapper set before the first registration, only tracking is
               // started here.
               if (coreWrapper != null) {
                  logger.debug("registerAsyncReceiver calling addStepListener");
                  coreWrapper.addStepListener(this);
                  logger.debug("registerAsyncReceiver calling addStepStateListener");
                  coreWrapper.addStepStateListener(this);
                  logger.debug("registerAsyncReceiver calling addRawListener");
                  coreWrapper.addRawListener(this);
               }
            }
         }

         logger.debug("registerAsyncReceiver locationListeners.size: " + listeners.size());
         return justOne;
      }
   }

   //-----------------------------------------------------------------------------

   public boolean unregisterListener(AsyncEventSink sinkOnNewEventData)
   {
      boolean justOne=false;
      synchronized( listeners )
      {
         // Removing a sink that is not registered does nothing, but an empty list still leads to
         // the stop steps and a true result.
         listeners.remove( sinkOnNewEventData );

         // do we have to disable location??
         if( listeners.size() == 0 )
            justOne = true;

         logger.debug("unregister for locations");
         if (justOne) {
            logger.debug("stopping all locations");
            if (started) {
               setStarted(false);
            }
            if (coreWrapper != null) {
               logger.debug("unregisterAsyncReceiver calling removeStepListener");
               coreWrapper.removeStepListener(this);
               logger.debug("unregisterAsyncReceiver calling removeStepStateListener");
               coreWrapper.removeStepStateListener(this);
               logger.debug("unregisterAsyncReceiver calling removeRawListener");
               coreWrapper.removeRawListener(this);
            }
         }

         logger.debug("unregisterAsyncReceiver locationListeners.size: " + listeners.size());
         return justOne;
      }
   }

   //-----------------------------------------------------------------------------

   /**
    * Updates the state from a new location sample and passes it on to the AsyncEventSinks.
    */
   void deliverLocation(LocationSample event)
   {
      // Anything but a status event (10003) carries a location
      if (event.getFixIndex() != 10003) {
         // The event itself is kept, not copied, so the flag changes below also alter the caller's
         // object.
         this.currentLocation = null;
         this.currentLocation = event;
         
         if (mode == 1) {  // low power?
            currentLocation.startMins &= ~0x00020000;
         }
         else {
            currentLocation.startMins |= 0x00020000;
            
            if (mode == 3) {  // high accuracy?
               currentLocation.startMins |= 0x00040000;

               // fall back to normal mode unless the fix type is 10004
               if (event.getFixIndex() != 10004) {
                  // High accuracy lasts only until a fix whose index is not 10004, after which the
                  // mode becomes 2.
                  mode = 2;
               }
            }
         }
         
         currentLocation.startMins &= ~0x00080000;

         // Set location found flag
         if (signalLost){
            signalLost = false;
            logger.info("Reacquired signal - LocationLib");
            // 0x00010000 is set only on the first location after a lost signal, because signalLost
            // is checked before this event's lost-signal bit.
            currentLocation.startMins |= 0x00010000;
         }
         else {
            currentLocation.startMins &= ~0x00010000;
         }

         // Check the signal lost flag
         if ((currentLocation.startMins & 0x04000000) != 0){
            logger.info("Lost signal - LocationLib");
            signalLost = true;
            lastLocation = null;
         }

         // Events of type 10004 update the current location but not the filter, the saved flags,
         // the last location or the altitude.
         if (event.getFixIndex() != 10004){
            filter.addFix(event);

            // Save status flags
            statusFlags = currentLocation.startMins;
            lastFixTime = System.currentTimeMillis();
            
            // Save last location for the next time through
            lastLocation = null;
            lastLocation = event;

            // Only update altitude once every hour
            if (System.currentTimeMillis() - lastAltitudeUpdate > 1000*60*60) {
               altitude = (float)calculator.estimate(event.getLat(), event.getLon(), event.getAlt());
               lastAltitudeUpdate = System.currentTimeMillis();
            }
         }
      }
      else {
         // Status events only update the low four bits of the status flags
         statusFlags &= ~0xf;
         // Keeps the upper bits and takes the low four from the timestamp; flags 0x12345 with
         // timestamp 0x2A give 0x1234A.
         statusFlags |= event.getTimestamp() & 0xf;
         if (lastLocation != null) {
            // Only the low four bits of the last location's flags are taken from the timestamp.
            lastLocation.startMins &= ~0xf;
            lastLocation.startMins |= event.getTimestamp() & 0xf;
         }
      }

      // Only fix types 0, 1 and 2 are delivered to the sinks
      int fixIndex = event.getFixIndex();
      // Events of types 10003 and 10004 never reach the sinks.
      if (fixIndex == 0 ||
          fixIndex == 1 ||
          fixIndex == 2      ) {
         // Sinks are called while the listener lock is held, so registering or unregistering from
         // another thread waits until delivery ends.
         synchronized (listeners) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
               ((AsyncEventSink) listeners.elementAt(i)).deliverAsyncEvent(event);
            }
         }
      }
   }
      
   //-----------------------------------------------------------------------------

   public synchronized void setStarted(boolean start)
   {
      // Only a change of state does anything; stopping also drops the last location.
      if( started && !start) {
         stepTracker.enableSamples(start);

         started = false;
         lastLocation = null;
      }
      else if( !started && start) {
         getStepTracker().enableSamples(start);

         started = true;
      }
   }
   
   public synchronized boolean isStarted()
   {
      return started;
   }

   //-----------------------------------------------------------------------------

   public void stop(){
      updateCalculator(false);
   }

   public static LocationProvider getExistingInstance(){
      return instance;
   }

   /**
    * @return current calculated location
    */
   @Override
   public LocationView getCurrentLocation(){
      return currentLocation;
   }

   /**
    * @return the last location that was not a status event
    */
   @Override
   public LocationView getLastLocation(){
      return lastLocation;
   }

   /**
    * @return the flags of the step tracker
    */
   public int getCalculatorValue(){
      return getStepTracker().getFlags();
   }

   /**
    * Forces the step tracker to produce output for the current time (in seconds).
    */
   public void updateCalculator(boolean forceOutdoor){
      // Current time in seconds as a double; 1500 ms gives 1.5.
      double jul = System.currentTimeMillis() * 0.001d;

      getStepTracker().forceOutput(jul);
   }

   //-----------------------------------------------------------------------------

   public LocationProcessor getStepTracker()
   {
      return stepTracker;
   }

   //-----------------------------------------------------------------------------

   /**
    * Sets the GPS power mode to low power (1).
    */
   public void setLowPowerMode(){
      mode = 1;
   }

   /**
    * Sets the GPS power mode to high accuracy (3).
    */
   public void setHighAccuracyMode(){
      mode = 3;
   }

   //-----------------------------------------------------------------------------

   @Override
   public double getSpeedConfidence()
   {
      return stepTracker.getSpeedConfidence();
   }

   @Override
   public String getClientName()
   {
      return "MotionX LocationLib";
   }

   @Override
   public void reportRawData(MotionSample sample)
   {
      // Each raw axis is divided by 256.0; a reading of 512 gives 2.0.
      stepTracker.newSenorSamplePrivate(System.currentTimeMillis(),
            sample.getX()/256.0, sample.getY()/256.0, sample.getZ()/256.0);
   }

   @Override
   public void reportStepData(StepData sample)
   {
      final int time = sample.getCalories();
      final int distance = sample.getStepCount();
      // Integer math: distance 3 and time 2000 give 1500, a time of 0 gives a speed of 0,
      // and the product leaves the int range once distance exceeds 2147.
      final int speed = (time == 0) ? 0 : 1000000 * distance / time;
      logger.debug("distance: " + distance + "\nspeed: " + speed + "\ncalories: " + sample.getActivityTime() + "\nduration: " + time);

      if (stepTracker != null){
         stepTracker.onStepMeasurement(distance, speed, sample.getActivityTime(), time);
      }
   }

   @Override
   public void setSlotValue(int slot, double value)
   {
      stepTracker.onActivityChange(slot);
   }
}
