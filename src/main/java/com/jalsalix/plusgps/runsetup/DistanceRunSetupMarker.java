/*
 * A run-setup marker for distance runs. setup picks a starting value in the current distance unit
 * from the run mode (last run, record, level distance or average), or from a challenge goal when
 * presetDistance is set, and scrolls to the matching pixel position. refresh converts the current
 * value into a new unit and scrolls again, with isConfiguring set while it does so. The overrides
 * of getOffset, getRecordRun, getMarkersPerUnit and getUnit supply distance values to
 * RunSetupMarker, and getMarkerScrollView creates the scroll view once, as a level or plain
 * distance variant depending on the profile's show-level state.
 */
package com.jalsalix.plusgps.runsetup;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.template.ChallengeRunTemplate;
import com.jalsalix.plusgps.model.template.ProfileRunTemplate;
import com.jalsalix.plusgps.util.Constants;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;

public class DistanceRunSetupMarker extends RunSetupMarker {

    private RunSetupMarkerScrollView markerScrollView;
    /**
     * When true, setup takes its value from the ChallengeRunTemplate goal and refresh does
     * nothing, so it has to be set through setPresetDistance before setup runs.
     */
    private boolean presetDistance;
    private int scrollPosition;

    public DistanceRunSetupMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup() {
        typeOfRunTextView.setText(this.getResources().getString(R.string.run_setup_distance_type));
        float scrollToPositionInUnit = 0;
        // Modes 1 and 2 start from the last run and the record, mode 3 casts runTemplate to
        // ProfileRunTemplate and so needs that template type, and every other mode starts from the
        // average run.
        switch (runMode) {
            case 1:
                scrollToPositionInUnit = lastRunValue.convertTo(distanceUnit);
                break;
            case 2:
                scrollToPositionInUnit = recordRunValue.convertTo(distanceUnit);
                break;
            case 3:
                scrollToPositionInUnit = LevelType.getDistanceTillNextLevel(((ProfileRunTemplate)runTemplate).getDistance());
                break;
            default:
                scrollToPositionInUnit = avgRunValue.convertTo(distanceUnit);
                break;
        }

        // A preset distance overrides the mode-based value, needs runTemplate to be a
        // ChallengeRunTemplate, and resets the scroll view's initial value to 0.
        if (presetDistance) {
            scrollToPositionInUnit = ((ChallengeRunTemplate) runTemplate).getRunChallenge().getGoal().value;
            getMarkerScrollView().setInitialValue(0);
        }

        // Value minus getOffset, times spacing times 10, gives pixels. For example, 5.0 units with
        // no offset and distanceBetweenMarkers 8 gives 400.
        scrollPosition = (int) ((scrollToPositionInUnit - getOffset()) * distanceBetweenMarkers * 10.0f);
        setScrollTo(scrollPosition, 0);
    }

    @Override
    public void refresh(Unit newUnit) {
        if (!presetDistance) {
            isConfiguring = true;

            super.refresh(newUnit);

            // currentValue is still in the old distanceUnit here, so it is converted before
            // setDistanceUnit switches units; for example 5 km becomes about 3.11 mi.
            float positionInNewUnit = UnitValue.convert(distanceUnit, currentValue, newUnit);

            setDistanceUnit(newUnit);
            // Uses the same formula as setup, but rounds up with Math.ceil where setup truncates.
            scrollPosition = (int) Math.ceil((positionInNewUnit - getOffset()) * distanceBetweenMarkers * 10.0f);
            setScrollTo(scrollPosition, 0);
            isConfiguring = false;
        }
    }

    @Override
    protected RunSetupMarkerScrollView getMarkerScrollView() {
        // Created on the first call and cached, so later calls return the same instance even if
        // the show-level state changes afterwards.
        if (markerScrollView == null) {
            if (ProfileDao.getInstance(getContext()).getShowLevelState() == Constants.SHOW_LEVEL_STATE_SHOW) {
                markerScrollView = new LevelRunSetupMarkerScrollView(getContext());
            } else {
                markerScrollView = new DistanceRunSetupMarkerScrollView(getContext());
            }
        }

        return markerScrollView;
    }

    @Override
    protected int getRunType() {
        // 2 is the distance run type; PaceRunSetupMarker returns 1.
        return 2;
    }

    @Override
    protected float getOffset() {
        // The offset is the value the scroll origin stands for: the last run in mode 1, the record
        // in mode 2, and zero in other modes or with a preset distance; setup and refresh subtract
        // it before converting to pixels.
        float offset = 0;
        if (!presetDistance) {
            switch (runMode) {
                case 1:
                    offset = lastRunValue.convertTo(distanceUnit);
                    break;
                case 2:
                    offset = recordRunValue.convertTo(distanceUnit);
                    break;
            }
        }

        return offset;
    }

    @Override
    protected float getRecordRun() {
        float recordRunInUnit = 0;
        // Mode 1 reports the last run, and every other mode, including the default, reports the
        // record.
        switch (runMode) {
            case 1:
                recordRunInUnit = lastRunValue.convertTo(distanceUnit);
                break;
            case 2:
                recordRunInUnit = recordRunValue.convertTo(distanceUnit);
                break;
            default:
                recordRunInUnit = recordRunValue.convertTo(distanceUnit);
        }

        return recordRunInUnit;
    }

    @Override
    protected float getMarkersPerUnit() {
        // Ten markers per distance unit, the same factor of 10 used when setup and refresh turn
        // values into pixels.
        return 10.0f;
    }

    @Override
    protected Unit getUnit() {
        return distanceUnit;
    }

    @Override
    protected void showCurrentValue(float distance) {
        // The number is bold and rounded to two decimals, followed by the localized unit name made
        // smaller by nested small tags.
        valueTextView.setText(Html.fromHtml("<b>"+Utils.roundTwoDecimals(distance)+"</b><small><small>"+ ValueUtil.StringSource.getUnitName(getContext(), distanceUnit)+"<small><small>"));
    }

    @Override
    public void onChange(float distanceChanged) {
        showCurrentValue(distanceChanged);
        // The label is set back to the distance type on every change, before the base class
        // handles the change.
        typeOfRunTextView.setText(this.getResources().getString(R.string.run_setup_distance_type));
        super.onChange(distanceChanged);
    }

    public void setPresetDistance(boolean presetDistance) {
        this.presetDistance = presetDistance;
    }
}
