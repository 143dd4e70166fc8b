package com.jalsalix.plusgps.running.notification;

import android.content.Context;

import com.jalsalix.plusgps.model.notification.Notification;
import com.jalsalix.plusgps.model.notification.NotificationEventType;

/**
 * NotificationItem for "You have a run tomorrow" notifications.
 * Contains information used to build a view and perform an action when the item is clicked.
 */
public class HaveRunTomorrowNotification extends NotificationItem {
    /** Result that indicates that the user should be taken to the run detail. */
    public static final int GO_TO_RUN_DETAIL = 1;

    public HaveRunTomorrowNotification(Context context, Notification notification, NotificationEventType eventType) {
        super(context, notification, eventType);
    }

    @Override
    public void onClick(Context context) {
        // Only result is set; the caller opens the run detail. The value 1 equals
        // GameNotificationItem.RESULT_GO_TO_GAMES, so callers must tell them apart by item type.
        this.result = GO_TO_RUN_DETAIL;
    }
}
