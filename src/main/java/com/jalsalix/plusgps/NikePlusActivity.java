/*
 * Base activity that reports each resume and pause to NikePlusGPSApplication, which counts visible
 * activities to run the sync service, and that starts and stops TrackManager tracking with them.
 * onStart and onStop forward to the analytics helper, which logs and swallows any error.
 */
package com.jalsalix.plusgps;

import android.app.Activity;
import android.os.Bundle;

import com.jalsalix.plusgps.util.TrackManager;

/**
 * A parent activity that takes care of Urban Airship and TrackedManager leaves and joins.
 */
public abstract class NikePlusActivity extends Activity {
    private static final String TAG = NikePlusActivity.class.getSimpleName();

    protected TrackManager trackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained in onCreate because onResume and onPause both use it.
        trackManager = TrackManager.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((NikePlusGPSApplication) getApplication()).activityOnResume(TAG);

        // Tracking
        trackManager.startActivity(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        ((NikePlusGPSApplication) getApplication()).activityOnPause();

        // Tracking
        trackManager.stopActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        NikeUrbanAirshipAnalyticsHelper.activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NikeUrbanAirshipAnalyticsHelper.activityStopped(this);
    }
    
}
