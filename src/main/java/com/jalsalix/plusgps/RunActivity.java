/*
 * Run screen that shows or hides the inflated map view and turns a double tap on the run info and
 * control panel into a spoken run summary. getRunMap must run before showRunMap or hideRunMap,
 * since only it assigns runMap.
 */
package com.jalsalix.plusgps;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalsalix.plusgps.run.RunMap;

/**
 * Activity for run screen.
 */
public class RunActivity extends RunActivityBase {

    @Override
    public void getRunMap() {
        // The cast throws if the inflated stub is not a RunMap.
        runMap = (RunMap) this.mapStubInflated;
    }

    @Override
    public void hideRunMap() {
        this.runMap.setVisibility(View.GONE);
    }

    @Override
    public void showRunMap() {
        this.runMap.setVisibility(View.VISIBLE);
    }

    @Override
    protected void wireUpDoubleTapForAudioFeedback() {
        gestureDetector = new GestureDetector(this, new VoiceOverDoubleTapGestureListener());
        runInfoAndControlView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent e) {
                return gestureDetector.onTouchEvent(e);
            }
        });
    }

    private class VoiceOverDoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Returning false while minimized stops the detector from tracking this press, so no
            // double tap is recognized.
            return !runInfoAndControlView.isLayoutMinimized();
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            // Speaks only when expanded and the engine exists and is active; the page is tracked
            // on every double tap.
            if (!runInfoAndControlView.isLayoutMinimized()
                    && runEngine != null && runEngine.checkIsActive()) {
                voiceOverManager.speakInRunSummary();
            }

            trackManager.trackPage("in_run>double_tap");
            return true;
        }
    }
}
