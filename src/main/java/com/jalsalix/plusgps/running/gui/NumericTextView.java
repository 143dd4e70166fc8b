package com.jalsalix.plusgps.running.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the figures the screens show: ranks, distances, times and counts. The layouts name
 * it where a value goes; callers set the text and the typeface themselves.
 */
public class NumericTextView extends TextView {

    public NumericTextView(Context context) {
        super(context);
    }

    public NumericTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumericTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
