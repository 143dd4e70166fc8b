/*
 * Base view for the expanded run-data panel. `init()` looks up the three background panels and the
 * distance and pace text views, reads the profile's distance unit, and writes zero placeholders.
 * `init()` is not called from the constructor, so whoever inflates the layout must call it before
 * any other method touches those fields. `setRunInfo` converts the run's distance into the profile
 * unit and formats distance, duration and pace into string fields without writing them to any
 * view. The goal-bar methods forward to `runGoalBar`, which is not assigned here, so a subclass
 * must set it before `setLevel` or any goal-bar call.
 */
package com.jalsalix.plusgps.run;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;

public class RunInfoMaximizedView extends LinearLayout {

    protected static final String TAG = RunInfoMaximizedView.class.getSimpleName();

    protected String distanceString;
    protected String paceString;
    protected String durationString;
    protected UnitValue distanceUnitValue;
    protected UnitValue durationUnitValue;
    protected String distanceUnitName;
    protected String distanceUnitMinName;
    protected float progressValue;

    protected RunInfo runInfo;
    protected RunChallenge runChallenge;

    protected TextView runValueUnitTextView;
    protected TextView runDistanceTextView;
    protected TextView runPaceTextView;
    protected TextView runDurationChronometer;
    protected RunProgressBar runGoalBar;
    protected ProfileDao profileDao;
    private LevelType runLevel;


    private View centralBack;
    private View upperLeftBack;
    private View upperRightBack;


    public RunInfoMaximizedView(Context context) {
        super(context);
    }

    /**
     * Uses `findViewById`, so the layout must already be inflated into this view; otherwise the
     * lookups return null and the `setText` calls below throw.
     */
    protected void init() {

        centralBack = findViewById(R.id.run_info_max_central_layout);
        upperLeftBack = findViewById(R.id.run_info_max_upperleft_layout);
        upperRightBack = findViewById(R.id.run_info_max_upperright_layout);

        runDistanceTextView = (TextView) findViewById(R.id.run_distance_value);
        runPaceTextView = (TextView) findViewById(R.id.run_pace_value);

        profileDao = ProfileDao.getInstance(getContext());

        // Short unit name, used only in the pace placeholder, e.g. "0'00''/ " followed by that
        // name.
        distanceUnitMinName = ValueUtil.StringSource.getUnitName(getContext(), profileDao.getDistanceUnit());
        runPaceTextView.setText("0'00''/ " + distanceUnitMinName);
        runDistanceTextView.setText("0.00");

    }

    public void setRunInfo(RunInfo runInfo) {
        this.runInfo = runInfo;
        fillInfoIntoViews();
    }

    public void setRunChallenge(RunChallenge runChallenge) {
        this.runChallenge = runChallenge;
    }

    /**
     * A null level throws here, because `equals` is called on it. Every level reaches the goal
     * bar; only VOLT also swaps the backgrounds and text colours.
     */
    public void setLevel(LevelType level) {
        runLevel = level;

        if (runLevel.equals(LevelType.VOLT)) {
            setVoltInfoVisuals();
        }

        setGoalBarLevel(level);
    }

    protected void setGoalBarLevel(LevelType level) {
        runGoalBar.setLevel(level);
    }

    protected void setVoltInfoVisuals() {

        // Captured before the background swap, because setting a background resource can replace a
        // view's padding with the drawable's own. Reapplying it on all four sides keeps the
        // panel's inset.
        int centralPadding = centralBack.getPaddingTop();

        centralBack.setBackgroundResource(R.drawable.run_data_central_back_volt);
        centralBack.setPadding(centralPadding, centralPadding, centralPadding, centralPadding);

        // `getDimension` returns pixels as a float; the cast truncates it, so 12.7 px becomes 12.
        int padding = (int) getResources().getDimension(R.dimen.info_run_back_padding);

        upperLeftBack.setBackgroundResource(R.drawable.run_data_upper_left_back_volt);
        upperLeftBack.setPadding(padding, padding, padding, padding);
        upperRightBack.setBackgroundResource(R.drawable.run_data_upper_right_back_volt);
        upperRightBack.setPadding(padding, padding, padding, padding);

        // The VOLT backgrounds get black text, and this is never reverted if the level changes
        // later.
        runDistanceTextView.setTextColor(Color.BLACK);
        runPaceTextView.setTextColor(Color.BLACK);

    }

    public void initiateGoalBar() {
        runGoalBar.setChallenge(runChallenge);
    }

    public void updateGoalBar() {
        // Reads the unit values stored by the most recent `setRunInfo`, so progress lags until new
        // run info arrives; `setRunChallenge` must also have been called first.
        progressValue = runChallenge.getProgress(distanceUnitValue, durationUnitValue);
        runGoalBar.setProgress(progressValue);
    }

    public void completeGoalBar() {
        runGoalBar.setComplete();
    }

    protected void fillInfoIntoViews() {

        // Converts `runInfo.distance` from `Unit.m` to the profile's unit before rounding, so the
        // string and the progress input share one unit.
        float auxConvert = UnitValue.convert(Unit.m, runInfo.distance, profileDao.getDistanceUnit());
        distanceUnitValue = new UnitValue(profileDao.getDistanceUnit(), auxConvert);
        // Here the duration is tagged as `Unit.ms` before it is formatted and passed to the
        // challenge.
        durationUnitValue = new UnitValue(Unit.ms, runInfo.duration);

        distanceString = Utils.roundTwoDecimals(distanceUnitValue.value);
        durationString = Utils.formatMiliSecondsToHour(durationUnitValue.value);
        paceString = Utils.formatPaceMinutesFromTime(runInfo.pace);

        // Full unit name, kept apart from the short name in `distanceUnitMinName`.
        distanceUnitName = ValueUtil.StringSource.getDistanceUnitName(getContext(), profileDao.getDistanceUnit());
    }

    public void animateBackgrounds(float factor) {

        // `&&` binds tighter than `||`, so this runs for a null level or for any level other than
        // BLACK and VOLT. Factor 0 gives alpha 0 and factor 1 gives 255; factor 0.5 gives (int)
        // 127.5 = 127.
        if(runLevel == null || !runLevel.equals(LevelType.BLACK) && !runLevel.equals(LevelType.VOLT)) {

            centralBack.getBackground().setAlpha((int) (255 * factor));
            upperLeftBack.getBackground().setAlpha((int) (255 * factor));
            upperRightBack.getBackground().setAlpha((int) (255 * factor));
        }
    }

}
