/*
 * Stores the engine's options in one private SharedPreferences file, addressed by integer option
 * codes. setOption routes each known code to a private setter that commits the preference; for the
 * monitor flag, that setter also starts or stops the engine's monitor. getOption reads the same
 * keys with per-key defaults, and the newest constructed instance is published through
 * getInstance. updateRestartAlarm asks the engine whether it is monitoring or recording, then
 * keeps the repeating restart alarm and the persisted restart flag in step with the answer.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.telnonex.mxae.ActivityEngineOptions;
import com.telnonex.support.Logger;

/**
 * Options for the ActivityEngineService, persisted in shared preferences.
 *
 */
public class ActivityEngineServiceOptions implements ActivityEngineOptions {

    /**
     * Returns the most recently constructed instance, or null before any constructor has
     * completed.
     */
    public static ActivityEngineServiceOptions getInstance() {
        return ActivityEngineServiceOptions.instance;
    }

    public ActivityEngineServiceOptions(Context c, IActivityEngine e)  {
        this.context = c;
        this.activityEngine = e;

        // Fields are assigned before validation, but a null argument throws before the shared
        // instance is replaced, so getInstance never returns a half-built object.
        if (this.context == null) {
            throw new IllegalArgumentException("ActivityEngineServiceOptions CONSTRUCTOR: cannot construct with null Context");
        }
        if (this.activityEngine == null) {
            throw new IllegalArgumentException("ActivityEngineServiceOptions CONSTRUCTOR: cannot construct with null ActivityEngine");
        }

        if (ActivityEngineServiceOptions.instance != null) {
        }
        // Each later construction overwrites the shared instance.
        ActivityEngineServiceOptions.instance = this;
    }

    @Override
    public boolean setOption(int optionCode, int intval) {
        boolean result = false;
        // Codes that match no case fall through to false without touching preferences.
        switch (optionCode) {
            case ACTIVITY_MONITOR_ENABLED: // activity monitor enabled
                result = this.setActivityMonitorEnabled(intval);
                break;
            case ACTIVITY_MONITOR_START_TIME_SECS: // activity monitor start time
                result = this.setActivityMonitorStartTime(intval);
                break;
            case AUTO_CALIBRATION_ENABLED: // auto calibration enabled
                result = this.setAutoCalibrationEnabled(intval);
                break;
            case AUTO_PAUSE_ENABLED: // auto pause enabled
                result = this.setAutoPauseEnabled(intval);
                break;
            case AUTO_RESUME_WAIT_TIME_SECS: // auto resume wait time
                result = this.setAutoResumeWaitTime(intval);
                break;
        }
        return result;
    }

    @Override
    public int getOption(int optionCode) {
        // -1 is returned for any unrecognised option code; flag options come back as 1 or 0.
        int result = -1;

        // Mode 0 is Context.MODE_PRIVATE, the same file and mode that every method here opens.
        SharedPreferences prefs = this.context.getSharedPreferences(ActivityEngineServiceOptions.PREFERENCES_NAME, 0);
        switch (optionCode) {
            case ACTIVITY_MONITOR_ENABLED: // activity monitor enabled
                result = prefs.getBoolean(ActivityEngineServiceOptions.PREF_KEY_ACTIVITY_MONITOR_ENABLED, false) ? 1 : 0;
                break;
            case ACTIVITY_MONITOR_START_TIME_SECS: // activity monitor start time
                result = prefs.getInt(ActivityEngineServiceOptions.PREF_KEY_ACTIVITY_MONITOR_START_TIME, 0);
                break;
            case AUTO_CALIBRATION_ENABLED: // auto calibration enabled
                // Unlike the other flags, auto calibration reads as enabled (1) while it has never
                // been written.
                result = prefs.getBoolean(ActivityEngineServiceOptions.PREF_KEY_AUTO_CALIBRATION_ENABLED, true) ? 1 : 0;
                break;
            case AUTO_PAUSE_ENABLED: // auto pause enabled
                result = prefs.getBoolean(ActivityEngineServiceOptions.PREF_KEY_AUTO_PAUSE_ENABLED, false) ? 1 : 0;
                break;
            case AUTO_RESUME_WAIT_TIME_SECS: // auto resume wait time
                // An unwritten resume wait reads as 30 seconds, while the unwritten start time
                // above reads as 0.
                result = prefs.getInt(ActivityEngineServiceOptions.PREF_KEY_AUTO_RESUME_WAIT_TIME, 30);
                break;
        }
        return result;
    }

