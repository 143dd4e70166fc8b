/*
 * Base dialog for the run-setup pickers. It builds an AlertDialog around a NumberPicker and has
 * the subclass fill it in setDisplayValues. On Done it passes the picker index and label to
 * onPickerDoneSelected. setup() must run before the dialog is created, because it supplies the
 * distance unit and the average, last and record run values that subclasses read while filling the
 * picker. mCurrentValue is read back from saved state under CURRENT_VALUE.
 */
package com.jalsalix.plusgps.runsetup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.util.CustomFont;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.template.RunTemplate;
import com.jalsalix.temp.Log;

public abstract class RunSetupNumberPickerBase extends DialogFragment {

    private static final String TAG = RunSetupNumberPickerBase.class.getSimpleName();
    
    protected static final String CURRENT_VALUE = "CurrentValue";

    protected NumberPicker mNumberPicker;
    protected TextView mNoRecordsText;
    protected TextView mTopSectionText;

    protected RunTemplate mRunTemplate;

    protected Unit mDistanceUnit;

    protected String mCurrentValue;

    protected UnitValue mRecordRunValue;
    protected UnitValue mAvgRunValue;
    protected UnitValue mLastRunValue;
    protected UnitValue mTwentyPercentRunValue;
    protected UnitValue mTenPercentRunValue;

    /**
     * When true, Done keeps mCurrentValue as it is instead of reading the label under the picker.
     */
    protected boolean mRecordsEmpty = false; //does the user have no records?

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null){
            mCurrentValue = savedInstanceState.getString(CURRENT_VALUE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View v = inflater.inflate(R.layout.run_setup_number_picker_dialog, null);

        mNumberPicker = (NumberPicker) v.findViewById(R.id.number_picker);
        // Without wrapping, scrolling stops at the first and last rows instead of cycling.
        mNumberPicker.setWrapSelectorWheel(false);

        // keep the soft keyboard from opening for the picker's text field
        mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        mNoRecordsText = (TextView) v.findViewById(R.id.no_records_text);

        final Typeface tradeGothic = CustomFont.getTradegothic(getActivity());

        mTopSectionText = (TextView) v.findViewById(R.id.top_section_text);
        mTopSectionText.setTypeface(tradeGothic);


        builder.setView(v)
        .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if(!mRecordsEmpty){
                    // The picker value is used as an index into the displayed labels, so
                    // subclasses must set displayed values with a minimum of 0.
                    mCurrentValue = mNumberPicker.getDisplayedValues()[mNumberPicker.getValue()];
                }

                onPickerDoneSelected(mNumberPicker.getValue(), mCurrentValue);
            }
        });

        // Runs after the views are found and before the dialog is built, so subclasses can already
        // use mNumberPicker and mTopSectionText.
        setDisplayValues();

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    protected abstract void onPickerDoneSelected(int value, String current);

    protected abstract void setDisplayValues();

    /**
     * For DISTANCE the stored numbers are kept and only given distanceUnit, with no conversion;
     * other types are converted to milliseconds. If a conversion throws, the values assigned
     * before it stay, the later ones keep their earlier contents (null on first use), and the
     * template is still stored.
     */
    public void setup(RunTemplate runTemplate, RunTemplate.Type aType, Unit distanceUnit) {

        mDistanceUnit = distanceUnit;

        try {
            if(aType == RunTemplate.Type.DISTANCE){
                mAvgRunValue = new UnitValue(mDistanceUnit,runTemplate.getAvgRun(aType).value);
                mLastRunValue = new UnitValue(mDistanceUnit, runTemplate.getLastRun(aType).value);
                mRecordRunValue = new UnitValue(mDistanceUnit, runTemplate.getRecordRun(aType).value);
            } else {
                mAvgRunValue = new UnitValue(Unit.ms, runTemplate.getAvgRun(aType).convertTo(Unit.ms));
                mLastRunValue = new UnitValue(Unit.ms, runTemplate.getLastRun(aType).convertTo(Unit.ms));
                mRecordRunValue = new UnitValue(Unit.ms, runTemplate.getRecordRun(aType).convertTo(Unit.ms));
            }
        } catch (UnsupportedOperationException uoe) {
            Log.e(TAG, "couldn't convert unitvalue", uoe);
        }

        mRunTemplate = runTemplate;
    }
}
