/*
 * Gives empty bodies for every motion engine and run engine callback in one class. A subclass can
 * then override only the events it needs and still act as an observer of either engine.
 */
package com.jalsalix.plusgps.run2.service;

import com.jalsalix.plusgps.motionengine.MotionEngineObserver;
import com.jalsalix.plusgps.motionengine.events.LocationChangeEvent;
import com.jalsalix.plusgps.motionengine.events.MotionInitializationCompleteEvent;
import com.jalsalix.plusgps.motionengine.events.MotionSummaryEvent;
import com.jalsalix.plusgps.motionengine.events.MotionUpdateEvent;
import com.jalsalix.plusgps.runengine.RunEngineObserver;

/**
 * Class providing basic (empty) implementations of both {@link MotionEngineObserver} and
 * {@link RunEngineObserver} that can be subclassed to receive updates on one or both.
 */
class DefaultEngineObserver implements MotionEngineObserver, RunEngineObserver {
    /**
     * Each body returns immediately, so an event the subclass does not override, such as a
     * location change, has no effect.
     */
    @Override public void onInitializationComplete(MotionInitializationCompleteEvent event) {}
    @Override public void onTerminationComplete() {}
    @Override public void onUpdate(MotionUpdateEvent event) {}
    @Override public void onFinishRun(MotionSummaryEvent summaryEvent) {}
    @Override public void onLocationChange(LocationChangeEvent locationChangeEvent) {}

    @Override public void onAutoPause() {}
    @Override public void onAutoResume() {}
    @Override public void onRunStart() {}
    @Override public void onRunStop(boolean isCancel) {}
    @Override public void onRunPause() {}
    @Override public void onRunResume() {}
    @Override public void onRunTimerTick(boolean isPreview) {}
}
