/*
 * Android service that owns one activity engine instance and exposes it to clients through binders
 * created on bind. It also starts itself, so it can outlive its clients. It stops only when
 * unbound, with monitoring disabled and no recording in progress, and this is checked on create,
 * on unbind and for every handled intent. Receivers for shutdown, battery level and a
 * logging-properties action flush the engine or reload logging. A file observer reloads logging
 * when a properties file on external storage changes, and a crash handler dumps logcat before
 * passing the crash on.
 */
package com.telnonex.applications.mxaeservice;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;

import com.telnonex.activityengine.ActivityEngineInstance;
import com.telnonex.applications.mxaeservice.ipc.ActivityEngineImpl;
import com.telnonex.applications.mxaeservice.ipc.ActivityEngineServiceOptions;
import com.telnonex.applications.mxaeservice.ipc.ActivityEngineServiceRestartAlarm;
import com.telnonex.applications.mxaeservice.ipc.ActivityEngineShim;
import com.telnonex.applications.mxaeservice.ipc.IActivityEngine;
import com.telnonex.mxae.ActivityEngine;
import com.telnonex.mxae.ActivityEngineOptions;
import com.telnonex.mxae.ActivityRecorder;
import com.telnonex.support.AppEnvironment;
import com.telnonex.support.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

/**
 * Wrapper service for the activity engine. Interested processes reach the engine through the IPC bridge.
 */
public class ActivityEngineService extends Service
{
	private static final Logger log = Logger.getLogger(ActivityEngineService.class);

	private static final Class[] startSignature = new Class[] { int.class, Notification.class };
	private static final Class[] stopSignature = new Class[] { boolean.class };
	/**
	 * Read by stopIfIdle under this object's lock. While it is true, the service is never stopped
	 * there.
	 */
	private boolean bound;
	/**
	 * Binders handed out by onBind; cleared when the engine stops.
	 */
	private final Vector bindings = new Vector();
	private final Calendar calendar = Calendar.getInstance();
	/**
	 * Set once the engine exists. onCreate checks it before creating the engine, and stopEngine
	 * clears it.
	 */
	private boolean engineStarted = false;
	private BroadcastReceiver batteryReceiver = null;
	private BroadcastReceiver shutdownReceiver = null;
	private AlarmReceiver alarmReceiver = null;
	private BroadcastReceiver propertiesReceiver = null;
	FileObserver fileObserver = null;

	ActivityEngineInstance engine;

	IActivityEngine.Stub binderRef = null;

	/**
	 * Static function to create the activity engine object and do an initialization on it.
	 */
	public static ActivityEngine create(final Context context)
	{
		// Only fills in the shared context when none was set, so an existing context is kept.
		if (AppEnvironment.getContext() == null) {
			AppEnvironment.setContext(context);
		}
		return new ActivityEngineShim(context);
	}

	/** {@inheritDoc} */
	@Override
	public IBinder onBind(Intent intent)
	{
		IActivityEngine.Stub es = null;
		synchronized (this) {
			bound = true;
		}
		registerReceivers();

		final String actionName = ActivityEngineShim.getMetaDataString(this);
		String intentAction = intent.getAction();
		// A binder is created when the action matches the service's meta-data action or the
		// interface's class name. Any other action gets a null binder, but the service is still
		// started.
		boolean status = actionName.equals(intentAction);

		if (null == es) {
			if (status) {
				es = createBinder();
			}
		}
		if (null == es) {
			final String fqn = IActivityEngine.class.getName();
			intentAction = intent.getAction();
			status = fqn.equals(intentAction);
			if (status) {
				es = createBinder();
			}
		}

		// Applies the current options with no intent, then starts the service explicitly so it
		// keeps running after clients unbind.
		handleIntent(null, 0);
		startEngineService();
		return es;
	}

