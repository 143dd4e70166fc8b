/*
 * Abstract contract for a component that is initialized with a context, started with a location
 * timestamp and recorder, stopped, and then asked to send results for a run.
 */
package com.jalsalix.plusgps.motionengine;

import android.content.Context;

import com.telnonex.mxae.ActivityRecorder;
import com.jalsalix.plusgps.runengine.IRunEngine;

public abstract class LocationDebugInjector
{
    /**
     * Returns null here, so callers must null-check before calling any instance method.
     */
    public static LocationDebugInjector createInstance()
    {
        return null;
    }

    public abstract void initialize(Context context);
    public abstract void start(long locationTs, ActivityRecorder recorder);
    public abstract void stop();
    public abstract void sendResults(Context context, long nrPlusRunId, IRunEngine runEngine);
}
