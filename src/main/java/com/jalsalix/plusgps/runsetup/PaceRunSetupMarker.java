/*
 * Marker for pace runs, working in minutes. setup labels the control as a speed run, shows the
 * record in mode 2 and scrolls to the record's position at one marker spacing per minute. The
 * record tiers are 90% and 80% of the record time, and lower values are better, so
 * hasCrushedRecord and hasBeatenRecord test for values at or below a threshold.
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
import com.jalsalix.temp.Log;

/**
 * Displays the control for a Pace Run
 */
public class PaceRunSetupMarker extends RunSetupMarker {

    public PaceRunSetupMarker(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected float getRecordRun10X() {
        // A faster pace takes less time, so the 10% tier is 0.9 of the record; for example a 30
        // min record gives 27.
        return getRecordRun() * 0.9f;
    }

    protected float getRecordRun20X() {
        return getRecordRun() * 0.8f;
    }

    @Override
    public void setup() {
        typeOfRunTextView.setText(this.getResources().getString(R.string.run_setup_speed_type));
        valueTextView.setTypeface(CustomFont.getTradegothic(this.getContext()));
        // Only mode 2 sets the value text here, and the cast requires runTemplate to be a
        // ChallengeRunTemplate in that mode.
        if (runMode == 2) {
            valueTextView.setText(Utils.formatMinutesToHour(recordRunValue.convertTo(Unit.min)));
            ((ChallengeRunTemplate) runTemplate).getRunChallenge().getDifficulty();
        }

        // Minutes times spacing gives pixels, truncated, with no offset because getOffset is 0;
        // for example 25.5 min at spacing 8 gives 204.
        int scrollPosition = (int) (recordRunValue.convertTo(Unit.min) * distanceBetweenMarkers);

        Log.w(TAG, "SCROLL POSITION "+scrollPosition);
        scrollView.scrollTo(scrollPosition, 0);
    }

    @Override
    protected RunSetupMarkerScrollView getMarkerScrollView() {
        return new PaceRunSetupMarkerScrollView(getContext());
    }

    @Override
    protected int getRunType() {
        return 1;
    }

    @Override
    protected float getOffset() {
        return 0;
    }

    @Override
    protected float getRecordRun() {
        return recordRunValue.convertTo(Unit.min);
    }

    @Override
    protected float getMarkersPerUnit() {
        return 1.0f;
    }

    @Override
    protected void showCurrentValue(float time) {
        // Negative times are clamped to zero before formatting.
        if(time < 0)
            time = 0;

        String formattedString = Utils.formatMinutesToHour(time);
        valueTextView.setText(formattedString);
    }

    @Override
    protected boolean hasCrushedRecord(float currentValue) {
        // At or below recordRun10 counts as crushed, for example 27 min or less against a 30 min
        // record.
        return currentValue <= recordRun10;
    }

    @Override
    protected boolean hasBeatenRecord(float currentValue) {
        // Beaten covers the band above recordRun10 up to and including recordRun, so the two
        // checks never both hold.
        return currentValue <= recordRun && currentValue > recordRun10;
    }

    @Override
    protected Unit getUnit() {
        // The unit comes from the run template's TIME unit.
        return runTemplate.getUnit(RunTemplate.Type.TIME);
    }
}
