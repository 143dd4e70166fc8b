package com.jalsalix.plusgps.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports scrolling, touches and the stop of a scroll to a
 * HorizontalScrollViewListener, and that can be made not scrollable by touch.
 */
public class ObservableHorizontalScroll extends HorizontalScrollView {

    /**
     * How often startIsScrollerFinishedTask compares the scroll position.
     */
    private static final int SCROLL_CHECK_DELAY = 100;

    private HorizontalScrollViewListener scrollViewListener;
    private boolean isScrollable = true;
    private boolean touching;
    private int lastScrollX;

    private final Runnable scrollerFinishedTask = new Runnable() {
        @Override
        public void run() {
            // Stopped once the finger is up and the position held still for one check.
            if (!touching && lastScrollX == getScrollX()) {
                if (scrollViewListener != null) {
                    scrollViewListener.onScrollStopped(ObservableHorizontalScroll.this, getScrollX(), getScrollY());
                }
            } else {
                lastScrollX = getScrollX();
                postDelayed(this, SCROLL_CHECK_DELAY);
            }
        }
    };

    public ObservableHorizontalScroll(Context context) {
        super(context);
    }

    public ObservableHorizontalScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(HorizontalScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void setIsScrollable(boolean isScrollable) {
        this.isScrollable = isScrollable;
    }

    /**
     * Watches the scroll until it stops, then calls onScrollStopped once.
     */
    public void startIsScrollerFinishedTask() {
        removeCallbacks(scrollerFinishedTask);
        lastScrollX = getScrollX();
        postDelayed(scrollerFinishedTask, SCROLL_CHECK_DELAY);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isScrollable) {
            return false;
        }
        touching = ev.getAction() != MotionEvent.ACTION_UP && ev.getAction() != MotionEvent.ACTION_CANCEL;
        if (scrollViewListener != null) {
            scrollViewListener.onTouchChanged(ev);
        }
        return super.onTouchEvent(ev);
    }
}
