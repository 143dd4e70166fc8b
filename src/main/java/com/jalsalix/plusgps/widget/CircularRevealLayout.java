package com.jalsalix.plusgps.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalsalix.temp.Log;

/**
 * A custom circular reveal FrameLayout. The reveal will be modulated based on the setting of
 * {@link #setProgress(float)}. Set to 0 for completely closed, and 1 for completely open. Anything
 * in between will show a partially revealed version. The {@link #setEpicenter(int, int)} will
 * adjust where the epicenter of the circular reveal is.
 * <p>
 * Set {@link #setEpicenter(int, int)} before calling {@link #setProgress(float)}. The view will
 * clip its own image when the progress is in between 0 and 1. The view also makes sure that it is
 * not drawn when the progress == 1.
 */
public class CircularRevealLayout extends FrameLayout {

    private static final String TAG = CircularRevealLayout.class.getSimpleName();

    /**
     * A simple convenience duration for animating the opening of this view which defaults to 300ms.
     */
    public static final int DEFAULT_OPEN_DURATION_MILLIS = 300;

    /**
     * A simple convenience duration for animating the closing of this view which defaults to 300ms.
     */
    public static final int DEFAULT_CLOSE_DURATION_MILLIS = 300;

    private int mMaxRadius;
    private int mEpicenterX;
    private int mEpicenterY;
    /**
     * Corner coordinates of this view as four x,y pairs, filled in onSizeChanged; all zero until
     * the first size change.
     */
    private final int[] mViewBounds = new int[8];

    private float mProgress;
    private final Path mRevealPath = new Path();

    private ValueAnimator mAnimator;

    // Keeps track if the view is currently clipping or not.
    private boolean mIsClipping = false;

    public CircularRevealLayout(Context context) {
        this(context, null);
    }

    public CircularRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The background setters below do nothing, so the constructor goes through super to make the
     * background transparent.
     */
    public CircularRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Clear the background color.
        super.setBackgroundColor(Color.TRANSPARENT);

        // Use a hardware layer by default; a software layer is only used while clipping.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    /**
     * All background setters are ignored because a background is drawn outside drawChild's clip
     * and would fill the revealed hole.
     */
    @Override
    public void setBackgroundColor(int color) {
        // Not allow this to change the background. The code will handle any background work.
        Log.d(TAG, "ignoring background modification");
    }

    @Override
    public void setBackground(Drawable background) {
        // Not allow this to change the background. The code will handle any background work.
        Log.d(TAG, "ignoring background modification");
    }

    @Override
    public void setBackgroundResource(int resId) {
        // Not allow this to change the background. The code will handle any background work.
        Log.d(TAG, "ignoring background modification");
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Not allow this to change the background. The code will handle any background work.
        Log.d(TAG, "ignoring background modification");
    }

    @TargetApi(21)
    @Override
    public void setBackgroundTintList(ColorStateList tint) {
        // Not allow this to change the background. The code will handle any background work.
        Log.d(TAG, "ignoring background modification");
    }

    @TargetApi(21)
    @Override
    public void setBackgroundTintMode(PorterDuff.Mode tintMode) {
        // Not allow this to change the background. The code will handle any background work.
        Log.d(TAG, "ignoring background modification");
    }

    /**
     * Convenience method to open this view with a default open animation which is
     * {@link #DEFAULT_OPEN_DURATION_MILLIS} milliseconds.
     */
    public void open() {
        open(DEFAULT_OPEN_DURATION_MILLIS);
    }

