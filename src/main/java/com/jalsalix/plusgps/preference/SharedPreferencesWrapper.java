/*
 * Gives typed getters and setters over one app-wide SharedPreferences store, and passes any change
 * in that store on to registered listeners. Each getter and setter pair is bound to a fixed key
 * string, and each getter has its own default. getInstance lazily builds a single instance from
 * the application context, and the constructor registers a PreferenceChangeForwarder, which walks
 * changeListeners whenever a value changes. Most setters open a fresh editor and commit
 * synchronously, so the value is written before they return. clear wipes the store but carries a
 * reminder flag and two alert counters across the wipe, while the shimmer flag lives only in
 * memory.
 */
package com.jalsalix.plusgps.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.menu.MenuSection;
import com.jalsalix.plusgps.model.MusicMode;
import com.jalsalix.plusgps.model.MusicOptions;
import com.jalsalix.plusgps.model.ScreenOrientation;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.model.challenge.RunChallengeSharedPreferencesHelper;
import com.jalsalix.temp.Log;

import java.util.Locale;
import java.util.Vector;

/**
 * This class provides helper functions for interacting with shared preferences. This is simply for convenience; the
 * underlying shared preferences may be interacted with in a standard manner if desired.
 */
public class SharedPreferencesWrapper {
    /**
     * Turned into a string and used as the default in getRunCountDownTime, because that setting is
     * stored as text rather than as an int.
     */
    private static final int DEFAULT_RUN_COUNTDOWN_TIME = 3;

    /**
     * Package-private so that PreferenceChangeForwarder can log under the same tag as this class.
     */
    static final String TAG = SharedPreferencesWrapper.class.getSimpleName();

    /**
     * volatile so that the unlocked first check in getInstance never sees a partly built instance
     * published by another thread.
     */
    private static volatile SharedPreferencesWrapper sInstance;
    private static final Object sLock = new Object();

    private final SharedPreferences sharedPreferences;
    /**
     * Package-private because PreferenceChangeForwarder iterates this list directly on every
     * change. Vector synchronizes each single add, remove or contains call.
     */
    final Vector<UserSettingsChangeListener> changeListeners = new Vector<>();

    private final Context context;

    //Default value for shimmer
    private boolean shimmerEnabled = true;

    // The user settings have changed
    public interface UserSettingsChangeListener {
        void onUserSettingsChange();
    }

    // Notifies all registered UserSettingsChangeListeners whenever any shared preference changes.
    private final SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener = new PreferenceChangeForwarder(this);

