/*
 * Base list activity that reports each resume and pause to NikePlusGPSApplication for its activity
 * count and sync service. It forwards onStart and onStop to the analytics helper and does no
 * TrackManager tracking.
 */
package com.jalsalix.plusgps;

import android.app.ListActivity;
import android.os.Bundle;

/**
 * A parent activity that takes care of Urban Airship and TrackedManager leaves and joins.
 */
public abstract class NikePlusListActivity extends ListActivity {
    private static final String TAG = NikePlusListActivity.class.getSimpleName();
    
    /**
     * Protected, non-final static string that every subclass shares.
     */
    protected static String ACTIONBAR_SECTION = "actionbar_section";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((NikePlusGPSApplication) getApplication()).activityOnResume(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((NikePlusGPSApplication) getApplication()).activityOnPause();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        NikeUrbanAirshipAnalyticsHelper.activityStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NikeUrbanAirshipAnalyticsHelper.activityStopped(this);
    }

}
