package com.jalsalix.plusgps.running.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One tab of a FixedTabsView, inflated by the TabsAdapters from tab_fixed_text and
 * tab_fixed_icon2: a label or an icon, shown selected while its page is current.
 */
public class ViewPagerTabButton extends TextView {

    public ViewPagerTabButton(Context context) {
        super(context);
    }

    public ViewPagerTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPagerTabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
