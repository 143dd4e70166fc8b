/*
 * A MotionEngine that answers lifecycle calls at once and serves location updates from a
 * LocalDataHandler by advancing a counter. initialize and terminate notify observers
 * synchronously, inside the call. startRun must come first: pauseRun, resumeRun, endRun,
 * getLocationUpdate and getMotionSummary use fields that only startRun assigns, so calling them
 * earlier throws NullPointerException. Each startRun resets the counter, reloads the track and
 * starts a new MotionRunHandler.
 */
package com.jalsalix.plusgps.motionengine.local;

import com.telnonex.mxae.MXError;
import com.telnonex.mxae.RecordingType;
import com.jalsalix.plusgps.motionengine.MotionEngine;
import com.jalsalix.plusgps.motionengine.MotionRunHandler;
import com.jalsalix.plusgps.motionengine.events.LocationChangeEvent;
import com.jalsalix.plusgps.motionengine.events.MotionInitializationCompleteEvent;
import com.jalsalix.plusgps.motionengine.events.MotionSummaryEvent;
import com.jalsalix.plusgps.motionengine.events.MotionTerminationCompleteEvent;
import com.jalsalix.plusgps.motionengine.events.MotionUpdateEvent;
import com.jalsalix.temp.Log;

import java.util.List;
import java.util.Vector;

public class LocalMotionEngine extends MotionEngine {
    private static final String TAG = LocalMotionEngine.class.getSimpleName();
    private MotionRunHandler motionRunHandler;
    private LocalDataHandler localDataHandler;
    /**
     * Index of the next track point to hand out. It is reset to 0 by each startRun.
     */
    private int runSequenceNumber;

    public LocalMotionEngine() {
        super(null);

    }

    @Override
    public void initialize() {
        // Always reports success.
        notifyObservers(new MotionInitializationCompleteEvent(MXError.OK));
    }

    @Override
    public void terminate() {
        notifyObservers(new MotionTerminationCompleteEvent());
    }

    @Override
    public void calibrate() {

    }

    @Override
    public void startRun(RecordingType recordingType) {
        // Resetting here makes each new run replay the track from its first point.
        runSequenceNumber = 0;
        localDataHandler = new LocalDataHandler();
        // The run handler is given this engine. It is recreated per run, so pause, resume and end
        // act on the most recent run's handler.
        motionRunHandler = new MotionRunHandler(this);
        motionRunHandler.start();
    }

    @Override
    public void pauseRun() {
        motionRunHandler.pauseRun();
    }

    @Override
    public void resumeRun() {
        motionRunHandler.resumeRun();
    }

    @Override
    public void endRun() {
        motionRunHandler.finishRun();
    }

    @Override
    public LocationChangeEvent getLocationUpdate() {
        // Post-increment, so the first call after startRun reads point 0. From the 25th call on,
        // the handler keeps returning the last point with zero speed.
        return localDataHandler.getLocationChangeEvent(runSequenceNumber++);
    }

    @Override
    public MotionSummaryEvent getMotionSummary() {
        return localDataHandler.getMotionSummaryEvent();
    }

    @Override
    public void log(String message) {
        Log.d(TAG, message);
    }

    @Override
    public List<MotionUpdateEvent> getMotionUpdates() {
        // Returns a new, empty Vector on every call.
        return new Vector<>();
    }
}
