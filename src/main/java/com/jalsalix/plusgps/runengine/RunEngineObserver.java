package com.jalsalix.plusgps.runengine;

import com.jalsalix.plusgps.util.IObserver;

/**
 * Observer interface to be used with {@link com.jalsalix.plusgps.runengine.RunEngine}.
 */
public interface RunEngineObserver extends IObserver {

    /**
     * A run has been started via the client interface.
     */
    public void onRunStart();

    /**
     * The current recording has been paused.
     */
    public void onRunPause();

    /**
     * Called on a tick of the running timer.
     */
    public void onRunTimerTick(boolean isPreview);

    /**
     * The current recording has been resumed.
     */
    public void onRunResume();

    /**
     * A run has been stopped from the client interface.
     * @param isCancel True if the stop is following a cancel command.
     */
    public void onRunStop(boolean isCancel);

}
