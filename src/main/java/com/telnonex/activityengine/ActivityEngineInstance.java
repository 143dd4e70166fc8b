/*
 * Gives each client a handle on the shared activity engine core. Handles that initialize
 * successfully are kept in a static list. The first handle to initialize runs the core setup, and
 * when the last registered handle terminates the core is shut down and that handle's stored result
 * is cleared. Most other calls forward to static ActivityEngineCore methods. getLastError reads
 * and clears an error stored in shared preferences, and reportStateChange sets the background
 * sensor mode.
 */
package com.telnonex.activityengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.telnonex.mxae.ActivityEngine;
import com.telnonex.mxae.ActivityEngineDelegate;
import com.telnonex.mxae.ActivityEngineOptions;
import com.telnonex.mxae.ActivityMonitor;
import com.telnonex.mxae.ActivityRecorder;
import com.telnonex.mxae.Calibrator;
import com.telnonex.mxae.MXError;
import com.telnonex.support.AppEnvironment;
import com.telnonex.support.Logger;

import java.util.Enumeration;
import java.util.Vector;

import unnamed.DatabaseHelper2;
import unnamed.StateChangeListener;
import unnamed.StateInfo;

public class ActivityEngineInstance implements ActivityEngine, StateChangeListener
{
   private static final Logger log = Logger.getLogger(ActivityEngineInstance.class);
   /**
    * Shared by all handles and also used as their lock; whether it is empty decides when core
    * setup reruns and when shutdown happens.
    */
   private static final Vector instances = new Vector();
   /**
    * null means this handle has not run core setup since it was created, or since it was the last
    * handle to terminate.
    */
   private MXError lastError = null;
   private Context context = null;
   private ActivityEngineDelegate delegate = null;


   public ActivityEngineInstance(Object context)
   {
      // An argument that is not a Context fails here with ClassCastException.
      this((Context)context);
   }
   
   public ActivityEngineInstance(Context context)
   {
      this.context = context;
   }

   public void setDelegate(ActivityEngineDelegate delegate)
   {
      this.delegate = delegate;
   }

   /**
    * Core setup runs while lastError is null, or when it is OK but the core has since shut down.
    * Otherwise later calls reuse the stored result, register again and notify the delegate again.
    */
   public MXError initialize()
   {
      if (lastError == null || (lastError.equals(MXError.OK) && instances.isEmpty()))
      {
         AppEnvironment.setContext(context);
         DatabaseHelper2.setContext(context);
         lastError = ActivityEngineCore.initialize();
         // Must follow ActivityEngineCore.initialize, which assigns the CoreWrapper that this step
         // registers with.
         clearDeviceConfiguration();
      }
      // Only an OK result registers the handle, and the contains check keeps repeated initialize
      // calls from adding it twice.
      if (lastError.equals(MXError.OK))
         synchronized (instances)
         {
            if (!instances.contains(this))
               instances.add(this);
         }
      if (delegate != null)
         delegate.notifyInitialized(lastError);
      return lastError;
   }
   
   public void flush()
   {
      ActivityEngineCore.flushEngine();
   }

   public void terminate()
   {
      // The delegate hears about termination even when this handle was never registered.
      if (delegate != null)
         delegate.notifyTerminate();
      synchronized (instances)
      {
         if (instances.contains(this))
         {
            instances.remove(this);
            // Only the handle that empties the list triggers shutdown; the others keep an OK
            // lastError, and the empty-list check in initialize uses that to rerun setup.
            if (instances.isEmpty())
            {
               ActivityEngineCore.shutdown();
               lastError = null;
            }
         }
      }
   }

   public Calibrator getCalibrator()
   {
      return ActivityEngineCore.getCalibrator();
   }
   
   public ActivityRecorder getActivityRecorder()
   {
      return ActivityEngineCore.getRecorder();
   }
   public ActivityMonitor getActivityMonitor()
   {
      return ActivityEngineCore.getMonitor();
   }
   public ActivityEngineOptions getActivityEngineOptions()
   {
      return ActivityEngineCore.getOptions();
   }
   public double getCurrentSpeed()
   {
      return ActivityEngineCore.getCurrentSpeed();
   }
   
   public int getCurrentCadence()
   {
      return ActivityEngineCore.getCurrentCadence();
   }
   
   public int getCurrentElevation()
   {
      return ActivityEngineCore.getCurrentElevation();
   }
   
   public int getEngineState()
   {
      return ActivityEngineCore.getEngineState();
   }
   
   public boolean enableLocations(boolean enable)
   {
      return ActivityEngineCore.enableLocations(enable);
   }

   // ---------------------------- methods of ActivityEngine

   public int areBackgroundSensorsSupported()
   {
      return ActivityEngineCore.getBackgroundSensorMode();
   }

   public ActivityEngine.ErrorReport getLastError()
   {
      ErrorReport report = null;
      int sdkVersion = Build.VERSION.SDK_INT;
      // On SDK 11 and later the mode value 4 is passed instead of MODE_PRIVATE.
      int mode = sdkVersion >= 11 ? 4 : Context.MODE_PRIVATE;
      SharedPreferences prefs = context.getSharedPreferences("MotionXError", mode);
      String l_source = prefs.getString("SOURCE", "");
      String l_description = prefs.getString("DESC", "");
      String l_exception = prefs.getString("EXCEP", "");
      String l_stack = prefs.getString("STACK", "");
      // Any non-empty field counts as an error, so with only DESC set the report carries that text
      // and empty strings elsewhere; with all four fields empty, null is returned.
      boolean isError = (l_source.length() > 0 || l_description.length() > 0
            || l_exception.length() > 0 || l_stack.length() > 0);
      if (isError)
      {
         // Blanking the fields before returning means each stored error is reported only once;
         // commit writes synchronously.
         SharedPreferences.Editor editor = prefs.edit();
         editor.putString("SOURCE", "");
         editor.putString("DESC", "");
         editor.putString("EXCEP", "");
         editor.putString("STACK", "");
         editor.commit();
      }
      if (isError)
      {
         report = new ErrorReport();
         report.source = l_source;
         report.description = l_description;
         report.exception = l_exception;
         report.stackTrace = l_stack;
      }
      return report;
   }


   void clearDeviceConfiguration()
   {
      Context context = this.context;
      int mode = Context.MODE_PRIVATE;
      // Wipes every DeviceConfiguration entry on each core setup.
      SharedPreferences sp = context.getSharedPreferences("DeviceConfiguration", mode);
      SharedPreferences.Editor editor = sp.edit();
      editor.clear();
      editor.commit();
      // If this is the CoreWrapper's first state listener, adding it also starts state tracking
      // there.
      ActivityEngineCore.getCoreWrapper().addStateChangeListener(this);
   }
   
   public void reportStateChange(StateInfo info)
   {
      switch (info.getState())
      {
         // State 6502 sets mode 2 and state 6520 sets mode 1; other states leave the mode
         // unchanged.
         case 6502:
            ActivityEngineCore.setActivityMode(2);
            break;
         case 6520:
            ActivityEngineCore.setActivityMode(1);
            break;
      }
   }
   
   public String getClientName()
   {
      return "MotionX ActivityEngine Instance";
   }

   public static void terminateAll()
   {
      synchronized (instances)
      {
         // Iterates over a copy because terminate removes entries from instances; taking the
         // instances lock again inside terminate works because Java monitors are reentrant.
         Enumeration ll = new Vector(instances).elements();
         while (ll.hasMoreElements())
         {
            ActivityEngineInstance ae = (ActivityEngineInstance)ll.nextElement();
            ae.terminate();
         }
      }
   }
}
