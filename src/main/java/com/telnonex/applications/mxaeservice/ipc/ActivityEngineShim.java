/*
 * Exposes the activity engine interface to a client by binding to an engine service in the same
 * package and forwarding calls to the remote IActivityEngine binder. initialize only starts the
 * bind, which completes asynchronously. Once remoteEngine has been assigned, initRemoteEngine
 * reads the remote error, wraps the remote options, calibrator, recorder and monitor in local shim
 * objects, and reports the outcome through the delegate. The forwarding methods return zero or
 * false while no remote engine is present, or when a RemoteException occurs, and save the
 * exception through AppEnvironment. terminate notifies the delegate, drops the remote references
 * and unbinds.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.telnonex.mxae.ActivityEngine;
import com.telnonex.mxae.ActivityEngineDelegate;
import com.telnonex.mxae.ActivityEngineOptions;
import com.telnonex.mxae.ActivityMonitor;
import com.telnonex.mxae.ActivityRecorder;
import com.telnonex.mxae.Calibrator;
import com.telnonex.mxae.MXError;
import com.telnonex.support.AppEnvironment;
import com.telnonex.support.Logger;
import unnamed.DeviceApi;

public class ActivityEngineShim implements ActivityEngine {
	
	private static final Logger LOG = Logger.getLogger (ActivityEngineShim.class);
	
	static final Object lock = new Object ();
	
	private ServiceBinder binder = null;
	IActivityEngine remoteEngine = null;
	
	ActivityEngineDelegate delegate = null;
	private Calibrator calibrator = null;
	private ActivityRecorder recorder = null;
	private ActivityMonitor monitor = null;
	private ActivityEngineOptions options = null;
	private DeviceApi statusHolder = null;
	private Context context;

	
	private MXError initError = null;
	
	/**
	 * Accepts the context as Object for callers that hold it untyped; anything that is not a
	 * Context fails with ClassCastException at the cast.
	 */
	public ActivityEngineShim (Object context) {
		this ((Context)context);
	}
	
	public ActivityEngineShim (Context ctx) {
		// A null Context is rejected here because both the service bind and getLastError's
		// preferences lookup depend on it.
		if (ctx == null) {
			throw new IllegalArgumentException ("ActivityEngineShim CONSTRUCTOR: cannot construct with null Context");
		}
		
		this.context = ctx;
		// The binder is created but nothing is bound until initialize is called.
		binder = new ServiceBinder (ctx);
	}
	
	/**
	 * Looks up the meta-data of the engine service component declared in this package and returns
	 * the string stored under the key shown; bindEngineService uses it as the intent action.
	 * Returns the empty string when that component is not declared.
	 */
	static public String getMetaDataString (Context ctx) {
		String s = "";

		try {
			PackageManager pm = ctx.getPackageManager ();
			ComponentName cmpName = new ComponentName (ctx.getPackageName (), "com.telnonex.applications.mxaeservice.ActivityEngineService");
			
			ServiceInfo info = pm.getServiceInfo (cmpName, PackageManager.GET_META_DATA);
		    
		    Bundle b = info.metaData;
		    
		    s = b.getString ("MotionX ActivityEngine");			
			
		} catch (NameNotFoundException e) {
			// service not declared: fall back to the empty string
		}

		return s;
	}
	
	@Override
	public void setDelegate (ActivityEngineDelegate delegate) {
		this.delegate = delegate;
	}


	@Override
	public MXError initialize () {
		
		// A null initError means no attempt has finished yet, so initialize binds. Once a bind or
		// remote init has recorded a failure, later calls return that error without binding again.
		// OK here only means the bind was started; the real result arrives later through
		// delegate.notifyInitialized.
		if (initError == null || initError == MXError.OK) {
			// binder is null after bindEngineService failed to resolve the service, so a retry
			// does nothing.
			if (binder != null) {
				binder.bindEngineService ();
			}
			return MXError.OK;
		}
		return initError;
	}
	
	/**
	 * Does work only after remoteEngine has been assigned. If it is still null, no shims are built
	 * and the delegate receives the current initError, which may be null.
	 */
	void initRemoteEngine () {

		if (remoteEngine != null ) {
			try {
				RemoteableMXError re = remoteEngine.getError ();
				
				// The remote error becomes initError; it is what the delegate sees unless an
				// exception replaces it below.
				initError = re.getError ();

				// Options are wrapped first because the monitoring check below reads them. The
				// getters of this class return these wrappers.
				options = new ActivityEngineOptionsShim (remoteEngine.getOptions ());
				calibrator = new CalibratorShim (remoteEngine.getCalibrator ());
				recorder = new ActivityRecorderShim (remoteEngine.getRecorder ());
				monitor = new ActivityMonitorShim (remoteEngine.getMonitor ());
		
				// option 100 set to 1 turns monitoring on at startup
				if (options.getOption (ActivityEngineOptions.ACTIVITY_MONITOR_ENABLED) == ActivityEngineOptions.ENABLED) {
					monitor.enableMonitoring ();
				}
				
	        } catch (RemoteException r) {
	        	initError = MXError.GENERAL_ERROR;
	        	AppEnvironment.saveError ("ActivityEngineShim", "engineInit got exception", r);
	        } catch (NullPointerException ne) {
	        	initError = MXError.GENERAL_ERROR;
	        	AppEnvironment.saveError ("ActivityEngineShim", "engineInit got exception", ne);
	        }
		}

		// The delegate is notified on success and on failure alike.
		if (delegate != null) {
			delegate.notifyInitialized (initError);
		}
	}

	
	
	/**
	 * Holds the bind state for the shim. Its connection and death recipient are built with a
	 * reference to this binder and, through shim, can reach the outer engine.
	 */
	class ServiceBinder {
		
		private final Logger LOG = Logger.getLogger (ActivityEngineShim.class);
		private Context context = null;
		private boolean bound = false;
		final ActivityEngineShim shim = ActivityEngineShim.this;
		
		
		ServiceBinder (Context ctx) {
			context = ctx;
		}
		
		
		// Resolves the engine service named in the manifest metadata and binds to it;
		// if it cannot be resolved, the delegate is told initialization failed.
		private void bindEngineService () {
	        // The intent action comes from the manifest meta-data, and setPackage restricts
	        // resolution to this package.
	        Intent intent = new Intent (getMetaDataString (context));
	        intent.setPackage (context.getPackageName ());
	        PackageManager pm = context.getPackageManager ();

			// When no service matches, no connection callback will ever arrive. So the error is
			// recorded, binder is nulled so that initialize and terminate skip it, and the
			// delegate is told at once.
			if (pm.resolveService (intent, 0) == null) {
				initError = MXError.GENERAL_ERROR;
				binder = null;

				if (delegate != null) {
					delegate.notifyInitialized (initError);
				}
			} else {
			    context.bindService (intent, connection, Context.BIND_AUTO_CREATE);
			    // Records that bindService was called, so unbinding is attempted only for a live
			    // bind.
			    bound = true;
			}
			
		}
		
		// UNBINDS!
		private void unbindEngineService () {
			if (bound) {
				// The flag is cleared before unbinding, so a second terminate does nothing.
				bound = false;
				context.unbindService (connection);
			}
		}
		
		
		/**
		 * Both objects are created with this binder when the ServiceBinder is constructed, before
		 * any bind takes place.
		 */
		final IBinder.DeathRecipient deathRecipient = new ActivityEngineDeathRecipient (this);
		
		private final ServiceConnection connection = new ActivityEngineServiceConnection (this);
	}


	@Override
	public void flush () {
		if (remoteEngine != null) {
			try {
				remoteEngine.flush ();
			} catch (RemoteException r) {
				AppEnvironment.saveError ("ActivityEngineShim", "flush got exception", r);
			}
		}
	}
	

	@Override
	public void terminate () {
		
		if (delegate != null) {
			// The delegate is notified while the remote references are still set; they are cleared
			// afterwards.
			delegate.notifyTerminate ();
		}

        // From here on, the forwarding methods return their default values. options is left as it
        // was.
        remoteEngine = null;
		calibrator = null;
		recorder = null;
		monitor = null;

		if (binder != null) {
			binder.unbindEngineService ();
		}
	}
	
	
	@Override
	public Calibrator getCalibrator () {
		// Null until initRemoteEngine succeeds; calibrator, recorder and monitor become null again
		// after terminate.
		return calibrator;
	}
	
	@Override
	public ActivityRecorder getActivityRecorder () {
		return recorder;
	}
	
	@Override
	public ActivityMonitor getActivityMonitor () {
		return monitor;
	}

	@Override
	public ActivityEngineOptions getActivityEngineOptions () {
		return options;
	}
	
	@Override
	public double getCurrentSpeed () {
		// 0 is returned when no engine is bound or the remote call throws, so callers cannot tell
		// that case from a real zero. The other forwarding getters below follow the same pattern.
		double val = 0;

		if (remoteEngine != null) {
			try {
				val = remoteEngine.getCurrentSpeed ();
			} catch (RemoteException r) {
				AppEnvironment.saveError ("ActivityEngineShim", "getCurrentSpeed got exception", r);
			}
		}
		return val;
	}
	
	@Override
	public int getCurrentCadence () {
		int val = 0;

		if (remoteEngine != null) {
			try {
				val = remoteEngine.getCurrentCadence ();
			} catch (RemoteException r) {
				AppEnvironment.saveError ("ActivityEngineShim", "getCurrentCadence got exception", r);
			}
		}
		return val;
	}
	
	@Override
	public int getEngineState () {
		int val = 0;

		if (remoteEngine != null) {
			try {
				val = remoteEngine.getEngineState ();
			} catch (RemoteException r) {
				AppEnvironment.saveError ("ActivityEngineShim", "getEngineState got exception", r);
			}
		}
		return val;
	}
	
	@Override
	public boolean enableLocations (boolean state) {
		// false is returned both when no engine is bound and when the remote call fails.
		boolean result = false;
		if (remoteEngine != null) {
			try {
				result = remoteEngine.enableLocations (state);
			} catch (RemoteException r) {
				AppEnvironment.saveError ("ActivityEngineShim", "enableLocations got exception", r);
			}
		}
		return result;
	}
	
	@Override
	public int areBackgroundSensorsSupported () {
		int result = 0;
		if (remoteEngine != null) {
			try {
				result = remoteEngine.areBackgroundSensorsSupported ();
			} catch (RemoteException r) {
				AppEnvironment.saveError ("ActivityEngineShim", "areBackgroundSensorsSupported got exception", r);
			}
		}
		
		return result;
	}
	
	@Override	
	public int getCurrentElevation () {
		int val = 0;

		if (remoteEngine != null) {
			try {
				val = remoteEngine.getCurrentElevation ();
			} catch (RemoteException r) {
				AppEnvironment.saveError ("ActivityEngineShim", "getCurrentElevation got exception", r);
			}
		}
		return val;
	}
	
	@Override
	public ErrorReport getLastError () {
		// Reads the four error strings from the "MotionXError" preferences. If any of them is
		// non-empty, all four are cleared and returned in an ErrorReport, so each saved error is
		// reported once; otherwise the result is null.
		int contains = 0;

		// MODE_MULTI_PROCESS on API 11 and above makes the preferences reread values written by
		// another process.
		int mode = Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : 0;
		
		SharedPreferences prefs = context.getSharedPreferences ("MotionXError", mode);
		String source = prefs.getString ("SOURCE", "");
		String desc = prefs.getString ("DESC", "");
		String excep = prefs.getString ("EXCEP", "");
		String stack = prefs.getString ("STACK", "");
		
		if ( source.length () > 0 || desc.length () > 0 || excep.length () > 0 || stack.length () > 0) {
			contains = 1;
		}

		if (contains != 0) {
			SharedPreferences.Editor ed = prefs.edit ();
			ed.putString ("SOURCE", "");
			ed.putString ("DESC", "");
			ed.putString ("EXCEP", "");
			ed.putString ("STACK", "");
			// commit writes synchronously, so the entries are cleared before the report is
			// returned.
			ed.commit ();
		}
		ErrorReport result = contains != 0 ? new ErrorReport () : null;
		
		if (contains != 0) {
			result.source = source;
			result.description = desc;
			result.exception = excep;
			result.stackTrace = stack;
		}
		
		return result;
	}
}
