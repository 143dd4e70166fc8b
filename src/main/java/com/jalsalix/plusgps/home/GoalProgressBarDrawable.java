/*
 * Draws a progress bar as two stacked ImageViews inflated from progress_bar: a track image and a
 * progress image whose background ClipDrawable is clipped by its level. The constructor inflates
 * the layout, finds both views and then runs setup. setup reads the RunProgressBar styled
 * attributes for the two drawables, the starting progress and max. setProgress needs the progress
 * background to be a ClipDrawable, which setup or setProgressDrawable puts in place.
 */
package com.jalsalix.plusgps.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.temp.Log;

public class GoalProgressBarDrawable extends RelativeLayout {

    private static final String TAG = GoalProgressBarDrawable.class.getSimpleName();

    private int progressResource;
    /**
     * Background of progressImageView; it must be read again whenever that background resource
     * changes.
     */
    private ClipDrawable drawable;
    private int level;

    private ImageView progressImageView;

    private ImageView trackImageView;
    private int max = 100;

    public GoalProgressBarDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.progress_bar, this);

        progressImageView = (ImageView) findViewById(R.id.progress_imageview);
        trackImageView = (ImageView) findViewById(R.id.track_imageview);

        setup(context, attrs);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    protected void setup(Context context, AttributeSet attrs) {
        TypedArray prefsArr = context.obtainStyledAttributes(attrs, R.styleable.RunProgressBar);

        // get progress resource
        progressResource = prefsArr.getResourceId(R.styleable.RunProgressBar_progressDrawable, 0);
        Log.w(TAG, "PROGRESS RESOURCE " + progressResource);
        Log.w(TAG, "PROGRESS IMAGE VIEW " + progressImageView);
        // A missing progressDrawable attribute gives resource 0; the cast below needs the
        // background to be a ClipDrawable.
        progressImageView.setBackgroundResource(progressResource);
        drawable = (ClipDrawable) progressImageView.getBackground();

        // get the track image resource
        final int trackResource = prefsArr.getResourceId(R.styleable.RunProgressBar_trackProgress, 0);
        trackImageView.setBackgroundResource(trackResource);

        // get progress current
        setProgress(prefsArr.getInt(R.styleable.RunProgressBar_progress, 0));

        // get progress max
        setMax(prefsArr.getInt(R.styleable.RunProgressBar_max, 100));

        // recycle the array
        prefsArr.recycle();

    }

    /**
     * Reads the background again after replacing it, so later setProgress calls clip the new
     * drawable.
     */
    public void setProgressDrawable(int progressResourceId) {
        progressResource = progressResourceId;

        progressImageView.setBackgroundResource(progressResource);
        drawable = (ClipDrawable) progressImageView.getBackground();
    }

    public void setProgress(int value) {
        Log.w(TAG, "VALUE " + value);
        // ClipDrawable levels run from 0 to 10000, so the value is scaled by 100: a value of 45
        // gives level 4500 and shows 45 percent of the image.
        level = (int) Math.floor(value * 100);
        Log.w(TAG, "LEVEL " + level);
        drawable.setLevel(level);
    }

}
