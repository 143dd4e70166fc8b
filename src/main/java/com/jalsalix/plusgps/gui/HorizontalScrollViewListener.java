package com.jalsalix.plusgps.gui;

import android.view.MotionEvent;

/**
 * Interface definition for a callback to be invoked when HorizontalScrollViewListener view has been scrolled.
 * <ul>
 * <li>{@link #onScrollChanged(ObservableHorizontalScroll, int, int, int, int)} provides changes on horizontal scrolly</li>
 * <li>{@link #onScrollStopped(ObservableHorizontalScroll, int, int)}  determine when scrolling stopped</li>
 * <li>{@link #onTouchChanged(MotionEvent)}  reports touch events</li>
 * </ul>
 */
public interface HorizontalScrollViewListener {

	/**
	 * Called when ObservableScrollView view has been scrolled
	 * @param scrollView default observablescrollview type
	 * @param x current position x
	 * @param y current position y
	 * @param oldx last position x
	 * @param oldy last position y
	 */
	public void onScrollChanged(ObservableHorizontalScroll scrollView, int x, int y, int oldx, int oldy);

	/**
	 * Called when ObservableScrollView view has reached a stop point on scrolling
	 * @param scrollView default observablescrollview type
	 * @param x current position x
	 * @param y current position y
	 */
	public void onScrollStopped(ObservableHorizontalScroll scrollView, int x, int y);
	
	/**
	 * Called when ObservableScrollView view has been touched
	 * @param event MotionEvent
	 */
	public void onTouchChanged(MotionEvent event);

	
}
