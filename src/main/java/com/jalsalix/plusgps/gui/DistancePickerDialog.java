package com.jalsalix.plusgps.gui;

import android.content.Context;

import com.jalsalix.plusgps.R;

/**
 * DistancePickerDialog is an instance of NumberPickerDialog that is designed to be used 
 * with DistancePicker.
 * 
 * @see NumberPickerDialog
 */
public class DistancePickerDialog extends NumberPickerDialog {

	public DistancePickerDialog(Context context,
			OnNumberSetListener callBack, float minValue, float maxValue,
			float startingValue, int thousands, String suffix) {
		// Uses the distance layout and CustomDialogTheme; every other argument is passed through
		// to NumberPickerDialog.
		super(context, R.layout.distance_picker_dialog, R.style.CustomDialogTheme, callBack, minValue,
				maxValue, startingValue, thousands, suffix);
	}

}
