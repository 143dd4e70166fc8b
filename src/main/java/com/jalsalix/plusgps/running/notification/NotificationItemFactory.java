package com.jalsalix.plusgps.running.notification;

import android.content.Context;

import com.jalsalix.plusgps.model.notification.Notification;
import com.jalsalix.plusgps.model.notification.NotificationEventType;

/**
 * Factory for creating Notification items from notifications.
 */
public class NotificationItemFactory {
    public static final String BROADCAST_NOTIFICATION = "com.jalsalix.plusgps.running.notification";
    private Context context;

    public NotificationItemFactory(Context context) {
        this.context = context;
    }

    /**
     * Creates the appropriate type of NotificationItem based on the notification's event type.
     * @param notification to use to create the item with
     * @return a notification item for the passed in notification, or null if the type is not supported
     */
    public NotificationItem buildNotificationItem(Notification notification) {
        NotificationItem notificationItem = null;

        // A null event type, or a type with no case below, makes this return null, so callers must
        // handle null.
        NotificationEventType eventType = NotificationEventType.fromString(notification.getEventType());

        if (eventType != null) {
            switch (eventType) {
                case FRIEND_INVITE:
                case FRIEND_ACCEPT:
                    notificationItem = new FriendNotificationItem(context, notification, eventType);
                    break;
                case CHALLENGE_INVITE:
                case CHALLENGE_INVITE_MULTIDAY:
                // An accept warning is built as an invitation item, so it gets the
                // pending-confirmation routing and the expired-invite toast.
                case CHALLENGE_ACCEPT_WARNING:
                    notificationItem = new GameInvitationNotificationItem(context, notification, eventType);
                    break;
                case COACH_RUN_NOTIFICATION:
                    notificationItem = new HaveRunTomorrowNotification(context, notification, eventType);
                    break;
                // Race results, started games, reminders and chat all open the game detail screen.
                case CHALLENGE_RACE_END1ST:
                case CHALLENGE_RACE_RESULTS:
                case CHALLENGE_MULTIPLAYER_STARTED:
                case CHALLENGE_CRUNCH_TIME_REMINDER:
                case CHALLENGE_CHAT:
                    notificationItem = new GameDetailNotificationItem(context, notification, eventType);
                    break;
                default:
                    break;
            }
        }

        return notificationItem;
    }
}
