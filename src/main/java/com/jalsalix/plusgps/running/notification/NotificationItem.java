package com.jalsalix.plusgps.running.notification;

import android.content.Context;

import com.jalsalix.plusgps.model.notification.Notification;
import com.jalsalix.plusgps.model.notification.NotificationEventType;
import com.jalsalix.plusgps.util.TimeFormatUtil;

/**
 * An entry of the notifications list: what its row shows (icon, text, status, age) and what a click
 * on it does. Subclasses set the icon and, on click, the result the caller acts on.
 */
public abstract class NotificationItem {

    /** The stored notification this item shows. */
    protected Notification notification;

    /** The event type of the notification. */
    protected NotificationEventType eventType;

    /** Drawable of the row's icon, 0 for none. */
    protected int icon;

    /** What the caller should do after onClick; the values are the subclasses'. */
    protected int result;

    /** True when the item was built from a push, so a click starts its screen in a new task. */
    protected boolean isPushNotification;

    public NotificationItem(Context context, Notification notification, NotificationEventType eventType) {
        this.notification = notification;
        this.eventType = eventType;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return notification.getLocalizedBody();
    }

    public String getStatus() {
        return notification.getStatus();
    }

    public NotificationEventType getEventType() {
        return eventType;
    }

    public int getResult() {
        return result;
    }

    /**
     * @return the creation time of the notification, 0 when it has none
     */
    public long getCreationDateMillis() {
        return notification.getCreated() != null ? notification.getCreated().getTime() : 0;
    }

    /**
     * @return milliseconds since the notification was created, -1 when it has no creation time
     */
    public long getTimeAgoMillis() {
        if (notification.getCreated() == null) {
            return -1;
        }
        return System.currentTimeMillis() - notification.getCreated().getTime();
    }

    /**
     * @return the age of the notification in words, e.g. "5 minutes ago"
     */
    public String getTimeAgo(Context context) {
        return TimeFormatUtil.getTimeElapsedSinceLastRun(getTimeAgoMillis() / 1000f, context);
    }

    /**
     * Acts on a click on the item and sets its result.
     */
    public abstract void onClick(Context context);
}
