package com.jalsalix.plusgps.swipelist;

import android.widget.AbsListView;

/**
 * Callbacks a swipe list sends to its owner. Opening and closing each produce a start call before
 * the animation and a finished call after it. Front-view clicks arrive before the list's own
 * onclick. onChangeSwipeMode lets the owner pick the swipe type per position.
 */
public interface SwipeListViewListener {

	/**
	 * Called when the list changed
	 */
	void onListChanged();

	/**
	 * Called when the user is moving the list
	 * @param position Position in list
	 * @param x x-position that the user is moving
	 */
	void onMove(int position, float x);

	/**
	 * It is called before the animation when an item is being opened
	 * @param position Position in list
	 * @param toRight Should be open to right
	 */
	void onStartOpen(int position, int action, boolean toRight);

	/**
	 * It is called before the animation when an item is being closed
	 * @param position Position in list
	 * @param fromRight Is currently opened to right
	 */
	void onStartClose(int position, boolean fromRight);

	/**
	 * It is called after the animation when an item is closed
	 * @param position Position in list
	 * @param fromRight Is currently opened to right
	 */
	void onClosed(int position, boolean fromRight);

	/**
	 * It is called after the animation when an item is open
	 * @param position Position in list
	 * @param toRight Should be open to right
	 */
	void onOpened(int position, boolean toRight);

	/**
	 * Called when the user clicks on the front view before the list call onclick()
	 * @param position Position in list
	 */
	void onClickFrontView(int position);

	/**
	 * Called when the user clicks on the back view
	 * @param position Position in list
	 */
	void onClickBackView(int position);

	/**
	 * Called after the list onScroll()
	 */
	void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

	/**
	 * Called after the list onLongClick()
	 */
	void onLongClickFrontView(int position);

	/**
	 * Called before dismiss items
	 */
	void onDismiss(int[] reverseSortedPositions);

	/**
	 * Called to determine the type of swipe
	 */
	int onChangeSwipeMode(int position);
	
}
