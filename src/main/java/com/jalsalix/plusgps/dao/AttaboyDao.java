/*
 * Persists motivational "attaboy" state in the app's shared preferences: an initialised flag, two
 * float distance milestones and four long "last played" values. It is a process-wide singleton.
 * Each setter commits one key synchronously. Getters return false or 0 for any key that was never
 * stored.
 */
package com.jalsalix.plusgps.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;

public class AttaboyDao {

    /**
     * The stored data lives under these key strings, so renaming one makes previously saved values
     * unreachable.
     */
    private static final String ID_IS_INITIALIZED = "attaboy.isInitialized";
    private static final String ID_500_KILOMETER_MILESTONE = "attaboy.500KilometerMilestone";
    private static final String ID_250_MILE_MILESTONE = "attaboy.250MileMilestone";
    private static final String ID_LAST_PLAYED_RAN_FURTHER = "attaboy.lastPlayedRanFurther";
    private static final String ID_LAST_PLAYED_RAN_MORE_OFTEN = "attaboy.lastPlayedRanMoreOften";
    private static final String ID_LAST_PLAYED_RAN_THREE_DAYS_IN_ROW = "attaboy.lastPlayedRanThreeDaysInARow";
    private static final String ID_LAST_PLAYED_ANOTHER_WEEK_COMMITTED = "attaboy.lastPlayedAnotherWeekCommitted";

    /**
     * Shared preferences instance.
     */
    protected final SharedPreferences sharedPreferences;


   /**
     * Lock for use in acquiring the instance.
     */
    private static final Object sLock = new Object();

    /**
     * Instance used in the singleton pattern.
     */
    private static volatile AttaboyDao sInstance;

    /**
     * Double-checked locking: the unlocked read is the fast path, and the volatile field makes
     * sure other threads see a fully built instance. The application context is stored, so no
     * Activity is retained, and the context passed on later calls is ignored.
     */
    public static AttaboyDao getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (sLock) {
            if (sInstance != null) {
                return sInstance;
            }

            sInstance = new AttaboyDao(context.getApplicationContext());

            return sInstance;
        }
    }

    private AttaboyDao(Context appContext) {
        // All reads and writes in this class go through this one preferences object.
        sharedPreferences = OnePlusNikePlusApplication.getSharedPrefs(appContext);
    }

    public boolean isInitialized(){
        return sharedPreferences.getBoolean(ID_IS_INITIALIZED, false);
    }

    public void setInitialized(boolean isInitialized) {
        // commit() writes to disk on the calling thread and returns a success flag, which every
        // setter here ignores.
        sharedPreferences.edit().putBoolean(ID_IS_INITIALIZED, isInitialized).commit();
    }

    public float get500KilometerMilestone() {
        // 0 until a milestone has been stored.
        return sharedPreferences.getFloat(ID_500_KILOMETER_MILESTONE, 0);
    }

    public void set500KilometerMilestone(float milestone) {
        sharedPreferences.edit().putFloat(ID_500_KILOMETER_MILESTONE, milestone).commit();
    }

    public float get250MileMilestone() {
        return sharedPreferences.getFloat(ID_250_MILE_MILESTONE, 0);
    }

    public void set250MileMilestone(float milestone) {
        sharedPreferences.edit().putFloat(ID_250_MILE_MILESTONE, milestone).commit();
    }

    public long getLastPlayedRanFurther() {
        // 0 until a value has been stored. The value is saved as given, without conversion.
        return sharedPreferences.getLong(ID_LAST_PLAYED_RAN_FURTHER, 0);
    }

    public void setLastPlayedRanFurther(long timestamp) {
        sharedPreferences.edit().putLong(ID_LAST_PLAYED_RAN_FURTHER, timestamp).commit();
    }

    public long getLastPlayedRanMoreOften() {
        return sharedPreferences.getLong(ID_LAST_PLAYED_RAN_MORE_OFTEN, 0);
    }

    public void setLastPlayedRanMoreOften(long timestamp) {
        sharedPreferences.edit().putLong(ID_LAST_PLAYED_RAN_MORE_OFTEN, timestamp).commit();
    }

    public long getLastPlayedRanThreeDaysInARow() {
        return sharedPreferences.getLong(ID_LAST_PLAYED_RAN_THREE_DAYS_IN_ROW, 0);
    }

    public void setLastPlayedRanThreeDaysInARow(long timestamp) {
        sharedPreferences.edit().putLong(ID_LAST_PLAYED_RAN_THREE_DAYS_IN_ROW, timestamp).commit();
    }

    public long getLastPlayedAnotherWeekCommitted() {
        return sharedPreferences.getLong(ID_LAST_PLAYED_ANOTHER_WEEK_COMMITTED, 0);
    }

    public void setLastPlayedAnotherWeekCommitted(long timestamp) {
        sharedPreferences.edit().putLong(ID_LAST_PLAYED_ANOTHER_WEEK_COMMITTED, timestamp).commit();
    }
}
