/*
 * A vertical ScrollView whose fading edges are drawn in a fixed light gray color resource instead
 * of being derived from the view's background.
 */
package com.jalsalix.plusgps.runsetup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.jalsalix.plusgps.R;

public class RunSetupOptionScrollView extends ScrollView {

    public RunSetupOptionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getSolidColor() {
        // Solid background color used for the fading edges.
        return getResources().getColor(R.color.nike_lightgray2);
    }
}
