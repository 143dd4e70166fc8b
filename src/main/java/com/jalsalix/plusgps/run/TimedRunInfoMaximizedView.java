/*
 * Shows the maximized run info for a timed run and splits the elapsed time into separate hour,
 * minute and second cells. The constructor inflates the layout and, outside the layout editor,
 * calls init to bind the goal bar and the clock container. fillInfoIntoViews relies on the parent
 * having filled the pace, distance and duration strings first, and setVoltInfoVisuals recolors the
 * clock cells.
 */
package com.jalsalix.plusgps.run;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.gui.NumericTextView;

import java.util.ArrayList;
import java.util.Arrays;

public class TimedRunInfoMaximizedView extends com.jalsalix.plusgps.run.RunInfoMaximizedView {
	
	private LinearLayout hoursContainer;
	
	public TimedRunInfoMaximizedView(Context context) {
		super(context);
		
		// Inflated before init because init looks up views in this layout; in the layout editor
		// init is skipped.
		inflate(context, R.layout.run_info_max_timed, this);
		if (!isInEditMode()) {
			init();
		}
	}
	
	@Override
	protected void init() {
		super.init();

		
		runGoalBar = (RunProgressBar)findViewById(R.id.run_goal_bar);
		// Its children are the clock cells; fillInfoIntoViews pairs each child index with a field
		// and one of three unit labels.
		hoursContainer = (LinearLayout)findViewById(R.id.run_info_time_hour_container);
		
	}

	@Override
	protected void fillInfoIntoViews() {
		// The parent call runs first so paceString, distanceString and durationString hold current
		// values.
		super.fillInfoIntoViews();

		runPaceTextView.setText(paceString + "/ " + distanceUnitMinName);
		runDistanceTextView.setText(distanceString + distanceUnitMinName);
		ArrayList<String> clockFields = new ArrayList<String>(Arrays.asList(this.durationString.split(":")));
		int[] textNames = new int[] {R.string.hours, R.string.minutes, R.string.seconds};
		boolean isSmallText = false;
		int i = 0;
		// Without an hours field, skip the first container; with one, use the smaller text size
		if (clockFields.size() < 3) {
			// Example: "12:34" becomes ["/", "12", "34"]; the loop starts at child 1, giving "12:"
			// minutes and "34" seconds, and leaves child 0 as it was. "1:02:03" fills all three
			// cells as "1:", "02:", "03" in the smaller text size.
			i = 1;
			clockFields.add(0, "/");
		} else {
			isSmallText = true;
		}
		for ( ; i < hoursContainer.getChildCount(); i++) {
			LinearLayout currentReference = (LinearLayout)hoursContainer.getChildAt(i);
			NumericTextView clockValue = (NumericTextView)currentReference.findViewById(R.id.run_time_value);
			TextView clockUnit = (TextView)currentReference.findViewById(R.id.run_time_unit);
			if (isSmallText) {
				clockValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.run_data_distance_value_textsize_small));
			}
			// A colon follows every field except the one in the last cell.
			String cField = clockFields.get(i) + (i!=hoursContainer.getChildCount()-1?":":"");
			clockValue.setText(cField);
			clockUnit.setText(textNames[i]);
		}
	}
	
	@Override
	protected void setVoltInfoVisuals() {
		super.setVoltInfoVisuals();

		colorTexts(Color.BLACK);
		((ImageView)findViewById(R.id.pace_symbol)).setImageResource(R.drawable.run_info_pace_symbol_volt);
		((ImageView)findViewById(R.id.distance_symbol)).setImageResource(R.drawable.run_info_distance_symbol_volt);
	}
	
	/**
	 * Applies the color to the value and unit of every clock cell, including the hours cell that
	 * fillInfoIntoViews may skip.
	 */
	private void colorTexts(int color) {
		for (int i = 0; i < hoursContainer.getChildCount(); i++) {
			LinearLayout currentReference = (LinearLayout)hoursContainer.getChildAt(i);
			NumericTextView clockValue = (NumericTextView)currentReference.findViewById(R.id.run_time_value);
			TextView clockUnit = (TextView)currentReference.findViewById(R.id.run_time_unit);
			clockValue.setTextColor(color);
			clockValue.setTextColor(color);
			clockUnit.setTextColor(color);
			clockUnit.setTextColor(color);
		}
	}

	@Override
	public void updateGoalBar() {
		super.updateGoalBar();
	}
}
