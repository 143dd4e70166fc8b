/*
 * Forwards every scroll position change of a ScrollView to one optional ScrollViewListener after
 * the ScrollView has handled it. The three constructors only pass through to ScrollView.
 */
package com.jalsalix.plusgps.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change to a ScrollViewListener.
 */
public class ObservableVerticalScroll extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public ObservableVerticalScroll(Context context) {
        super(context);
    }

    public ObservableVerticalScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableVerticalScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // super runs first, so the view has already moved when the listener hears of it.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
