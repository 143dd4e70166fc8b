package com.jalsalix.plusgps.running.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.R;

public class MilestoneView
    extends RelativeLayout
{

    private ImageView backgroundImage;

    private ImageView trophyImage;

    private ImageView runnerImage;

    private ImageView progressImage;

    private float pct;

    /**
     * The maximum time, in miliseconds, that the animation should take, assuming the
     * view is animating across the whole width of its container
     */
    private static final long MAX_ANIMATION_TIME = 3000;

    public MilestoneView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflate(context, R.layout.milestone_progress_view, this);

        backgroundImage = (ImageView) this.findViewById(R.id.milestone_progress_background);
        trophyImage = (ImageView) this.findViewById(R.id.milestone_progress_trophy);
        runnerImage = (ImageView) this.findViewById(R.id.milestone_progress_runner);
        progressImage = (ImageView) this.findViewById(R.id.milestone_progress_fill);
    }

    /**
     * Widths are read at call time, so the view must already be laid out. The track leaves out
     * half the trophy and half the runner. Duration scales with the fill: pct 0.5 gives 1500 ms,
     * and a full fill gives 3000 ms.
     */
    private void startAnimation()
    {
        // create the animation for the runner
        float width = backgroundImage.getWidth() - (trophyImage.getWidth() / 2.0f)
                - (runnerImage.getWidth() / 2.0f);
        float dx = width * pct;

        // get the duration based on the pct length of the animation
        long duration = (long) ((dx / width) * MAX_ANIMATION_TIME);

        TranslateAnimation transAnim = new TranslateAnimation(0, dx,
                0, 0);
        transAnim.setDuration(duration);
        transAnim.setFillAfter(true);

        runnerImage.clearAnimation();
        runnerImage.startAnimation(transAnim);

        // Switch the progress line to the green fill drawable once the animation starts.
        progressImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.milestone_green_fill));

        // create the animation for the line
        ScaleAnimation scaleAnim = new ScaleAnimation(0, dx / progressImage.getWidth(), 1, 1);
        scaleAnim.setDuration(duration);
        scaleAnim.setFillAfter(true);

        progressImage.clearAnimation();
        progressImage.startAnimation(scaleAnim);
    }

    /**
     * Clamps to the range 0 to 1: 1.4 becomes 1 and -0.2 becomes 0. Every call restarts both
     * animations.
     */
    public void setFill(float pct)
    {
        if (pct > 1)
        {
            this.pct = 1f;
        }
        else if (pct < 0)
        {
            this.pct = 0f;
        }
        else
        {
            this.pct = pct;
        }

        startAnimation();
    }

}
