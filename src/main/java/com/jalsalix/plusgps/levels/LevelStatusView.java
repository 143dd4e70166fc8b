/*
 * Plain RelativeLayout subclass that adds no behaviour; each of its three constructors only
 * forwards its arguments to the matching RelativeLayout constructor.
 */
package com.jalsalix.plusgps.levels;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LevelStatusView extends RelativeLayout {

    public LevelStatusView(Context context) {
        super(context);
    }

    public LevelStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LevelStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
