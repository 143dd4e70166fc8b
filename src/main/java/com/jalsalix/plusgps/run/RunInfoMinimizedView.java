/*
 * Compact run panel that shows distance, pace and duration as text. It inflates its own layout and
 * calls `init()` in the constructor, and `init()` runs again whenever the base `setRunChallenge`
 * calls it, which resets the placeholders. It has no goal bar, so the challenge progress hooks do
 * nothing.
 */
package com.jalsalix.plusgps.run;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;

public class RunInfoMinimizedView extends RunInfoView {

    public RunInfoMinimizedView(Context context, AttributeSet attrs) {

        super(context, attrs);
        // Attaches the inflated layout to this view, so the `findViewById` calls in `init()` find
        // its children.
        inflate(context, R.layout.run_info_min, this);
        init();
    }

    @Override
    protected void init() {

        runDistanceTextView = (TextView) findViewById(R.id.run_distance_value);
        runPaceTextView = (TextView) findViewById(R.id.run_pace_value);
        runDurationChronometer = (TextView) findViewById(R.id.run_duration_value);

        // `profileDao` is already set, because the base constructor runs before this constructor's
        // body.
        distanceUnitMinName = ValueUtil.StringSource.getUnitName(getContext(), profileDao.getDistanceUnit());

        runDistanceTextView.setText("0.00");
        runPaceTextView.setText("0'00''/ " + distanceUnitMinName);
        runDurationChronometer.setText("00:00");

        // The base `init()` is empty, so calling it last changes nothing.
        super.init();
    }

    @Override
    protected void fillInfoIntoViews() {

        float auxConvert = UnitValue.convert(Unit.m, runInfo.distance, profileDao.getDistanceUnit());
        distanceUnitValue = new UnitValue(profileDao.getDistanceUnit(), auxConvert);
        // Here the duration is tagged as `Unit.s` before it is formatted.
        durationUnitValue = new UnitValue(Unit.s, runInfo.duration);

        distanceString = Utils.roundTwoDecimals(distanceUnitValue.value);
        durationString = Utils.formatMiliSecondsToHour(durationUnitValue.value);
        paceString = Utils.formatPaceMinutesFromTime(runInfo.pace);

        runPaceTextView.setText(paceString + "/ " + distanceUnitMinName);
        // The short unit name is appended straight after the number, with no space.
        runDistanceTextView.setText(distanceString + distanceUnitMinName);
        runDurationChronometer.setText(durationString);
    }

    /**
     * The compact panel has no progress bar, so the challenge listener's start, change and
     * complete callbacks have no visible effect here.
     */
    @Override
    protected void initiateGoalBar() { }

    @Override
    protected void updateGoalBar() { }

    @Override
    protected void completeGoalBar() { }

}
