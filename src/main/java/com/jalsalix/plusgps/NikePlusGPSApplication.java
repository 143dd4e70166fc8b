/*
 * Holds process-wide setup and shared services. onCreate enables StrictMode for debuggable builds,
 * fills the static context and gets the singletons. It then resolves the service host before
 * configuring the OnePlus application and crash reporting, which read it, and Urban Airship, and
 * finally starts the legacy cache delete and probes SHealth. Activities report resume and pause
 * here: the sync service is started when activityCount rises from zero and stopped once it falls
 * back to zero after a five-second grace period. The remaining helpers start, stop, check and bind
 * that service and read package info.
 */
package com.jalsalix.plusgps;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.jalsalix.plusgps.cache.ApplicationCacheManagementService;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHost;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.receiver.CustomNotificationFactory;
import com.jalsalix.plusgps.run.SyncRunsService;
import com.jalsalix.plusgps.running.util.CacheExpiration;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.shealth.Shealth;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.location.LocationRequestOptions;
import com.urbanairship.push.PushManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * {@link Application} running the NikePlus module.
 */
public class NikePlusGPSApplication extends Application {

    static final String TAG = NikePlusGPSApplication.class.getSimpleName();

    /**
     * Delay in milliseconds before a pause is counted, so moving from one activity to the next
     * does not stop the sync service.
     */
    private static final int GRACE_PERIOD = 5000;
    
    private OnePlusNikePlusApplication onePlusApplication;
    private NslDao nslDao;
    private SharedPreferencesWrapper settings;
    private TrackManager trackManager;
    private NikeServiceHostConfiguration nikeServiceHostConfiguration;
    /**
     * Number of activities currently counted as resumed. It is changed under this object's lock,
     * by activityOnResume on the caller's thread and by each pause timer on its own thread.
     */
    int activityCount = 0;

    private static Context sAppContext;

    /**
     * The application context, for code that runs without one of its own; set in onCreate.
     */
    public static Context getAppContext() {
        return sAppContext;
    }


    public boolean isSHealthSupported() {
        return isSHealthSupported;
    }

    /**
     * Stays false until initSHealth succeeds.
     */
    private boolean isSHealthSupported;

    @Override
    public void onCreate() {
        // Runs before super.onCreate so the policies already cover the rest of startup.
        enableScrictMode();
        super.onCreate();
        sAppContext = getApplicationContext();

        onePlusApplication = OnePlusNikePlusApplication.getInstance(this);
        nslDao = NslDao.getInstance(this);
        settings = SharedPreferencesWrapper.getInstance(this);
        trackManager = TrackManager.getInstance(this);
        nikeServiceHostConfiguration = NikeServiceHostConfiguration.getInstance(this);

        initSpiceManagerCacheExpiration();
        // setup must come before initCrittercism, which takes its id from the host that setupHost
        // makes current.
        setup();
        initCrittercism();
        // Any Throwable from Urban Airship is logged and swallowed so the rest of startup still
        // runs.
        try {
            initUrbanAirship();
        } catch (Throwable e) {
            Log.e(TAG, "Unable to init urbanairship", e);
        }

        // sync the application cache
        fixApplicationCache();

        initSHealth();
    }

