package com.jalsalix.plusgps.running.version.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceManager;
import com.jalsalix.plusgps.running.version.VersionRequest;
import com.jalsalix.temp.Log;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Manage sending the current version to the server and detecting version upgrades.
 */

public class VersionProvider {

    /**
     * Not passed through getCacheKey, so this sent flag is shared by every user on the device.
     */
    private static final String VERSION_SENT_PREF_KEY = "com.jalsalix.plusgps.version.sent";

    static final String TAG = VersionProvider.class.getSimpleName();

    private static volatile VersionProvider sInstance;
    private static final Object sLock = new Object();

    private static final String APPLICATION_VERSION = "application_version";
    public static final String APPLICATION_INFO = "application_info";
    public static final String APPLICATION_CLEANED_UP_LEGACY_CACHE = "application_cleaned_up_legacy_cache";

    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;
    private final NslDao nslDao;
    private final Context context;
    private final SharedPreferences sharedPreferences;

    /**
     * v1.4.2
     */
    public static final int VERSION_1_4_2 = 104;

    /**
     * v1.5.3
     */
    public static final int VERSION_1_5_3 = 1504301133;

    /**
     * v1.6.2
     */
    public static final int VERSION_1_6_2 = 1504061543;

    /**
     *  upgrades from a version code below this one are flagged to the listener
     */

    private static final int ENCRYPT_VERSION = 72;

    /**
     * Returns the shared version provider.
     *
     * @param context context object
     * @return Version provider object
     **/
    public static VersionProvider getInstance(Context context) {
        // Once created, the instance is returned without taking the lock. The second check under
        // sLock stops two threads from both constructing one.
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (sLock) {
            if (sInstance != null) {
                return sInstance;
            }

            // Keeps the application context, so the singleton never holds on to the Activity that
            // first asked for it.
            sInstance = new VersionProvider(context.getApplicationContext());
            return sInstance;
        }
    }

    private VersionProvider(Context context) {
        this.nikeServiceHostConfiguration = NikeServiceHostConfiguration.getInstance(context);
        this.nslDao = NslDao.getInstance(context);
        this.context = context;
        this.sharedPreferences = OnePlusNikePlusApplication.getSharedPrefs(context);
    }

    /**
     * Sends the current application version to the server unless it was already sent.
     * The version is marked as sent only when the server reports success.
     *
     * @param manager instance of running spice
     */
    public void sendCurrentVersion(final RunningSpiceManager manager) {

        // getAppVersion can throw NameNotFoundException. Any exception is logged and the sent flag
        // is left unchanged.
        try {
            boolean isSent = wasVersionAlreadySent();
            if (!isSent) {
                manager.execute(new VersionRequest(nikeServiceHostConfiguration,nslDao,getAppVersion()), new RequestListener<Boolean>() {
                    @Override
                    public void onRequestFailure(SpiceException e) {
                        Log.e(TAG, "Error sending current version: " + e.getMessage());
                        // Clearing the flag makes the next call send the version again.
                        setVersionSent(false);
                    }

                    @Override
                    public void onRequestSuccess(final Boolean versionResult) {
                        // A false result leaves the flag as it was, so the version is sent again
                        // on a later call.
                        if (versionResult) {
                            setVersionSent(true);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error sending current version: " + ex.getMessage());
        }
    }

    /**
     * Return the version name for the current application.
     */
    public String getAppVersion() throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    private int getAppVersionCode() {
        // Falls back to 1 when the package info cannot be read.
        int currentAppVersionCode = 1;
        try {
            currentAppVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Cannot detect current app version number");
        }
        return currentAppVersionCode;
    }

    /**
     * Returns key to be used for SharedPreferences. If user logs in/logs out different cache key will be provided.
     */
    private String getCacheKey(String key) {
        return nslDao.getPlusId() + key;
    }

    /**
     * Return true if user's current version was already sent to server.
     */
    private boolean wasVersionAlreadySent() {
        return sharedPreferences.getBoolean(VERSION_SENT_PREF_KEY, false);
    }

    /**
     * Marks if user's current version was already sent to server.
     */
    public void setVersionSent(boolean isSent) {
        // commit() writes synchronously, so the flag is stored before this returns.
        sharedPreferences.edit().putBoolean(VERSION_SENT_PREF_KEY, isSent).commit();
    }

    /**
     * Detects a fresh install, an upgrade or the same version, saves the current version code
     * to shared preferences and sends the current version to the server.
     */
    public void checkUpgrades(RunningSpiceManager manager, OnVersionChangedListener onVersionChangedListener) {
        SharedPreferences prefs = context.getSharedPreferences(APPLICATION_INFO, 0);
        // 0 means no version code was ever stored, which is treated as a fresh install.
        int legacyVersion = prefs.getInt(APPLICATION_VERSION, 0);

        int currentAppVersionCode = getAppVersionCode();
        if (legacyVersion == 0) {
            onVersionChangedListener.onFreshInstall(currentAppVersionCode);
        } else if (currentAppVersionCode > legacyVersion) {
            onVersionChangedListener.onUpgrade(legacyVersion, currentAppVersionCode, legacyVersion < ENCRYPT_VERSION);
            //need to send current version again
            setVersionSent(false);
        } else {
            onVersionChangedListener.onSameVersion(currentAppVersionCode);
        }
        // The stored code is overwritten on every call, so an upgrade is reported once per version
        // change.
        prefs.edit().putInt(APPLICATION_VERSION, currentAppVersionCode).commit();
        // Runs after any flag reset above. On a fresh install the flag defaults to false, so the
        // version is sent.
        sendCurrentVersion(manager);
    }




    /**
     * Version Upgrade callback.
     */
    public interface OnVersionChangedListener {
        void onFreshInstall(int currentVersion);

        void onUpgrade(int oldVersion, int currentVersion, boolean didAllOldUpgrades);

        void onSameVersion(int currentVersion);
    }
}
