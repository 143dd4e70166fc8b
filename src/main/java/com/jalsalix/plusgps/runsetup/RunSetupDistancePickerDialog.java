/*
 * Builds the choices for a distance picker dialog. They are 1000 steps of 0.1 in the current
 * distance unit, plus these extra rows: the user's record run with targets 10% and 20% above it,
 * the average and last runs, and the four race distances for miles or kilometres. The rows are
 * sorted and labelled into two parallel lists, a full label shown in the picker and a shorter one.
 * On Done, the picker index selects both the short label and its UnitValue, which go to the
 * hosting activity, which must implement OnDistancePickerDoneListener.
 */
package com.jalsalix.plusgps.runsetup;

import android.app.Activity;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class RunSetupDistancePickerDialog extends RunSetupNumberPickerBase {

    private static final int MAX_NUM_MILES = 100;
    private static final float INCREMENT_VALUE = 0.1f;
    /**
     * Steps i = 1..1000 times 0.1 give 0.1 up to 100.0, in whichever unit mDistanceUnit holds.
     */
    private static final int NUM_INTERVAL_ROWS = 1000;

    /**
     * Race rows are recognised later by reference (==), not by value, so these shared instances
     * are what gets the race label.
     */
    private static final UnitValue NUM_MILES_5K = new UnitValue(Unit.mi, 3.11f);
    private static final UnitValue NUM_MILES_10K = new UnitValue(Unit.mi, 6.21f);
    private static final UnitValue NUM_MILES_HALF_MARATHON = new UnitValue(Unit.mi, 13.11f);
    private static final UnitValue NUM_MILES_MARATHON = new UnitValue(Unit.mi, 26.22f);

    private static final UnitValue NUM_KM_5K = new UnitValue(Unit.km, 5);
    private static final UnitValue NUM_KM_10K = new UnitValue(Unit.km, 10);
    private static final UnitValue NUM_KM_HALF_MARATHON = new UnitValue(Unit.km, 21.1f);
    private static final UnitValue NUM_KM_MARATHON = new UnitValue(Unit.km, 42.2f);

    /**
     * Indexed by picker position, in step with mAbbreviatedStrings and the displayed labels.
     */
    private UnitValue[] mDistanceUnitValuesArray;
    private ArrayList<String> mAbbreviatedStrings;
    private OnDistancePickerDoneListener mListener;

    public interface OnDistancePickerDoneListener {
        /**
         * the challenge run string and unitvalue of the selected item in the picker
         */
        void onDistancePickerDone(String challengeRunTextSmall, UnitValue finalRunValue);
    }

    public static RunSetupDistancePickerDialog newInstance() {
        return new RunSetupDistancePickerDialog();
    }

    @Override
    protected void setDisplayValues() {

        mTopSectionText.setText(getString(R.string.run_setup_how_far));

        final ArrayList<String> displayStrings = new ArrayList<String>();
        final ArrayList<UnitValue> unitValues = new ArrayList<UnitValue>();

        mAbbreviatedStrings = new ArrayList<String>();
        
        for(int i=1; i<=NUM_INTERVAL_ROWS; i++){
            unitValues.add(new UnitValue(mDistanceUnit, INCREMENT_VALUE * i));
        }

        boolean isMetric = mDistanceUnit.equals(Unit.km);

        // A null or zero record adds no record row and no percentage targets; for a record of 5.0
        // the targets are 5.0 + 0.5 = 5.5 and 5.0 + 1.0 = 6.0, in mDistanceUnit.
        if(mRecordRunValue != null && mRecordRunValue.value != 0f){
            unitValues.add(mRecordRunValue);
            mTenPercentRunValue = new UnitValue(mDistanceUnit,mRecordRunValue.value + (mRecordRunValue.value*.1f) );
            mTwentyPercentRunValue = new UnitValue(mDistanceUnit, mRecordRunValue.value + (mRecordRunValue.value*.2f));
            unitValues.add(mTenPercentRunValue);
            unitValues.add(mTwentyPercentRunValue);
        }

        if(mAvgRunValue != null && mAvgRunValue.value != 0f){
            unitValues.add(mAvgRunValue);
        }

        if(mLastRunValue != null && mLastRunValue.value != 0f){
            unitValues.add(mLastRunValue);
        }

        if(isMetric){
            unitValues.add(NUM_KM_5K);
            unitValues.add(NUM_KM_10K);
            unitValues.add(NUM_KM_HALF_MARATHON);
            unitValues.add(NUM_KM_MARATHON);
        } else {
            unitValues.add(NUM_MILES_5K);
            unitValues.add(NUM_MILES_10K);
            unitValues.add(NUM_MILES_HALF_MARATHON);
            unitValues.add(NUM_MILES_MARATHON);
        }

        // Sorts with UnitValue's own ordering; equal numbers are all kept, so 5.0 from the steps
        // and the 5 km race row both appear as separate rows.
        Collections.sort(unitValues);

        for(int i=0; i<unitValues.size(); i++){

            // Every row shows its number through Utils.roundTwoDecimals, so float steps such as
            // 0.1f * 3 print as a short value.
            final String unitValueString=  Utils.roundTwoDecimals(unitValues.get(i).value);

            String runString = null, smalltextString= null;

            if(mDistanceUnit.equals(Unit.km)){
                runString = String.format(getString(R.string.measure_unit_km_and_value), unitValueString);
            } else {
                runString = String.format(getString(R.string.measure_unit_miles_and_value), unitValueString);
            }

            smalltextString = runString;

            // Reference comparison means only the inserted record, average, last, target and race
            // objects get a label; a plain step with the same number stays unlabelled, and the
            // first matching branch wins.
            if(unitValues.get(i) == mRecordRunValue) {
                runString = String.format(getString(R.string.run_setup_challenge_run_template), runString, getString(R.string.run_setup_bestrun));
            } else if(unitValues.get(i) == mLastRunValue){

                runString = String.format(getString(R.string.run_setup_challenge_run_template), runString, getString(R.string.run_setup_lastrun));
            } else if(unitValues.get(i) == mAvgRunValue){
                runString = String.format(getString(R.string.run_setup_challenge_run_template), runString, getString(R.string.run_setup_avgrun));
            } else if(unitValues.get(i) == mTenPercentRunValue){
                runString = String.format(getString(R.string.run_setup_challenge_run_template), runString, getString(R.string.run_setup_10percentrun));
            } else if(unitValues.get(i) == mTwentyPercentRunValue){
                runString = String.format(getString(R.string.run_setup_challenge_run_template), runString, getString(R.string.run_setup_20percentrun));
            } else if((unitValues.get(i) == NUM_KM_5K) || (unitValues.get(i) == NUM_MILES_5K)){
                runString = String.format(getString(R.string.run_setup_challenge_run_template), runString, getString(R.string.coach_5k));
                smalltextString = runString;
            } else if((unitValues.get(i) == NUM_KM_10K) || (unitValues.get(i) == NUM_MILES_10K)){
                runString = String.format(getString(R.string.run_setup_challenge_run_template), runString, getString(R.string.coach_10k));
                smalltextString = runString;
            } else if((unitValues.get(i) == NUM_KM_HALF_MARATHON) || (unitValues.get(i) == NUM_MILES_HALF_MARATHON)){
                smalltextString = String.format(getString(R.string.run_setup_challenge_run_template), runString, getString(R.string.run_setup_half_marathon_abbrev));
                runString = String.format(getString(R.string.run_setup_challenge_run_template), runString, getString(R.string.coach_half_marathon));
            } else if((unitValues.get(i) == NUM_KM_MARATHON) ||(unitValues.get(i) == NUM_MILES_MARATHON) ) {
                smalltextString = String.format(getString(R.string.run_setup_challenge_run_template), runString, getString(R.string.run_setup_full_marathon_abbrev));
                runString = String.format(getString(R.string.run_setup_challenge_run_template), runString, getString(R.string.coach_marathon));
            }

            displayStrings.add(runString);
            mAbbreviatedStrings.add(smalltextString);
        }

        // The picker range is set to 0..n-1 so that its value is a direct index into both lists.
        final String displayedValues[] = displayStrings.toArray(new String[displayStrings.size()]);
        mDistanceUnitValuesArray = unitValues.toArray(new UnitValue[unitValues.size()]);
        mNumberPicker.setMinValue(0);
        mNumberPicker.setMaxValue(displayedValues.length -1);
        mNumberPicker.setDisplayedValues(displayedValues);
    }

    @Override
    protected void onPickerDoneSelected(int value, String current) {
        // The picker index chooses both results; the current label passed in is not used here.
        mListener.onDistancePickerDone(mAbbreviatedStrings.get(value), mDistanceUnitValuesArray[value]);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity is the only listener, so a host without the interface fails on
            // attach with a clearer message.
            mListener = (OnDistancePickerDoneListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDistancePickerDoneListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener reference is cleared on detach so the dialog stops pointing at the activity
        // it left.
        mListener = null;
    }
}
