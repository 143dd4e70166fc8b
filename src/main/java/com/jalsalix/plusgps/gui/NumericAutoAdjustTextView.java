/*
 * Sets up an AutoAdjustTextView as usual, then replaces its typeface with the font returned by
 * CustomFont.getTradegothic.
 */
package com.jalsalix.plusgps.gui;

import android.content.Context;
import android.util.AttributeSet;

import com.jalsalix.plusgps.common.util.CustomFont;

/**
 * An AutoAdjustTextView with a numeric font applied.
 */
public class NumericAutoAdjustTextView extends AutoAdjustTextView {

    public NumericAutoAdjustTextView(final Context context) {
        super(context);
    }

    public NumericAutoAdjustTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();

        // Skipped when the view is drawn in the layout editor, so the preview keeps the default
        // typeface.
        if (!isInEditMode()) {
            setTypeface(CustomFont.getTradegothic(getContext()));
        }
    }
}
