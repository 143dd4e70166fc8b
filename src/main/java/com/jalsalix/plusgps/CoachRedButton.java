/*
 * Adds a red selector background and white text to CoachButton's font and text handling.
 */
package com.jalsalix.plusgps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class CoachRedButton extends CoachButton {

	public CoachRedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.coach_red_button_selector);
		setTextColor(Color.WHITE);
	}

}
