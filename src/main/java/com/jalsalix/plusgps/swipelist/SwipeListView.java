/*
 * Sideways drags are caught in two places, both through startsSwipe. onInterceptTouchEvent records
 * the down point and row, and it steals the gesture from the row's children. onTouchEvent catches
 * moves that reach the list directly. While swiping is set, each move shifts the row's front view,
 * and the finger lifting or a cancel picks openAnimate or closeAnimate. The gesture fields are
 * shared between both paths, and ACTION_DOWN must come first to fill them.
 */
package com.jalsalix.plusgps.swipelist;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalsalix.plusgps.R;

/**
 * A list whose rows slide sideways under the finger: the row's front view (attribute
 * swipeFrontView) moves off and shows what lies behind it. Let go past a third of the row width
 * it opens, else it closes. swipeMode: 0 none, 1 both ways, 2 right only, 3 left only. Clicks,
 * long clicks and scrolling are reported to the SwipeListViewListener; scrolling closes the
 * open rows.
 */
public class SwipeListView extends ListView {

    /**
     * isAllowed reads these values: LEFT only lets the front view move to zero or below, and RIGHT
     * only lets it move to zero or above.
     */
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;

    private int swipeMode = SWIPE_MODE_BOTH;
    /**
     * Resource id looked up inside each row. When it is 0, getFrontView returns null and no swipe
     * ever starts.
     */
    private int swipeFrontView;
    private long animationTime;
    private final int touchSlop;
    private SwipeListViewListener swipeListViewListener;

    /**
     * These fields describe the current gesture. They are filled on ACTION_DOWN in
     * onInterceptTouchEvent and read until the finger lifts.
     */
    private int downPosition = INVALID_POSITION;
    private View downFrontView;
    private float downX;
    private float downY;
    /**
     * The row's offset at touch-down, so dragging a row that is already open continues from where
     * it sits instead of jumping back.
     */
    private float downTranslation;
    /**
     * startsSwipe sets this and the finger lifting or a cancel clears it; while it is true, moves
     * go to the front view rather than to scrolling.
     */
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes in the order of their ids, as obtainStyledAttributes needs them.
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[] { R.attr.swipeAnimationTime, R.attr.swipeFrontView, R.attr.swipeMode });
        // Without the attribute, the platform's short animation time is used.
        animationTime = a.getInt(0, getResources().getInteger(android.R.integer.config_shortAnimTime));
        swipeFrontView = a.getResourceId(1, 0);
        swipeMode = a.getInt(2, SWIPE_MODE_BOTH);
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Dragging the list to scroll snaps every visible row shut at once, without
                // animation or listener calls.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    closeOpenedItems();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (swipeListViewListener != null) {
                    swipeListViewListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long click unconsumed.
                SwipeListView.this.swipeListViewListener.onLongClickFrontView(position);
                return false;
            }
        });
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    /**
     * Slides the front view of the row at position back in place.
     */
    public void closeAnimate(final int position) {
        // Only rows on screen have a front view, so closing a row that has scrolled away does
        // nothing.
        View front = getFrontView(position);
        if (front != null) {
            // The side is taken from the sign of the current offset, and the listener gets it both
            // before and after the animation.
            final boolean fromRight = front.getTranslationX() > 0;
            if (swipeListViewListener != null) {
                swipeListViewListener.onStartClose(position, fromRight);
            }
            front.animate().translationX(0).setDuration(animationTime).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (swipeListViewListener != null) {
                        swipeListViewListener.onClosed(position, fromRight);
                    }
                }
            });
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (swipeListViewListener != null) {
            swipeListViewListener.onClickFrontView(position);
        }
        return super.performItemClick(view, position, id);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeMode != SWIPE_MODE_NONE) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    // pointToPosition returns INVALID_POSITION between rows; getFrontView then
                    // finds no child, so that gesture can't start a swipe.
                    downPosition = pointToPosition((int) downX, (int) downY);
                    downFrontView = getFrontView(downPosition);
                    downTranslation = downFrontView != null ? downFrontView.getTranslationX() : 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Returning true steals the gesture from the row's children, and later events
                    // go to onTouchEvent.
                    if (startsSwipe(ev)) {
                        return true;
                    }
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // This covers a move that reaches the list directly; the ACTION_CANCEL ends the list's own
        // press and long-press on that row.
        if (!swiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            // The list lets go of the press it started.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (swiping) {
            // Starting at downX 100 with no offset, a finger at x 40 gives -60, which moves the
            // front view 60 pixels left.
            float x = downTranslation + ev.getX() - downX;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // A move in a direction the mode forbids leaves the view where it was, but the
                    // event is still consumed so the list does not scroll.
                    if (isAllowed(x)) {
                        downFrontView.setTranslationX(x);
                        if (swipeListViewListener != null) {
                            swipeListViewListener.onMove(downPosition, x);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    swiping = false;
                    float translation = downFrontView.getTranslationX();
                    // The width is divided as an int: for a 300 width the limit is 100, so an
                    // offset of -150 opens to the left and 80 closes.
                    if (Math.abs(translation) > downFrontView.getWidth() / 3) {
                        openAnimate(downPosition, downFrontView, translation > 0);
                    } else {
                        closeAnimate(downPosition);
                    }
                    return true;
            }
        }
        // Events outside a swipe keep the normal ListView handling of scrolling and clicks.
        return super.onTouchEvent(ev);
    }

    /**
     * A move sideways, further than the touch slop and more than up or down, on a row with a front
     * view.
     */
    private boolean startsSwipe(MotionEvent ev) {
        float deltaX = Math.abs(ev.getX() - downX);
        // Once set, swiping stays true until the finger lifts, so later moves return true without
        // checking the distances again.
        if (downFrontView != null && deltaX > touchSlop && deltaX > Math.abs(ev.getY() - downY)) {
            swiping = true;
        }
        return swiping;
    }

    private boolean isAllowed(float x) {
        return swipeMode == SWIPE_MODE_BOTH || (swipeMode == SWIPE_MODE_LEFT && x <= 0)
                || (swipeMode == SWIPE_MODE_RIGHT && x >= 0);
    }

    private void openAnimate(final int position, View front, final boolean toRight) {
        if (swipeListViewListener != null) {
            swipeListViewListener.onStartOpen(position, 0, toRight);
        }
        // The front view slides a full width off the row, to the side the drag went.
        front.animate().translationX(toRight ? front.getWidth() : -front.getWidth()).setDuration(animationTime)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeListViewListener != null) {
                            swipeListViewListener.onOpened(position, toRight);
                        }
                    }
                });
    }

    private void closeOpenedItems() {
        for (int i = 0; i < getChildCount(); i++) {
            // Each visible row is reset directly, without animation or listener calls.
            View front = getChildAt(i).findViewById(swipeFrontView);
            if (front != null) {
                front.setTranslationX(0);
            }
        }
    }

    private View getFrontView(int position) {
        // The position minus the first visible one gives the child index; positions off screen
        // give a null row.
        View row = getChildAt(position - getFirstVisiblePosition());
        return row != null && swipeFrontView != 0 ? row.findViewById(swipeFrontView) : null;
    }
}
