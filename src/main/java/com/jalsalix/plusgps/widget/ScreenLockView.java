/*
 * Implements a lock overlay as a state machine: lock() and unlock() switch state at once or start
 * value animations whose end listeners commit the next state. While locked, onTouchEvent lets a
 * press inside the handle start an unlock drag, keeps the handle within a ring around its rest
 * point, and on release either unlocks or animates the handle back. All state changes pass through
 * setState, which fades the label and notifies the registered Callbacks. Animators only write the
 * animated value fields and invalidate; onDraw reads them with the handle position to paint the
 * scrim, target ring, handle and label.
 */
package com.jalsalix.plusgps.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.util.CustomFont;
import com.jalsalix.temp.Log;

import java.util.Locale;

/**
 * Custom view that presents a scrim across the entire view bounds and a handle that unlocks
 * the screen when dragged out to the edge of the surrounding target. State changes are reported
 * to the registered callbacks.
 */
public class ScreenLockView extends View {

    /**
     * An interface for callbacks when user interactions with the {@link ScreenLockView} occur.
     */
    public static interface Callbacks {
        /**
         * Called after mState already holds the new state, with the state it replaced; it fires
         * only when the state actually changes.
         */
        public void onStateChanged(ScreenLockView view, int previousState);
        /**
         * Progress runs 0 to 1 while locking and 1 to 0 while unlocking, so 1 means fully locked;
         * the non-animated lock and unlock report exactly 1 or 0.
         */
        public void onTransitionAnimationUpdate(ScreenLockView view, float progress);
    }

    /**
     * All sizes below are in dp and are rounded to whole pixels in the constructor; at density 2
     * the 40 dp handle radius becomes 80 px.
     */
    private static final int DEFAULT_HANDLE_RADIUS_DP = 40;
    private static final int DEFAULT_TARGET_RADIUS_DP = 100;
    private static final int DEFAULT_HANDLE_STROKE_WIDTH_DP = 2;
    private static final int DEFAULT_TARGET_STROKE_WIDTH_DP = 1;
    /**
     * Extra margin beyond the target ring before the dragged handle is clamped; see
     * clampHandleToUnlockRadius.
     */
    private static final int DEFAULT_TARGET_UNLOCK_OVERSHOOT_DP = 2;
    private static final int DEFAULT_ICON_PADDING_DP = 28;
    private static final int DEFAULT_TEXT_SIZE_DP = 24;
    private static final int DEFAULT_TEXT_MARGIN_TOP_DP = 12;
    /**
     * Rest position of the handle, which is also the center of the target ring; applied once the
     * view first has a nonzero size.
     */
    private static final int DEFAULT_HANDLE_REST_BOTTOM_MARGIN_PORTRAIT_DP = 100;
    private static final int DEFAULT_HANDLE_REST_RIGHT_MARGIN_LANDSCAPE_DP = 100;
    /**
     * Negative, so the landscape rest point sits slightly above the vertical center.
     */
    private static final int DEFAULT_HANDLE_REST_Y_OFFSET_LANDSCAPE_DP = -10;

    /**
     * Full time for the handle to grow from scale 1 to HANDLE_GRAB_SCALE_MAX; partial changes get
     * a proportional share of it.
     */
    private static final long HANDLE_GRAB_DURATION_MILLIS = 300;
    /**
     * Used as the duration of both the lock and the unlock animations.
     */
    private static final long HANDLE_RESET_UNLOCKED_DURATION_MILLIS = 300;
    /**
     * Speed in dp per second for returning a released handle to rest, so the duration grows with
     * the distance.
     */
    private static final float RESET_LOCKED_SPEED = 200;
    /**
     * Peak scale of the held handle; it also sets the scrim strength in onDraw and part of the
     * clamp radius.
     */
    private static final float HANDLE_GRAB_SCALE_MAX = 1.25f;

    private static final long TARGET_SHOW_DURATION_MILLIS = 500;
    private static final long TARGET_HIDE_DURATION_MILLIS = 500;

    private static final long TEXT_FADE_DURATION_MILLIS = 300;

    /**
     * Label alpha is the animated 0..255 value times this, so fully shown text draws at alpha 153.
     */
    private static final float TEXT_BASE_ALPHA = 0.6f;

    /**
     * isLocked treats every state except STATE_UNLOCKED as locked, including the locking and
     * unlocking transitions.
     */
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_LOCKING = 1;
    public static final int STATE_LOCKED = 2;
    public static final int STATE_UNLOCK_DRAG = 3;
    public static final int STATE_RESET_LOCKED = 4;
    public static final int STATE_UNLOCKING = 5;

    /**
     * lock and unlock animate for any value other than NO_ANIMATION.
     */
    public static final int NO_ANIMATION = 0;
    public static final int ANIMATE = 1;

    static final String TAG = ScreenLockView.class.getSimpleName();

