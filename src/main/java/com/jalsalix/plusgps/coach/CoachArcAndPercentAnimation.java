/*
 * Drives a CoachArcAndPercentLayout as an Android Animation. On each frame it passes the elapsed
 * fraction and an alpha derived from it to displayPercent.
 */
package com.jalsalix.plusgps.coach;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CoachArcAndPercentAnimation extends Animation
{
	private CoachArcAndPercentLayout arcView;
	private float percentOfTotalTime;
	private float alphaPercentOfTotalTime;

	public CoachArcAndPercentAnimation(CoachArcAndPercentLayout arcView)
	{
        this.arcView = arcView;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) 
    {
        super.applyTransformation(interpolatedTime, t);

        float total = 1.0f;
        percentOfTotalTime = interpolatedTime/total;
        // Alpha rises linearly from 0.25 at the start to 1.0 at the end; at interpolatedTime 0.5
        // it is 0.25 + 0.5 × 0.75 = 0.625.
        alphaPercentOfTotalTime = 0.25f + (percentOfTotalTime * 0.75f);
        arcView.displayPercent(percentOfTotalTime,alphaPercentOfTotalTime);
    }
}