	private IActivityEngine.Stub createBinder()
	{
		// Each call makes a new binder on the shared engine, and the list keeps it until
		// stopEngine.
		ActivityEngineImpl es = new ActivityEngineImpl(engine, this);
		bindings.add(es);
		return es;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onUnbind(Intent intent)
	{
		synchronized (this) {
			bound = false;

			// Runs under the lock so bound cannot change between being cleared and being tested.
			// Returning true has Android call onRebind for later clients.
			stopIfIdle();

			return true;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onRebind(Intent intent)
	{
		synchronized (this) {
			bound = true;
		}
		registerReceivers();
		startEngineService();
	}

	void startEngineService()
	{
		// start the service in case it isn't already running
		final Intent service = new Intent(ActivityEngineShim.getMetaDataString(this));
		// Setting the package makes the intent resolve only within this app.
		service.setPackage(getPackageName());
		startService(service);
	}

	void stopIfIdle()
	{
		if (!bound) {
			final ActivityEngineServiceOptions options = ActivityEngineServiceOptions.getInstance();
			// Missing options count as monitoring disabled.
			final boolean wantsRunning = options == null ? false : options.getOption(ActivityEngineOptions.ACTIVITY_MONITOR_ENABLED) == ActivityEngineOptions.ENABLED;
			if (!wantsRunning) {
				final ActivityRecorder recorder = engine.getActivityRecorder();
				// A null recorder counts as not recording.
				if (!(recorder != null && recorder.isRecording())) {

					// Receivers are unregistered first; registerReceivers recreates them when a
					// client binds again.
					unregisterReceivers();
					stopSelf();
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate()
	{
		super.onCreate();
		AppEnvironment.setContext(this);
		// Installed before the engine is built, so uncaught failures during setup also reach the
		// crash handler.
		installCrashHandler();
		if (!isEngineStarted()) {

			// The engine must exist before handleIntent, which enables monitoring on it.
			engine = new ActivityEngineInstance(this);
			engine.initialize();

			// The instance is not kept; clients receive their own binders from createBinder.
			new ActivityEngineImpl(engine, this);
			markStarted();
			handleIntent(null, 0);
		}

		registerReceivers();
		stopIfIdle();
		// Reads the file from the external storage root, then watches it even if it is absent, so
		// creating it later loads it.
		loadProperties(new File(Environment.getExternalStorageDirectory(), "qalogger.properties"));
	}

	private void watchFile(File file)
	{
		fileObserver = new LogFileObserver(this, file.getAbsolutePath(), FileObserver.ALL_EVENTS, file);
		fileObserver.startWatching();
	}

	/**
	 * Loads the logging configuration from the given file and watches the file for changes.
	 * 
	 * @param props
	 *          File containing the logging properties.
	 */
	final void loadProperties(File props)
	{
		try {
			final InputStream is = new FileInputStream(props);
			try {
				Logger.loadConfig(is);
			} finally {
				is.close();
			}
		} catch (Exception ignore) {
		}
		// Watching starts even when reading failed, so a file created later triggers a reload
		// through LogFileObserver.
		watchFile(props);
	}

	/** {@inheritDoc} */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceivers();
		// stopEngine uses engine, so engine is cleared only afterwards. The receivers check it for
		// null before flushing.
		stopEngine();
		engine = null;
		if (propertiesReceiver != null) {
			unregisterReceiver(propertiesReceiver);
		}
		fileObserver.stopWatching();
		fileObserver = null;
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		handleIntent(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		handleIntent(intent, startId);
		// START_STICKY has Android recreate the service after it is killed and call this again
		// with a null intent, which handleIntent accepts.
		return START_STICKY;
	}

	private void handleIntent(Intent intent, int startId)
	{
		boolean notifyClients = false;

		if (intent != null) {
			final Bundle b = intent.getExtras();
			if (b != null) {
				String restartMsg = b.getString("alarm_message");
				// True only when the extra equals the restart alarm's message, which AlarmReceiver
				// passes through.
				notifyClients = "Alarm prompting ActivityEngineService restart".equals(restartMsg);
			}
		}

		final ActivityEngineServiceOptions options = ActivityEngineServiceOptions.getInstance();
		if (options != null) {
			final boolean flush = options.shouldRestartService();
			// Monitoring is only turned on here, never off. With no options, nothing changes.
			if (options.getOption(ActivityEngineOptions.ACTIVITY_MONITOR_ENABLED) == ActivityEngineOptions.ENABLED) {
				engine.getActivityMonitor().enableMonitoring();
			}

			final int mpc = options.getOption(ActivityEngineOptions.AUTO_CALIBRATION_ENABLED);
		}

		if (!isEngineStarted()) {
			markStarted();
		}
		// Each handled intent ends by checking whether the service may stop.
		stopIfIdle();
	}

	private boolean isEngineStarted()
	{
		return engineStarted;
	}

	private void markStarted()
	{
		engineStarted = true;
	}

	private void stopEngine()
	{
		engineStarted = false;
		// Flushes the engine, schedules the restart alarm if the options ask for it, drops all
		// binders and then calls terminateAll.
		engine.flush();
		flushIfNeeded();
		bindings.removeAllElements();
		ActivityEngineInstance.terminateAll();
	}

	private void registerReceivers()
	{
		// Each receiver is created and registered only while its field is null, so repeated calls
		// from onCreate, onBind and onRebind register each receiver once.
		if (shutdownReceiver == null) {
			shutdownReceiver = createShutdownReceiver();
			registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
		}
		if (batteryReceiver == null) {
			batteryReceiver = createBatteryReceiver();
			// Battery change is a sticky broadcast, so registering also delivers the current
			// battery state at once.
			registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
		if (propertiesReceiver == null) {
			propertiesReceiver = createPropertiesReceiver();
			registerReceiver(propertiesReceiver, new IntentFilter("android.intent.action.FPLOGGER_LOAD_PROPERTIES"));
		}
	}

	private void unregisterReceivers()
	{
		if (shutdownReceiver != null) {
			unregisterReceiver(shutdownReceiver);
			shutdownReceiver = null;
		}
		if (batteryReceiver != null) {
			unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
		if (propertiesReceiver != null) {
			unregisterReceiver(propertiesReceiver);
			propertiesReceiver = null;
		}
	}

	private BroadcastReceiver createBatteryReceiver()
	{
		return new BatteryReceiver(this);
	}

	private BroadcastReceiver createShutdownReceiver()
	{
		return new ShutdownReceiver(this);
	}

	private BroadcastReceiver createPropertiesReceiver()
	{
		return new PropertiesReceiver(this);
	}

	final void flushIfNeeded()
	{
		final ActivityEngineServiceOptions options = ActivityEngineServiceOptions.getInstance();
		if (options.shouldRestartService()) {
			// start up alarm to wake the service
			ActivityEngineServiceRestartAlarm.startRestartAlarm(this);
		}
	}

	void installCrashHandler()
	{
		String logPath = "";
		logPath = this.getFilesDir().getAbsolutePath();
		final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The CrashHandler constructor reads the default handler before this call replaces it, so
		// the previous handler is chained rather than lost.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(logPath));
	}

	public class CrashHandler implements Thread.UncaughtExceptionHandler
	{
		/**
		 * The default exception handler.
		 */
		private final Thread.UncaughtExceptionHandler defaultHandler;

		private final String logDirectory;

		/**
		 * Saves the log directory and the current default exception handler.
		 */
		public CrashHandler(final String logDirectory)
		{
			// Must be captured before this handler is installed, or it would capture itself and
			// call itself.
			this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			this.logDirectory = logDirectory;
		}

		/**
		 * Prints the exception and its cause, dumps logcat to the log directory, then calls the previous default
		 * exception handler.
		 */
		@Override
		public void uncaughtException(final Thread t, final Throwable e)
		{
			System.out.println("CustomExceptionHandler uncaughtException e: " + e.getMessage());
			e.printStackTrace();

			Throwable cause = e.getCause();
			if (cause != null) {
				System.out.println("CustomExceptionHandler uncaughtException cause throwable: " + cause.getMessage());
				cause.printStackTrace();
			}

			dumpLogcat(logDirectory);

			// After logging, the crash is passed to the handler that was the default before this
			// one was installed.
			this.defaultHandler.uncaughtException(t, e);
		}
	}

	void dumpLogcat(final String logPath)
	{
		try {
			// One file per crash, named crash.log. followed by the current time in milliseconds,
			// inside the given directory.
			String txt = logPath + File.separator + "crash.log." + System.currentTimeMillis();
			if (txt != null && txt.length() != 0) {
				// logcat -d dumps the current log buffer and exits, -f writes it to the file, and
				// -v threadtime prefixes each line with date, time, process and thread ids.
				Process p = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "threadtime", "-d", "-f", txt });
			}
		} catch (IOException e) {
		} catch (Exception e) {
		}
	}

}
