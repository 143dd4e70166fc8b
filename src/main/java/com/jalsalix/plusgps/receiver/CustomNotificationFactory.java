package com.jalsalix.plusgps.receiver;

import android.content.Context;

import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.urbanairship.push.notifications.NotificationFactory;

/**
 * The push notification factory set for brands other than baidu, given the user's notification
 * settings.
 */
public class CustomNotificationFactory extends NotificationFactory {

    private SharedPreferencesWrapper settings;

    public CustomNotificationFactory(Context context) {
        super(context);
    }

    public void setSettings(SharedPreferencesWrapper settings) {
        this.settings = settings;
    }
}