    /**
     * One Paint shared by all drawing; each draw helper resets it through setFillPaint or
     * setStrokePaint before use, which also clears its shader, typeface and text size.
     */
    private final Paint mPaint = new Paint();

    private final int mTargetColor = Color.WHITE;
    private final int mHandleColor = Color.rgb(0x10, 0x10, 0x10);
    private final int mHandleStrokeColor = Color.rgb(0xC0, 0xC0, 0xC0);
    private final int mTextColor = Color.rgb(0xC0, 0xC0, 0xC0);
    /**
     * Null in edit mode, where the custom font is not loaded.
     */
    private final Typeface mTypeface;

    // State
    private int mState = STATE_UNLOCKED;
    private boolean mIsDragging = false;
    /**
     * A 0..1 measure of how far the drag has reached toward the unlock threshold; it scales the
     * target fill opacity.
     */
    private float mHandleUnlockProgress;

    /**
     * Last finger position; written only in STATE_UNLOCK_DRAG and read again on release to decide
     * whether to unlock.
     */
    private float mDragX;
    private float mDragY;
    /**
     * Current handle center in view pixels; the drag, the handle animators and resetHandle write
     * it.
     */
    int mHandleX;
    int mHandleY;
    private final int mHandleRadius;
    private final int mTargetRadius;
    private final int mHandleStrokeWidth;
    private final int mTargetStrokeWidth;
    private final int mTargetUnlockOvershoot;
    private final int mIconPadding;
    private final int mTextSize;
    private final int mTextMarginTop;
    private final Drawable mIcon;
    private final String mText;
    private Callbacks mCallbacks;

    /**
     * Handle rest point and center of the target ring; stays 0,0 until the first layout with a
     * nonzero size.
     */
    int mHandleRestX;
    int mHandleRestY;

    // Animations
    private ValueAnimator mHandleAnimator;
    private ValueAnimator mHandleGrabAnimator;
    private ValueAnimator mTargetRadiusAnimator;
    private ValueAnimator mTargetAlphaAnimator;
    private ValueAnimator mTextAlphaAnimator;
    /**
     * Kept so that lock() can abort an unlock in progress.
     */
    private ValueAnimator mUnlockAnimator;
    /**
     * Values written by the animators and read by onDraw: handle alpha 0..255, grab scale
     * 1..HANDLE_GRAB_SCALE_MAX, target ring radius in px (0 until the first showTarget), and
     * target and label alpha 0..255.
     */
    int mHandleAlphaAnimatedValue = 255;
    float mHandleGrabScaleAnimatedValue = 1;
    int mTargetRadiusAnimatedValue = 0;
    int mTargetAlphaAnimatedValue = 255;
    int mTextAlphaAnimatedValue = 0;

    /**
     * Read once at construction; portrait slides the handle in from below and draws the label,
     * landscape fades the handle in and omits the label.
     */
    final boolean mIsPortrait;
    private final Rect mIconBounds = new Rect();
    /**
     * Bounds of mText, measured once in the constructor and used to center the label and place its
     * baseline.
     */
    private final Rect mTextMeasure = new Rect();

    /**
     * Converts sizes, loads and tints the icon, prepares and measures the label, and defers
     * rest-point placement until the first layout.
     */
    public ScreenLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Convert the default dimensions from dp to px.
        final float density = getResources().getDisplayMetrics().density;
        mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Adding 0.5 before the cast rounds to the nearest pixel: 100 dp at density 2.625 gives
        // 262.5 + 0.5, stored as 263.
        mTargetRadius = (int) (DEFAULT_TARGET_RADIUS_DP * density + 0.5f);
        mTargetUnlockOvershoot = (int) (DEFAULT_TARGET_UNLOCK_OVERSHOOT_DP * density + 0.5f);
        mHandleRadius = (int) (DEFAULT_HANDLE_RADIUS_DP * density + 0.5f);
        mHandleStrokeWidth = (int) (DEFAULT_HANDLE_STROKE_WIDTH_DP * density + 0.5f);
        mTargetStrokeWidth = (int) (DEFAULT_TARGET_STROKE_WIDTH_DP * density + 0.5f);
        mIconPadding = (int) (DEFAULT_ICON_PADDING_DP * density + 0.5f);
        mTextSize = (int) (DEFAULT_TEXT_SIZE_DP * density + 0.5f);
        mTextMarginTop = (int) (DEFAULT_TEXT_MARGIN_TOP_DP * density + 0.5f);
        mIcon = getResources().getDrawable(R.drawable.in_run_locked);
        // MULTIPLY with the light gray stroke color tints the icon to match the handle outline.
        mIcon.setColorFilter(mHandleStrokeColor, PorterDuff.Mode.MULTIPLY);
        // The label is stored upper-cased using the default locale's rules.
        mText = getResources().getString(R.string.run_screen_locked).toUpperCase(Locale.getDefault());

