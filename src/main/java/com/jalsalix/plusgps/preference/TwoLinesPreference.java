package com.jalsalix.plusgps.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * Checkable settings row with a title and a summary line. A click flips the checked state before
 * onClick returns, so subclasses read the new state after super.onClick().
 */
public class TwoLinesPreference extends CheckBoxPreference {

    public TwoLinesPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
