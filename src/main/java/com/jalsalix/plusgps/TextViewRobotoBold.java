/*
 * TextView that applies the Roboto Bold typeface from CustomFont in every constructor, so the font
 * is in place however the view is created.
 */
package com.jalsalix.plusgps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalsalix.plusgps.common.util.CustomFont;

/**
 * TextView Roboto-Bold.
 */
public class TextViewRobotoBold extends TextView {

    /**
     * The typeface is set after the super call, once the base view is built.
     */
    public TextViewRobotoBold(final Context context) {
        super(context);

        setTypeface(CustomFont.getRobotoBold(context));
    }

    public TextViewRobotoBold(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setTypeface(CustomFont.getRobotoBold(context));
    }

    public TextViewRobotoBold(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        setTypeface(CustomFont.getRobotoBold(context));
    }

}