        // Set up paint.
        mPaint.reset();
        // Layout previews skip the custom font lookup and measure with the default typeface.
        if (!this.isInEditMode()) {
            mTypeface = CustomFont.getTradegothic(context);
            mPaint.setTypeface(mTypeface);
        } else {
            mTypeface = null;
        }
        mPaint.setTextSize(mTextSize);
        mPaint.getTextBounds(mText, 0, mText.length(), mTextMeasure);

        // Wait until we know our size before set initial handle position.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // Layout passes with a zero size are ignored and the listener stays registered.
                if (getWidth() != 0 && getHeight() != 0) {
                    if (mIsPortrait) {
                        mHandleRestX = getWidth() / 2;
                        // Portrait: horizontally centered, 100 dp above the bottom edge.
                        mHandleRestY = getHeight() - (int) (DEFAULT_HANDLE_REST_BOTTOM_MARGIN_PORTRAIT_DP * density + 0.5f);
                    } else {
                        mHandleRestX = getWidth() - (int) (DEFAULT_HANDLE_REST_RIGHT_MARGIN_LANDSCAPE_DP * density + 0.5f);
                        // Landscape: 100 dp in from the right, slightly above center; the cast
                        // truncates toward zero, so at density 2 the offset is -19.5 stored as -19
                        // px.
                        mHandleRestY = getHeight() / 2 + (int) (DEFAULT_HANDLE_REST_Y_OFFSET_LANDSCAPE_DP * density + 0.5f);
                    }
                    mHandleX = mHandleRestX;
                    mHandleY = mHandleRestY;
                    Log.d(TAG, "handle start: (" + mHandleX + ", " + mHandleY + ")");

                    // removeOnGlobalLayoutListener exists from Jelly Bean on; older releases only
                    // have the deprecated name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
    }

    public ScreenLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenLockView(Context context) {
        this(context, null);
    }

    /**
     * Registers a callback to be invoked when the state changes
     * @param callbacks The callbacks, or null to clear the callbacks
     */
    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * @return Whether the screen is currently locked and interactions should be disabled.
     */
    public boolean isLocked() {
        return mState != STATE_UNLOCKED;
    }

    /**
     * Locks the screen.
     * When locked, the {@link ScreenLockView} will appear and begin accepting touch events.
     *
     * @param animated whether to animate into the locked state
     */
    public void lock(int animated) {
        // An unlock in progress loses its listeners before the cancel; otherwise the cancel would
        // still run its end listener and set STATE_UNLOCKED after this lock.
        if (mUnlockAnimator != null) {
            mUnlockAnimator.removeAllListeners();
            mUnlockAnimator.cancel();
        }
        if (animated != NO_ANIMATION) {
            animateLock();
        } else {
            // Immediate path: full handle alpha, the locked state, a final progress of 1 and the
            // handle back at rest, with no animation.
            mHandleAlphaAnimatedValue = 255;
            setState(STATE_LOCKED);
            dispatchOnTransitionAnimationUpdate(1);
            resetHandle();
            invalidate();
        }
    }

    /**
     * Unlocks the screen.
     * When unlocked, the {@link ScreenLockView} will disappear and stop accepting touch events.
     *
     * @param animated whether to animate into the unlocked state
     */
    public void unlock(int animated) {
        if (animated != NO_ANIMATION) {
            animateUnlock();
        } else {
            // Immediate path sets the state and reports progress 0; onDraw then paints nothing.
            setState(STATE_UNLOCKED);
            dispatchOnTransitionAnimationUpdate(0);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.v(TAG, "onTouchEvent:" + event.getAction()
                + " (" + event.getX() + ", " + event.getY() + ")");
        // A press inside the handle starts a drag and breaks out so the code below moves the
        // handle to the finger at once. Any other press while locked is consumed and only flashes
        // the target ring. While unlocked the press returns false, so views below receive it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (shouldHandleTouchDown(event.getX(), event.getY())) {
                    handleTouchDown();
                    break;
                } else if (isLocked()) {
                    Log.d(TAG, "captured touch event");
                    // Signal that the touch event should be captured.
                    animateTargetHint();
                    return true;
                } else {
                    Log.d(TAG, "ignored touch down");
                }
                return false;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release and cancel end the drag the same way, and the event is always consumed.
                handleTouchUp();
                invalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                // Intentionally empty case fall through
                break;

            default:
                // Other actions, such as secondary pointers, go to the default View handling.
                return super.onTouchEvent(event);
        }

