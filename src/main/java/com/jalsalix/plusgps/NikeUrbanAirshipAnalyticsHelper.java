package com.jalsalix.plusgps;

import android.app.Activity;

import com.jalsalix.temp.Log;
import com.urbanairship.analytics.Analytics;

/**
 * Helper class for UrbanAirshipAnalytics calls
 */
public class NikeUrbanAirshipAnalyticsHelper {

    private static String TAG = NikeUrbanAirshipAnalyticsHelper.class.getSimpleName();

    private NikeUrbanAirshipAnalyticsHelper() {
        // Do not instantiate me!
    }

    /**
     * Wraps Analytics.activityStarted() in a Throwable safe block to avoid exposing any Urban Airship
     * exception.
     */
    public static void activityStarted(Activity activity) {
        // Throwable is caught so an analytics failure never breaks the calling lifecycle method;
        // it is only logged.
        try {
            Analytics.activityStarted(activity);
        } catch (Throwable throwable) {
            //catching Throwable here even though it's frowned upon because UA doesn't throw any
            //useful exceptions and all we would do is log them anyway
            Log.e(TAG, "Unable to do activityStarted:urbanairship", throwable);
        }
    }

    /**
     * Wraps Analytics.activityStopped() in a Throwable safe block to avoid exposing any Urban Airship
     * exception.
     */
    public static void activityStopped(Activity activity) {
        // Same guard for the stop call, paired with activityStarted from onStart.
        try {
            Analytics.activityStopped(activity);
        } catch (Throwable throwable) {
            //catching Throwable here even though it's frowned upon because UA doesn't throw any
            //useful exceptions and all we would do is log them anyway
            Log.e(TAG, "Unable to do activityStopped:urbanairship", throwable);
        }
    }
}
