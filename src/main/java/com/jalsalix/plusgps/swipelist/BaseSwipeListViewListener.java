/*
 * Implements every SwipeListViewListener call as a no-op, so a subclass overrides only what it
 * needs. onChangeSwipeMode returns -1 rather than nothing.
 */
package com.jalsalix.plusgps.swipelist;

import android.widget.AbsListView;

/**
 * A SwipeListViewListener that does nothing, for owners that handle only a few of the calls.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

    @Override
    public void onListChanged() {
    }

    @Override
    public void onMove(int position, float x) {
    }

    /**
     * SwipeListView passes 0 as the action.
     */
    @Override
    public void onStartOpen(int position, int action, boolean toRight) {
    }

    @Override
    public void onStartClose(int position, boolean fromRight) {
    }

    @Override
    public void onClosed(int position, boolean fromRight) {
    }

    @Override
    public void onOpened(int position, boolean toRight) {
    }

    /**
     * SwipeListView calls this from performItemClick before the normal item click is handled.
     */
    @Override
    public void onClickFrontView(int position) {
    }

    @Override
    public void onClickBackView(int position) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onLongClickFrontView(int position) {
    }

    @Override
    public void onDismiss(int[] reverseSortedPositions) {
    }

    /**
     * -1 keeps the list's own swipe mode.
     */
    @Override
    public int onChangeSwipeMode(int position) {
        return -1;
    }
}
