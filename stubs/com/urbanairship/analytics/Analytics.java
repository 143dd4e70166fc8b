/*
 * Stand-in for com.urbanairship.analytics.Analytics of the Urban Airship SDK (push service
 * analytics). Nothing is recorded or sent.
 */
package com.urbanairship.analytics;

import android.app.Activity;

public class Analytics {

    public static void activityStarted(Activity activity) {
    }

    public static void activityStopped(Activity activity) {
    }
}
