/*
 * Standalone screen that drives the motion engine directly. On creation it builds an activity
 * engine, wraps it in a MotionEngine, registers itself as an observer and requests initialization.
 * When initialization succeeds it starts a run-walk recording, and each update event is shown as
 * text in a single view. Destroying the screen ends the run and unregisters the observer; the
 * other callbacks are ignored.
 */
package com.jalsalix.plusgps;

import android.os.Bundle;
import android.widget.TextView;

import com.telnonex.applications.mxaeservice.ActivityEngineService;
import com.telnonex.mxae.ActivityEngine;
import com.telnonex.mxae.MXError;
import com.telnonex.mxae.RecordingType;
import com.jalsalix.plusgps.motionengine.MotionEngine;
import com.jalsalix.plusgps.motionengine.MotionEngineObserver;
import com.jalsalix.plusgps.motionengine.events.LocationChangeEvent;
import com.jalsalix.plusgps.motionengine.events.MotionInitializationCompleteEvent;
import com.jalsalix.plusgps.motionengine.events.MotionSummaryEvent;
import com.jalsalix.plusgps.motionengine.events.MotionUpdateEvent;
import com.jalsalix.temp.Log;

import java.util.Date;

public class RunEngineTestActivity extends NikePlusActivity implements MotionEngineObserver {

    // private state
    static final String TAG = RunEngineTestActivity.class.getSimpleName();
    private static boolean initializing = false;
    private static boolean initialized = false;
    private static MXError initErr = null;

    private ActivityEngine activityEngine = null;
    private MotionEngine mMotionEngine;
    TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.run_engine_test);
        mTextView = (TextView)findViewById(R.id.event_text_view);

        // Each new instance creates and observes its own engine.
        if (mMotionEngine == null) {
            initializeActivityEngine();
            // This static flag is set as soon as initialization is requested, before
            // onInitializationComplete reports whether it worked.
            initialized = true;
        }
    }

    @Override
    protected void onDestroy() {
        // The run and the observer belong to this instance; a recreated one starts its own.
        end();
        mMotionEngine.removeObserver(this);
        super.onDestroy();
    }



    private void initializeActivityEngine() {
        Log.d(TAG, "initializeActivityEngine");
        Log.d(TAG, "Starting initialization at " + new Date());

        // The activity serves as the context, and the resulting MotionEngine is kept for the
        // pause, resume and end calls.
        activityEngine = ActivityEngineService.create(this);
        mMotionEngine = new MotionEngine(activityEngine);
        // The observer is added before initialize() so that it is in place when the completion
        // callback arrives.
        mMotionEngine.addObserver(this);
        mMotionEngine.initialize();
    }

    @Override public void onInitializationComplete(MotionInitializationCompleteEvent motionInitializationCompleteEvent) {
        Log.d(TAG, "onInitializationComplete " + motionInitializationCompleteEvent.isOk() + ", " + motionInitializationCompleteEvent.getErrorMessage());
        Log.d(TAG, "Initialization completed at " + new Date());
        // The run starts from this callback, only when initialization succeeded.
        if (!motionInitializationCompleteEvent.isOk()) {
            Log.w(TAG, "Initialization failed, run not started");
            return;
        }
        // Records as RUNWALK, whereas the separate test observer starts TREADMILL.
        mMotionEngine.startRun(RecordingType.RUNWALK);
    }

    private void pause() {
        mMotionEngine.pauseRun();
    }

    private void resume() {
        mMotionEngine.resumeRun();
    }

    private void end() {
        mMotionEngine.endRun();
    }

    @Override public void onTerminationComplete() { }

    @Override public void onUpdate(final MotionUpdateEvent motionUpdateEvent) {

        // Logged on the thread that delivers the event, before the text update is posted to the UI
        // thread.
        Log.w(TAG, "RunEngineTestActivity received motionUpdateEvent: " + motionUpdateEvent.getDistanceM());

        runOnUiThread(new Runnable() {
            @Override public void run() {
                Log.w(TAG, "RunEngineTestActivity update text:" + motionUpdateEvent.toString());
                // Each update replaces the view's text, so only the latest event is visible.
                mTextView.setText(""+motionUpdateEvent.toString());
            }
        });
    }
    @Override public void onFinishRun(MotionSummaryEvent motionSummaryEvent) { }
    @Override public void onLocationChange(LocationChangeEvent locationChangeEvent) { }
    @Override public void onAutoPause() { }
    @Override public void onAutoResume() { }
}
