/*
 * Shows a full-screen summary of one coach week: the phase name and details, the week counter, the
 * distance total and the target run count. onCreateView hides the action bar, loads arguments,
 * reads text and totals from the coach provider, and then fills the view. onDetach shows the
 * action bar again. The done button reports close to the base class listener and darkens while
 * pressed.
 */
package com.jalsalix.plusgps.coach;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataaccess.entity.coach.PhaseEntity;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.util.Utils;

public class CoachWeekSummaryAlertFragment extends CoachWeeklyInfoFragment {
	private String title;
	private String details;
	private int meters;
	private int runs;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The action bar hidden here is shown again in onDetach.
		activity.getActionBar().hide();
	    View rootView = inflater.inflate(R.layout.coach_landing_summary_details, container, false);

	    // Must run before the reads below, because it sets phaseEntity and isImperial.
	    initArgs();

	    title = CoachProvider.getCoachString(activity, phaseEntity.getName());
	    details = CoachProvider.getCoachString(activity, phaseEntity.getDetails());
	    // Fetches the phase again from the cache by id and uses only entry 0 of its distance sums,
	    // truncated to whole meters; 1234.9 becomes 1234.
	    PhaseEntity phase = coachProvider.getPhaseFromCacheByIdSync(phaseEntity.getId());
	    meters = (int)phase.getDistanceSums()[0];
	    runs = coachProvider.getSumOfTargetRunCount(activity, phaseEntity);

	    initialize(rootView);
	    return rootView;
	}

	public void initialize(View rootView) {
		// The meters are formatted in the profile's unit; the unit word is added later, in the
		// distance row.
		String distance = Utils.formatNumberUnit(meters, Unit.m, isImperial);

		rootView.findViewById(R.id.done_button_text).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClose(CoachWeekSummaryAlertFragment.this);
				// Calling onDetach here shows the action bar again straight away, even before the
				// fragment is removed; the framework runs it once more on a real detach.
				onDetach();
			}
		});

		rootView.findViewById(R.id.done_button_text).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((TextView) v).setTextColor(Color.WHITE);
					v.setBackgroundColor(getResources().getColor(android.R.color.black));
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					((TextView) v).setTextColor(Color.BLACK);
					v.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
					break;
				}

				// Returning false leaves the event unconsumed, so the click listener still gets
				// the tap after the colour change.
				return false;
			}
		});

		((TextView) rootView.findViewById(R.id.coach_landing_summary_week_count)).setText(getString(R.string.coach_week_current_vs_total, String.valueOf(week), String.valueOf(totalWeeks)));
		((TextView) rootView.findViewById(R.id.coach_landing_summary_week_count_sub)).setText(title);
		((TextView) rootView.findViewById(R.id.coach_landing_summary_week_story_body)).setText(details);

		setDetailsRowView(rootView.findViewById(R.id.coach_landing_summary_week), R.drawable.coach_distance_icon_gray, getString(R.string.coach_distance, distance, getString(isImperial ? R.string.units_mi : R.string.units_km)));
		// Reuses the coach_distance format for the run count, with the runs label in the unit
		// position.
		setDetailsRowView(rootView.findViewById(R.id.coach_landing_summary_runner), R.drawable.coach_runner_icon, getString(R.string.coach_distance, String.valueOf(runs), getString(R.string.home_goal_runs)));
		rootView.findViewById(R.id.coach_landing_summary_week);
	}

	/**
	 * rootView here is a single details row, not the fragment root; both rows use the same child
	 * ids.
	 */
	private void setDetailsRowView(View rootView, int imageId, String details) {
		((ImageView) rootView.findViewById(R.id.coach_program_selection_detail_image)).setImageResource(imageId);
		((TextView) rootView.findViewById(R.id.coach_program_selection_detail_text)).setText(details);
	}

	@Override
	public void onDetach() {
		activity.getActionBar().show();
		super.onDetach();
	}
}
