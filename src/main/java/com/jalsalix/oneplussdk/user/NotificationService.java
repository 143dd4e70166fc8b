package com.jalsalix.oneplussdk.user;

import java.util.List;

/**
 * A literal null argument resolves to getNotifications(String), since a boolean cannot be null,
 * and a null appId selects the default application. markNotificationAsRead accepts any number of
 * ids in one call, while deleteNotification takes one.
 */
public interface NotificationService {

    /**
     * Retrieves the users notifications
     *
     * @return A list of notifications
     */
    public List<Notification> getNotifications();

    /**
     * Retrieves the users notifications
     *
     * @param unreadOnly true to limit results to only include unread notifications
     * @return A list of notifications
     */
    public List<Notification> getNotifications(boolean unreadOnly);

    /**
     * Retrieves the users notifications
     *
     * @param appId The application id that has the notification - null to use the default
     * @return A list of notifications
     */
    public List<Notification> getNotifications(String appId);

    /**
     * Retrieves the users notifications
     *
     * @param appId      The application id that has the notification - null to use the default
     * @param unreadOnly true to limit results to only include unread notifications
     * @return A list of notifications
     */
    public List<Notification> getNotifications(String appId, boolean unreadOnly);

    /**
     * Marks a notifications as read on the OnePlus server
     *
     * @param notificationIds The notification ids to flag as read
     * @return true if success, false if not
     */
    public boolean markNotificationAsRead(String... notificationIds);

    /**
     * Deletes a notification on the OnePlus server
     *
     * @param notificationId The notification id to delete.
     * @return true if success, false if not
     */
    public boolean deleteNotification(String notificationId);
}