    /**
     * Reads the flag that setRestartAlarm writes; returns false until it has been written.
     */
    public boolean shouldRestartService() {
        SharedPreferences prefs = this.context.getSharedPreferences(ActivityEngineServiceOptions.PREFERENCES_NAME, 0);
        return prefs.getBoolean(ActivityEngineServiceOptions.PREF_KEY_SERVICE_SHOULD_RESTART, false);
    }

    /**
     * Called by the monitor and recorder stubs after they start or stop work, so the alarm follows
     * the engine's state. Example: monitoring false and recording true gives isEnginePlaying true,
     * so the repeating alarm is scheduled and the flag is stored as true.
     */
    void updateRestartAlarm() {
        // the restart alarm is kept only while the engine is monitoring or recording
        boolean isEnginePlaying = false;

        if (this.activityEngine != null) {
            // A RemoteException from either query skips the rest of the block and leaves
            // isEnginePlaying false, so the alarm is cancelled and the flag cleared.
            try {
                boolean monitoring = this.activityEngine.getMonitor().isActive();
                boolean recording = this.activityEngine.getRecorder().isRecording();
                if (
                        monitoring
                                ||
                                recording
                        ) {
                    isEnginePlaying = true;
                }
            }
            catch (RemoteException rex) {
            }
        }
        this.setRestartAlarm(isEnginePlaying);
    }

