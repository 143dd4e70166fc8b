package com.jalsalix.plusgps.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsalix.plusgps.R;

/**
 * A dialog with one NumberPicker (R.id.number_picker in its layout) and the unit after it. Done
 * reports the picked number.
 */
public class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private static final String NUMBER = "number";

    private final OnNumberSetListener mCallback;

    private final NumberPicker mNumberPicker;

    private final TextView mUnitLabel;

    /**
     * The callback interface used to indicate the number has been adjusted.
     */
    public interface OnNumberSetListener {
        /**
         * @param number The number that was set.
         */
        void onNumberSet(float number);
    }

    public NumberPickerDialog(Context context, OnNumberSetListener callBack, float number, float minValue,
            float maxValue, int titleId, String suffix) {
        this(context, R.layout.number_picker_dialog, R.style.CustomDialogTheme, callBack, number, minValue,
                maxValue, titleId, suffix);
    }

    public NumberPickerDialog(Context context, int layoutId, int theme, OnNumberSetListener callBack, float number,
            float minValue, float maxValue, int titleId, String suffix) {
        super(context, theme);
        mCallback = callBack;
        setTitle(titleId);
        setButton(BUTTON_POSITIVE, context.getText(R.string.done), this);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutId, null);
        setView(view);

        mNumberPicker = (NumberPicker) view.findViewById(R.id.number_picker);
        mNumberPicker.setRange(minValue, maxValue);
        mNumberPicker.setCurrent(number);
        mNumberPicker.setSpeed(150);

        mUnitLabel = new TextView(context);
        mUnitLabel.setText(suffix);
        ((ViewGroup) mNumberPicker.getParent()).addView(mUnitLabel);
    }

    /**
     * Sets the number, its range and the unit shown after it, for a dialog shown again.
     */
    public void update(float number, float minValue, float maxValue, String suffix) {
        mNumberPicker.setRange(minValue, maxValue);
        mNumberPicker.setCurrent(number);
        mUnitLabel.setText(suffix);
    }

    public void onClick(DialogInterface dialog, int which) {
        if (mCallback != null) {
            // Takes a value still being typed.
            mNumberPicker.clearFocus();
            mCallback.onNumberSet(mNumberPicker.getCurrent());
            dialog.dismiss();
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putFloat(NUMBER, mNumberPicker.getCurrent());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mNumberPicker.setCurrent(savedInstanceState.getFloat(NUMBER));
    }
}
