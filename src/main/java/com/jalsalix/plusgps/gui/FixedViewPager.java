package com.jalsalix.plusgps.gui;

import android.content.Context;
import android.util.AttributeSet;

import com.jalsalix.plusgps.running.gui.RunningViewPager;

/**
 * A pager that is not paged by swiping: its pages (a list with swipe-to-delete rows, a graph
 * scrolled sideways) keep the horizontal moves, and tabs change the page.
 */
public class FixedViewPager extends RunningViewPager {

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFixed(true);
    }

    public FixedViewPager(Context context) {
        super(context);
        setFixed(true);
    }
}
