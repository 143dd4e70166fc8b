/*
 * Turns location updates from the motion engine into challenge callbacks for one run. On each
 * location change it fires onStart once, then onChange, then onComplete when the run's challenge
 * reports it is met. The run's current distance and duration are passed to the challenge on every
 * location event. All other motion events are ignored.
 */
package com.jalsalix.plusgps.runengine;

import com.jalsalix.plusgps.model.challenge.BasicChallenge;
import com.jalsalix.plusgps.model.challenge.PaceChallenge;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.motionengine.MotionEngineObserver;
import com.jalsalix.plusgps.motionengine.events.LocationChangeEvent;
import com.jalsalix.plusgps.motionengine.events.MotionInitializationCompleteEvent;
import com.jalsalix.plusgps.motionengine.events.MotionSummaryEvent;
import com.jalsalix.plusgps.motionengine.events.MotionUpdateEvent;
import com.jalsalix.temp.Log;

public class ChallengeMotionEngineObserver implements MotionEngineObserver {

    private static final String TAG = ChallengeMotionEngineObserver.class.getSimpleName();
    /**
     * The challenge reference is taken from the run once, in the constructor, so a challenge set
     * on the run later is not seen here.
     */
    private RunChallenge challenge;
    private Run run;
    private ChallengeStatusChangedListener challengeStatusChangedListener;
    /**
     * Set after onComplete fires; for non-pace challenges it stops all further callbacks.
     */
    private boolean complete;
    /**
     * Set after onStart fires; completion is only reported once this is true.
     */
    private boolean initiated;

    public ChallengeMotionEngineObserver(final Run run, final ChallengeStatusChangedListener challengeStatusChangedListener) {
        this.run = run;
        this.challenge = run.getRunChallenge();
        this.challengeStatusChangedListener = challengeStatusChangedListener;
        complete = false;
        initiated = false;
    }

    @Override
    public void onLocationChange(LocationChangeEvent locationChangeEvent) {
        // Basic challenges never produce callbacks. A pace challenge keeps being evaluated after
        // it completes, so onChange and onComplete can fire again on later location events. Any
        // other challenge is not evaluated again once complete is set.
        if ((challenge instanceof PaceChallenge || !complete) && !(challenge instanceof BasicChallenge)) {
            if (challengeStatusChangedListener != null && !initiated) {
                Log.w(TAG, "CHALLENGE STARTED");
                challengeStatusChangedListener.onStart();
                initiated = true;
            }
            // This runs on the same event that fired onStart, so the first location event gives
            // both onStart and onChange.
            if (challengeStatusChangedListener != null && initiated) {
                Log.w(TAG, "CHALLENGE CHANGED");
                challengeStatusChangedListener.onChange();
            }

            // checkCompleted is evaluated on every pass, even before the challenge is initiated.
            // With a null listener, initiated stays false, so this branch is never entered and the
            // listener is never dereferenced.
            if (challenge.checkCompleted(run.getDistanceUnitValue(), run.getDurationUnitValue()) && initiated) {
                Log.w(TAG, "CHALLENGE COMPLETED");
                challengeStatusChangedListener.onComplete();
                complete = true;
            }
        }
    }

    @Override
    public void onInitializationComplete(MotionInitializationCompleteEvent initializationCompleteEvent) {

    }

    @Override
    public void onUpdate(MotionUpdateEvent motionUpdateEvent) {
    }

    @Override
    public void onAutoPause() {

    }

    @Override
    public void onAutoResume() {

    }

    @Override
    public void onTerminationComplete() {

    }

    @Override
    public void onFinishRun(MotionSummaryEvent motionSummaryEvent) {

    }


    /**
     * For each location event the callbacks come in the order onStart (first time only), onChange,
     * then onComplete.
     */
    public interface ChallengeStatusChangedListener {

        public void onStart();

        public void onComplete();

        public void onChange();
    }
}
