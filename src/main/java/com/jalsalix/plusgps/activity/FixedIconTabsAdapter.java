package com.jalsalix.plusgps.activity;

import android.app.Activity;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.gui.NikePlusTabsAdapter;

/**
 * The icon tabs of the activities screen: list, then graph.
 */
public class FixedIconTabsAdapter extends NikePlusTabsAdapter {

    public FixedIconTabsAdapter(Activity context) {
        super(context);
        mIcons = new int[] { R.drawable.activity_tabs_list, R.drawable.activity_tabs_graph };
    }
}
