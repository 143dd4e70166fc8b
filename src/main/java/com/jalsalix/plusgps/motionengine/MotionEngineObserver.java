/*
 * Receives the motion engine's callbacks. Each method matches one event type that the engine's
 * notifyObservers switch routes to it, so a new event type needs both a method here and a case
 * there. The auto-pause, auto-resume and termination callbacks carry no event data.
 */
package com.jalsalix.plusgps.motionengine;

import com.jalsalix.plusgps.motionengine.events.LocationChangeEvent;
import com.jalsalix.plusgps.motionengine.events.MotionInitializationCompleteEvent;
import com.jalsalix.plusgps.motionengine.events.MotionSummaryEvent;
import com.jalsalix.plusgps.motionengine.events.MotionUpdateEvent;

/**
 * Interface for a class that receives data from the MotionEngine
 */
public interface MotionEngineObserver
{
    public void onInitializationComplete(MotionInitializationCompleteEvent event);

    public void onTerminationComplete();

    public void onUpdate(MotionUpdateEvent event);

    public void onAutoPause();

    public void onAutoResume();

    public void onLocationChange(LocationChangeEvent event);

    public void onFinishRun(MotionSummaryEvent event);
}