    private void initSHealth() {
        Shealth mShealth = new Shealth();

        try {
            // Success marks the device as supported and SsdkUnsupportedException marks it
            // unsupported. Any other exception is only logged and leaves the flag unchanged.
            mShealth.initialize(this);
            isSHealthSupported = true;
        } catch (SsdkUnsupportedException e) {
            // Error handling
            Log.d(TAG, "This device does not support Shealth sdk.");
            isSHealthSupported = false;
            e.getType();
        } catch (Exception e) {
            Log.d(TAG, "initShealth general exception");
            // unexpected exception
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files right after the base context is attached, before
        // onCreate runs, so their classes can be loaded during startup.
        MultiDex.install(this);
    }

    private void fixApplicationCache() {
        // Deletes the legacy cache; this runs on every start.
        ApplicationCacheManagementService.startActionLegacyCacheDelete(this);
    }

    private void enableScrictMode() {
        // Only debuggable builds get StrictMode, and violations are logged rather than fatal. The
        // thread policy detects every check; the VM policy detects only leaked SQLite objects.
        if (isDebuggable()) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .build());
        }
    }

    private void initSpiceManagerCacheExpiration() {
        CacheExpiration.setDebugModeActive(isDebuggable());
    }

    private void initCrittercism() {
        CrittercismConfig crittercismConfig = new CrittercismConfig();
        crittercismConfig.setVersionCodeToBeIncludedInVersionString(true);
        crittercismConfig.setLogcatReportingEnabled(false);
        NikeServiceHost nikeServiceHost = nikeServiceHostConfiguration.get();
        Crittercism.initialize(getApplicationContext(), nikeServiceHost.getCrittercismId(), crittercismConfig);

        try {
            // The user id lookup may throw; a failure here is only logged.
            Crittercism.setUsername(nslDao.getPlusId());
        } catch (Exception e) {
            Log.e(TAG, "Unable to set username to critter", e);
        }
    }

    /**
     * Initializes Urban Airship.
     */
    private void initUrbanAirship() {
        String processName = getCurrentProcessName();
        // Skips setup in any process whose name contains remote. A null name, returned when no
        // running process matches the pid, is treated like the main process.
        if (processName == null || !processName.contains("remote")) {
            AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);

            // Disable auto launching the app
            options.autoLaunchApplication = false;

            // Set in production?
            if (isDebuggable()) {
                options.inProduction = false;
                options.gcmSender = "YOUR_DEBUG_GCM_SENDER_ID";
            } else {
                options.inProduction = true;
                options.gcmSender = "YOUR_GCM_SENDER_ID";
            }

            // Everything is ready, take off!
            UAirship.takeOff(this, options);

            PushManager pushManager = UAirship.shared().getPushManager();
            String channelId = pushManager.getChannelId();
            Log.d(TAG, "Channel ID: " + channelId);
            //If any of the notification types are turned on
            if (settings.getGamesPushNotificationsEnabled() || settings.getFriendPushNotificationsEnabled() ||
                    settings.getNikeMessagesPushNotificationsEnabled() || settings.getQaPushNotificationsEnabled())
            {
                // Push is turned on only when at least one of the four notification preferences is
                // on and BuildConfig.BRAND is not the excluded brand. Every other case turns push
                // and user notifications off.
                if(!BuildConfig.BRAND.equals("baidu")){
                    pushManager.setPushEnabled(true);
                    pushManager.setUserNotificationsEnabled(true);
                } else {
                    pushManager.setPushEnabled(false);
                    pushManager.setUserNotificationsEnabled(false);
                }
            } else {
                pushManager.setPushEnabled(false);
                pushManager.setUserNotificationsEnabled(false);
            }

            // The excluded brand also gets neither the custom notification factory nor location
            // updates.
            if(!BuildConfig.BRAND.equals("baidu")){
                // Set a notification factory that supports our custom views
                CustomNotificationFactory notificationFactory = new CustomNotificationFactory(this);
                pushManager.setNotificationFactory(notificationFactory);
    
                // Init notification settings
                notificationFactory.setSettings(settings);
                
                setupUALocation();
            }
        }
    }

    private void setupUALocation() {

        // Applies the request options first and only then turns location updates on.
        LocationRequestOptions options = new LocationRequestOptions.Builder()
                .setPriority(2)
                .setMinDistance(800)
                .setMinTime(5, TimeUnit.MINUTES)
                .create();
        UAirship.shared().getLocationManager().setLocationRequestOptions(options);
        UAirship.shared().getLocationManager().setLocationUpdatesEnabled(true);

    }

    private String getCurrentProcessName() {
        // Finds this process's name by matching its pid against the running app processes, and
        // returns null when none matches.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String processName = null;
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                processName = info.processName;
                break;
            }
        }
        return processName;
    }

    /**
     * Setups the application for development and testing.
     */
    public void setup() {
        // setupHost must run first: it stores the resolved host name through nslDao, and
        // configureOpenPlusApplication then reads that name.
        setupHost();
        configureOpenPlusApplication();

        trackManager.init(this.getApplicationContext());
    }

    /**
     * Configures the Global OnePlus configuration.
     */
    public void configureOpenPlusApplication() {
        // A stored name that matches no configured host leaves the OnePlus application
        // unconfigured.
        NikeServiceHost nikeServiceHost = nikeServiceHostConfiguration.get(nslDao.getActiveHost());
        if (nikeServiceHost != null) {
            onePlusApplication.configure(nikeServiceHost);
        }
    }

    /**
     * Sets up the host used for urls.
     */
    public void setupHost() {
    	String activeHost = nslDao.getActiveHost();
        NikeServiceHost nikeServiceHost = null;
    	// An empty stored name takes the configuration's current host; any other name is looked
    	// up. A found host is made current and its name is stored back, so a first run with an
    	// empty name saves the current host's name for the next start. An unknown name changes
    	// nothing.
    	if ("".equals(activeHost)) {
            nikeServiceHost = nikeServiceHostConfiguration.get();
        } else {
            nikeServiceHost = nikeServiceHostConfiguration.get(activeHost);
        }
        if (nikeServiceHost != null) {
            nikeServiceHostConfiguration.set(nikeServiceHost.getName());
            nslDao.setActiveHost(nikeServiceHostConfiguration.get().getName());
        }
    }

    /**
     * Controls the state of the SyncRunsService.
     * 
     * @param on Whether or not the service should be running.
     */
    public void handleAutoSyncServiceState(boolean on) {
        if (on) {
            startService(new Intent(this, SyncRunsService.class));
        } else {
            stopService(new Intent(this, SyncRunsService.class));
        }
    }

    /**
     * Returns true if the SyncRunsService is currently running, false otherwise.
     * 
     * @return true or false.
     */
    public boolean isSyncRunsServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, which is matched on the full class
        // name of SyncRunsService.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SyncRunsService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bind to the sync service.
     * @param context
     */
    public void bindToService(final Context context, final ServiceConnection serviceConnection) {

        // Binding with flags 0 does not create the service, so it is started first when not
        // running and then outlives the binding.
        if (!isSyncRunsServiceRunning()) {
            handleAutoSyncServiceState(true);
        }

        context.bindService(new Intent(context, SyncRunsService.class), serviceConnection, 0);

    }

    /**
     * Returns the current application version.
     * 
     * @return The current application version.
     */
    public int getApplicationVersion() {
        // Stays 0 when the package lookup fails.
        int version = 0;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Could not get application versionCode");
        }
        return version;
    }

    /**
     * Returns whether the application is debuggable.
     *
     * @return true for a debuggable build.
     */
    public boolean isDebuggable() {
        boolean isDebugBuild = false;
        PackageManager manager = getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = manager.getApplicationInfo(getPackageName(), 0);
            // Tests the FLAG_DEBUGGABLE bit; any nonzero result means the build is debuggable.
            isDebugBuild = (0 != (appInfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen. If it does, well then probably there would be
            // no reason to be able to access the application so anyway we assume
            // there wouldn't be any big issue by considering it as a release build.
            isDebugBuild = false;
        }
        return isDebugBuild;
    }

    final void handleSyncService(final boolean start) {
        // The service runs only when a start is asked for, auto sync is on and the user is logged
        // in. Any other case, including start false, stops it; for example, a resume with auto
        // sync off still calls stopService.
        handleAutoSyncServiceState(start && settings.getAutoSync() && nslDao.isLoggedIn());
    }

    /**
     * When the activity pauses we wait GRACE_PERIOD MS before stopping the service. Unless of course an activity is resumed before that expires.
     */
    public void activityOnPause() {
        Log.i(TAG, "ActivityOnPause called, current activity count before reducing is:" + activityCount + ". Will wait 5 seconds and reduce");
        // Each pause gets its own Timer, whose task decrements after GRACE_PERIOD and then cancels
        // the timer to end its thread. Example: A pauses with a count of 1 and B resumes within
        // five seconds, so B sees 1 and nothing restarts. The later decrement leaves 1 and the
        // service keeps running; if nothing resumes, the count reaches 0 and the service stops.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (NikePlusGPSApplication.this) {
                    activityCount--;
                    Log.i(TAG, "Activity count decreased to: " + activityCount);
                    if (activityCount == 0) {
                        handleSyncService(false);
                    }
                }
                timer.cancel();
            }
        }, GRACE_PERIOD);
    }

    public synchronized void activityOnResume(final String activityName) {
        // Only the step from zero to one tries to start the sync service; later resumes just add
        // to the count.
        if (activityCount == 0) {
            handleSyncService(true);
        }
        activityCount++;
        Log.i(TAG, "Activity count increased to: " + activityCount + ", activity: " + activityName);
    }

    public static Intent getAppIntent(Context context) {
        // Starts from the package's launcher intent. REORDER_TO_FRONT brings an existing instance
        // of that activity forward instead of starting a new one.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

}
