package com.jalsalix.plusgps.gui;

import java.util.List;

/**
 * Keeps the list reference it was given and reads it on each call.
 */
public class CurveViewUtil {

	private List<CurvePoint> pointsOnTheCurve;
	
	public CurveViewUtil(List<CurvePoint> pointsOnTheCurve){
		this.pointsOnTheCurve = pointsOnTheCurve;		
	}
		
	/** 
	 * Convenience method to return the highest Y value among this set of points
	 * @return
	 */
	long getHighestY() {
		if (pointsOnTheCurve == null)
			return 0;
		// Starts at 0, so an empty list or all-negative values return 0.
		long maxValue = 0;
		for(CurvePoint P:pointsOnTheCurve){
			maxValue = P.getY() > maxValue ? P.getY() : maxValue;
		}
		return maxValue;
	}
	
	/** 
	 * Convenience method to return the lowest Y value among this set of points
	 * @return
	 */
	long getLowestY() {
		if (pointsOnTheCurve == null)
			return 0;
		long minValue =0;
		int index =0;
		for(CurvePoint P:pointsOnTheCurve){
			if(index==0)
				minValue =P.getY(); 
			if(P.getY() < minValue) 
				minValue = P.getY();
			index++;
		}
		return minValue;
	}
	
	float convertSecsToMinutesAndRound(long yValue){
		long entityYvalue = yValue;
		// Float division keeps the fraction, so 150 seconds gives 2.5 before rounding.
		float rawYvalue = entityYvalue / 60f;
		return Math.round(rawYvalue);
	}
	
	

}
