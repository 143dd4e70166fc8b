package com.jalsalix.plusgps;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jalsalix.plusgps.running.games.spice.RunningSpiceManager;
import com.jalsalix.plusgps.util.TrackManager;

/**
 * Base of the settings screens: each adds its preference fragment to R.id.content_frame. Like
 * NikePlusActivity it counts the screen in the application and tracks it; spiceManager runs from
 * onStart to onStop.
 */
public abstract class NikePlusPreferenceActivity extends FragmentActivity {
    private static final String TAG = NikePlusPreferenceActivity.class.getSimpleName();

    protected TrackManager trackManager;

    protected RunningSpiceManager spiceManager = new RunningSpiceManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        trackManager = TrackManager.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    protected void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((NikePlusGPSApplication) getApplication()).activityOnResume(TAG);
        trackManager.startActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((NikePlusGPSApplication) getApplication()).activityOnPause();
        trackManager.stopActivity();
    }
}
