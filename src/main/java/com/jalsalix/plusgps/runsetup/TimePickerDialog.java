/*
 * Builds a picker of run durations and reports the chosen one to the host activity. It always has
 * 720 rows of whole minutes from 1 to 720, and it adds the best, average and last run times when
 * they are set and non-zero. When a best run exists it also adds the best run plus 10% and plus
 * 20%. All values are sorted into one list, the special rows get labels, and the display text,
 * short text and UnitValue are kept at the same index for the Done callback.
 */
package com.jalsalix.plusgps.runsetup;

import android.app.Activity;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Picker of run durations in one-minute steps up to twelve hours (720 rows), plus rows for the
 * best, average and last runs and for the best run increased by 10% and 20%.
 */
public class TimePickerDialog extends RunSetupNumberPickerBase {
    /**
     * 720 one-minute rows end at 720 minutes, which is exactly MAX_TIME_HOURS.
     */
    private static final int NUM_INTERVAL_ROWS = 720;
    private static final int MAX_TIME_HOURS = 12;
    /**
     * Twelve hours is 43,200,000 ms, which fits in an int.
     */
    private static final int MAX_TIME_MILLIS = 1000 * 60 * 60 * MAX_TIME_HOURS;
    private static final int MILLIS_PER_MIN = 1000 * 60;


    private OnTimeDialogDoneListener mListener;

    /**
     * Unlabelled time text for each row, in the same order as the displayed rows.
     */
    private final ArrayList<String> mAbbreviatedStrings = new ArrayList();

    public static TimePickerDialog newInstance() {
        return new TimePickerDialog();
    }

    /**
     * Target values in sorted row order, parallel to the displayed values and mAbbreviatedStrings.
     */
    private UnitValue[] mTimeUnitValuesArray;

    @Override
    protected void setDisplayValues() {
        mTopSectionText.setText(getString(R.string.run_setup_how_long));

        ArrayList displayList = new ArrayList();
        ArrayList<UnitValue> timeUV = new ArrayList<UnitValue>();
        // populate the array with 720 rows of intervals
        for (int i = 1; i <= NUM_INTERVAL_ROWS; i++) {
            // Row i is i minutes, so i=1 gives 60,000 ms and i=720 gives 43,200,000 ms.
            timeUV.add(new UnitValue(Unit.ms, MILLIS_PER_MIN * i));
        }

        // A zero value is treated as absent, so no best row and no percentage rows are added.
        if (mRecordRunValue != null && mRecordRunValue.value != 0) {
            // best run 1
            timeUV.add(mRecordRunValue);
            // build +10% run
            mTenPercentRunValue = new UnitValue(Unit.ms, mRecordRunValue.value + (mRecordRunValue.value * 0.1f));
            // build +20% run
            mTwentyPercentRunValue = new UnitValue(Unit.ms, mRecordRunValue.value + (mRecordRunValue.value * 0.2f));

            timeUV.add(mTenPercentRunValue);
            timeUV.add(mTwentyPercentRunValue);
        }
        if (mAvgRunValue != null && mAvgRunValue.value != 0)
            timeUV.add(mAvgRunValue);
        if (mLastRunValue != null && mLastRunValue.value != 0)
            timeUV.add(mLastRunValue);

        // Sorting merges the special values among the minute rows by time; the sort is stable, so
        // equal times keep their insertion order.
        Collections.sort(timeUV);
        // populate all the rows for this picker
        String displayTime;
        for (int i = 0; i < timeUV.size(); i++) {
            UnitValue uv = timeUV.get(i);
            displayTime = Utils.formatMiliSecondsToHour(uv.value);
            // Compared by reference, not value, so only the added object is labelled; a minute row
            // with the same time stays plain.
            if (uv == mRecordRunValue) {
                displayTime = String.format(getString(R.string.run_setup_challenge_run_template), displayTime, getString(R.string.run_setup_bestrun));
            } else if (uv == mAvgRunValue) {
                displayTime = String.format(getString(R.string.run_setup_challenge_run_template), displayTime, getString(R.string.run_setup_avgrun));
            } else if (uv == mLastRunValue) {
                displayTime = String.format(getString(R.string.run_setup_challenge_run_template), displayTime, getString(R.string.run_setup_lastrun));
            } else if (uv == mTenPercentRunValue) {
                displayTime = String.format(getString(R.string.run_setup_challenge_run_template), displayTime, getString(R.string.run_setup_10percentrun));
            } else if (uv == mTwentyPercentRunValue) {
                displayTime = String.format(getString(R.string.run_setup_challenge_run_template), displayTime, getString(R.string.run_setup_20percentrun));
            }
            displayList.add(displayTime);
            // Added once per row, in step with displayList, so the two lists share indexes.
            mAbbreviatedStrings.add(Utils.formatMiliSecondsToHour(uv.value));
        }

        String[] valuesArray = (String[]) displayList.toArray(new String[displayList.size()]);
        mTimeUnitValuesArray = timeUV.toArray(new UnitValue[timeUV.size()]);

        mNumberPicker.setMinValue(0);
        mNumberPicker.setMaxValue(valuesArray.length - 1);
        mNumberPicker.setDisplayedValues(valuesArray);

    }

    @Override
    protected void onPickerDoneSelected(int filteredIndex, String displayValue) {
        // The row index selects the matching short text and value from the parallel collections
        // built in setDisplayValues.
        mListener.onTimePickerDone(mAbbreviatedStrings.get(filteredIndex),
                                   mTimeUnitValuesArray[filteredIndex]);
    }

    // Container Activity must implement this interface
    public interface OnTimeDialogDoneListener {
        public void onTimePickerDone(final String displayValue, final UnitValue targetValue);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the listener so we can send events to the host
            mListener = (OnTimeDialogDoneListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnTimeDialogDoneListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released so the detached host activity is no longer referenced.
        mListener = null;
    }
}
