/*
 * Single shared provider that reads friend-invite notifications from the local database. The one
 * query returns rows whose status is UNREAD and whose eventType is FRIEND_INVITE. On an SQL error
 * it logs and returns an empty list.
 */
package com.jalsalix.plusgps.dataprovider;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.jalsalix.plusgps.database.DatabaseHelper;
import com.jalsalix.plusgps.model.notification.Notification;
import com.jalsalix.temp.Log;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

public class FriendNotificationsProvider {
	
	private static final String TAG = FriendNotificationsProvider.class.getSimpleName();
	
	private DatabaseHelper databaseHelper;
	
	/**
	 * volatile, so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile FriendNotificationsProvider sInstance;
	private static final Object sLock = new Object();

    /**
     * Singleton pattern.
     * Static method to get the instance of this class.
     *
     * @param context The current context.
     * @return An instance of this class.
     */
    public static FriendNotificationsProvider getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        } else {
            synchronized (sLock) {
                // Checked again under the lock in case another thread created the instance between
                // the two checks.
                if (sInstance != null) {
                    return sInstance;
                } else {
                    sInstance = new FriendNotificationsProvider(context.getApplicationContext());
                    return sInstance;
                }
            }
        }
    }
	
	private FriendNotificationsProvider(Context context) {
		databaseHelper = DatabaseHelper.getInstance(context);
	}
	
	public List<Notification> getUnreadNotificationsFromDB() {
		// Starts as an empty Vector, so an SQL failure still returns an empty list from this
		// method.
		List<Notification> notifications = new Vector<Notification>();
		try {
			QueryBuilder<Notification, Integer> qb = databaseHelper.getNotificationDao().queryBuilder();
			// Both conditions must match; the column names and values are compared as literal
			// strings.
			qb.where().eq("status","UNREAD").and().eq("eventType","FRIEND_INVITE");
			notifications = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "Error retrieving notifications from DB: "+e.getMessage());
		}
		return notifications;
	}
}