    /**
     * Schedules or cancels the alarm on every call, then writes the persisted flag only when it
     * differs from the stored one. Returns true when no write was needed, otherwise the commit
     * result.
     */
    private boolean setRestartAlarm(boolean shouldBeSet) {
        boolean result = true;

        if (shouldBeSet) {
            ActivityEngineServiceRestartAlarm.startRepeatingAlarm(this.context);
        }
        else {
            ActivityEngineServiceRestartAlarm.cancelRepeatingAlarm(this.context);
        }

        SharedPreferences prefs = this.context.getSharedPreferences(ActivityEngineServiceOptions.PREFERENCES_NAME, 0);
        boolean isSet = this.shouldRestartService();
        // Comparing first avoids a disk commit when the stored flag already matches.
        if (isSet != shouldBeSet) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(ActivityEngineServiceOptions.PREF_KEY_SERVICE_SHOULD_RESTART, shouldBeSet);
            result = editor.commit();
        }
        return result;
    }

    /**
     * Accepts only 0 or 1. A code equal to the stored flag returns true with no write and no
     * monitor call, so a repeated enable does not restart the monitor; any other code returns
     * false. After a successful commit the engine's monitor is started or stopped to match. A
     * RemoteException there is ignored, and the new preference stays in place. Example: stored
     * false and code 1 writes true and calls start; stored false and code 2 returns false.
     */
    private boolean setActivityMonitorEnabled(int enablementCode) {
        boolean result = false;

        SharedPreferences prefs = this.context.getSharedPreferences(ActivityEngineServiceOptions.PREFERENCES_NAME, 0);
        boolean isActivityMonitorEnabled = prefs.getBoolean(ActivityEngineServiceOptions.PREF_KEY_ACTIVITY_MONITOR_ENABLED, false);
        if ((isActivityMonitorEnabled ? 1 : 0) == enablementCode) {
            result = true;
        }
        else {
            boolean enable = false;
            if (enablementCode == 0) {
                result = true;
            }
            else if (enablementCode == 1) {
                enable = true;
                result = true;
            }

            if (result) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(ActivityEngineServiceOptions.PREF_KEY_ACTIVITY_MONITOR_ENABLED, enable);
                result = editor.commit();
                if (result) {
                    try {
                        ActivityMonitor2 monitor = this.activityEngine.getMonitor();
                        if (monitor != null) {
                            if (enable) monitor.start();
                            else monitor.stop();
                        }
                    }
                    catch (RemoteException rex) {
                    }
                }
            }
        }

        return result;
    }

    /**
     * Stores any int with no range check and returns the commit result. The monitor stub writes
     * epoch seconds here, or 0 to mark the time unset.
     */
    private boolean setActivityMonitorStartTime(int startTime) {
        boolean result = true;

        SharedPreferences prefs = this.context.getSharedPreferences(ActivityEngineServiceOptions.PREFERENCES_NAME, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(ActivityEngineServiceOptions.PREF_KEY_ACTIVITY_MONITOR_START_TIME, startTime);
        result = editor.commit();

        return result;
    }

    /**
     * Follows the same 0/1 rule and no-write-when-equal handling as setActivityMonitorEnabled, but
     * an unwritten flag counts as enabled. So code 1 on a fresh store returns true without
     * committing.
     */
    private boolean setAutoCalibrationEnabled(int enablementCode) {
        boolean result = false;

        SharedPreferences prefs = this.context.getSharedPreferences(ActivityEngineServiceOptions.PREFERENCES_NAME, 0);
        boolean isAutoCalibrationEnabled = prefs.getBoolean(ActivityEngineServiceOptions.PREF_KEY_AUTO_CALIBRATION_ENABLED, true);
        if ((isAutoCalibrationEnabled ? 1 : 0) == enablementCode) {
            result = true;
        }
        else {
            boolean enable = false;
            if (enablementCode == 0) {
                result = true;
            }
            else if (enablementCode == 1) {
                enable = true;
                result = true;
            }

            if (result) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(ActivityEngineServiceOptions.PREF_KEY_AUTO_CALIBRATION_ENABLED, enable);
                result = editor.commit();
                if (result) {
                    try {
                        this.activityEngine.getCalibrator();
                    }
                    catch (RemoteException rex) {
                    }
                }
            }
        }

        return result;
    }

    /**
     * Starts at true, so a code equal to the stored flag returns true with no write; codes other
     * than 0 or 1 set result to false explicitly. Example: stored false and code 0 returns true
     * untouched, while code 1 commits true.
     */
    private boolean setAutoPauseEnabled(int enablementCode) {
        boolean result = true;

        SharedPreferences prefs = this.context.getSharedPreferences(ActivityEngineServiceOptions.PREFERENCES_NAME, 0);
        boolean isAutoPauseEnabled = prefs.getBoolean(ActivityEngineServiceOptions.PREF_KEY_AUTO_PAUSE_ENABLED, false);
        if ((isAutoPauseEnabled ? 1 : 0) != enablementCode) {
            boolean enable = false;
            if (enablementCode == 0) {
                result = true;
            }
            else if (enablementCode == 1) {
                enable = true;
                result = true;
            }
            else {
                result = false;
            }

            if (result) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(ActivityEngineServiceOptions.PREF_KEY_AUTO_PAUSE_ENABLED, enable);
                result = editor.commit();
            }
        }

        return result;
    }

    /**
     * Stores the wait in seconds as given, zero and negatives included, and returns the commit
     * result.
     */
    private boolean setAutoResumeWaitTime(int seconds) {
        boolean result = true;

        SharedPreferences prefs = this.context.getSharedPreferences(ActivityEngineServiceOptions.PREFERENCES_NAME, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(ActivityEngineServiceOptions.PREF_KEY_AUTO_RESUME_WAIT_TIME, seconds);
        result = editor.commit();

        return result;
    }

    /**
     * Set by the constructor and read by getInstance.
     */
    private static ActivityEngineServiceOptions instance = null;

    private Context context = null;
    private IActivityEngine activityEngine = null;

    /**
     * Name of the preferences file; each key below names one entry in it.
     */
    private static final String PREFERENCES_NAME = "ActivityEngineServicePrefs";
    private static final String PREF_KEY_SERVICE_SHOULD_RESTART = "ServiceShouldRestart";
    private static final String PREF_KEY_ACTIVITY_MONITOR_ENABLED = "ActivityMonitorEnabled";
    private static final String PREF_KEY_ACTIVITY_MONITOR_START_TIME = "ActivityMonitorStartTime";
    private static final String PREF_KEY_AUTO_CALIBRATION_ENABLED = "AutoCalibrationEnabled";
    private static final String PREF_KEY_AUTO_PAUSE_ENABLED = "AutoPauseEnabled";
    private static final String PREF_KEY_AUTO_RESUME_WAIT_TIME = "AutoResumeWaitTime";

    private final static Logger log = Logger.getLogger(ActivityEngineServiceOptions.class);

}
