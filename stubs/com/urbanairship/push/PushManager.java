/*
 * Stand-in for com.urbanairship.push.PushManager of the Urban Airship SDK (push service). There
 * is no push service here: it never registers, so it has no channel id, and its settings change
 * nothing.
 */
package com.urbanairship.push;

import com.urbanairship.push.notifications.NotificationFactory;

import java.util.Set;

public class PushManager {

    /**
     * @return null: no channel was ever registered
     */
    public String getChannelId() {
        return null;
    }

    public void setPushEnabled(boolean enabled) {
    }

    public void setUserNotificationsEnabled(boolean enabled) {
    }

    public void setNotificationFactory(NotificationFactory factory) {
    }

    public void setTags(Set<String> tags) {
    }
}
