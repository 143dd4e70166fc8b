/*
 * Custom layout that draws a strip of per-year segments under a scrolling activity graph, plus a
 * pointer showing the running distance total at the scrolled position. setData stores the width,
 * the day count and the cumulative distances, derives an offset from the profile's total distance,
 * then rebuilds the year segments. updatePointer must come after setData, since it reads those
 * fields and the bar sizes read during the rebuild. Each scroll update moves the pointer, shows
 * the formatted total in the profile's distance unit and highlights the year under the pointer.
 */
package com.jalsalix.plusgps.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.model.DayRuns;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class YearGraphic extends RelativeLayout {
	
	private static final String TAG = YearGraphic.class.getSimpleName();
	private ProfileDao profileDao;
	private ProfileProvider profileProvider;
	
	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	
	private LinearLayout yearsHolder;
	private ImageView activityYearPointer;
	private TextView activityYearDistanceText;
	private TextView activityYearText;
	private NumberFormat formatter;
	/**
	 * Offset added to every cumulative value so that the last one equals the profile's total
	 * distance; left as is when the list is null or empty.
	 */
	private float carrieDistance;
	
	private List<Float> cumulativeDistance;
	private int nrDays;
	
	private int screenWidth;
	private int scrollWidth;
	
	private int activityBarWidth;
	private int activityOffsetBars;
	
	private Unit unitDistance;

	public YearGraphic(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	
        inflate(context, R.layout.activity_graph_year_layout, this);
        yearsHolder = (LinearLayout) findViewById(R.id.years_holder);
        activityYearPointer = (ImageView) findViewById(R.id.activity_year_pointer);
        activityYearDistanceText = (TextView) findViewById(R.id.activity_year_miles_text);
        activityYearText = (TextView) findViewById(R.id.activity_year_text);
        profileDao = ProfileDao.getInstance(getContext());
        profileProvider = ProfileProvider.getInstance(getContext());
        
        // Uses the default locale with one decimal and no grouping, so 1234.56 becomes 1234.6.
        formatter = NumberFormat.getInstance(Locale.getDefault());
        formatter.setGroupingUsed(false);
        formatter.setMinimumFractionDigits(1);
		formatter.setMaximumFractionDigits(1);
    }
	
	public void setData(List<List<DayRuns>> yearGraphData, int nrDays, int graphicWidth, List<Float> cumulativeDistance) {
		this.screenWidth = graphicWidth;
		this.nrDays = nrDays;
		this.cumulativeDistance = cumulativeDistance;
		if (cumulativeDistance != null && cumulativeDistance.size() > 0) {
			this.carrieDistance = profileProvider.getProfileStats().getDistance() - this.cumulativeDistance.get(cumulativeDistance.size() - 1);
		}
		init(yearGraphData);
	}
	
	/**
	 * Initial the Year Graphic
	 * @param yearGraphData List of list of the days on the year grouped
	 */
	private void init(List<List<DayRuns>> yearGraphData) {
		
		unitDistance = profileDao.getDistanceUnit();
		activityYearText.setText(unitDistance == Unit.mi ? R.string.activity_graph_total_miles : R.string.activity_graph_total_km);
		//Clean data
		yearsHolder.removeAllViewsInLayout();
		
		//Add one view per year, sized by its share of the days
		for (int i = 0; i < yearGraphData.size(); i ++) {
			// Width is this year's share of all days: 73 of 365 days on a 480 px graphic gives 96
			// px.
			int yearWidth = (int) (((float) yearGraphData.get(i).size() / this.nrDays) * this.screenWidth);
			
			RelativeLayout yearView = new RelativeLayout(getContext());
			yearView.setBackgroundResource(R.drawable.activity_yeargraph);
			
			TextView yearTextView = new TextView(getContext());
			yearTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_3pt));
			yearTextView.setTextColor(getResources().getColor(R.color.nike_lightgray));
			
			yearTextView.setTypeface(Typeface.DEFAULT_BOLD);
			
			Calendar calendar = Calendar.getInstance();
			// The label comes from the first run of the first day, so each group needs at least
			// one day holding at least one run.
			calendar.setTime(yearGraphData.get(i).get(0).runs.get(0).getDate());
			
			String yearText = String.valueOf(calendar.get(Calendar.YEAR));
			
			int widthPercent = (int) (((float) yearWidth / this.screenWidth) * 100);
			
			// From 6 to 9 percent only the last two digits show, and under 5 percent nothing
			// shows; exactly 5, or 10 and above, keep all four digits.
			if ((widthPercent > 5) && (widthPercent < 10)) {
				yearText = yearText.substring(2, 4);
			
			} else if (widthPercent < 5) {
				yearText = "";
			}
			yearTextView.setText(yearText);
			
			RelativeLayout.LayoutParams yearTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			int yearTextViewMargin = 1;
			
			// The third year's label sits 3 px from the top instead of 1.
			if (i == 2) {
				yearTextViewMargin = 3;
			}
			
			yearView.addView(yearTextView, yearTextLayoutParams);
			yearTextLayoutParams.setMargins((int) getResources().getDimension(R.dimen.activity_year_text_margin), yearTextViewMargin, 0, 0);
			
			//Add graphic_separator
			if (i < yearGraphData.size() - 1) { //do not add for the last year
				ImageView yearSeparator = new ImageView(getContext());				
				yearSeparator.setImageResource(R.drawable.activity_yeargraph_separator);
				
				// The separator spans the full height at the right edge, so it marks the boundary
				// with the next year.
				RelativeLayout.LayoutParams yearSeparatorLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				yearSeparatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				yearView.addView(yearSeparator, yearSeparatorLayoutParams);
			}
			
			RelativeLayout.LayoutParams yearLayoutParams = new RelativeLayout.LayoutParams(yearWidth, LayoutParams.MATCH_PARENT);
			yearsHolder.addView(yearView, yearLayoutParams);
			
			// Bar sizes are read here for updatePointer; they stay 0 if no years were given.
			activityBarWidth = getResources().getDimensionPixelSize(R.dimen.activity_bar_width);
			activityOffsetBars = getResources().getDimensionPixelSize(R.dimen.activity_offset_bars);
		}
	}

	/**
	 * Maps a scroll offset of the bar graph to a pointer position and a day index. With 10 px
	 * bars, 2 px gaps, 365 days and a 480 px width, the range is 12*365-460 = 3920. An offset of
	 * 1960 gives a fraction of 0.5, so x = 230+5 = 235 and day = 182+5 = 187.
	 */
	public void updatePointer(int mCurX) {
		int graphicScreenWidth = screenWidth - 20;
		scrollWidth = ((activityBarWidth + activityOffsetBars) * nrDays) - graphicScreenWidth; 
		
		// Offsets past the range are capped so the fraction stays at most 1.
		mCurX = mCurX > scrollWidth ? scrollWidth : mCurX;
		
		float percent = (float) mCurX / scrollWidth;
	    int x = (int) (graphicScreenWidth * percent) + 5;
	    
	    int day = (int) (this.nrDays * percent) + 5;
	    
	    // Clamped to the last index so that the +5 shift cannot run past the list.
	    day = day >= this.cumulativeDistance.size() ? this.cumulativeDistance.size() - 1 : day;
	    
	    float distanceValue = this.cumulativeDistance.get(day)  + carrieDistance;
	    // Values are treated as kilometres and converted to the profile's unit before formatting.
	    float distanceFinalValue = UnitValue.convert(Unit.km, distanceValue, unitDistance);
	    
	    String distance = formatter.format(distanceFinalValue);
	    
	    activityYearDistanceText.setText(distance);
	    
	    activityYearPointer.layout(x, activityYearPointer.getTop(), x + activityYearPointer.getWidth(), activityYearPointer.getBottom());
	    
	    //Change color of years when pointer is in yeargraphic
	    for (int i = 0; i < yearsHolder.getChildCount(); i ++) {
	    	int yearPointerColor = getResources().getColor(R.color.nike_lightgray);
	    	// A year turns white only when x lies strictly inside its bounds; child 0 is the label
	    	// that init adds first.
	    	yearPointerColor = x > yearsHolder.getChildAt(i).getLeft() && x < yearsHolder.getChildAt(i).getRight() ? getResources().getColor(android.R.color.white) : yearPointerColor;
	    	((TextView) ((RelativeLayout) yearsHolder.getChildAt(i)).getChildAt(0)).setTextColor(yearPointerColor);
	    }
	}
	
	/**
	 * Only stores the width; year segments keep their sizes until setData rebuilds them.
	 */
	public void setWidth(int width) {
		this.screenWidth = width;
	}
}
