/*
 * Lays out a bottom drawer from two children that are looked up by id once inflation is done. The
 * mExpanded flag is the only state. open() and close() flip it, show or hide the content, request
 * a new layout and call the matching listener. onLayout then places the handle at the bottom or
 * the top from that flag. onMeasure gives the handle its own size and the content whatever height
 * the handle leaves. While the drawer is closed, dispatchTouchEvent drops touches above the handle
 * so they reach the views underneath.
 */
package com.jalsalix.plusgps.running.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalsalix.plusgps.R;

/**
 * A drawer that rises from the bottom: closed, only its handle shows at the bottom edge; open, the
 * handle sits at the top with the content filling the space below it. Tapping the handle opens or
 * closes it. The handle and content children are named by the app:handle and app:content
 * attributes.
 */
public class SlidingDrawer extends ViewGroup {

    /**
     * Called by open() only when the drawer actually goes from closed to open, after the layout
     * request.
     */
    public interface OnDrawerOpenListener {
        public void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        public void onDrawerClosed();
    }

    private final int mHandleId;
    private final int mContentId;
    private View mHandle;
    private View mContent;
    /**
     * Starts false, which matches the content being set to GONE in onFinishInflate; onLayout and
     * dispatchTouchEvent both read it.
     */
    private boolean mExpanded;
    private OnDrawerOpenListener mOnDrawerOpenListener;
    private OnDrawerCloseListener mOnDrawerCloseListener;

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandleId = getResourceId(context, attrs, R.attr.handle);
        mContentId = getResourceId(context, attrs, R.attr.content);
    }

    private static int getResourceId(Context context, AttributeSet attrs, int attr) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        // Gives 0 when the attribute is missing from the layout, and the lookup in onFinishInflate
        // then fails with the exception.
        int id = a.getResourceId(0, 0);
        a.recycle();
        return id;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation is done, and measure, layout and touch handling all
        // assume both views are non-null from here on.
        mHandle = findViewById(mHandleId);
        mContent = findViewById(mContentId);
        if (mHandle == null || mContent == null) {
            throw new IllegalArgumentException("The handle and content attributes must refer to children");
        }
        mHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateToggle();
            }
        });
        mContent.setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
        // The content gets the height the handle leaves, e.g. 800 total with a 100 handle gives
        // 700; a handle taller than the drawer clamps it to 0.
        int contentHeight = Math.max(0, height - mHandle.getMeasuredHeight());
        mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        // The drawer always takes the full size its parent offers, whatever mode the spec carries.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int handleHeight = mHandle.getMeasuredHeight();
        // With a height of 800 and a 100 handle, a closed drawer puts the handle at 700 and the
        // content off the bottom edge; an open one puts the handle at 0 and the content at 100 to
        // 800.
        int handleTop = mExpanded ? 0 : (b - t) - handleHeight;
        mHandle.layout(0, handleTop, mHandle.getMeasuredWidth(), handleTop + handleHeight);
        mContent.layout(0, handleTop + handleHeight, mContent.getMeasuredWidth(),
                handleTop + handleHeight + mContent.getMeasuredHeight());
    }

    /**
     * Closed, only the handle takes touches, so the views behind the drawer stay usable.
     */
    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        // With the handle at 700, a touch at y 300 returns false, so the parent passes it to the
        // views behind the drawer.
        if (!mExpanded && ev.getY() < mHandle.getTop()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isOpened() {
        return mExpanded;
    }

    public void open() {
        if (!mExpanded) {
            mExpanded = true;
            mContent.setVisibility(View.VISIBLE);
            // The handle only moves when onLayout runs, so a new layout pass is needed after the
            // flag changes.
            requestLayout();
            if (mOnDrawerOpenListener != null) {
                mOnDrawerOpenListener.onDrawerOpened();
            }
        }
    }

    public void close() {
        if (mExpanded) {
            mExpanded = false;
            mContent.setVisibility(View.GONE);
            requestLayout();
            if (mOnDrawerCloseListener != null) {
                mOnDrawerCloseListener.onDrawerClosed();
            }
        }
    }

    /**
     * Opens a closed drawer and closes an open one.
     */
    public void animateToggle() {
        // The state changes at once through open() or close(); the handle moves on the next
        // layout.
        if (mExpanded) {
            close();
        } else {
            open();
        }
    }

    /**
     * Only one listener is held per event; a new one replaces the old, and null stops the calls.
     */
    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        mOnDrawerOpenListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        mOnDrawerCloseListener = listener;
    }
}
