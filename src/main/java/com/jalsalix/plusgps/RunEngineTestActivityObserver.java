/*
 * Minimal observer that starts a treadmill recording on the engine passed to its constructor once
 * initialization completes, and logs the distance of each update. The other callbacks do nothing.
 */
package com.jalsalix.plusgps;

import com.telnonex.mxae.RecordingType;
import com.jalsalix.plusgps.motionengine.MotionEngine;
import com.jalsalix.plusgps.motionengine.MotionEngineObserver;
import com.jalsalix.plusgps.motionengine.events.LocationChangeEvent;
import com.jalsalix.plusgps.motionengine.events.MotionInitializationCompleteEvent;
import com.jalsalix.plusgps.motionengine.events.MotionSummaryEvent;
import com.jalsalix.plusgps.motionengine.events.MotionUpdateEvent;
import com.jalsalix.temp.Log;

import java.util.Date;

public class RunEngineTestActivityObserver implements MotionEngineObserver {

    private static final String TAG = RunEngineTestActivityObserver.class.getSimpleName();

    private MotionEngine motionEngine;

    public RunEngineTestActivityObserver(MotionEngine motionEngine) {
        // The constructor only stores the engine; callbacks arrive only after the caller adds this
        // observer to it.
        this.motionEngine = motionEngine;
    }

    @Override public void onInitializationComplete(MotionInitializationCompleteEvent motionInitializationCompleteEvent) {
        Log.d(TAG, "onInitializationComplete " + motionInitializationCompleteEvent.isOk() + ", " + motionInitializationCompleteEvent.getErrorMessage());
        Log.d(TAG, "Initialization completed at " + new Date());

        // The run is started without checking isOk(), so it starts whatever result the event
        // reports.
        motionEngine.startRun(RecordingType.TREADMILL);
    }
    @Override public void onTerminationComplete() { }
    @Override public void onUpdate(MotionUpdateEvent motionUpdateEvent) {
        Log.d(TAG, "RunEngineTestActivityObserver received motionUpdateEvent: " + motionUpdateEvent.getDistanceM());
    }
    @Override public void onFinishRun(MotionSummaryEvent motionSummaryEvent) { }
    @Override public void onLocationChange(LocationChangeEvent locationChangeEvent) { }
    @Override public void onAutoPause() { }
    @Override public void onAutoResume() { }
}
