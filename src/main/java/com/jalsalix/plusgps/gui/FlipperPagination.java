/*
 * Keeps an ordered list of page indicator units alongside its child views and marks one of them as
 * selected. addItem appends a unit to both the list and the layout, and setItemSelected walks the
 * list by position. reset swaps in an empty list without removing views already added, so later
 * indices count from the units added after the reset.
 */
package com.jalsalix.plusgps.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalsalix.temp.Log;

import java.util.ArrayList;

/**
 * This class will allow pagination of items.
 */
public class FlipperPagination extends LinearLayout {

    /**
     * Constants
     */
    private static final String TAG = FlipperPagination.class.getSimpleName();

    /**
     * Member variables
     */
    private ArrayList<FlipperPaginationUnit> pages = new ArrayList<FlipperPaginationUnit>();

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public FlipperPagination(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clear the list of pages.
     */
    public void reset() {
        pages = new ArrayList<FlipperPaginationUnit>();
    }

    /**
     * Add a page to the pagination
     */
    public void addItem(FlipperPaginationUnit fpu) {
        Log.d(TAG, "Adding page at index " + (pages.size() + 1));
        pages.add(fpu);
        this.addView(fpu);
    }

    /**
     * An index outside the list selects nothing and deselects every unit.
     */
    public void setItemSelected(int index) {
        Log.d(TAG, "Set item selected " + index + " of " + pages.size());
        for (int i = 0; i < pages.size(); i++) {
            if (i == index) {
                pages.get(i).setItemSelected(true);
            } else {
                pages.get(i).setItemSelected(false);
            }
        }
    }
}
