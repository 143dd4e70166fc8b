package com.jalsalix.plusgps.run2.service;

import android.os.Handler;

import com.jalsalix.plusgps.run2.RunConfiguration;

/**
 * State constants are consecutive plain ints, not bit flags, so compare them with == rather than
 * masking. STATE_PAUSED and STATE_AUTO_PAUSED are separate values, so a "paused" check must test
 * both.
 */
public interface RunController {
    /** Indicates an unknown state (typically before other states are known). */
    public static final int STATE_UNKNOWN = 0x0000;
    /** Indicates the run is ready to be started (run engines terminated and reinitialized). */
    public static final int STATE_READY = 0x0001;
    /** Indicates the run engines are initializing before start. */
    public static final int STATE_STARTING = 0x0002;
    /** Indicates that the run is started. This serves as the base state of a running. */
    public static final int STATE_STARTED = 0x0003;
    /** Indicates the run has been stopped but run engines still need to be terminated. */
    public static final int STATE_STOPPING = 0x0004;
    /** Indicates the run has been stopped and run engines have been terminated. */
    public static final int STATE_STOPPED = 0x0005;
    /** Indicates a request to pause the run has been acknowledged but has not yet reached the run engines */
    public static final int STATE_PAUSING = 0x0006;
    /** Indicates the run is paused. Derives from {@link #STATE_STARTED} */
    public static final int STATE_PAUSED = 0x0007;
    /** Indicates the run is paused automatically. */
    public static final int STATE_AUTO_PAUSED = 0x0008;
    /**
     * Indicates a request to resume the run has been acknowledged (possibly by
     * a call to {@link #resumeRun} or auto-resume) but has not yet reached the run engines.
     * */
    public static final int STATE_RESUMING = 0x0009;

    /**
     * Kilometres, so 0.016F is 16 metres.
     */
    public static final float MIN_RUN_DISTANCE_KM = 0.016F;

    /**
     * Indicates a run was started/stopped without wrapping the command with functions establishing
     * a well-defined synchronization point.
     */
    public class RunNotSyncableException extends RuntimeException {
        // Intentionally blank
    }

    /**
     * Interface indicating the type of listener called with response values to asynchronous tasks.
     * @param <T>
     */
    public interface ResponseListener<T> {
        public void onResponse(T value);
    }

    /**
     * Interface indicating the type of listener called with an error/exception from an
     * asynchronous task.
     */
    public interface ErrorListener {
        public void onError(Exception ex);
    }

    /**
     * Interface to listen for run state changes.
     * {@link RunController#STATE_UNKNOWN}
     * {@link RunController#STATE_READY}
     * {@link RunController#STATE_STARTING}
     * {@link RunController#STATE_STARTED}
     * {@link RunController#STATE_STOPPING}
     * {@link RunController#STATE_STOPPED}
     * {@link RunController#STATE_PAUSED}
     */
    public interface StateChangedListener {
        /**
         * Called after a change of the run state.
         *
         * @param controller {@link RunController} to which the state has changed
         * @param newState new state (see {@link RunController} for possible value).
         * @param oldState previous state (see {@link RunController} for possible value).
         */
        public void onStateChanged(RunController controller, int newState, int oldState);
    }

    /**
     * Interface to receive updates about position and other recorded metrics for active runs.
     */
    public interface RunTrackUpdateListener {
        /**
         * points is declared C-style and is the same type as TrackPoint[] points.
         */
        public void onRunUpdated(RunController controller, TrackPoint points[]);
    }

    /**
     * Interface to receive updates about high-level summaries (distance, pace, etc.) for active runs.
     */
    public interface RunStatsUpdateListener {
        public void onRunUpdated(RunController controller, RunStats stats);
    }

    /**
     * Each listener is registered together with the Handler it should be called through.
     */
    public void addStateChangedListener(StateChangedListener listener, Handler handler);
    public boolean removeStateChangedListener(StateChangedListener listener);

    /**
     * The two addUpdateListener and removeUpdateListener overloads differ only by listener type. A
     * null listener literal needs a cast, or the call is ambiguous.
     */
    public void addUpdateListener(RunTrackUpdateListener listener, Handler handler);
    public boolean removeUpdateListener(RunTrackUpdateListener listener);

    public void addUpdateListener(RunStatsUpdateListener listener, Handler handler);
    public boolean removeUpdateListener(RunStatsUpdateListener listener);

    /**
     * Every command takes the same three arguments: a listener for success, a listener for
     * failure, and the Handler to deliver them on. RunServiceWorker.Task shows this pattern: it
     * posts to the Handler when one is given and calls the listener directly otherwise. With
     * ResponseListener<Void>, the value passed is always null.
     */
    public void startRun(final RunConfiguration configuration, final ResponseListener<Void> response, final ErrorListener error, final Handler handler);
    public void stopRun(final boolean cancelled, final ResponseListener<Void> response, final ErrorListener error, final Handler handler);
    public void pauseRun(final ResponseListener<Void> response, final ErrorListener error, final Handler handler);
    public void resumeRun(final ResponseListener<Void> response, final ErrorListener error, final Handler handler);

    public void setGPSEnabled(final boolean enabled, final ResponseListener<Boolean> response, final ErrorListener error, final Handler handler);

    /**
     * The response value is one of the STATE_ constants, boxed as Integer.
     */
    public void getState(final ResponseListener<Integer> response, final ErrorListener error, final Handler handler);

    public void getGpsSignalStrength(final ResponseListener<Double> response, final ErrorListener error, final Handler handler);
}