    /**
     * Private so that instances come only from getInstance, which keeps one wrapper per process.
     */
    private SharedPreferencesWrapper(Context context) {
        this.context = context;
        sharedPreferences = OnePlusNikePlusApplication.getSharedPrefs(context);
        // The forwarder field is initialized before this constructor body runs, so it already
        // exists here. Keeping it in a field holds a strong reference for the wrapper's lifetime,
        // which matters because SharedPreferences keeps its listeners only weakly.
        sharedPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    /**
     * Returns the shared instance, created from the application context of the given context.
     */
    public static SharedPreferencesWrapper getInstance(Context context) {
        // Fast path without locking once the instance exists. Only the first callers race into the
        // synchronized block below.
        if (sInstance != null) {
            return sInstance;
        } else {
            synchronized (sLock) {
                // Checked again under the lock, because another thread may have created the
                // instance between the first check and acquiring sLock.
                if (sInstance != null) {
                    return sInstance;
                } else {
                    // The application context is stored instead of the caller's, so the long-lived
                    // singleton does not hold an activity or another short-lived context.
                    sInstance = new SharedPreferencesWrapper(context.getApplicationContext());
                    return sInstance;
                }
            }
        }
    }

    public float getTotalDistance() {
        // Reads 0 until a distance is stored. This value also serves as the fallback in
        // getLastUpdatedDistance.
        return sharedPreferences.getFloat("total_distance_run", 0.0f);
    }

    public void setTotalDistance(float distance) {
        // commit writes to disk on the calling thread before it returns. Every setter here does
        // the same except the three that call apply.
        sharedPreferences.edit().putFloat("total_distance_run", distance).commit();
    }

    /**
     * Auto sync
     */
    public boolean getAutoSync() {
        return sharedPreferences.getBoolean("settings_profile_auto_sync", true);
    }

    /**
     * Auto sync
     */
    public void setAutoSync(boolean autoSync) {
        sharedPreferences.edit().putBoolean("settings_profile_auto_sync", autoSync).commit();
    }

    /**
     * Set last name
     */
    public void setLastName(String name) {
        sharedPreferences.edit().putString("settings_profile_last_name", name).commit();
    }

    /**
     * The time in ms of the last run.
     */
    public float getTimeInMSOfLastRun() {
        return sharedPreferences.getFloat("time_since_last_run", 0);
    }

    /**
     * Set the time in ms of the last run.
     */
    public void setTimeInMSOfLastRun(float lastRun) {
        sharedPreferences.edit().putFloat("time_since_last_run", lastRun).commit();
    }

    /**
     * The countdown before timer begins
     */
    public int getRunCountDownTime() {
        // The value is stored as a string and parsed here. When the key is unset, the default "3"
        // parses to 3. A stored string that is not an integer makes Integer.valueOf throw
        // NumberFormatException.
        return Integer.valueOf(sharedPreferences.getString("run_countdown_time", String.valueOf(DEFAULT_RUN_COUNTDOWN_TIME)));
    }

    public void setRunCountdownTime(int time) {
        // Written as a string so that the parsing in getRunCountDownTime reads it back, for
        // example 5 becomes "5" and then 5.
        sharedPreferences.edit().putString("run_countdown_time", String.valueOf(time)).commit();
    }

    // Returns the screen orientation
    public ScreenOrientation getScreenOrientation() {
        // The default is the lowercased enum name, the same form setScreenOrientation writes, so
        // stored and default values share one format for fromName.
        String orientation = sharedPreferences.getString("screen_orientation", ScreenOrientation.PORTRAIT.name().toLowerCase(Locale.US));
        return ScreenOrientation.fromName(orientation);
    }

    // Set the screen orientation
    public void setScreenOrientation(ScreenOrientation screenOrientation) {
        // Locale.US keeps the lowercasing the same on every device, whatever the user's locale and
        // its case rules.
        String name = screenOrientation.name().toLowerCase(Locale.US);
        sharedPreferences.edit().putString("screen_orientation", name).commit();
    }

    /**
     * Get pause in run alert preference
     */
    public boolean getPauseInRunAlert() {
        return sharedPreferences.getBoolean("settings_pause_inrun_alert", true);
    }

    /**
     * Set pause in run alert preference
     */
    public void setPauseInRunAlert(boolean enabled) {
        sharedPreferences.edit().putBoolean("settings_pause_inrun_alert", enabled).commit();
    }

    /**
     * Get pause on incoming calls preference
     */
    public boolean getPauseOnIncomingCalls() {
        return sharedPreferences.getBoolean("settings_pause_calls", true);
    }

    /**
     * Set pause on incoming call preference
     */
    public void setPauseOnIncomingCalls(boolean enabled) {
        sharedPreferences.edit().putBoolean("settings_pause_calls", enabled).commit();
    }

    /**
     * Get auto pause preference
     */
    public boolean getAutoPause() {
        return sharedPreferences.getBoolean("settings_auto_pause", true);
    }

    /**
     * Set auto pause
     */
    public void setAutoPause(boolean autoPause) {
        sharedPreferences.edit().putBoolean("settings_auto_pause", autoPause).commit();
    }

    /**
     * Get whether the music is tied to run controls
     */
    public boolean getMusicTiedToRunControls() {
        return sharedPreferences.getBoolean("settings_music_run_controls", true);
    }

    /**
     * Set whether the music should be tied to run controls
     */
    public void setMusicTiedToRunControls(boolean musicTiedToRunControls) {
        sharedPreferences.edit().putBoolean("settings_music_run_controls", musicTiedToRunControls).commit();
    }

    public boolean isFacebookCheersEnabled() {
        return sharedPreferences.getBoolean("settings_audio_cheers_facebook", true);
    }

    public void setFacebookCheersEnabled(boolean enabled) {
        sharedPreferences.edit().putBoolean("settings_audio_cheers_facebook", enabled).commit();
    }

    public boolean isAttaboyEnabled() {
        return sharedPreferences.getBoolean("settings_audio_cheers_attaboys", true);
    }

    public void setAttaboyEnabled(boolean enabled) {
        sharedPreferences.edit().putBoolean("settings_audio_cheers_attaboys", enabled).commit();
    }

    public boolean getChangeTypeRunUsed() {
        // Unlike most flags here, this one defaults to false until it is stored.
        return sharedPreferences.getBoolean("settings_change_type_run_used", false);
    }

    public void setChangeTypeRunUsed(boolean used) {
        sharedPreferences.edit().putBoolean("settings_change_type_run_used", used).commit();
    }

    public boolean isFirstApplicationLaunch() {
        // Reads true until something stores false. clearTokens sets it back to true.
        return sharedPreferences.getBoolean("settings_first_application_launch", true);
    }

    public void setFirstApplicationLaunch(boolean firstLaunch) {
        sharedPreferences.edit().putBoolean("settings_first_application_launch", firstLaunch).commit();
    }

    public boolean isFirstCalibration() {
        return sharedPreferences.getBoolean("settings_first_calibration", true);
    }

    public void setFirstCalibration(boolean firstCalibration) {
        sharedPreferences.edit().putBoolean("settings_first_calibration", firstCalibration).commit();
    }

    public boolean wasCalibrationRejected() {
        return sharedPreferences.getBoolean("settings_calibration_rejected", false);
    }

    public void setWasCalibrationRejected(boolean wasRejected) {
        sharedPreferences.edit().putBoolean("settings_calibration_rejected", wasRejected).commit();
    }

    public void setMusicOptions(MusicOptions musicOptions) {
        // All seven fields go into one editor and one commit, so they are written together. Each
        // key matches one that getMusicOptions reads.
        sharedPreferences.edit()
                .putInt("settings_music_mode", musicOptions.getMusicMode().intValue())
                .putLong("settings_playlist_id", musicOptions.getPlaylistId())
                .putString("settings_playlist_name", musicOptions.getPlaylistName())
                .putLong("settings_powersong_id", musicOptions.getPowersongId())
                .putString("settings_powersong_name", musicOptions.getPowersongName())
                .putBoolean("settings_has_powersong", musicOptions.hasPowersong())
                .putBoolean("settings_shuffle_playlist", musicOptions.isShuffle())
                .commit();
    }

    public MusicOptions getMusicOptions() {
        MusicOptions result = new MusicOptions();
        // With nothing stored, the mode falls back to NO_MUSIC, both ids to -1, both names to an
        // empty string, the power song flag to false and shuffle to true.
        result.setMusicMode(MusicMode.fromInt(sharedPreferences.getInt("settings_music_mode", MusicMode.NO_MUSIC.intValue())));
        result.setPlaylistId(sharedPreferences.getLong("settings_playlist_id", -1L));
        result.setPlaylistName(sharedPreferences.getString("settings_playlist_name", ""));
        result.setPowersongId(sharedPreferences.getLong("settings_powersong_id", -1L));
        result.setPowersongName(sharedPreferences.getString("settings_powersong_name", ""));
        result.setHasPowersong(sharedPreferences.getBoolean("settings_has_powersong", false));
        result.setShuffle(sharedPreferences.getBoolean("settings_shuffle_playlist", true));

        return result;
    }

    /**
     * Whether the user has dismissed the home screen's power song suggestion. Nothing stores the
     * flag yet, so it reads false.
     */
    public boolean isPowersongIgnored() {
        // Reads false when the key is absent.
        return sharedPreferences.getBoolean("settings_powersong_ignored", false);
    }

    /**
     * Whether the user has dismissed the home screen's Facebook suggestion; false until stored.
     */
    public boolean isFacebookSettingIngnored() {
        return sharedPreferences.getBoolean("settings_facebook_ignored", false);
    }

    /**
     * Get the SharedPreferences for this wrapper. This should only be used in very unusual
     * circumstances, and operations should always be added to the wrapper if possible.
     *
     * @return the SharedPreference object for settings
     */
    public SharedPreferences get() {
        // Writes made through the returned object go to the same store the forwarder watches, so
        // they still notify registered listeners.
        return sharedPreferences;
    }

    /**
     * Get timestamp storing the last time leaderboard data was pulled
     */
    public long getLeaderboardFetchTimestamp() {
        // Reads 0 when no fetch time has been stored.
        return sharedPreferences.getLong("leaderboard_fetch_timestamp", 0L);
    }

    /**
     * Set timestamp storing the last time leaderboard data was pulled
     */
    public void setLeaderboardFetchTimestamp(long timestamp) {
        sharedPreferences.edit().putLong("leaderboard_fetch_timestamp", timestamp).commit();
    }

    public boolean hasShownRunSetupFirstUserForm() {
        return sharedPreferences.getBoolean("run_setup_first_user_form", false);
    }

    public void setHasShownRunSetupFirstUserForm(boolean hasShown) {
        // apply updates the in-memory value at once and writes to disk in the background, unlike
        // the committing setters.
        sharedPreferences.edit().putBoolean("run_setup_first_user_form", hasShown).apply();
    }

    public void clear() {
        //Some keys we need to keep even if we wipe out shared preferences.
        boolean hasReminder = sharedPreferences.getBoolean("game_on_world.reminder", false);
        int numPlayServicesReminders = getNumGooglePlayServicesAlertsShownOnRunSummary();
        int numPlayServicesRemindersAppForeground = getNumGooglePlayServicesAlertsShownOnAppForeground();
        //Clear out
        sharedPreferences.edit().clear().commit();
        //Restore
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The restored keys are written even if they were absent before. After clear they
        // therefore hold explicit values, such as false and 0, rather than being missing.
        editor.putBoolean("game_on_world.reminder", hasReminder);
        editor.putInt("num_play_services_alerts_shown_foreground", numPlayServicesRemindersAppForeground);
        editor.putInt("num_play_services_alerts_shown_summary", numPlayServicesReminders);
        // This second commit is separate from the one that cleared the store.
        editor.commit();
    }

    /**
     * Add a listener for SharedPreference changes.
     */
    public void registerUserSettingsChangeListener(UserSettingsChangeListener userSettingsChangeListener) {
        // Matching uses equals, so registering the same listener twice keeps a single entry and it
        // is notified once per change.
        if (!changeListeners.contains(userSettingsChangeListener)) {
            changeListeners.add(userSettingsChangeListener);
        }
    }

    /**
     * Remove a listener for SharedPreference changes.
     */
    public void unregisterUserSettingsChangeListener(UserSettingsChangeListener userSettingsChangeListener) {
        // Removing a listener that was never registered does nothing.
        if (changeListeners.contains(userSettingsChangeListener)) {
            changeListeners.remove(userSettingsChangeListener);
        }
    }

    public void clearTokens() {
        // Only the first-launch flag is reset to true. All other stored values are left as they
        // are.
        setFirstApplicationLaunch(true);
    }

    public int getTapTwiceShown() {
        return sharedPreferences.getInt("tap_twice_warning_shown_number", 0);
    }

    public void setTapTwiceShown(int timesShown) {
        sharedPreferences.edit().putInt("tap_twice_warning_shown_number", timesShown).commit();
    }

    public boolean getUserTakenTour() {
        // Boolean.FALSE unboxes to false as the default.
        return sharedPreferences.getBoolean("user_taken_tour", Boolean.FALSE);
    }

    public void setUserTakenTour(boolean takenTour) {
        // Logs at warning level on every call, whatever value is stored.
        Log.w(TAG, "SET USER --- TOOK APP");
        sharedPreferences.edit().putBoolean("user_taken_tour", takenTour).commit();
    }

    public boolean isCalibrationReset() {
        return sharedPreferences.getBoolean("settings_reset_calibration", Boolean.FALSE);
    }

    public void setCalibrationReset(boolean isReset) {
        sharedPreferences.edit().putBoolean("settings_reset_calibration", isReset).commit();
    }

    public String getUserPhoto() {
        return sharedPreferences.getString("settings_profile_photo_url", "");
    }

    public void setUserPhoto(String userPhotoUrl) {
        sharedPreferences.edit().putString("settings_profile_photo_url", userPhotoUrl).commit();
    }

    public String getUserRunLocationPreference() {
        // Free-form string with no validation. Reads "OUTDOORS" until something else is stored.
        return sharedPreferences.getString("user_location_preference", "OUTDOORS");
    }

    public void setUserRunLocationPreference(String userRunLocationPreference) {
        sharedPreferences.edit().putString("user_location_preference", userRunLocationPreference).commit();
    }

    public RunChallenge getLastRunChallenge() {
        // Reading and writing the challenge is handed to RunChallengeSharedPreferencesHelper. The
        // read also needs the stored application context.
        return RunChallengeSharedPreferencesHelper.getLastChallenge(context, sharedPreferences);
    }

    public void setLastRunChallenge(RunChallenge runChallenge) {
        RunChallengeSharedPreferencesHelper.putLastChallenge(sharedPreferences, runChallenge);
    }

    public boolean hasUpdatedTheApp() {
        return sharedPreferences.getBoolean("has_updated_app", false);
    }

    public void setHasUpdatedTheApp(boolean hasUpdated) {
        sharedPreferences.edit().putBoolean("has_updated_app", hasUpdated).commit();
    }

    public boolean isNewAppInstall() {
        return sharedPreferences.getBoolean("is_new_app_install", true);
    }

    public void setIsNewAppInstall(boolean isNew) {
        sharedPreferences.edit().putBoolean("is_new_app_install", isNew).commit();
    }

    public float getLastUpdatedDistance() {
        // The default is the current total distance. With a total of 12.5 and this key unset, the
        // method returns 12.5.
        return sharedPreferences.getFloat("last_updated_app_distance", getTotalDistance());
    }

    public void setLastUpdatedDistance(float distance) {
        sharedPreferences.edit().putFloat("last_updated_app_distance", distance).commit();
    }

    public int getLastUpdatedNumberRuns() {
        return sharedPreferences.getInt("last_updated_app_number_runs", 0);
    }

    public void setLastUpdatedNumberRuns(int numberRuns) {
        sharedPreferences.edit().putInt("last_updated_app_number_runs", numberRuns).commit();
    }

    public boolean getShimmerEnabled() {
        // Held only in this field, never persisted. It starts as true in each new process, and
        // clear does not reset it.
        return this.shimmerEnabled;
    }

    public void setShimmerEnabled(boolean shimmerEnabled) {
        this.shimmerEnabled = shimmerEnabled;
    }

    public boolean getUserHasRunReminderSet() {
        return sharedPreferences.getBoolean("run_reminder_set", false);
    }

    public void setUserHasRunReminderSet(boolean reminderSet) {
        sharedPreferences.edit().putBoolean("run_reminder_set", reminderSet).commit();
    }

    public void setLastMenuSection(MenuSection menuSection) {
        // The enum ordinal is stored, so reordering or inserting MenuSection constants changes
        // which section an already-stored value maps to.
        sharedPreferences.edit().putInt("menu_section", menuSection.ordinal()).commit();
    }

    public MenuSection getLastMenuSection() {
        // Reads ordinal 0, the first MenuSection constant, when nothing is stored.
        return MenuSection.getByOrdinal(sharedPreferences.getInt("menu_section", 0));
    }

    public int getWeakGPSTooltipCount() {
        return sharedPreferences.getInt("weak_gps_tooltip_count", 0);
    }

    public void setWeakGPSTooltipCount(int count) {
        sharedPreferences.edit().putInt("weak_gps_tooltip_count", count).commit();
    }

    public boolean getFriendPushNotificationsEnabled() {
        return sharedPreferences.getBoolean("settings_push_notifications_friends", true);
    }

    public boolean getGamesPushNotificationsEnabled() {
        return sharedPreferences.getBoolean("settings_push_notifications_games", true);
    }

    public boolean getCoachLocalPushNotifications() {
        // Defaults to true. Its setter below commits under the same key.
        return sharedPreferences.getBoolean("settings_coach_push_notifications", true);
    }
    public void setCoachLocalPushNotifications(boolean allow) {
        sharedPreferences.edit().putBoolean("settings_coach_push_notifications", allow).commit();
    }


    public boolean getQaPushNotificationsEnabled() {
        // Unlike the other notification flags, this one defaults to false.
        return sharedPreferences.getBoolean("settings_push_notifications_qa", false);
    }

    public boolean getNikeMessagesPushNotificationsEnabled() {
        return sharedPreferences.getBoolean("settings_push_notifications_nike_messages", true);
    }

    /**
     * This counter and the run-summary counter survive clear, which saves and restores them.
     */
    public int getNumGooglePlayServicesAlertsShownOnAppForeground() {
        return sharedPreferences.getInt("num_play_services_alerts_shown_foreground", 0);
    }

    public int getNumGooglePlayServicesAlertsShownOnRunSummary() {
        return sharedPreferences.getInt("num_play_services_alerts_shown_summary", 0);
    }

    public boolean hasTriedGFitReconnect() {
        return sharedPreferences.getBoolean("gfit_reconnect", false);
    }

    public void setHasTriedGFitReconnect(boolean hasTried) {
        sharedPreferences.edit().putBoolean("gfit_reconnect", hasTried).apply();
    }

    public boolean getDeclinedGFit() {
        return sharedPreferences.getBoolean("google_fit_declined", false);
    }

    public void setDeclinedGFit(boolean declined) {
        sharedPreferences.edit().putBoolean("google_fit_declined", declined).apply();
    }

    public boolean getConnectedToGFit() {
        return sharedPreferences.getBoolean("google_fit_connected", false);
    }

    /**
     * Reads the chosen counter, adds one and commits it, so a stored 2 becomes 3. The argument
     * picks between the foreground counter and the run-summary counter.
     */
    public void incrementNumPlayServicesAlertsShown(boolean isAppForeground) {
        if(isAppForeground) {
            int numShown = getNumGooglePlayServicesAlertsShownOnAppForeground();
            sharedPreferences.edit().putInt("num_play_services_alerts_shown_foreground", numShown + 1).commit();
        } else {
            int numShown = getNumGooglePlayServicesAlertsShownOnRunSummary();
            sharedPreferences.edit().putInt("num_play_services_alerts_shown_summary", numShown + 1).commit();
        }
    }
}
