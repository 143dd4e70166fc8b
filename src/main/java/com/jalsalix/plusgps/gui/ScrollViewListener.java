package com.jalsalix.plusgps.gui;

/**
 * Receives scroll change notifications from an ObservableVerticalScroll.
 */

public interface ScrollViewListener
{

    /**
     * The new position comes before the old one, with x before y in each pair.
     */
    void onScrollChanged(ObservableVerticalScroll scrollView, int newx, int newy, int oldx, int oldy);

}
