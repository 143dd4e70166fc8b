package com.jalsalix.plusgps.activity;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tabs of the activities screen: running.gui's FixedTabsView, under the name its layout and
 * ActivitiesFragment use.
 */
public class FixedTabsView extends com.jalsalix.plusgps.running.gui.FixedTabsView {

    public FixedTabsView(Context context) {
        super(context);
    }

    public FixedTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
