/*
 * Runs a background loop that polls the motion engine about once a second while a run is running
 * or paused. Each pass forwards auto-pause changes, new track points and the latest location to
 * the engine's observers. pauseRun, resumeRun and finishRun are called from other threads and only
 * change the shared status, which the loop reads at the top of each pass. Auto pause is turned off
 * at the start, turned on after a short countdown of running passes, and turned off again when the
 * loop ends.
 */
package com.jalsalix.plusgps.motionengine;

import com.jalsalix.plusgps.motionengine.events.LocationChangeEvent;
import com.jalsalix.plusgps.motionengine.events.MotionAutoPauseEvent;
import com.jalsalix.plusgps.motionengine.events.MotionAutoResumeEvent;
import com.jalsalix.plusgps.motionengine.events.MotionSummaryEvent;
import com.jalsalix.plusgps.motionengine.events.MotionUpdateEvent;
import com.jalsalix.temp.Log;

import java.util.List;

/**
 * Thread that polls the motion engine once per interval during a run and
 * forwards the updates to its observers.
 */
public class MotionRunHandler extends Thread{

    private static final String TAG = MotionRunHandler.class.getSimpleName();

    /** The amount in milliseconds to pause in between updates. */
    private static final int UPDATE_INTERVAL = 1000;
    /** The number of seconds to wait to enable auto pause at the start of a run. */
    private static final int SECONDS_BEFORE_ENABLING_AUTO_PAUSE = 5;

    private enum Status {UNINITIALIZED, RUNNING, PAUSED, FINISHED}

    private MotionEngine motionEngine;
    /**
     * Volatile so that the loop thread sees the status changes that pauseRun, resumeRun and
     * finishRun make from other threads.
     */
    private volatile Status status = Status.UNINITIALIZED;
    /**
     * Holds the last auto-pause state sent to observers, so a pause or resume event goes out only
     * when the recording's state changes.
     */
    private boolean isAutoPaused = false;

    public MotionRunHandler(MotionEngine motionEngine) {
        this.motionEngine = motionEngine;
    }

    @Override
    public void run() {
        Log.v(TAG, "run()");
        status = Status.RUNNING;
        // Auto pause is disabled first so the recording cannot auto-pause before the countdown
        // ends; a request to disable is always applied, whatever the user's preference.
        motionEngine.setAutoPause(false);

        int autoPauseCountDown = SECONDS_BEFORE_ENABLING_AUTO_PAUSE;
        while (status == Status.RUNNING || status == Status.PAUSED) {

            if (status == Status.RUNNING)
            {
                // The countdown starts at 5 and drops by one per running pass (5→4…0→−1), so auto
                // pause is enabled on the sixth running pass, about five seconds in, and only
                // once, because it then stays at −1. A paused pass resets it to 5, so each resume
                // waits again.
                if (autoPauseCountDown >= 0 && --autoPauseCountDown < 0)
                {
                    /* Enable auto pause on a delay. */
                    motionEngine.setAutoPause(true);
                }
            }
            else
                autoPauseCountDown = SECONDS_BEFORE_ENABLING_AUTO_PAUSE;

            updateRun();

            try {
                // An interrupt is only logged and the loop carries on, so only a status change
                // ends the thread.
                sleep(UPDATE_INTERVAL);
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        /* Turn off auto pause once the run is over. */
        motionEngine.setAutoPause(false);

        Log.d(TAG, "Stopping thread");
    }

    private void updateRun() {
        // Auto pause
        boolean currentAutoPause = motionEngine.isAutoPaused();
        if (currentAutoPause != isAutoPaused) {
            isAutoPaused = currentAutoPause;
            if (isAutoPaused)
            {
                motionEngine.notifyObservers(new MotionAutoPauseEvent());
            }
            else
            {
                motionEngine.notifyObservers(new MotionAutoResumeEvent());
            }
        }

        // Motion Updates
        List<MotionUpdateEvent> updates = motionEngine.getMotionUpdates();
        // One pass can return many points, for example after a gap; each point is sent as its own
        // event, in order.
        for (MotionUpdateEvent event : updates)
        {
            Log.v(TAG, "Received motionUpdateEvent " + event);
            motionEngine.notifyObservers(event);
        }

        // Location Updates
        LocationChangeEvent locationUpdate = motionEngine.getLocationUpdate();
        if (locationUpdate != null)
        {
            Log.v(TAG, "Received motionUpdateEvent " + locationUpdate);
            motionEngine.notifyObservers(locationUpdate);
        }
    }

    public void pauseRun() {
        Log.v(TAG, "pauseRun()");
        status = Status.PAUSED;
    }

    public void resumeRun() {
        Log.v(TAG, "resumeRun()");
        status = Status.RUNNING;
    }

    /**
     * The summary is sent at once on the caller's thread, while the loop may still finish its
     * current pass, so observers can get one more update after the summary.
     */
    public void finishRun() {
        Log.d(TAG, "finishRun()");
        status = Status.FINISHED;
        MotionSummaryEvent event = motionEngine.getMotionSummary();
        motionEngine.notifyObservers(event);
    }
}
