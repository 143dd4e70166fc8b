/*
 * Shows progress toward a run goal. A ProgressBarDrawable child fills as setProgress is called,
 * setPaceProgress positions a pace dot along the track, and setComplete brings in a medal through
 * a scale-in animation. The track width cached in onMeasure turns fractional progress into a pixel
 * margin. setLevel picks the dot artwork used for later markers, and in pace mode the isCompleted
 * flag keeps markers from returning after completion.
 */
package com.jalsalix.plusgps.run;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.model.challenge.RunChallenge;

public class RunProgressBar extends RelativeLayout {
    private static final String TAG = RunProgressBar.class.getSimpleName();

    private RelativeLayout.LayoutParams paceMarkerLayoutParams;
    private RelativeLayout paceHolder;
    private ImageView paceMarker;
    boolean isPace;
    private boolean isCompleted;
    ImageView achievementMedal;
    private ProgressBarDrawable runProgressBar;
    private Resources resources;
    private Animation scaleIn;
    private int trackWidth;
    private int paceMarkerDrawable;

    public RunProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.run_progressbar, this);
        // The layout editor skips init, so the child lookups and resources stay null there.
        if ( !isInEditMode() ) {
            init();
        }
    }

    /**
     * When measurement is updated, store the width of the progress track.
     * @param widthMeasureSpec Horizontal space requirements
     * @param heightMeasureSpec Vertical space requirements
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // getWidth gives the child's width from the last layout, so it stays 0 until the bar has
        // been laid out once.
        if( runProgressBar != null )
        	trackWidth = runProgressBar.getWidth();
    }

    /**
     * Initialize our instance variables
     */
    private void init() {
        resources = getResources();

        paceHolder = (RelativeLayout) findViewById(R.id.pace_imageholder);
        achievementMedal = (ImageView) findViewById(R.id.goal_reached_tick);
        runProgressBar = (ProgressBarDrawable) findViewById(R.id.run_goal_bar_image);
        scaleIn = AnimationUtils.loadAnimation(getContext(), R.anim.medal_scale_in);

        paceMarkerDrawable = R.drawable.run_progress_pace_dot;
        achievementMedal.setBackgroundResource(R.drawable.run_bar_goal_reached);

        // One params object is shared by every pace marker created later.
        paceMarkerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        scaleIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The medal appears only in non-pace mode, at the moment the scale-in starts.
                if (!isPace) {
                    achievementMedal.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    /**
     * Set the layout
     * @param challenge The current challenge.
     */
    public void setChallenge(final RunChallenge challenge) {
        isPace = false;
        // set the correct drawables
        runProgressBar.setIsPace(isPace);
        // Built-in challenges get the challenge medal art; user-defined ones keep the goal-reached
        // art set in init.
        if (!challenge.isDefinedByUser()) {
            achievementMedal.setBackgroundResource(R.drawable.run_bar_challenge_ach);
        }
    }


    /**
     * Set the level and the matching pace marker drawable
     * @param activeLevel The level to display.
     */
    public void setLevel(final LevelType activeLevel) {
        // activeLevel must be non-null. The dot artwork chosen below applies only to markers that
        // later setPaceProgress calls create.
        runProgressBar.setLevel(activeLevel);

        // Resource usage
        if (activeLevel.equals(LevelType.VOLT)) {
            paceMarkerDrawable = R.drawable.run_progress_pace_dot_volt;
        } else if (activeLevel.equals(LevelType.BLACK)) {
            paceMarkerDrawable = R.drawable.run_progress_pace_dot_black;
        } else {
            paceMarkerDrawable = R.drawable.run_progress_pace_dot_level;
        }
    }

    /**
     * @param progress new progress based on the current run's data.
     */
    public void setProgress(final double progress) {
        runProgressBar.setProgress(progress);
    }  // end setProgress

    public void setPaceProgress(double progress, double currentRunPace, float challengePace) {
        // The margin is the track position minus the symbol offset, capped at the
        // left-pace-position dimension. For example, a 400 px track at progress 0.5 with a 12 px
        // offset gives 188 before the cap.
        int paceMarkerOffset = ((int) (trackWidth * progress)
        		- (int)(resources.getDimension(R.dimen.run_progressbar_symboloffset)));
        if (paceMarkerOffset > resources.getDimension(R.dimen.run_progressbar_leftpaceposition)) {
            paceMarkerOffset
                    = (int)(resources.getDimension(R.dimen.run_progressbar_leftpaceposition));
        }
        // A marker is shown only while the goal is not completed and the run's pace is below the
        // challenge pace. Each call replaces the previous marker with a new ImageView.
        if (!isCompleted && !(currentRunPace >= challengePace)) {
            removePaceMarker();
            paceMarker = new ImageView(getContext());
            paceMarker.setBackgroundResource(paceMarkerDrawable);
            if (paceMarkerLayoutParams != null) {
                // With a zero or negative offset, the margin left in the shared params by an
                // earlier call is kept.
                if (paceMarkerOffset > 0) {
                    paceMarkerLayoutParams.setMargins(paceMarkerOffset, 0, 0, 0);
                }
                paceMarkerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                paceMarker.setLayoutParams(paceMarkerLayoutParams);
            }

            paceHolder.addView(paceMarker);
        } else {
            removePaceMarker();
        }
    }

    private void removePaceMarker() {
        if (paceMarker != null) {
            paceHolder.removeView(paceMarker);
        }
    }

    /**
     * This displays the medal once a goal has been completed.
     */
    public void setComplete() {
        // In pace mode, completion drops the marker and sets isCompleted, so every later
        // setPaceProgress call removes a marker rather than adding one. Otherwise the medal
        // animates in.
        if (isPace) {
            removePaceMarker();
            if (!isCompleted) {
                isCompleted = true;
            }
        } else {
            achievementMedal.startAnimation(scaleIn);
        }

    }
}