        // In unlocking mode, update the handle position with the finger position, but clamped to
        // the unlock radius.
        if (mState != STATE_UNLOCK_DRAG) {
            // Moves outside a drag, such as those after a press beside the handle, are consumed
            // without changing anything.
            return true;
        }
        mDragX = event.getX();
        mDragY = event.getY();
        clampHandleToUnlockRadius();
        invalidate();
        return true;
    }

    /**
     * Only LOCKED and RESET_LOCKED accept a grab, so the handle can be caught while it is still
     * sliding back. The squared distance is rounded and compared with the squared radius, with no
     * square root: with an 80 px radius, a touch 60 px right and 50 px below the center gives 6100
     * <= 6400 and grabs.
     */
    private boolean shouldHandleTouchDown(float touchX, float touchY) {
        switch (mState) {
        case STATE_RESET_LOCKED:
        case STATE_LOCKED:
            final float dX = mHandleX - touchX;
            final float dY = mHandleY - touchY;
            if ((int) (dX * dX + dY * dY + 0.5f) <= mHandleRadius * mHandleRadius) {
                return true;
            } else {
                break;
            }
        }

        return false;
    }

    /**
     * Enters STATE_UNLOCK_DRAG, starts the grow and scrim animation and expands the target ring.
     */
    private void handleTouchDown() {
        setDragging(true);
        switch (mState) {
        case STATE_RESET_LOCKED:
            // Stops the return-to-rest animation; Animator.cancel still delivers its end listener
            // if it was running, which snaps the handle to rest and sets LOCKED just before the
            // drag state is set below.
            if (mHandleAnimator != null) {
                mHandleAnimator.cancel();
            }
            // fall through
        case STATE_LOCKED:
            setState(STATE_UNLOCK_DRAG);
            animateHandleGrab(true);
            showTarget();
            break;
        case STATE_LOCKING:
            // ignored
            break;
        }
    }

    /**
     * Clamps the handle position to the maximum unlock radius.
     */
    private void clampHandleToUnlockRadius() {
        final int cX = mHandleRestX;
        final int cY = mHandleRestY;

        // Offset of the finger from the rest point, rounded to whole pixels.
        final int dX = (int) (mDragX - cX + 0.5f);
        final int dY = (int) (mDragY - cY + 0.5f);
        final float dist2 = dX * dX + dY * dY;

        // Outer clamp radius: the target ring, the small overshoot and the grown handle radius. At
        // density 2 that is 200 + 4 + 1.25 * 80 = 304 px.
        final float unlockRadius = mTargetRadius + mTargetUnlockOvershoot + HANDLE_GRAB_SCALE_MAX * mHandleRadius;
        final float unlockRadius2 = unlockRadius * unlockRadius;

        // Distance at which progress reaches 1, the same threshold handleTouchUp uses to unlock:
        // 200 + 80 = 280 px at density 2.
        final float handleRadius = mTargetRadius + mHandleRadius;
        final float handleRadius2 = handleRadius * handleRadius;

        if (dist2 <= unlockRadius2) {
            mHandleX = (int) (mDragX + 0.5f);
            mHandleY = (int) (mDragY + 0.5f);

            // Progress is a ratio of squared distances, so it rises slowly at first: a 140 px drag
            // gives 19600 / 78400 = 0.25.
            mHandleUnlockProgress = dist2 / handleRadius2;
            if (mHandleUnlockProgress > 1) {
                mHandleUnlockProgress = 1;
            }
        } else {
            // Beyond the clamp the handle sits on the clamp circle along the finger's direction;
            // dist is nonzero here because dist2 exceeds a positive squared radius. A finger 608
            // px straight right of rest puts the handle 304 px right of it.
            final float dist = (float) Math.sqrt(dist2);
            final float unlockRadius1 = (float) Math.sqrt(unlockRadius2);

            mHandleX = (int) (mHandleRestX + (dX / dist * unlockRadius1 + 0.5f));
            mHandleY = (int) (mHandleRestY + (dY / dist * unlockRadius1 + 0.5f));

            mHandleUnlockProgress = 1;
        }
    }

    /**
     * Only a release during an unlock drag changes anything; the ring then fades and the handle
     * shrinks back whether or not it unlocks.
     */
    private void handleTouchUp() {
        setDragging(false);

        switch (mState) {
        case STATE_UNLOCK_DRAG: {
            hideTarget();
            animateHandleGrab(false);

            final int cX = mHandleRestX;
            final int cY = mHandleRestY;

            // The decision uses the last raw finger position, not the clamped handle, so the
            // handle can sit out to the clamp radius while the unlock threshold is target plus
            // handle radius.
            final int dX = (int) (mDragX - cX + 0.5f);
            final int dY = (int) (mDragY - cY + 0.5f);
            final float dist2 = dX * dX + dY * dY;

            final float unlockRadius = mTargetRadius + mHandleRadius;
            final float unlockRadius2 = unlockRadius * unlockRadius;

            // At density 2, a release 280 px or more from rest unlocks; at 150 px the handle
            // returns at 200 dp/s, 75 dp taking 375 ms, and ends in LOCKED.
            if (dist2 >= unlockRadius2) {
                setState(STATE_UNLOCKING);
                animateUnlock();
            } else {
                setState(STATE_RESET_LOCKED);
                animateHandle(mHandleRestX, mHandleRestY, RESET_LOCKED_SPEED, STATE_LOCKED);
            }
            break;
        }

        case STATE_UNLOCKED:
        case STATE_LOCKING:
        case STATE_LOCKED:
        case STATE_UNLOCKING:
        case STATE_RESET_LOCKED:
            // Intentionally empty case fall through.
            break;
        }
    }

    /**
     * Single place where mState changes. Unchanged states are ignored, so no duplicate callbacks
     * fire; the label fades in only on entering LOCKED and fades out for every other state;
     * listeners are told after mState is updated.
     */
    final void setState(int state) {
        if (state != mState) {
            final int oldState = mState;
            mState = state;

            if (mState == STATE_LOCKED) {
                animateTextAlpha(true);
            } else {
                animateTextAlpha(false);
            }

            dispatchOnStateChanged(oldState);
        }
    }

    private void setDragging(boolean dragging) {
        mIsDragging = dragging;
    }

    /**
     * Places the handle at its rest point without animation.
     */
    private void resetHandle() {
        mHandleX = mHandleRestX;
        mHandleY = mHandleRestY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw a background that fades in/out.
        final float bgAlpha = (mHandleGrabScaleAnimatedValue - 1) / (HANDLE_GRAB_SCALE_MAX - 1);
        if (isLocked()) {
            canvas.drawColor(Color.argb((int) (bgAlpha * 192 + 0.5f), 0, 0, 0));
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }

        // Unlocked draws nothing further, leaving the view transparent.
        if (mState == STATE_UNLOCKED) {
            return;
        }

        // Drawing order sets stacking: target ring beneath the handle, label last.
        drawTarget(canvas);
        drawHandle(canvas);

        if (mIsPortrait) {
            drawText(canvas);
        }
    }

    private void drawDebug(Canvas canvas) {
        setStrokePaint(mPaint, Color.CYAN);

        if (mIsDragging) {
            canvas.drawLine(mDragX, 0, mDragX, getHeight(), mPaint);
            canvas.drawLine(0, mDragY, getWidth(), mDragY, mPaint);
        }

        String state;
        switch (mState) {
        case STATE_UNLOCKED: state = "Unlocked"; break;
        case STATE_LOCKING: state = "Locking"; break;
        case STATE_LOCKED: {
            state = "Locked";

            // Paint the handle position.
            mPaint.setColor(Color.MAGENTA);
            canvas.drawCircle(mHandleX, mHandleY, mHandleRadius, mPaint);
            break;
        }
        case STATE_UNLOCK_DRAG: {
            state = "Unlock drag";

            // Paint the target.
            mPaint.setColor(Color.YELLOW);
            canvas.drawCircle(mHandleRestX, mHandleRestY, mTargetRadius, mPaint);

            // Paint the overshoot target.
            canvas.drawCircle(mHandleRestX, mHandleRestY, mTargetRadius +
                    mTargetUnlockOvershoot + HANDLE_GRAB_SCALE_MAX * mHandleRadius * 2, mPaint);

            // Paint the handle position.
            mPaint.setColor(Color.CYAN);
            canvas.drawCircle(mHandleX, mHandleY, mHandleRadius, mPaint);
            break;
        }
        case STATE_RESET_LOCKED: {
            state = "Reset locked";

            // Paint the handle position.
            mPaint.setColor(Color.MAGENTA);
            canvas.drawCircle(mHandleX, mHandleY, mHandleRadius, mPaint);
            break;
        }
        case STATE_UNLOCKING: state = "Unlocking"; break;
        default: state = "Unknown (" + mState + ")"; break;

        }

        setFillPaint(mPaint, Color.WHITE);
        mPaint.setTextSize(36);
        canvas.drawText(state, 36, getHeight() - 36, mPaint);
    }

    /**
     * Disc and outline grow with the grab scale and share the handle alpha; the icon is fitted
     * into a square inset by the padding from the unscaled radius, so it does not grow.
     */
    private void drawHandle(Canvas canvas) {
        setFillPaint(mPaint, mHandleColor);
        mPaint.setAlpha(mHandleAlphaAnimatedValue);
        canvas.drawCircle(mHandleX, mHandleY,
                mHandleRadius * mHandleGrabScaleAnimatedValue, mPaint);

        setStrokePaint(mPaint, mHandleStrokeColor);
        mPaint.setStrokeWidth(mHandleStrokeWidth);
        mPaint.setAlpha(mHandleAlphaAnimatedValue);
        canvas.drawCircle(mHandleX, mHandleY,
                mHandleRadius * mHandleGrabScaleAnimatedValue, mPaint);

        final int iW = mIcon.getIntrinsicWidth();
        final int iH = mIcon.getIntrinsicHeight();
        // At density 2 the square is 2 * 80 - 2 * 56 = 48 px wide.
        mIconBounds.set(
                mHandleX - mHandleRadius + mIconPadding, mHandleY - mHandleRadius + mIconPadding,
                mHandleX + mHandleRadius - mIconPadding, mHandleY + mHandleRadius - mIconPadding);
        // Non-square icons with a known size keep their aspect ratio and are centered in the
        // square; square icons and ones without an intrinsic size (reported as -1) fill it.
        if (iH != iW && iW >= 0 && iH >= 0) {
            final int l, t, r, b;

            if (iH < iW) {
                // Wide icon: full width, height scaled to match. A 40 x 20 icon in a 48 px square
                // becomes 24 px tall, inset 12 px at top and bottom.
                final float scaledHeight = (float) mIconBounds.width() / (float) iW * iH;
                final int dY = Math.round((mIconBounds.height() - scaledHeight) / 2f);
                t = mIconBounds.top + dY;
                l = mIconBounds.left;
                r = mIconBounds.right;
                b = mIconBounds.bottom - dY;
            } else {
                // Tall icon: full height, width scaled and centered horizontally.
                final float scaledWidth = iW * ((float) mIconBounds.height() / (float) iH);
                final int dX = Math.round((mIconBounds.width() - scaledWidth) / 2f);
                t = mIconBounds.top;
                l = mIconBounds.left + dX;
                r = mIconBounds.right - dX;
                b = mIconBounds.bottom;
            }

            mIcon.setBounds(l, t, r, b);
        } else {
            mIcon.setBounds(mIconBounds);
        }

        mIcon.setAlpha(mHandleAlphaAnimatedValue);
        mIcon.draw(canvas);
    }

    private void drawTarget(Canvas canvas) {
        // Skipped until showTarget first animates the radius above 0; after that the radius keeps
        // its last value and visibility depends on the alpha.
        if (mTargetRadiusAnimatedValue > 0) {
            setFillPaint(mPaint, mTargetColor);
            // Fill alpha is the target alpha times half the unlock progress, so the glow peaks at
            // 128 at full progress and is 0 with no progress.
            mPaint.setAlpha((int) (mTargetAlphaAnimatedValue *
                    0.5f * mHandleUnlockProgress + 0.5f));
            final float cX = mHandleRestX;
            final float cY = mHandleRestY;
            final float r = mTargetRadiusAnimatedValue;
            // The gradient reaches transparent only at 1.5 times the radius, so the disc fades
            // only part way toward its edge; a new shader is built each frame because the radius
            // animates.
            final Shader shader = new RadialGradient(
                    cX, cY, 1.5f * r, mTargetColor, Color.TRANSPARENT, Shader.TileMode.CLAMP);
            mPaint.setShader(shader);
            canvas.drawCircle(cX, cY, r, mPaint);

            // setStrokePaint resets the paint, which drops the shader, so the ring is solid at the
            // plain target alpha.
            setStrokePaint(mPaint, mTargetColor);
            mPaint.setStrokeWidth(mTargetStrokeWidth);
            mPaint.setAlpha(mTargetAlphaAnimatedValue);
            canvas.drawCircle(cX, cY, r, mPaint);
        }
    }

    private void drawText(Canvas canvas) {
        setFillPaint(mPaint, mTextColor);
        // setFillPaint reset the shared paint, so typeface and size are restored to match the
        // constructor's measurement.
        mPaint.setTypeface(mTypeface);
        mPaint.setTextSize(mTextSize);
        // Full label alpha is 255 * 0.6 = 153.
        mPaint.setAlpha((int) (mTextAlphaAnimatedValue * TEXT_BASE_ALPHA + 0.5f));
        // Centered on the rest point, with the baseline below the handle by the margin plus the
        // measured text height.
        final int x = mHandleRestX - mTextMeasure.width() / 2;
        final int y = mHandleRestY + mHandleRadius + mTextMarginTop + mTextMeasure.height();
        canvas.drawText(mText, x, y, mPaint);
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    /**
     * Moves the handle from where it is to the end point at a fixed speed and commits endState
     * when the animation ends. Distance is converted to dp so the speed is density independent:
     * 150 px at density 2 is 75 dp, taking 375 ms at 200 dp/s. Zero distance gives 0 ms.
     */
    private void animateHandle(final int endX, final int endY, final float speed,
            final int endState) {
        final int startX = mHandleX;
        final int startY = mHandleY;

        if (mHandleAnimator != null) {
            mHandleAnimator.cancel();
        }

        // Compute duration according to distance and speed.
        final float density = getContext().getResources().getDisplayMetrics().density;
        final float dpDelta = (float) Math.sqrt(
                (endX - startX) * (endX - startX) +
                (endY - startY) * (endY - startY)) / density;
        final long duration = (long) (dpDelta / speed * 1000 + 0.5f);

        Log.d(TAG, "resetting handle (" + endX + ", " + endY + ", state:" + mState + ") " +
                dpDelta + " in " + duration + "ms");

        // A 0..1 fraction drives the move; each update interpolates from the captured start, not
        // from the previous frame.
        mHandleAnimator = ValueAnimator.ofFloat(0, 1);
        mHandleAnimator.setDuration(duration);
        mHandleAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final float value = (Float) animation.getAnimatedValue();
                        final int x = (int) (startX + (endX - startX) * value + 0.5f);
                        final int y = (int) (startY + (endY - startY) * value + 0.5f);
                        mHandleX = x;
                        mHandleY = y;
                        invalidate();
                    }
                });
        mHandleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Do nothing.
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mHandleX = endX;
                mHandleY = endY;
                setState(endState);
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Do nothing.
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Do nothing.
            }
        });
        mHandleAnimator.start();
    }

    /**
     * Enters LOCKING, stops any handle return, then picks the entrance by orientation; both
     * entrances finish in LOCKED.
     */
    private void animateLock() {
        setState(STATE_LOCKING);
        Log.d(TAG, "locking");

        if (mHandleAnimator != null) {
            mHandleAnimator.cancel();
        }

        if (mIsPortrait) {
            animateLockTranslate();
        } else {
            animateLockAlpha();
        }
    }

    /**
     * Portrait entrance: the handle starts one radius below the bottom edge, fully off screen, and
     * decelerates up to rest over 300 ms while progress 0..1 is reported. With a 1920 px view, an
     * 80 px radius and rest at 1720, it starts at 2000 and travels 280 px.
     */
    private void animateLockTranslate() {
        mHandleAlphaAnimatedValue = 255;
        mHandleX = mHandleRestX;
        final int startY = getHeight() + mHandleRadius;
        final int delta = startY - mHandleRestY;
        mHandleY = startY;

        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final float value = (Float) animation.getAnimatedValue();
                        dispatchOnTransitionAnimationUpdate(value);
                        mHandleY = (int) (startY - value * delta + 0.5f);
                        invalidate();
                    }
                });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Do nothing.
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Complete the locking.
                mHandleAlphaAnimatedValue = 255;
                mHandleUnlockProgress = 0;
                setState(STATE_LOCKED);
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel completes the lock the same way a normal end does.
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Do nothing.
            }
        });
        animator.setDuration(HANDLE_RESET_UNLOCKED_DURATION_MILLIS);
        animator.start();
    }

    /**
     * Landscape entrance: the handle is placed at rest and faded in from alpha 0 to 255 while
     * progress 0..1 is reported.
     */
    private void animateLockAlpha() {
        mHandleAlphaAnimatedValue = 0;
        mHandleX = mHandleRestX;
        mHandleY = mHandleRestY;

        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final float value = (Float) animation.getAnimatedValue();
                        mHandleAlphaAnimatedValue = (int) (255 * value + 0.5f);
                        dispatchOnTransitionAnimationUpdate(value);
                        invalidate();
                    }
                });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Do nothing.
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Complete the locking.
                mHandleAlphaAnimatedValue = 255;
                mHandleUnlockProgress = 0;
                setState(STATE_LOCKED);
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Do nothing.
            }
        });
        animator.setDuration(HANDLE_RESET_UNLOCKED_DURATION_MILLIS);
        animator.start();
    }

    /**
     * Fades the handle out where it stands, reporting progress from 1 down to 0, and sets UNLOCKED
     * at the end or on cancel; lock() strips its listeners before cancelling to keep that from
     * happening.
     */
    private void animateUnlock() {
        setState(STATE_UNLOCKING);

        if (mHandleAnimator != null) {
            mHandleAnimator.cancel();
        }

        final ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        mUnlockAnimator = animator;
        animator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final float value = (Float) animation.getAnimatedValue();
                        mHandleAlphaAnimatedValue = (int) (255 * value + 0.5f);
                        dispatchOnTransitionAnimationUpdate(value);
                        invalidate();
                    }
                });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Do nothing.
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Complete the unlocking.
                mHandleAlphaAnimatedValue = 0;
                mHandleUnlockProgress = 0;
                setState(STATE_UNLOCKED);
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Do nothing.
            }
        });
        animator.setDuration(HANDLE_RESET_UNLOCKED_DURATION_MILLIS);
        animator.start();
    }

    /**
     * Grows or shrinks the handle from its current scale, using a share of the full duration in
     * proportion to the distance left. From scale 1.1, growing takes (0.25 - 0.1) / 0.25 * 300 =
     * 180 ms and shrinking 0.1 / 0.25 * 300 = 120 ms.
     */
    private void animateHandleGrab(boolean grab) {
        if (mHandleGrabAnimator != null) {
            mHandleGrabAnimator.cancel();
        }

        // Scale the duration by the distance still to go.
        final float scaleDelta = mHandleGrabScaleAnimatedValue - 1;
        final long duration;
        if (grab) {
            mHandleGrabAnimator = ValueAnimator.ofFloat(
                    mHandleGrabScaleAnimatedValue, HANDLE_GRAB_SCALE_MAX);
            duration = (long) ((HANDLE_GRAB_SCALE_MAX - 1 - scaleDelta) / (HANDLE_GRAB_SCALE_MAX - 1)
                    * HANDLE_GRAB_DURATION_MILLIS + 0.5f);
        } else {
            mHandleGrabAnimator = ValueAnimator.ofFloat(mHandleGrabScaleAnimatedValue, 1);
            duration = (long) ((1 - (HANDLE_GRAB_SCALE_MAX - 1 - scaleDelta) / (HANDLE_GRAB_SCALE_MAX - 1))
                    * HANDLE_GRAB_DURATION_MILLIS + 0.5f);
        }

        // Float rounding can push the share slightly outside 0..1; the clamp keeps a negative
        // value away from setDuration, which rejects it.
        mHandleGrabAnimator.setDuration(duration < 0 ? 0 : duration);
        mHandleGrabAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mHandleGrabScaleAnimatedValue = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
        mHandleGrabAnimator.start();
    }

    /**
     * Uses the same proportional timing for the label: from alpha 100, fading in takes 155 / 255 *
     * 300 = 182 ms and fading out 100 / 255 * 300 = 118 ms.
     */
    private void animateTextAlpha(boolean visible) {
        if (mTextAlphaAnimator != null) {
            mTextAlphaAnimator.cancel();
        }

        final int maxAlpha = 255;
        final int startAlpha = mTextAlphaAnimatedValue;
        final long duration;
        if (visible) {
            mTextAlphaAnimator = ValueAnimator.ofInt(mTextAlphaAnimatedValue, maxAlpha);
            duration = (long) ((maxAlpha - startAlpha) / 255f * TEXT_FADE_DURATION_MILLIS + 0.5f);
        } else {
            mTextAlphaAnimator = ValueAnimator.ofInt(mTextAlphaAnimatedValue, 0);
            duration = (long) ((1 - (maxAlpha - startAlpha) / 255f) * TEXT_FADE_DURATION_MILLIS + 0.5f);
        }

        mTextAlphaAnimator.setDuration(duration < 0 ? 0 : duration);
        mTextAlphaAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mTextAlphaAnimatedValue = (Integer) animation.getAnimatedValue();
                        invalidate();
                    }
                });
        mTextAlphaAnimator.start();
    }

    /**
     * Both run together: the ring expands from handle to target radius while its alpha fades from
     * 255 to 0 over the same 500 ms, giving a brief flash.
     */
    private void animateTargetHint() {
        showTarget();
        hideTarget();
    }

    /**
     * Restarts the ring from the handle radius at full alpha; cancelling the alpha animator first
     * keeps a running fade from overwriting the 255 set here.
     */
    private void showTarget() {
        if (mTargetRadiusAnimator != null) {
            mTargetRadiusAnimator.cancel();
        }
        if (mTargetAlphaAnimator != null) {
            mTargetAlphaAnimator.cancel();
        }

        mTargetAlphaAnimatedValue = 255;

        mTargetRadiusAnimator = ValueAnimator.ofInt(mHandleRadius, mTargetRadius);
        mTargetRadiusAnimator.setDuration(TARGET_SHOW_DURATION_MILLIS);
        mTargetRadiusAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mTargetRadiusAnimatedValue = (Integer) animation.getAnimatedValue();
                        invalidate();
                    }
                });
        mTargetRadiusAnimator.start();
    }

    /**
     * Always fades from 255, even if the ring was already dimmer, and leaves the radius as it is.
     */
    private void hideTarget() {
        if (mTargetAlphaAnimator != null) {
            mTargetAlphaAnimator.cancel();
        }

        mTargetAlphaAnimator = ValueAnimator.ofInt(255, 0);
        mTargetAlphaAnimator.setDuration(TARGET_HIDE_DURATION_MILLIS);
        mTargetAlphaAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mTargetAlphaAnimatedValue = (Integer) animation.getAnimatedValue();
                        invalidate();
                    }
                });
        mTargetAlphaAnimator.start();
    }

    /**
     * Reset clears every earlier setting, so callers set color, style, typeface and size again
     * afterwards.
     */
    private static void initPaint(Paint paint) {
        paint.reset();
        paint.setAntiAlias(true);
    }

    private static void setFillPaint(Paint paint, int color) {
        initPaint(paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    /**
     * Stroke width defaults to 1 px; callers that need another width set it afterwards.
     */
    private static void setStrokePaint(Paint paint, int color) {
        initPaint(paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(color);
    }

    /**
     * Does nothing when no callbacks are registered.
     */
    private void dispatchOnStateChanged(int oldState) {
        if (mCallbacks != null) {
            mCallbacks.onStateChanged(this, oldState);
        }
    }

    /**
     * Does nothing when no callbacks are registered; called from the lock and unlock paths with
     * values from 0 to 1.
     */
    final void dispatchOnTransitionAnimationUpdate(float value) {
        if (mCallbacks != null) {
            mCallbacks.onTransitionAnimationUpdate(this, value);
        }
    }

}
