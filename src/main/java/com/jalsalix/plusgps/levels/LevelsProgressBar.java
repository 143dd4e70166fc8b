/*
 * Draws a level progress bar by inflating a track image and a progress image, then clipping the
 * progress image's ClipDrawable background to the share of max that the progress reaches. Styled
 * attributes supply the starting progress and the max. Later setProgress calls redraw the bar, but
 * setMax alone does not.
 */
package com.jalsalix.plusgps.levels;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.R;

public class LevelsProgressBar extends RelativeLayout {

    private int max = 100;
    private int initialProgress;
    private ClipDrawable clipProgressDrawable;
    private ImageView progressImageView;
    private ImageView trackImageView;
    private int level;

    public LevelsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.level_progress_bar, this);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LevelProgressBar);

        progressImageView = (ImageView) findViewById(R.id.progress_imageview);
        trackImageView = (ImageView) findViewById(R.id.track_imageview);
        initialProgress = a.getInt(R.styleable.LevelProgressBar_lp_progress, 25000);
        max = a.getInt(R.styleable.LevelProgressBar_lp_max, 100000);

        progressImageView.setBackgroundResource(R.drawable.level_progressbar_top);
        trackImageView.setBackgroundResource(R.drawable.level_progress_bar_background);
        // This cast succeeds only if the progress background resource is a clip drawable.
        clipProgressDrawable = (ClipDrawable) progressImageView.getBackground();
        setProgress(initialProgress);

        a.recycle();
    }

    public int getMax() {
        return max;
    }

    /**
     * Defines the max distance for this level. Level is drawn from 0 to this distance.
     *
     * @param max Level max distance.
     */
    public void setMax(int max) {
        // Only stores the value; call setProgress afterwards to redraw with it.
        this.max = max;
    }

    /**
     * Defines the current progress during the level.
     *
     * @param progress Current progress.
     */
    public void setProgress(double progress) {
        // ClipDrawable levels run from 0 to 10000. With the defaults, 25000 of 100000 gives level
        // 2500, so a quarter of the image is shown.
        level = (int) Math.floor(progress / max * 10000);
        clipProgressDrawable.setLevel(level);
    }
}
