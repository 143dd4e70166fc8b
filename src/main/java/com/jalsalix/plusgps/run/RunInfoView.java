/*
 * Base class for run-data panels. It holds the current run info, the challenge and its type, and
 * the profile store. `setRunChallenge` records the challenge's type and then calls the `init()`
 * hook, and `setRunInfo` stores the data and calls the `fillInfoIntoViews` hook, so subclasses do
 * their setup and drawing in those overrides. It also supplies a challenge-status listener that
 * moves each callback onto the main thread and drives the goal-bar hooks, except for BASIC
 * challenges.
 */
package com.jalsalix.plusgps.run;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.challenge.PaceChallenge;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.model.run.RunType;
import com.jalsalix.plusgps.runengine.ChallengeMotionEngineObserver;

public class RunInfoView extends LinearLayout {

    protected static final String TAG = RunInfoView.class.getSimpleName();

    protected String distanceString;
    protected String paceString;
    protected String durationString;
    protected UnitValue distanceUnitValue;
    protected UnitValue durationUnitValue;
    protected String distanceUnitMinName;

    protected RunInfo runInfo;
    protected RunChallenge runChallenge;
    protected RunType runType;

    protected TextView runDistanceTextView;
    protected TextView runPaceTextView;
    protected TextView runDurationChronometer;
    protected ProfileDao profileDao;

    public RunInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before any subclass constructor body runs, so subclass `init()` code can rely on it.
        profileDao = ProfileDao.getInstance(context);
    }

    protected void init() {}

    /**
     * A null challenge throws on `getType`. `init()` runs on every call, not only the first.
     */
    public void setRunChallenge(RunChallenge runChallenge) {
        this.runChallenge = runChallenge;
        this.runType = this.runChallenge.getType();
        init();
    }

    public void setRunInfo(RunInfo runInfo) {
        this.runInfo = runInfo;
        fillInfoIntoViews();
    }

    public void setLevel(LevelType level) {
    }

    public void setNoLevel() {
    }

    protected void fillInfoIntoViews() {}

    protected void initiateGoalBar() {}

    protected void updateGoalBar() {}

    protected void completeGoalBar() {}

    /**
     * Each call returns a new listener with its own handler.
     */
    public ChallengeMotionEngineObserver.ChallengeStatusChangedListener getChallengeStatusChangedListener() {
        return new RunDataChallengeStatusChangedListener();
    }

    private class RunDataChallengeStatusChangedListener implements ChallengeMotionEngineObserver.ChallengeStatusChangedListener {

        /**
         * Bound to the main looper, so the runnables run on the UI thread whatever thread the
         * engine calls from.
         */
        private Handler handler = new android.os.Handler(Looper.getMainLooper());

        Runnable progressStartRunnable = new Runnable() {
            @Override
            public void run() {
                // PACE challenges are told to start tracking before the bar is initialised; the
                // cast relies on a PACE type always belonging to a `PaceChallenge`.
                if (runChallenge.getType().equals(RunType.PACE)) {
                    ((PaceChallenge) runChallenge).startProgress();
                }

                initiateGoalBar();
            }
        };

        Runnable progressChangeRunnable = new Runnable() {
            @Override
            public void run() {
                updateGoalBar();
            }
        };

        Runnable progressCompleteRunnable = new Runnable() {
            @Override
            public void run() {
                completeGoalBar();
            }
        };

        @Override
        public void onStart() {
            // `runChallenge` is read when the callback fires, so `setRunChallenge` must have been
            // called by then.
            if (!runChallenge.getType().equals(RunType.BASIC)) {
                handler.post(progressStartRunnable);
            }
        }

        @Override
        public void onChange() {
            if (!runChallenge.getType().equals(RunType.BASIC)) {
                // The same runnable may be queued several times if changes arrive within 10 ms. A
                // start posted at the same moment has no delay, so it runs first.
                handler.postDelayed(progressChangeRunnable, 10);
            }
        }

        @Override
        public void onComplete() {
            if (!runChallenge.getType().equals(RunType.BASIC)) {
                handler.post(progressCompleteRunnable);
            }
        }
    }
}
