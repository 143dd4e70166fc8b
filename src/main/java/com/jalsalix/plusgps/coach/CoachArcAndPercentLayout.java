/*
 * Shows a percentage that counts up over 1.5 seconds, next to an ArcView and an image. setup
 * stores the cap, configures the arc and starts a CoachArcAndPercentAnimation on the percent text.
 * Each frame calls back into displayPercent, which clamps the value to the cap, updates the text,
 * arc and alpha, and clears the animation once the cap is reached.
 */
package com.jalsalix.plusgps.coach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.ArcView;
import com.jalsalix.plusgps.R;

public class CoachArcAndPercentLayout extends RelativeLayout
{
    private static final String TAG = "CoachArcAndPercentLayout";
    private TextView percentage;
    private ImageView mImageOfTime;
    private ArcView mArcView;
    private float maximumPercentage;
	private Animation animation;
	private static final int animationLength = 1500;

	public CoachArcAndPercentLayout(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
		
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.arc_and_percent, this, true);
    
        // The child views are looked up only after inflation has attached them to this layout.
        init();
    }
	  
    public void init() 
    {
        mImageOfTime = (ImageView) findViewById(R.id.image_of_time);
    	mArcView = (ArcView) findViewById(R.id.arc);    	
        percentage = (TextView) findViewById(R.id.percent);
    }
    
    /**
     * maximumPercentage is a fraction on the same 0..1 scale as the animation time, so 0.6 means
     * the count stops at 60%.
     */
    public void setup(int imageOfTimeResId, int noActionColor, int startingGradientColor, int endingGradientColor, float maximumPercentage)
    {
    	this.maximumPercentage = maximumPercentage;
		mImageOfTime.setImageResource(imageOfTimeResId);
    	mArcView.setup(noActionColor, startingGradientColor, endingGradientColor, 0);
    	animation = new CoachArcAndPercentAnimation(this);
    	animation.setDuration(animationLength);
    	percentage.startAnimation(animation);
    }
    
    public void displayPercent(float percentageOfTime,float alphaPercentOfTotalTime)
    {
    	float alpha = alphaPercentOfTotalTime;
		// Once the animation fraction passes the cap, the shown value is pinned to it and both
		// views become fully opaque. With a cap of 0.6, a frame at 0.8 still displays 0.6 at alpha
		// 1.
		if (percentageOfTime >= maximumPercentage)
    	{
			percentageOfTime = maximumPercentage;
    		alpha = 1f;
    	}

		percentage.setText(createPercentage(percentageOfTime));

		mArcView.changePercent(percentageOfTime);
		mArcView.setAlpha(alpha);	
		percentage.setAlpha(alpha);
		
		// Clearing at the cap stops later frames from running this method again.
		if (percentageOfTime == maximumPercentage && alpha == 1f)
		{
			percentage.clearAnimation();
		}		
    }

	private String createPercentage(float percentageOfTime)
    {
    	int maxResolution = 100;
    	// The cast truncates rather than rounds, so a fraction of 0.678 gives 67.8, which becomes
    	// "67%".
    	int toPercentage = (int)(maxResolution * percentageOfTime);
    	return String.valueOf(toPercentage) + "%";
    }
}