    /**
     * Opens this view with an animation of the given duration.
     *
     * @param durationMillis the duration of the open animation in milliseconds.
     */
    public void open(long durationMillis) {
        // Cancel any running animation.
        if (mAnimator != null) {
            // Cancelling first keeps two animators from driving setProgress at the same time.
            mAnimator.cancel();
        }

        // Starts from the current progress so reversing mid-animation continues smoothly; the
        // remaining distance still takes the full duration.
        mAnimator = ValueAnimator.ofFloat(getProgress(), 1f);
        mAnimator.setDuration(durationMillis);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /**
     * Convenience method to close this view with a default close animation which is
     * {@link #DEFAULT_CLOSE_DURATION_MILLIS} milliseconds.
     */
    public void close() {
        close(DEFAULT_CLOSE_DURATION_MILLIS);
    }

    /**
     * Closes this view with an animation of the given duration.
     *
     * @param durationMillis the duration of the close animation in milliseconds.
     */
    public void close(long durationMillis) {
        // Cancel any running animation.
        if (mAnimator != null) {
            mAnimator.cancel();
        }

        // Like open(): starts from the current progress and takes the full duration however far it
        // has to go.
        mAnimator = ValueAnimator.ofFloat(getProgress(), 0f);
        mAnimator.setDuration(durationMillis);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /**
     * Convenience method to adjust where the epicenter of the reveal is.
     *
     * @param epicenterX the x position of the epicenter relative to this view.
     * @param epicenterY the y position of the epicenter relative to this view.
     */
    public void setEpicenter(int epicenterX, int epicenterY) {
        mEpicenterX = epicenterX;
        mEpicenterY = epicenterY;
        // Computed from mViewBounds; before the first size change that gives the distance from the
        // epicenter to the origin, and onSizeChanged recomputes it.
        mMaxRadius = computeSmallestCircle(mEpicenterX, mEpicenterY, mViewBounds);
        updateClippingPath();
        invalidate();
    }

    public void setEpicenter(View view) {
        // Figure out the current location and then set the epicenter.
        final int[] rootViewLocation = new int[2];
        final int[] viewLocation = new int[2];

        getLocationOnScreen(rootViewLocation);
        view.getLocationOnScreen(viewLocation);

        // Screen positions are subtracted so the epicenter is relative to this layout, at the
        // view's center; e.g. layout at (0, 100) and a 20x20 view at (40, 160) give (50, 70).
        int epicenterX = (viewLocation[0] - rootViewLocation[0]) + (view.getWidth() / 2);
        int epicenterY = (viewLocation[1] - rootViewLocation[1]) + (view.getHeight() / 2);
        setEpicenter(epicenterX, epicenterY);
    }

    /**
     * Retrieves the last epicenter set via {@link #setEpicenter(int, int)}.
     */
    public Point getEpicenter() {
        return new Point(mEpicenterX, mEpicenterY);
    }

    /**
     * A value from 0f to 1f, 0 being closed 1 being completely open. It is probably best to
     * use {@link #open()} and {@link #close()} for animating the opening and closing.
     */
    public void setProgress(float progress) {
        // Validate that the progress is in between 0 and 1.
        if (progress < 0.0d) {
            progress = 0f;
        } else if (progress > 1f) {
            progress = 1f;
        }

        // At 1 the hole covers the whole view, so nothing would be drawn; an INVISIBLE view also
        // receives no touch events.
        if (progress == 1f) {
            // We do not want to be visible at the full progress.
            setVisibility(INVISIBLE);

        } else {
            // We want to draw the image so make sure that the view is visible.
            setVisibility(VISIBLE);
        }

        if (progress > 0.0f && progress < 1.0f) {
            // Switch to a software layer while the reveal path is clipping.
            if (!mIsClipping) {
                // mIsClipping makes the layer type switch only on entering or leaving the open
                // range (0, 1), not on every animation frame.
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                mIsClipping = true;
            }

        } else {
            if (mIsClipping) {
                setLayerType(LAYER_TYPE_HARDWARE, null);
                mIsClipping = false;
            }
        }

        // Stored before updateClippingPath, which reads mProgress for the radius.
        mProgress = progress;

        updateClippingPath();

        // Force a re-draw so that the clipping is reflected.
        invalidate();
    }

    /**
     * Convenience method to determine if a point is contained in the view at the current progress.
     *
     * @param x the x coordinate to check.
     * @param y the y coordinate to check.
     * @return true if the x,y point lies within the current bounds, and false otherwise.
     */
    public boolean isRevealed(int x, int y) {
        if (mProgress == 0f) {
            return false;

        } else if (mProgress == 1f) {
            return true;

        } else {
            // Squared distances avoid a square root; the strict < leaves points on the circle
            // unrevealed, e.g. radius 500 at progress 0.5 and a point 150, 200 away: 62500 is not
            // below 62500.
            boolean isXIn = (mEpicenterX - x) * (mEpicenterX - x) + (mEpicenterY - y) * (mEpicenterY - y) <
                    mMaxRadius * mProgress * mMaxRadius * mProgress;

            if (isXIn) {
                return true;
            } else {
                return false;
            }
        }
    }

    private boolean isRevealed(MotionEvent event) {
        // Event coordinates are relative to this view, rounded to whole pixels.
        return isRevealed(Math.round(event.getX()), Math.round(event.getY()));
    }

    /**
     * With onTouchEvent: touches in the hole reach neither the children nor this view and go to
     * the views below; elsewhere children get them first and this view consumes whatever they
     * leave.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Keep events in the revealed area away from the children; onTouchEvent then lets them
        // pass through.
        return isRevealed(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consume touch events only outside the revealed area.
        return !isRevealed(event);
    }

    public float getProgress() {
        return mProgress;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Make sure the radius and view bounds are set because they are used by updateClippingPath().
        getViewBounds(this, mViewBounds);
        // Bounds must be refreshed before the radius, which is computed from them.
        mMaxRadius = computeSmallestCircle(mEpicenterX, mEpicenterY, mViewBounds);

        updateClippingPath();
    }

    @Override
    public boolean isOpaque() {
        // The views below this one must always be drawn.
        return false;
    }

    /**
     * Called to update the circular clip reveal path.
     */
    private void updateClippingPath() {
        mRevealPath.reset();
        // Radius grows linearly with progress, e.g. a maximum of 500 at 0.3 gives 150.
        mRevealPath.addCircle(mEpicenterX, mEpicenterY, mMaxRadius * mProgress, Path.Direction.CW);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Nothing is clipped when the progress is 0, so the child draws as usual.
        if (mProgress == 0.0f) {
            // At progress 0 the circle has radius 0, so skipping the clip only saves work.
            return super.drawChild(canvas, child, drawingTime);
        }

        int save = canvas.save();
        // DIFFERENCE draws children only outside the circle, so the circle is a hole that grows
        // with progress.
        canvas.clipPath(mRevealPath, Region.Op.DIFFERENCE);
        boolean more = super.drawChild(canvas, child, drawingTime);
        // Restoring per child keeps this clip from stacking onto the next child's.
        canvas.restoreToCount(save);

        return more;
    }

    /**
     * Convenience method for getting the view bounds as specified below at the corners. Should
     * be of size 8. [top-left_x,  top-left-y,
     *                top-right-x, top-right-y,
     *                bottom-left-x, bottom-left-y,
     *                bottom-right-x, bottom-right-y].
     */
    private static void getViewBounds(View view, int[] viewBounds) {

        // Top-left
        viewBounds[0] = 0;
        viewBounds[1] = 0;

        // Top-right
        viewBounds[2] = view.getWidth();
        viewBounds[3] = 0;

        // Bottom-left
        viewBounds[4] = 0;
        viewBounds[5] = view.getHeight();

        // Bottom-right
        viewBounds[6] = view.getWidth();
        viewBounds[7] = view.getHeight();
    }

    /**
     * Computes the smallest circle centered at a point.
     *
     * @param x          the x coordinate of the point to use as the center.
     * @param y          the y coordinate of the point to use as the center.
     * @param viewBounds view bounds of at least size 8.
     * @return the radius of a circle centered at (x, y) that will fit all of the viewBounds inside
     * of it.
     */
    private static int computeSmallestCircle(int x, int y, int[] viewBounds) {
        // Returns the largest corner distance, so the circle at progress 1 covers the whole view:
        // a 300x400 view with the epicenter at (0, 0) gives 500.
        int radiusParamSq = 0;

        // Walks x,y pairs; an odd trailing element is ignored and an empty array yields 0.
        for (int index = 0; viewBounds.length >= (index + 2); index += 2) {
            int bx = viewBounds[index];
            int by = viewBounds[index + 1];

            // Test this corner to see if the the radius is larger.
            int rSq = (y - by) * (y - by) + (x - bx) * (x - bx);

            if (rSq > radiusParamSq) {
                // Keep the largest squared distance so far.
                radiusParamSq = rSq;
            }
        }

        // Rounded to the nearest pixel, e.g. a squared distance of 62600 gives 250.2, so 250.
        return Math.round((float) Math.sqrt(radiusParamSq));
    }
}
