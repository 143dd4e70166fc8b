package com.jalsalix.plusgps.running.notification;

import android.content.Context;

import com.jalsalix.plusgps.model.notification.Notification;
import com.jalsalix.plusgps.model.notification.NotificationEventType;

/**
 * Notification item for friend related notifications including invitation and acceptance.
 */
public class FriendNotificationItem extends NotificationItem {
    /** Result that indicates that the user should be taken to the friends screen. */
    public static final int RESULT_GO_TO_FRIENDS = 2;

    public FriendNotificationItem(Context context, Notification notification, NotificationEventType eventType) {
        super(context, notification, eventType);
    }

    /**
     * No navigation happens here. The caller reads result 2 and opens the friends screen.
     */
    @Override
    public void onClick(Context context) {
        this.result = RESULT_GO_TO_FRIENDS;
    }
}
