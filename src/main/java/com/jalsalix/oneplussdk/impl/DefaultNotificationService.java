package com.jalsalix.oneplussdk.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.OnePlusClient;
import com.jalsalix.oneplussdk.net.impl.DeleteNotificationRequest;
import com.jalsalix.oneplussdk.net.impl.GetNotificationsRequest;
import com.jalsalix.oneplussdk.net.impl.MarkNotificationAsReadRequest;
import com.jalsalix.oneplussdk.user.Notification;
import com.jalsalix.oneplussdk.user.NotificationService;

import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Notification reads and changes for one user identity. DefaultFriendsService uses
 * deleteNotification to clear invitations it has handled.
 */
class DefaultNotificationService extends BaseService implements NotificationService {
    /**
     * Default for the overloads without an unreadOnly flag, so they return unread notifications
     * only.
     */
    private static final boolean UNREAD_ONLY = true;

	public DefaultNotificationService(AbstractUserIdentity userIdentity, OnePlusClient client) {
        super(userIdentity, client);
    }

    /**
     * Retrieves all a user's unread notifications by given eventType
     * @param eventType The event type to filter the notification by (e.g. "FRIEND.INVITE")
     * @return List of {@code Notifications}. Could be empty if there are no notifications.
     */
	@Override
	public List<Notification> getNotifications(String eventType) {
        Validate.notBlank(eventType, "eventType cannot be null");
        return getNotifications(eventType, UNREAD_ONLY);
	}


    /**
     * Retrieves all a user's notifications by given eventType
     * @param eventType The event type to filter the notification by (e.g. "FRIEND.INVITE")
     * @param unreadOnly {@code true} if only unread notifications need to fetched, otherwise {@code false} for fetching both read and unread notifications.
     * @return List of {@code Notifications}. Could be empty if there are no notifications.
     */
    @Override
    public List<Notification> getNotifications(String eventType, boolean unreadOnly) {
        Validate.notBlank(eventType, "eventType cannot be null");

        // Filtered by event type as well as the user's upmId, unlike the overloads that take no
        // event type.
        GetNotificationsRequest request = GetNotificationsRequest.requestForEventTypeAndUpmId(userIdentity, eventType, unreadOnly);
        return onePlusClient.execute(request);
    }

    /**
	 * Retrieves all a user's unread notifications
	 * @return List of {@code Notifications}. Could be empty if there are no notifications.
	 */
    @Override
    public List<Notification> getNotifications() {
        return getNotifications(UNREAD_ONLY);
    }

    /**
     * Retrieves all a user's notifications
     * @param unreadOnly {@code true} if only unread notifications need to fetched, otherwise {@code false} for fetching list of all read and unread notifications.
     * @return List of {@code Notifications}. Could be empty if there are no notifications.
     */
    @Override
    public List<Notification> getNotifications(boolean unreadOnly) {
        GetNotificationsRequest request = GetNotificationsRequest.requestForUpmId(userIdentity, unreadOnly);
        return onePlusClient.execute(request);
    }

    /**
     * Marks the requested message as read
     * @param messageIds the ids of the notification to mark as read
     * @return True if the network call completed without error; otherwise, false
     */
    @Override
    public boolean markNotificationAsRead(String... messageIds) {
        // notEmpty rejects a null or zero-length array but does not check the ids inside it. All
        // ids go in one request.
        Validate.notEmpty(messageIds, "1 or more messageId expected");

        MarkNotificationAsReadRequest request = new MarkNotificationAsReadRequest(userIdentity, messageIds);
        boolean result = onePlusClient.execute(request);

        return result;
    }

    /**
     * Deletes a notification for a given notification id.
     *
     * @param notificationId The id of the notification to be deleted.
     *
     * @return True if the network call completed without error, other false.
     */
    @Override
    public boolean deleteNotification(String notificationId) {
        Validate.notBlank(notificationId, "notificationId cannot be null");

        DeleteNotificationRequest request = new DeleteNotificationRequest(userIdentity, notificationId);
        // DefaultFriendsService calls this after an invitation is accepted or rejected and ignores
        // the result.
        boolean result = onePlusClient.execute(request);

        return result;
    }
}
