/*
 * A card comparing the latest run, taken from a ProfileRunTemplate, with the average of up to
 * seven older runs from a list, in the profile's distance unit. setData averages distance and
 * time, derives pace in seconds per distance unit, and picks one of eighteen comparison strings.
 * The choice depends on whether the rounded distances match, whether the average pace is equal to,
 * lower than or higher than the last pace, and whether more than one run was averaged. It sets the
 * title as HTML and passes the averages to PerformanceNextMoveView for drawing. Both refresh
 * methods are empty, so the card changes only through setData.
 */
package com.jalsalix.plusgps.home.nextmove;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.home.nextmove.anim.PerformanceNextMoveView;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.template.ProfileRunTemplate;
import com.jalsalix.plusgps.model.template.RunTemplate;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.temp.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Performance Overview
 */
public class PerformanceNextMove extends NextMoveItem  {

	private final static String TAG = PerformanceNextMove.class.getSimpleName();
	private ProfileDao profileDao;
	
	private PerformanceNextMoveView graphicsAnimation;
	
	public PerformanceNextMove(Context context) {
		super(context, NextMovesTypes.PERFORMANCE_OVERVIEW.name);
		// Inflated here and not through the three-argument super constructor, so init, which finds
		// views by id, runs only after the layout exists.
		inflate(context, R.layout.home_performance_overview, this);
		
		profileDao = ProfileDao.getInstance(context);
		
		// The same view as mainObject (id road_main_object), held with its concrete type for
		// loadData.
		graphicsAnimation = (PerformanceNextMoveView) findViewById(R.id.road_main_object);
		
		init();
	}
	
	@Override
	protected void init() {
		super.init();
		// Only the title carries text on this card.
		descriptionText.setVisibility(View.INVISIBLE);
	}

	/* (non-Javadoc)
	 * @see com.jalsalix.plusgps.home.nextmove.NextMoveItem#refresh()
	 */
	@Override
	public void refresh() {}

