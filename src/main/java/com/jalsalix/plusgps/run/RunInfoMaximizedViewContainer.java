/*
 * Hosts the expanded run panel inside the common run-info base class. When the base class calls
 * `init()` during `setRunChallenge`, it picks an expanded view subclass by the challenge's run
 * type and adds it as a full-width child. After that, run info, the challenge, goal-bar events,
 * level and background fading are all forwarded to that child. Any of these calls made before
 * `setRunChallenge` hits a null child.
 */
package com.jalsalix.plusgps.run;

import android.content.Context;
import android.util.AttributeSet;

import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.model.run.RunType;

public class RunInfoMaximizedViewContainer extends RunInfoView {

    private RunInfoMaximizedView infoMaxView;

    public RunInfoMaximizedViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        // The base `init()` does nothing. This override runs on every `setRunChallenge` call, and
        // each run creates and adds a new child view, keeping a reference only to the newest.
        super.init();
        infoMaxView = InfoMaximizedViewFactory.createViewByType(getContext(), runType);
        addView(infoMaxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void fillInfoIntoViews() {
        // Reached through the base `setRunInfo`. The challenge is passed along here too, because
        // the child's goal bar reads its own `runChallenge` field.
        infoMaxView.setRunInfo(runInfo);
        infoMaxView.setRunChallenge(runChallenge);
    }

    @Override
    protected void initiateGoalBar() {
        infoMaxView.initiateGoalBar();
    }

    @Override
    protected void updateGoalBar() {
        infoMaxView.updateGoalBar();
    }

    @Override
    protected void completeGoalBar() {
        infoMaxView.completeGoalBar();
    }

    @Override
    public void setLevel(LevelType level) {
        infoMaxView.setLevel(level);
    }

    /**
     * Not an override; the base class has no such method, so callers must hold this type to use
     * it.
     */
    public void animateBackgrounds(float factor) {
        infoMaxView.animateBackgrounds(factor);
    }

    /*
    -------------------------------------------------------------------------------------------
        Factory for the Maximized Views according to the type of run challenge
    ----------------------------------------------------------------------------------------------
     */
    private static class InfoMaximizedViewFactory {

        /**
         * A null `runType` throws in the switch. BASIC and any type without its own case fall
         * through to the basic view.
         */
        public static RunInfoMaximizedView createViewByType(Context context, RunType runType) {

            RunInfoMaximizedView infoView;

            switch (runType) {

                case PACE:
                    infoView = new PaceRunInfoMaximizedView(context);
                    break;

                case TIMED:
                    infoView = new TimedRunInfoMaximizedView(context);
                    break;

                case DISTANCE:
                    infoView = new DistanceRunInfoMaximizedView(context);
                    break;

                case BASIC:
                default:
                    infoView = new BasicRunInfoMaximizedView(context);
                    break;
            }

            return infoView;
        }

    }
}
