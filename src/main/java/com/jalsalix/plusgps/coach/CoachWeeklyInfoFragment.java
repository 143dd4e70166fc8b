/*
 * Base for the weekly coach fragments. It takes the coach provider and close listener from a
 * CoachInProgressActivity host, and reads the unit flag, phase id, total weeks and week number
 * from the fragment arguments. Subclasses must call initArgs after attach, since it uses
 * coachProvider.
 */
package com.jalsalix.plusgps.coach;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.jalsalix.plusgps.dataaccess.entity.coach.PhaseEntity;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.running.fragment.RoboSpiceBaseFragment;

public abstract class CoachWeeklyInfoFragment extends RoboSpiceBaseFragment {

	/**
	 * Argument keys read by initArgs; the sender must put the values under these keys with the
	 * same types.
	 */
	public static final String WEEK_NUMBER = "WEEK_NUMBER";
	public static final String TOTAL_WEEKS = "TOTAL_WEEKS";
	public static final String IS_IMPERIAL = "IS_IMPERIAL";
	public static final String PHASE_ENTITY_ID = "PHASE_ENTITY";


	protected PhaseEntity phaseEntity;
	protected int totalWeeks;
	protected int week;
	protected boolean isImperial;
	protected CoachProvider coachProvider;
	protected CloseListener listener;

	public interface CloseListener {
		void onClose(Fragment fragment);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// With any other host, provider and listener stay null, so initArgs requires a
		// CoachInProgressActivity host.
		if (activity instanceof CoachInProgressActivity) {
			this.coachProvider = ((CoachInProgressActivity) activity).getCoachProvider();
			this.listener = ((CoachInProgressActivity) activity).getCoachWeeklyCloseListener();
		}
	}

	public void initArgs() {
		Bundle args = getArguments();

		isImperial = args.getBoolean(CoachWeeklyInfoFragment.IS_IMPERIAL);
		// Looks the phase up synchronously in the provider cache by integer id; a missing int key
		// reads as 0 and a missing boolean as false.
		phaseEntity = coachProvider.getPhaseFromCacheByIdSync(args.getInt(CoachWeeklyInfoFragment.PHASE_ENTITY_ID));
		totalWeeks = args.getInt(CoachWeeklyInfoFragment.TOTAL_WEEKS);
		week = args.getInt(CoachWeeklyInfoFragment.WEEK_NUMBER);
	}
}
