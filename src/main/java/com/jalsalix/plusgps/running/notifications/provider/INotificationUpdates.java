/*
 * Callback for being told that new notifications are available.
 */
package com.jalsalix.plusgps.running.notifications.provider;

public interface INotificationUpdates {

    void onNewNotifications();
}