	/**
	 * Populates the graphics
	 */
	public void setData(ProfileRunTemplate prt, List<Run> runs) {
		
		Resources res = getResources();
		Unit distanceUnitPer = profileDao.getDistanceUnit();
		// The last run's distance and time come from the template, not from the runs list.
		float valueLast = prt.getLastRun(RunTemplate.Type.DISTANCE).convertTo(distanceUnitPer);
		float valueDurationLast = prt.getLastRun(RunTemplate.Type.TIME).convertTo(Unit.s);
		
		int totalSize = runs.size();
		
		// At most 8 entries are looked at and index 0 is skipped, so up to 7 runs are averaged: 10
		// runs give lastSelected 8 and thisSize 7, using indices 1 to 7; one run or an empty list
		// leaves the card unchanged.
		int maxQuery = 8;
		if(totalSize > 0){
			int lastSelected = Math.min(totalSize, maxQuery);
			int thisSize = lastSelected-1;
			if(lastSelected > 1){
				float averageDistanceCalculate = 0,averageDurationCalculate = 0;
				// The first run in the list is skipped
				for (int i = 1 ; i < lastSelected ; i++) {
					Run r = runs.get(i);
					float runDistance = r.getDistanceValue(distanceUnitPer);
					float runDuration = r.getDurationValue(Unit.s);
					averageDistanceCalculate+= runDistance;
					Log.d(TAG, "Adding: " + runDistance);

					averageDurationCalculate += runDuration;
				}
				Log.d(TAG, "Total distance: " + averageDistanceCalculate);
				
				Log.w(TAG, "NR RUNS "+thisSize);
				
				averageDistanceCalculate /= thisSize;
				Log.w(TAG,"AVG DISTANCE VALUE="+averageDistanceCalculate+"  LAST DISTANCE VALUE="+valueLast);
				
				//compare pace
				averageDurationCalculate /= thisSize;
				// Average time divided by average distance equals total time over total distance:
				// 5 km in 1500 s and 3 km in 1200 s give 1350 / 4 = 337.5 s per km.
				averageDurationCalculate /= averageDistanceCalculate;
				// Paces are compared with exact equality, so the "same pace" strings need
				// identical values.
				double lastpace = valueDurationLast/valueLast;
				// Rounding to 2 places with HALF_EVEN lets close distances count as equal, e.g.
				// 5.004 and 4.996 both become 5.00.
				float averageDistanceCalculateRoundedFloat = new BigDecimal(averageDistanceCalculate).setScale(2, RoundingMode.HALF_EVEN).floatValue();
				float valueLastRoundedFloat = new BigDecimal(valueLast).setScale(2, RoundingMode.HALF_EVEN).floatValue();
		
				String title = "";
				
					// With equal rounded distances only pace is compared; otherwise the unrounded
					// distances pick the branch while the displayed difference uses the rounded
					// ones.
					if(averageDistanceCalculateRoundedFloat == valueLastRoundedFloat){
						//the same distance
						if(averageDurationCalculate == lastpace){
							//the same
							if(thisSize > 1){
								title = res.getString(R.string.home_firstrun_comparison7, thisSize);
							}else{
								title = res.getString(R.string.home_firstrun_comparison16);
							}
						}else{
							// A lower average pace means the older runs took fewer seconds per
							// unit than the last one.
							if(averageDurationCalculate < lastpace){
								double diffPace = lastpace - averageDurationCalculate;
								// Only this same-distance branch rounds diffPace; the other
								// branches pass the raw difference to formatPaceFromTime.
								diffPace = getRoundedFloat(diffPace);
								if(thisSize > 1){
									title = res.getString(R.string.home_firstrun_comparison9,Utils.formatPaceFromTime(diffPace), thisSize);
								}else{
									title = res.getString(R.string.home_firstrun_comparison18,Utils.formatPaceFromTime(diffPace));
								}
							}else if(averageDurationCalculate > lastpace){
								double diffPace = averageDurationCalculate - lastpace;
								diffPace = getRoundedFloat(diffPace);
								if(thisSize > 1){
									title = res.getString(R.string.home_firstrun_comparison8,Utils.formatPaceFromTime(diffPace), thisSize);
								}else{
									title = res.getString(R.string.home_firstrun_comparison17,Utils.formatPaceFromTime(diffPace));
								}
							}
						}
					}
					else{
						if(averageDistanceCalculate > valueLast){
							// e.g. 5.00 average against 3.20 last gives 1.80, shown with the unit
							// name.
							double diffDistance = averageDistanceCalculateRoundedFloat - valueLastRoundedFloat;

							//The same pace
							if(averageDurationCalculate == lastpace){
								// The plural strings take the run count as their last argument;
								// the single-run strings leave it out.
								if(thisSize > 1){
									title = res.getString(R.string.home_firstrun_comparison6, getRoundedNumber(diffDistance)+" "+ValueUtil.StringSource.getUnitName(getContext(), profileDao.getDistanceUnit()), thisSize);
								}else{
									title = res.getString(R.string.home_firstrun_comparison15, getRoundedNumber(diffDistance)+" "+ValueUtil.StringSource.getUnitName(getContext(), profileDao.getDistanceUnit()));
								}
							}else{
								if(averageDurationCalculate < lastpace){
									double diffPace = lastpace - averageDurationCalculate;
									if(thisSize > 1){
										title = res.getString(R.string.home_firstrun_comparison5, getRoundedNumber(diffDistance)+" "+ValueUtil.StringSource.getUnitName(getContext(), profileDao.getDistanceUnit()),Utils.formatPaceFromTime(diffPace), thisSize);
									}else{
										title = res.getString(R.string.home_firstrun_comparison14, getRoundedNumber(diffDistance)+" "+ValueUtil.StringSource.getUnitName(getContext(), profileDao.getDistanceUnit()),Utils.formatPaceFromTime(diffPace));
									}
								}else if(averageDurationCalculate > lastpace){
									double diffPace = averageDurationCalculate - lastpace;
									if(thisSize > 1){
										title = res.getString(R.string.home_firstrun_comparison4, getRoundedNumber(diffDistance)+" "+ValueUtil.StringSource.getUnitName(getContext(), profileDao.getDistanceUnit()),Utils.formatPaceFromTime(diffPace), thisSize);
									}else{
										title = res.getString(R.string.home_firstrun_comparison13, getRoundedNumber(diffDistance)+" "+ValueUtil.StringSource.getUnitName(getContext(), profileDao.getDistanceUnit()),Utils.formatPaceFromTime(diffPace));
									}
								}
							}				
						}
						else if(averageDistanceCalculate < valueLast){
							double diffDistance = valueLastRoundedFloat - averageDistanceCalculateRoundedFloat;
							
							if(averageDurationCalculate == lastpace){
								if(thisSize > 1){
									title = res.getString(R.string.home_firstrun_comparison3, getRoundedNumber(diffDistance)+" "+ValueUtil.StringSource.getUnitName(getContext(), profileDao.getDistanceUnit()) ,thisSize);
								}else{
									title = res.getString(R.string.home_firstrun_comparison12, getRoundedNumber(diffDistance)+" "+ValueUtil.StringSource.getUnitName(getContext(), profileDao.getDistanceUnit()));
								}
							}else{
								if(averageDurationCalculate < lastpace){
									double diffPace = lastpace - averageDurationCalculate;
									if(thisSize > 1){
										title = res.getString(R.string.home_firstrun_comparison2, getRoundedNumber(diffDistance)+" "+ValueUtil.StringSource.getUnitName(getContext(), profileDao.getDistanceUnit()),Utils.formatPaceFromTime(diffPace), thisSize);
									}else{
										title = res.getString(R.string.home_firstrun_comparison11, getRoundedNumber(diffDistance)+" "+ValueUtil.StringSource.getUnitName(getContext(), profileDao.getDistanceUnit()),Utils.formatPaceFromTime(diffPace));
									}
								}else if(averageDurationCalculate > lastpace){
									double diffPace = averageDurationCalculate - lastpace;
									if(thisSize > 1){
										title = res.getString(R.string.home_firstrun_comparison1, getRoundedNumber(diffDistance)+" "+ValueUtil.StringSource.getUnitName(getContext(), profileDao.getDistanceUnit()),Utils.formatPaceFromTime(diffPace), thisSize);
									}else{
										title = res.getString(R.string.home_firstrun_comparison10, getRoundedNumber(diffDistance)+" "+ValueUtil.StringSource.getUnitName(getContext(), profileDao.getDistanceUnit()),Utils.formatPaceFromTime(diffPace));
									}
								}
							}		
						}
					}
				
				// Parsed as HTML, so the string resources may contain markup.
				titleText.setText(Html.fromHtml(title));
				
				float tempoLap = prt.getLastRunLapse();
				// True when the average pace value is lower than the last run's pace.
				boolean idealPaceHigherThanAverage = false;
				if (averageDurationCalculate < lastpace)
					idealPaceHigherThanAverage = true;
				WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
				// Passes the unrounded averages, the template's last-run lapse, the screen width
				// and the profile unit to the view.
				graphicsAnimation.loadData(new UnitValue(distanceUnitPer, averageDistanceCalculate), new UnitValue(distanceUnitPer, valueLast), tempoLap, idealPaceHigherThanAverage,display.getWidth(),profileDao.getDistanceUnit());
			}
		}
	
	}

	

