/*
 * Hosts two interchangeable versions of the run screen, a maximized and a minimized layout, each
 * with its own info view and run control view. A LayoutState value picks which pair receives run
 * data, challenges and pause or resume commands. A layout switch fades one layout out and calls
 * the matching switchTo method, which updates the state and passes the paused flag to the newly
 * current control view. Both control views report play and pause to one inner listener, which
 * records the state and forwards it to an optional outside listener, and the pause tooltip fades
 * in and out for RunOverlayDialogs.
 */
package com.jalsalix.plusgps.run;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.runengine.ChallengeMotionEngineObserver;

public class RunInfoAndControlContainer extends RelativeLayout implements RunOverlayDialogs.TooltipListener
{
    static final String TAG = RunInfoAndControlContainer.class.getSimpleName();

    protected enum LayoutState
    {
        MINIMIZED, MAXIMIZED
    }

    protected ViewGroup maximizedLayout;
    protected ViewGroup minimizedLayout;

    RunControlView.OnRunPlayingStatusChangeListener onRunControlStatusChange;

    /**
     * isRunPaused follows the last play or pause reported by a control view and is passed on after
     * a layout switch; isManuallyPaused is true only after such a reported pause and is cleared by
     * resumes, resumeRun and pauseRun.
     */
    boolean isRunPaused = false;
    boolean isManuallyPaused = false;

    /**
     * Starts maximized and changes only through swapLayoutViews.
     */
    private LayoutState currentLayoutState = LayoutState.MAXIMIZED;

    private RunInfoMaximizedViewContainer infoMaxView;
    private RunInfoMinimizedView infoMinView;
    private RunControlMaximizedView controlMaxView;
    private RunControlMinimizedView controlMinView;
    private TextView pauseTooltip;
    private Animation animFadeIn;
    private Animation animFadeOut;
    protected Animation tooltipFadeIn;
    protected Animation tooltipFadeOut;

    public RunInfoAndControlContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Inflation must happen before the findViewById calls below.
        inflate(context, R.layout.run_info_control_container, this);

        infoMaxView = (RunInfoMaximizedViewContainer) findViewById(R.id.run_info_max_layout);
        infoMinView = (RunInfoMinimizedView) findViewById(R.id.run_info_min_layout);

        controlMaxView = (RunControlMaximizedView) findViewById(R.id.run_control_max_layout);
        controlMinView = (RunControlMinimizedView) findViewById(R.id.run_control_min_layout);

        pauseTooltip = (TextView) findViewById(R.id.run_pause_tooltip);

