/*
 * Builds the end-of-week report for a coach phase: title, week counter, rundown, a distance
 * progress bar, time-of-day arcs, a pace curve with its average, longest run and total fuel.
 * onCreateView hides the action bar and calls initArgs before initialize. initArgs reassigns
 * phaseEntity from the arguments, so a phase given earlier through setPhaseEntity is replaced when
 * the view is created. One day range taken from the phase dates feeds both the time-of-day shares
 * and the stats query.
 */
package com.jalsalix.plusgps.coach;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsalix.plusgps.CoachProgressPickleView;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataaccess.entity.coach.PhaseEntity;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.gui.CurvePoint;
import com.jalsalix.plusgps.gui.CurveView;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.util.CalendarHelper;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.temp.Log;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CoachWeeklyCompletionSummaryFragment extends CoachWeeklyInfoFragment {

	/**
	 * Overrides the current Phase to be displayed
	 */
	public void setPhaseEntity(PhaseEntity currentWeeklyPhase) {
		this.phaseEntity = currentWeeklyPhase;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		activity.getActionBar().hide();
		// Needs coachProvider from onAttach, and sets the fields that initialize reads.
		initArgs();

		View rootView = inflater.inflate(R.layout.coach_completion_summary,
				container, false);

		initialize(rootView);
		return rootView;
	}

    public void initialize(View rootView) {

		rootView.findViewById(R.id.done_button_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClose(CoachWeeklyCompletionSummaryFragment.this);
				onDetach();
			}
		});

		rootView.findViewById(R.id.done_button_text).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						((TextView) v).setTextColor(Color.WHITE);
						v.setBackgroundColor(getResources().getColor(
								android.R.color.black));
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						((TextView) v).setTextColor(Color.BLACK);
						v.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
						break;
					default:
						break;
				}

				// Returning false lets the click listener still receive the tap.
				return false;
			}
		});

		TextView phaseTitle = (TextView) rootView.findViewById(R.id.phase_name);
		phaseTitle.setText(CoachProvider.getCoachString(getActivity().getApplicationContext(), phaseEntity.getName()));
		TextView weekCount = (TextView) rootView.findViewById(R.id.coach_summary_week_count);
		weekCount.setText(getString(R.string.coach_week_current_vs_total, String.valueOf(week), String.valueOf(totalWeeks)));
		TextView rundown = (TextView)rootView.findViewById(R.id.phase_rundown);
	    rundown.setText(CoachProvider.getCoachString(getActivity().getApplicationContext(), phaseEntity.getRundown()));

	    // Bar graph
	    CoachProgressPickleView coachProgressBarView = (CoachProgressPickleView) rootView.findViewById(R.id.coach_weekly_progress_bar);
		coachProgressBarView.setBarDrawable(getResources().getDrawable(R.drawable.ic_progress_bar_green));
		coachProgressBarView.setBarBackgroundDrawable(getResources().getDrawable(R.drawable.ic_progress_bar_grey));
		// Both bar values are converted to miles whatever the profile unit, while the labels use
		// the profile unit. The labels are passed as sums[1] then sums[0], the opposite order to
		// the values.
		coachProgressBarView.setValues(
				getDistanceInMiles(phaseEntity.getDistanceSums()[0]),
				getDistanceInMiles(phaseEntity.getDistanceSums()[1]),
				getLocalizedDistanceString(phaseEntity.getDistanceSums()[1]) + getLocalizedDistanceUnit(),
				getLocalizedDistanceString(phaseEntity.getDistanceSums()[0]) + getLocalizedDistanceUnit());

		// Arc and %
	    CoachRunPercentLayout arcLayout = (CoachRunPercentLayout) rootView.findViewById(R.id.coach_arc_layout);
	    // The range runs from midnight of the start day to midnight after the end day, so the
	    // whole end day is included: day 3 at 14:00 and day 9 at 08:00 give day 3 00:00 to day 10
	    // 00:00.
	    Calendar startCal = CalendarHelper.parse(phaseEntity.getStartDate());
		CalendarHelper.zeroTimePart(startCal);
	    Calendar endCal = CalendarHelper.parse(phaseEntity.getEndDate());
		CalendarHelper.addDays(endCal, 1);
		CalendarHelper.zeroTimePart(endCal);
		float[] timesArray = coachProvider.getTimeOfRunPercentages(startCal, endCal);
		// The arcs are left unset unless exactly three shares come back, read as morning, evening
		// and night.
		if(timesArray != null && timesArray.length == 3) {
			Log.d("CoachWeeklyCompletionSummaryFragment", timesArray[0] + "," + timesArray[1] + "," + timesArray[2]);
			arcLayout.setup(timesArray[0], timesArray[1], timesArray[2]);
		}

		// Curve
		CurveView curveView = (CurveView) rootView.findViewById(R.id.coach_pace_curve_chart);
		// Uses the same day range, with pace in the profile unit.
		CoachPhaseStats phase = coachProvider.getStatsBetweenDates(startCal.getTime(), endCal.getTime(), isImperial ? Unit.mi : Unit.km);
		long[] paceArray = phase.getPace();
		// Any exception while building or setting the curve is only logged, so the rest of the
		// screen is still filled.
		try {
			// Arguments are evaluated left to right, so the curve points take the original pace
			// order before the label builder sorts the same array in place. The average below then
			// reads the sorted array, which does not change its value.
			curveView.setValuesForCurve(buildCurvePoints(paceArray), buildYAxisLabelsForPaceCurve(paceArray));
		} catch (Exception e) {
			Log.e("CoachWeeklyCompletionSummaryFragment", "Unable to setValues to CurveView", e);
		}
		TextView paceTitle = (TextView) rootView.findViewById(R.id.coach_pace_curve_title);
		paceTitle.setText(Utils.formatPaceMinutesFromTime(getAveragePaceForPhase(paceArray)));
		TextView paceTitleUnit = (TextView) rootView.findViewById(R.id.coach_pace_curve_title_unit);
		String paceUnit = isImperial ? getString(R.string.units_mi_short) : getString(R.string.units_km_short);
		// The short unit is upper-cased and put after a slash.
		paceTitleUnit.setText("/" + paceUnit.toUpperCase());

		// Longest Run
		long longestRun = phase.getLongestRun();
		TextView longestRunTv = (TextView) rootView.findViewById(R.id.longest_run);
		longestRunTv.setText(String.valueOf(longestRun));
		TextView longestRunUnit = (TextView) rootView.findViewById(R.id.longest_run_unit);
		longestRunUnit.setText(paceUnit.toUpperCase());

		// Nike Fuel
		NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
		numberFormat.setGroupingUsed(true);
		long totalFuelEarned = phase.getTotalFuel();
		numberFormat.format(totalFuelEarned);
		TextView fuelTextView = (TextView) rootView.findViewById(R.id.nike_fuel_earned);
		fuelTextView.setText(numberFormat.format(totalFuelEarned));
	}

	@Override
	public void onDetach() {
		activity.getActionBar().show();
		super.onDetach();
	}
	
	private String getLocalizedDistanceString(float meters) {
		return Utils.formatNumberUnit(meters, Unit.m, isImperial);
	}
	private String getLocalizedDistanceUnit() {
		return getString(isImperial ? R.string.units_mi_short : R.string.units_km_short);
	}
	/**
	 * Always converts to miles, whatever unit the profile uses.
	 */
	private float getDistanceInMiles(float meters) {
		return UnitValue.convert(Unit.m, meters, Unit.mi);
	}

	/**
	 * Returns 0 for null or empty input. Zero entries are skipped, and the division
	 * truncates: 300, 0 and 320 give 310.
	 */
	private long getAveragePaceForPhase(long[] paceArray) {
		long avg = 0;
		if(paceArray != null && paceArray.length != 0) {
			long total = 0;
			int count = 0;
			for(long pace : paceArray) {
				if(pace != 0) {
					total += pace;
					count++;
				}
			}
			if(count != 0) {
				avg = total / count;
			}
		}
		return avg;
	}

	/**
	 * Sorts the caller's array in place, then skips zeros at the front. If every entry is zero,
	 * the last entry is used, so min and max are both 0. The labels are min, midpoint and max: 300
	 * and 360 give 330 in the middle.
	 */
	private List<String> buildYAxisLabelsForPaceCurve(long[] unsortedPaceList) {
		List<String> labels = new ArrayList<>();
		if(unsortedPaceList != null && unsortedPaceList.length != 0) {
			Arrays.sort(unsortedPaceList);
			int first = 0;
			while(first < unsortedPaceList.length - 1 && unsortedPaceList[first] == 0) {
				first++;
			}
			long min = unsortedPaceList[first];
			long max = unsortedPaceList[unsortedPaceList.length - 1];
			long avg = (min + max) / 2;
			labels.add(Utils.formatPaceMinutesFromTime(min));
			labels.add(Utils.formatPaceMinutesFromTime(avg));
			labels.add(Utils.formatPaceMinutesFromTime(max));
		} else {
			// With no data the axis still gets three labels, all zero pace.
			labels.add("00' 00''");
			labels.add("00' 00''");
			labels.add("00' 00''");
		}
		return labels;
	}

	/**
	 * Zero paces are dropped, and the x index counts only the kept points, starting at 1: 0, 300,
	 * 0, 320 gives (1,300) and (2,320).
	 */
	private List<CurvePoint> buildCurvePoints(long[] paceList) {
		List<CurvePoint> points = new ArrayList<>();
		if(paceList != null && paceList.length != 0) {
			int index = 1;
			for(long pace : paceList) {
				if(pace != 0) {
					CurvePoint point = new CurvePoint(index, pace);
					points.add(point);
					index++;
				}
			}
		}
		return points;
	}


}
