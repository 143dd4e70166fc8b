/*
 * Sets up a time-based run-setup marker measured in minutes. setup() chooses the starting value by
 * runMode and scrolls to it. getOffset and getRecordRun give the reference value for the current
 * mode. setPresetTime(true) must come before setup(), because it makes setup() use the challenge
 * goal and makes getOffset return 0.
 */
package com.jalsalix.plusgps.runsetup;

import android.content.Context;
import android.util.AttributeSet;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.util.CustomFont;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.template.ChallengeRunTemplate;
import com.jalsalix.plusgps.model.template.RunTemplate;
import com.jalsalix.plusgps.util.Utils;

public class TimedRunSetupMarker extends RunSetupMarker {

    /**
     * When true, setup() and getOffset assume runTemplate is a ChallengeRunTemplate; any other
     * template throws ClassCastException in setup().
     */
    private boolean presetTime;
    private RunSetupMarkerScrollView markerScrollView;

    public TimedRunSetupMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup() {
        valueTextView.setTypeface(CustomFont.getTradegothic(getContext()));
        float initialValue = 0;

        typeOfRunTextView.setText(this.getResources().getString(R.string.run_setup_timed_type));

        // Mode 1 starts from lastRunValue, mode 2 starts from 0, and every other mode starts from
        // avgRunValue.
        switch (runMode) {
            case 1:
                initialValue = lastRunValue.value;
                break;
            case 2:
                ChallengeRunTemplate runChallengeTemplate = (ChallengeRunTemplate) runTemplate;
                runChallengeTemplate.getRunChallenge().getDifficulty();
                initialValue = 0;
                break;
            default:
                initialValue = avgRunValue.value;
        }

        // Overrides the mode-based start with the challenge goal and resets the scroll view's
        // initial value to 0.
        if (presetTime) {
            initialValue = ((ChallengeRunTemplate) runTemplate).getRunChallenge().getGoal().value;

            getMarkerScrollView().setInitialValue(0);
        }


        // Converts minutes to a pixel offset. For example, 30 minutes with distanceBetweenMarkers
        // 10 scrolls to 300. The int cast drops any fraction.
        this.setScrollTo((int) (initialValue * distanceBetweenMarkers), 0);
    }

    /**
     * Created lazily on first call and then reused, so every caller shares one
     * TimedRunSetupMarkerScrollView.
     */
    protected RunSetupMarkerScrollView getMarkerScrollView() {
        if (markerScrollView == null) {
            markerScrollView = new TimedRunSetupMarkerScrollView(getContext());
        }
        return markerScrollView;
    }

    @Override
    protected int getRunType() {
        return 1;
    }

    @Override
    protected float getOffset() {
        if (presetTime) {
            return 0;
        } else {
            // Mode 2 offsets by the record value and mode 1 by the last run, both converted to
            // minutes. Other modes have no offset.
            switch (runMode) {
                case 2:
                    return recordRunValue.convertTo(Unit.min);
                case 1:
                    return lastRunValue.convertTo(Unit.min);
                default:
                    return 0;
            }
        }
    }

    @Override
    protected float getRecordRun() {
        switch (runMode) {
            case 2:
                return recordRunValue.convertTo(Unit.min);
            case 1:
                return lastRunValue.convertTo(Unit.min);
            default:
                // The default case uses the record value, the same as mode 2.
                return recordRunValue.convertTo(Unit.min);
        }
    }

    @Override
    protected float getMarkersPerUnit() {
        return 1;
    }

    @Override
    protected void showCurrentValue(float value) {
        valueTextView.setText(Utils.formatMinutesToHour(value));
    }

    @Override
    protected Unit getUnit() {
        return runTemplate.getUnit(RunTemplate.Type.TIME);
    }

    public void setPresetTime(boolean presetTime) {
        this.presetTime = presetTime;
    }

}