        animFadeIn= AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        animFadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);

        tooltipFadeIn= AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        tooltipFadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);

        init();
    }

    protected void init()
    {
        // Only the layout fades get 180 ms; the tooltip fades keep the platform animation's own
        // duration.
        animFadeOut.setDuration(180);
        animFadeIn.setDuration(180);

        defineLayouts();
        setRunControlListeners();
    }

    private void defineLayouts()
    {
        minimizedLayout = (ViewGroup)findViewById(R.id.minimized_layout);
        maximizedLayout = (ViewGroup)findViewById(R.id.maximized_layout);
    }

    private void setRunControlListeners()
    {
        controlMaxView.setOnRunPlayingStatusChangeListener(runControlListener);
        controlMinView.setOnRunPlayingStatusChangeListener(runControlListener);
    }

    /**
     * Shared by both control views, so a press on either updates the same flags before forwarding;
     * the outside listener may be absent.
     */
    RunControlView.OnRunPlayingStatusChangeListener runControlListener = new RunControlView.OnRunPlayingStatusChangeListener()
    {
        @Override
        public void runResumed()
        {
            isRunPaused = false;
            isManuallyPaused = false;
            if (onRunControlStatusChange != null)
                onRunControlStatusChange.runResumed();
        }

        @Override
        public void runPaused()
        {
            isRunPaused = true;
            isManuallyPaused = true;
            if (onRunControlStatusChange != null)
                onRunControlStatusChange.runPaused();
        }
    };

    public void fadeOutMaximizedLayout()
    {
        maximizedLayout.setVisibility(View.GONE);
        maximizedLayout.startAnimation(animFadeOut);
    }

    /**
     * Shows the minimized layout with a fade and makes its views current; hiding the maximized
     * layout is left to fadeOutMaximizedLayout.
     */
    public void switchToMinimizedLayout()
    {
        minimizedLayout.setVisibility(View.VISIBLE);
        minimizedLayout.startAnimation(animFadeIn);
        swapLayoutViews(LayoutState.MINIMIZED);
    }

    public void fadeOutMinimizedLayout()
    {
        minimizedLayout.setVisibility(View.GONE);
        minimizedLayout.startAnimation(animFadeOut);
    }

    public void switchToMaximizedLayout()
    {
        maximizedLayout.setVisibility(View.VISIBLE);
        maximizedLayout.startAnimation(animFadeIn);
        swapLayoutViews(LayoutState.MAXIMIZED);
    }

    /**
     * The new control view gets the paused state recorded from either view, because the last pause
     * may have come from the other variant.
     */
    protected void swapLayoutViews(LayoutState newState)
    {
        currentLayoutState = newState;
        getCurrentControlView().updateView(isRunPaused);
    }

    /**
     * Only the current layout's info view receives the data.
     */
    public void setRunInfo(RunInfo runInfo)
    {
        getCurrentInfoView().setRunInfo(runInfo);
    }

    public void setCurrentRunChallenge(RunChallenge runChallenge)
    {
        getCurrentInfoView().setRunChallenge(runChallenge);
    }

    public void setCurrentRunAsIndoors(boolean isOnIndoors)
    {
    }

    public boolean isLayoutMinimized()
    {
        return currentLayoutState.equals(LayoutState.MINIMIZED);
    }

    public void resumeRun()
    {
        getCurrentControlView().resumeRun();
        isManuallyPaused = false;
    }

    /**
     * isManuallyPaused is cleared after the control view call, so anything set during that call is
     * overridden; only a pause reported through runControlListener leaves it true.
     */
    public void pauseRun()
    {
        getCurrentControlView().pauseRun();
        isManuallyPaused = false;
    }

    public boolean getIsManuallyPaused()
    {
        return this.isManuallyPaused;
    }

    // Utility methods for run control
    private RunInfoView getCurrentInfoView()
    {
        RunInfoView currentRunInfoView = null;
        switch (currentLayoutState)
        {
            case MAXIMIZED:
                currentRunInfoView =  infoMaxView;
                break;
            case MINIMIZED:
                currentRunInfoView = infoMinView;
                break;
        }
        return currentRunInfoView;
    }


    private RunControlView getCurrentControlView()
    {
        RunControlView currentControlView = null;
        switch (currentLayoutState)
        {
            case MAXIMIZED:
                currentControlView =  controlMaxView;
                break;
            case MINIMIZED:
                currentControlView = controlMinView;
                break;
        }
        return currentControlView;
    }

    public void hideControlView()
    {
        getCurrentControlView().hide();
    }


    public void showControlView()
    {
        getCurrentControlView().show();
    }


    public void setOnRunPlayingStatusChangeListener(RunControlView.OnRunPlayingStatusChangeListener runControlListener)
    {
        this.onRunControlStatusChange = runControlListener;
    }

    /**
     * Clears the outside listener and detaches only the current control view; the other control
     * view keeps runControlListener.
     */
    public void removeOnRunPlayingStatusChangeListener()
    {
        onRunControlStatusChange = null;
        getCurrentControlView().removeOnRunPlayingStatusChangeListener();
    }

    /**
     * The returned listener belongs to the info view current at call time; a later layout switch
     * does not replace it.
     */
    public ChallengeMotionEngineObserver.ChallengeStatusChangedListener getChallengeStatusChangedListener()
    {
        return getCurrentInfoView().getChallengeStatusChangedListener();
    }

    /**
     * Level styling reaches the maximized info view and both control views, not the minimized info
     * view.
     */
    public void setLevel(LevelType levelType)
    {
        infoMaxView.setLevel(levelType);
        controlMinView.setPlayButtonBackgroundForLevels(levelType);
        controlMaxView.setPlayButtonBackgroundForLevels(levelType);
    }

    public void setNoLevel()
    {
        infoMaxView.setNoLevel();
    }

    /**
     * progress is used directly as alpha, so it belongs between 0 and 1; the control view is
     * enabled only at exactly 1.0F, so 0.99 leaves it disabled.
     */
    public void animateInfoBackgroundsAndControl(float progress)
    {
        infoMaxView.animateBackgrounds(progress);
        controlMaxView.setAlpha(progress);

        controlMaxView.setEnabled(progress == 1.0F);
    }

    /**
     * Visibility changes before the animation starts, so the final state does not depend on the
     * animation finishing.
     */
    private void fadeInView(View v)
    {
        v.setVisibility(View.VISIBLE);
        v.startAnimation(tooltipFadeIn);
    }

    private void fadeOutView(View v)
    {
        v.setVisibility(View.GONE);
        v.startAnimation(tooltipFadeOut);
    }

    @Override
    public void showTooltips()
    {
        fadeInView(pauseTooltip);
    }

    @Override
    public void hideTooltips()
    {
        fadeOutView(pauseTooltip);
    }
}
