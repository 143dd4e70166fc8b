/*
 * Lazily creates one shared instance bound to the application context and keeps the home
 * leaderboard choice in shared preferences. The choice is written as the enum constant's name and
 * read back with valueOf, defaulting to TOTAL_DISTANCE when nothing is stored.
 */
package com.jalsalix.plusgps.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.model.LeaderboardType;

/**
 * Interact with shared preferences for friends, leaderboards and any other
 * related settings
 */
public class FriendsDao {

    private static final Object sLock = new Object();
    private static volatile FriendsDao sInstance;
    private static final String ID_LEADERBOARD_HOME = "settings_leaderboard_home";

    protected final SharedPreferences sharedPreferences;

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the check inside the lock stops two racing threads from each building one.
     */
    public static FriendsDao getInstance(Context context) {
        if (null != sInstance) {
            return sInstance;
        } else {
            synchronized (sLock) {
                if (null != sInstance) {
                    return sInstance;
                } else {
                    sInstance = new FriendsDao(context.getApplicationContext());
                    return sInstance;
                }
            }
        }
    }

    private FriendsDao(Context context) {
        sharedPreferences = OnePlusNikePlusApplication.getSharedPrefs(context);
    }

    public LeaderboardType getLeaderboardType() {
        // valueOf throws IllegalArgumentException if the stored string is not the name of a
        // LeaderboardType constant.
        return LeaderboardType.valueOf(
                sharedPreferences.getString(ID_LEADERBOARD_HOME, "TOTAL_DISTANCE"));
    }

    public void setLeaderboardType(LeaderboardType type) {
        sharedPreferences.edit().putString(ID_LEADERBOARD_HOME, type.name()).commit();
    }

}
