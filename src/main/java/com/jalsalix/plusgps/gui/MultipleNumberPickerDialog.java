/*
 * An AlertDialog that shows a row of number pickers, each followed by a unit label, and passes all
 * chosen values to an OnNumberSetListener when Done is pressed. The constructor inflates the
 * container and calls update, which rebuilds the pickers from parallel arrays of start, minimum
 * and maximum values and labels. onClick reads the pickers in order. The saved state stores each
 * value under "number" plus its index, and restoring depends on the constructor having already
 * rebuilt the same pickers.
 */
package com.jalsalix.plusgps.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;

import java.util.ArrayList;

public class MultipleNumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private static final String TAG = MultipleNumberPickerDialog.class.getSimpleName();

	private static final String NUMBER = "number";

    /**
     * Clamps every requested value into the begin and end range before handing it to the base
     * picker. For example, with range 0 to 59, 61 becomes 59 and -3 becomes 0.
     */
    public static class NonWrapNumberPicker extends NumberPicker {

        public NonWrapNumberPicker(Context context) {
            this(context, null);
        }

        public NonWrapNumberPicker(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        /**
         * The theme argument is not passed on; only the context and attrs reach the base picker.
         */
        public  NonWrapNumberPicker(Context context, AttributeSet attrs, int theme) {
            super(context, attrs);
        }


        @Override
        protected void changeCurrent(float current) {
            if (current > getEndRange()) {
                current = getEndRange();
            } else if (current < getBeginRange()) {
                current = getBeginRange();
            }
            super.changeCurrent(current);
        }
    }

	/**
	 * May be null, and then pressing Done neither reports values nor dismisses the dialog.
	 */
	private final OnNumberSetListener mCallback;

	/**
	 * The callback interface used to indicate the number has been adjusted.
	 */
	public interface OnNumberSetListener {
		/**
		 * @param number The number that was set.
		 */
		void onNumberSet(ArrayList<Integer> number);
	}
	private ArrayList<NonWrapNumberPicker> pickers;
	private int mInitialNumber;
	private int nrPickers;
	private LinearLayout numberPickersContainers;

	/**
	 * Uses CustomDialogTheme as the dialog theme.
	 */
	public MultipleNumberPickerDialog(Context context, OnNumberSetListener callBack, int[] number,
			int[] minValue, int[] maxValue, int titleId, int nrPickers, ArrayList<String> unitTextLabels) {

		this(context,R.style.CustomDialogTheme,callBack, number, minValue, maxValue,	titleId, nrPickers, unitTextLabels);
	}

	public MultipleNumberPickerDialog(Context context, int theme, OnNumberSetListener callBack, int[] number,
			int[] minValue, int[] maxValue, int titleId, int nrPickers, ArrayList<String> unitTextLabels) {
		super(context, theme);
		mCallback = callBack;
		setTitle(titleId);
		// Only the positive button is registered, and it routes to this dialog's onClick.
		setButton(BUTTON_POSITIVE, context.getText(R.string.done), this);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.number_picker_multiple_dialog, null);
		setView(view);
		numberPickersContainers  = ((LinearLayout) view.findViewById(R.id.dialog_picker_container));
		update(number, minValue, maxValue,nrPickers,unitTextLabels);
	}

	/**
	 * Each array and the label list must have at least nrOfPickers entries, or an index error is
	 * thrown. The container's children end up alternating picker, label, picker, label, and so on.
	 */
	public void update(int[] number, int[] minValue, int [] maxValue, int nrOfPickers, ArrayList<String> unitTextLabels ) {

		nrPickers = nrOfPickers;
		numberPickersContainers.removeAllViews();
		pickers = new ArrayList<NonWrapNumberPicker>();
		for (int i=0; i < nrOfPickers; i++) {
			NonWrapNumberPicker picker = new NonWrapNumberPicker(getContext());
			numberPickersContainers.addView(picker);

			picker.setRange(minValue[i], maxValue[i]);
			picker.setCurrent(number[i]);
			picker.setSpeed(150);
			pickers.add(picker);
			
			TextView labelTv = new TextView(getContext());
			numberPickersContainers.addView(labelTv);
			labelTv.setText(unitTextLabels.get(i));
			labelTv.setTextColor(getContext().getResources().getColor(R.color.nike_darkgray));
			labelTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textsize_4pt));
		}
	}


	/**
	 * The which argument is ignored. Each picker's float current value is truncated to int, and
	 * the values are listed in picker order.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (mCallback != null) {
			ArrayList<Integer> values = new ArrayList<Integer>();
			for (int i=0; i < pickers.size(); i++) {
				NonWrapNumberPicker picker = pickers.get(i);
				picker.clearFocus();
				values.add((int) picker.getCurrent());
			}
			mCallback.onNumberSet(values);
			dialog.dismiss();

		}
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		// The keys are "number0", "number1" and so on, one float per picker.
		for (int i=0; i < pickers.size(); i++) {
			NonWrapNumberPicker picker = pickers.get(i);
			state.putFloat(NUMBER+i, picker.getCurrent());
		}
		return state;
	}


	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		for (int i=0; i < pickers.size(); i++) {
			// Loops over the current pickers. Extra saved keys are ignored, and a missing key
			// reads as 0.
			int number = (int) savedInstanceState.getFloat(NUMBER+i);
			NonWrapNumberPicker picker = pickers.get(i);
			picker.setCurrent(number);
		}
	}

}
