/*
 * Stores two on/off flags for one special event, a reminder and an achievement, in the app's
 * shared preferences behind a lazily created single instance. Both flags read false until written.
 */
package com.jalsalix.plusgps.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;

/**
 * Data access object for all special event related data.
 */
public class SpecialEventDao {

    private static final Object sLock = new Object();
    /**
     * Volatile so a thread skipping the lock still sees a completely built instance.
     */
    private static volatile SpecialEventDao sInstance;

    protected final SharedPreferences sharedPreferences;

    /**
     * Double-checked locking: the second check inside the lock keeps concurrent first calls from
     * each creating an instance.
     */
    public static SpecialEventDao getInstance(Context ctx) {
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (sLock) {
            if (sInstance != null) {
                return sInstance;
            }

            sInstance = new SpecialEventDao(ctx.getApplicationContext());
            return sInstance;
        }
    }

    private SpecialEventDao(Context appCtx) {
        sharedPreferences = OnePlusNikePlusApplication.getSharedPrefs(appCtx);
    }

    private static final String GAME_ON_WORLD_ACHIEVEMENT = "game_on_world.achievement";

    /**
     * Public, unlike the achievement key, so code outside this class can refer to the reminder
     * preference by the same string.
     */
    public static final String GAME_ON_WORLD_REMINDER = "game_on_world.reminder";

    public void setReminderOn() {
        sharedPreferences.edit().putBoolean(GAME_ON_WORLD_REMINDER, true).commit();
    }

    public void setReminderOff() {
        sharedPreferences.edit().putBoolean(GAME_ON_WORLD_REMINDER, false).commit();
    }

    public boolean getReminder() {
        return sharedPreferences.getBoolean(GAME_ON_WORLD_REMINDER, false);
    }

    /**
     * Only ever writes true; unlike the reminder, the achievement has no method here that writes
     * false.
     */
    public void setAchievement() {
        sharedPreferences.edit().putBoolean(GAME_ON_WORLD_ACHIEVEMENT, true).commit();
    }

    public boolean getAchievement() {
        return sharedPreferences.getBoolean(GAME_ON_WORLD_ACHIEVEMENT, false);
    }

}
