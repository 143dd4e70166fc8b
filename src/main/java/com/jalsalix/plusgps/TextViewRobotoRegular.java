/*
 * TextView that applies the Roboto Regular typeface from CustomFont in every constructor, so the
 * font is in place whether built in code or inflated from XML.
 */
package com.jalsalix.plusgps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalsalix.plusgps.common.util.CustomFont;

/**
 * TextView Roboto-Regular.
 */
public class TextViewRobotoRegular extends TextView {

    public TextViewRobotoRegular(final Context context) {

        super(context);

        setTypeface(CustomFont.getRobotoRegular(context));

    }

    public TextViewRobotoRegular(final Context context, final AttributeSet attrs) {

        super(context, attrs);

        setTypeface(CustomFont.getRobotoRegular(context));

    }

    public TextViewRobotoRegular(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);

        setTypeface(CustomFont.getRobotoRegular(context));

    }

}
