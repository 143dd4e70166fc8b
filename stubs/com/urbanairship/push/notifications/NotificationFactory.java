/*
 * Stand-in for com.urbanairship.push.notifications.NotificationFactory of the Urban Airship SDK
 * (push service): builds the notification for a push. No push arrives here, so none is built.
 */
package com.urbanairship.push.notifications;

import android.content.Context;

public abstract class NotificationFactory {

    private final Context context;

    public NotificationFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