	/* (non-Javadoc)
	 * @see com.jalsalix.plusgps.home.nextmove.NextMoveItem#refresh(android.os.Bundle)
	 */
	@Override
	public void refresh(Bundle extras) {}
	
	/**
	 * Negative values and values above 1000 give "0"; otherwise the value is rounded to 2 places
	 * and formatted in the default locale with at least 2 fraction digits, e.g. 1.8 becomes
	 * "1.80", or "1,80" in a locale that uses a decimal comma.
	 */
	public String getRoundedNumber(double number){
		String result = "0";
		if(!(number < 0) && !(number > 1000)){
			NumberFormat n = NumberFormat.getInstance(Locale.getDefault());
			n.setMinimumFractionDigits(2);
			float help = new BigDecimal(number).setScale(2, RoundingMode.HALF_EVEN).floatValue();
			result = n.format(help);			
		}
		return result;
	}
	
	/**
	 * Same range rule as getRoundedNumber, but returns 0 instead of "0" and no locale formatting,
	 * e.g. 12.3456 becomes 12.35.
	 */
	public float getRoundedFloat(double number){
		float result = 0;
		if(!(number < 0) && !(number > 1000)){
			result = new BigDecimal(number).setScale(2, RoundingMode.HALF_EVEN).floatValue();
		}
		return result;
	}
}
