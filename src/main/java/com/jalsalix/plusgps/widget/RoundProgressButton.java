/*
 * Draws a round button with an optional outer stroke ring, an optional progress ring and a centred
 * icon, and turns holding it into a long click. A touch inside the inner circle presses the view
 * and, if it is long-clickable, starts a fill animation. One update listener serves both the fill
 * and the empty animator: it moves mProgress, fires performLongClick at full progress, and after
 * release either resets or, for a short tap, lets the ring fill to the hint threshold and then
 * unwind. onSizeChanged and the geometry setters call updateMeasurements, which derives the radii,
 * the arc bounds and the icon square that onDraw uses. The icon's drawable bounds are refitted on
 * the next draw after any geometry or icon change.
 */
package com.jalsalix.plusgps.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.jalsalix.plusgps.R;
import com.jalsalix.temp.Log;

/**
 * Progress runs from PROGRESS_MIN to PROGRESS_MAX. mAnimState records which animator, if any, is
 * driving it, and several setters refuse changes while it is not ANIM_NONE.
 */
public class RoundProgressButton extends View {
    private static final String TAG = RoundProgressButton.class.getSimpleName();

    /**
     * applyAttrs converts the dp defaults to pixels by density, rounding with +0.5: for example 5
     * dp at density 1.5 gives (int)(7.5+0.5)=8 px.
     */
    public static final int DEFAULT_STROKE_WIDTH_DP = 2;
    public static final int DEFAULT_STROKE_PADDING_DP = 2;

    public static final float PROGRESS_MIN = 0.0f;
    public static final float PROGRESS_MAX = 1.0f;

    /**
     * Progress fraction at which a released tap's hint fill turns around. With the default
     * durations, a short tap fills to 0.4 in about 600 ms and unwinds in about 800 ms.
     */
    public static final float DEFAULT_HINT_THRESHOLD = 0.4f;
    /**
     * Durations for the full 0-to-1 range; each animation is scaled by the distance it still has
     * to cover.
     */
    public static final long DEFAULT_FILL_DURATION_MILLIS = 1500l;
    public static final long DEFAULT_EMPTY_ANIM_DURATION_MILLIS = 2000l;

    public static final int DEFAULT_PROGRESS_WIDTH_DP = 5;
    public static final int DEFAULT_PROGRESS_PADDING_DP = 2;
    /**
     * drawArc start angle: -90 degrees is the top of the circle, so the progress arc grows
     * clockwise from twelve o'clock.
     */
    private static final int ARC_START_OFFS = -90;

    private int mButtonColor  = Color.BLUE;
    /**
     * Takes mButtonColor's initial value when the object is built. Later setButtonColor calls do
     * not change the stroke; only the strokeColor attribute or setStrokeColor do.
     */
    private int mStrokeColor  = mButtonColor;
    private int mProgressColor = Color.WHITE;
    private int mProgressBackgroundColor = 0x66FFFFFF;
    /**
     * When non-null, drawStroke and drawButton pick their colours from this list by drawable
     * state. mStrokeColor and mButtonColor then serve only as defaults for states the list does
     * not cover.
     */
    private ColorStateList mTintList = null;

    // semantically means "do the hint animation" but code considers it rather that "don't do the full animation"
    boolean mIsHintPending = false;
    // short animation should cause click
    boolean mShouldClick = false;

    private long mFillDuration = DEFAULT_FILL_DURATION_MILLIS;
    private long mEmptyDuration = DEFAULT_EMPTY_ANIM_DURATION_MILLIS;

    /**
     * Ring widths and gaps in pixels. They stay 0 when the view is built without attributes, so
     * onDraw then skips both the stroke and the progress ring.
     */
    private int mStrokeWidth;
    private int mStrokePadding;

    private int mProgressWidth;
    private int mProgressPadding;

    /**
     * Radii derived by updateMeasurements. mButtonRadius also bounds touch hit-testing and the
     * icon square.
     */
    private int mButtonRadius;
    private int mStrokeRadius;
    private int mProgressRadius;

    private int mIconPaddingLeft;
    private int mIconPaddingTop;
    private int mIconPaddingRight;
    private int mIconPaddingBottom;
    private Drawable mIcon;

    /**
     * At most one animator is live at a time: doFillAnimation, doEmptyAnimation and resetProgress
     * cancel the previous one before replacing or abandoning it.
     */
    private ValueAnimator mAnim;
    private int mAnimState = ANIM_NONE;

    /**
     * Current fill fraction, written by the update listener and cleared by resetProgress;
     * drawProgress turns it into the arc sweep.
     */
    float mProgress = PROGRESS_MIN;

    /** progress threshold used to show the user that they need to hold the button to perform longClick */
    float mStrokeHintThresh = DEFAULT_HINT_THRESHOLD;

    private OnProgressChangedListener mOnProgressChangedListener;

    /**
     * mBounds is the centred square inside the padding, mArcBounds is the square the progress arc
     * is drawn in, and mIconBounds is the padded icon square before aspect fitting.
     */
    private final Rect mBounds = new Rect();
    private final RectF mArcBounds = new RectF();
    private final Rect mIconBounds = new Rect();
    /**
     * Set whenever geometry or the icon changes. drawIcon clears it and refits the drawable on the
     * next draw, so fitting happens once per change.
     */
    private boolean mInvalidateIcon = true;

    /**
     * A single Paint is shared by every draw method; each method resets it first so that no style
     * leaks between layers.
     */
    private final Paint mPaint = new Paint();

    /**
     * Set once the fill reaches full, so drawProgress keeps the ring complete even though progress
     * has already been reset to 0. The next touch down, up or cancel clears it.
     */
    boolean mIsFull = false;

    /*
     * Define the animation types and their states:
     */

    /** No animation is taking place. */
    public static final int ANIM_NONE = 0;
    /** Progress is moving from 0 -> 1. */
    public static final int ANIM_FILL = 1;
    /** Progress is moving from 1 -> 0. */
    public static final int ANIM_EMPTY = 2;

    /**
     * One listener instance is attached to every fill and empty animator, so its branches tell the
     * two apart through mAnimState and isPressed.
     */
    private final ValueAnimator.AnimatorUpdateListener mAnimUpdateListener = initAnimatorUpdateListener();

    public RoundProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressButton(Context context) {
        this(context, null, 0);
    }

    /**
     * The two shorter constructors delegate here. With a null AttributeSet the fields keep their
     * initial values and every width stays 0.
     */
    public RoundProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyAttrs(attrs);
    }

    /**
     * Reads the styleable attributes. Each icon side padding falls back to iconPadding, the stroke
     * colour falls back to the button colour, and each width or gap falls back to its dp default.
     */
    private void applyAttrs(AttributeSet attrs){
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundProgressButton);

            mIcon = a.getDrawable(R.styleable.RoundProgressButton_iconDrawable);
            Log.d(TAG, "mIcon = " + mIcon);
            final int defaultPadding = a.getDimensionPixelSize(R.styleable.RoundProgressButton_iconPadding, 0);
            mIconPaddingLeft = a.getDimensionPixelSize(R.styleable.RoundProgressButton_iconPaddingLeft, defaultPadding);
            mIconPaddingTop = a.getDimensionPixelSize(R.styleable.RoundProgressButton_iconPaddingTop, defaultPadding);
            mIconPaddingRight = a.getDimensionPixelSize(R.styleable.RoundProgressButton_iconPaddingRight, defaultPadding);
            mIconPaddingBottom = a.getDimensionPixelSize(R.styleable.RoundProgressButton_iconPaddingBottom, defaultPadding);

            mTintList = a.getColorStateList(R.styleable.RoundProgressButton_tintList);
            // Reads the same attribute again as a single colour. That colour becomes the
            // drawButton fallback and the stroke default below.
            mButtonColor = a.getColor(R.styleable.RoundProgressButton_tintList, mButtonColor);

            mStrokeColor = a.getColor(R.styleable.RoundProgressButton_strokeColor, mButtonColor);

            mProgressColor = a.getColor(R.styleable.RoundProgressButton_progressColor, mProgressColor);
            mProgressBackgroundColor = a.getColor(R.styleable.RoundProgressButton_progressBackgroundColor, mProgressBackgroundColor);

            final float dpToPixelsFactor = getResources().getDisplayMetrics().density;
            mStrokeWidth = a.getDimensionPixelSize(R.styleable.RoundProgressButton_strokeWidth, (int) (DEFAULT_STROKE_WIDTH_DP * dpToPixelsFactor + 0.5f));
            mStrokePadding = a.getDimensionPixelSize(R.styleable.RoundProgressButton_strokePadding, (int) (DEFAULT_STROKE_PADDING_DP * dpToPixelsFactor + 0.5f));

            mProgressWidth = a.getDimensionPixelSize(R.styleable.RoundProgressButton_progressWidth, (int) (DEFAULT_PROGRESS_WIDTH_DP * dpToPixelsFactor + 0.5f));
            mProgressPadding = a.getDimensionPixelSize(R.styleable.RoundProgressButton_progressPadding, (int) (DEFAULT_PROGRESS_PADDING_DP * dpToPixelsFactor + 0.5f));

            // Recycling hands the TypedArray back to the framework, so no attribute may be read
            // from it afterwards.
            a.recycle();
        }
    }

    /**
     * Drives the press state machine from animation ticks rather than from touch events. Worked
     * through with the defaults: a quick tap starts a fill and ACTION_UP unpresses the view. Ticks
     * up to 0.4 mark the hint as pending, the first tick past 0.4 switches to the empty animation,
     * and the unwind reaching 0 resets. Holding until 1.0 fires performLongClick instead.
     */
    private ValueAnimator.AnimatorUpdateListener initAnimatorUpdateListener() {
        return new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();

                // Reaching full takes priority over every other branch: the long click fires,
                // progress and animation state are reset, and mIsFull keeps the ring drawn full
                // until release.
                if (mProgress >= PROGRESS_MAX) {
                    // due to the visuals of this button we don't need single tap when we've reached the threshold (long clicked)
                    mShouldClick = false;
                    performLongClick();
                    resetProgress();
                    // resetProgress only requests a redraw, so the frame drawn afterwards already
                    // sees mIsFull set here.
                    mIsFull = true;
                } else if (mAnimState == ANIM_EMPTY && mProgress <= PROGRESS_MIN) {
                    // End of an unwind: clear the state so the next press starts from zero and can
                    // click again.
                    resetProgress();
                } else {
                    // Released while an animation still runs. Below the threshold, the tap keeps
                    // showing its hint. Past it, a tap whose hint was pending unwinds. A hold
                    // released past the threshold never had the hint set, so it is reset at once.
                    if (!isPressed()) {
                        // handle progress hint
                        if (mProgress <= mStrokeHintThresh) {
                            mIsHintPending = true;
                        } else if (mIsHintPending) {
                            // start the unwind animation
                            doEmptyAnimation();
                        } else {
                            resetProgress();
                            // Return skips the invalidate below, because resetProgress has already
                            // requested a redraw.
                            return;
                        }
                    } else {
                        // While the finger is down the fill is a real hold, so a later release
                        // past the threshold resets instead of unwinding.
                        mIsHintPending = false;
                    }

                    invalidate();
                }
            }
        };
    }

    /**
     * Stops any animation, returns to ANIM_NONE with progress 0, and notifies the listener. This
     * is the only caller of notifyOnProgressChanged, so listeners hear about resets but not about
     * individual animation ticks.
     */
    public void resetProgress() {
        if (mAnim != null) {
            mAnim.cancel();
        }

        mAnimState = ANIM_NONE;
        mProgress = PROGRESS_MIN;
        notifyOnProgressChanged();
        invalidate();
    }

    /**
     * Runs a hold from the current progress toward 1. A repeat call during a fill returns early,
     * so the running animator is not restarted.
     */
    private void doFillAnimation() {
        if (mAnimState == ANIM_FILL) {
            return;
        }

        if (mAnim != null) {
            mAnim.cancel();
        }

        // The duration covers only the remaining distance, which keeps the speed constant: from
        // progress 0.25 with 1500 ms it runs round(0.75*1500)=1125 ms.
        int duration = Math.round((1 - mProgress) * mFillDuration);
        mIsHintPending = false;
        mAnim = ValueAnimator.ofFloat(mProgress, PROGRESS_MAX);
        mAnim.setDuration(duration);
        mAnim.setInterpolator(new LinearInterpolator());
        mAnim.addUpdateListener(mAnimUpdateListener);
        // State is set before start so that every tick, including the first, sees ANIM_FILL.
        mAnimState = ANIM_FILL;
        mAnim.start();
    }

    /**
     * Unwinds from the current progress to 0. A repeat call during an unwind returns early, which
     * matters because the listener calls this on every released tick past the threshold while the
     * hint is pending.
     */
    final void doEmptyAnimation() {
        if (mAnimState == ANIM_EMPTY) {
            return;
        }

        if (mAnim != null) {
            mAnim.cancel();
        }

        // The duration scales with the distance left: from 0.42 with 2000 ms it takes
        // round(0.42*2000)=840 ms.
        int duration = Math.round(mProgress * mEmptyDuration);
        mAnim = ValueAnimator.ofFloat(mProgress, PROGRESS_MIN);
        mAnim.setDuration(duration);
        mAnim.setInterpolator(new LinearInterpolator());
        mAnim.addUpdateListener(mAnimUpdateListener);
        mAnimState = ANIM_EMPTY;
        mAnim.start();
    }

    private void notifyOnProgressChanged() {
        if (mOnProgressChangedListener != null) {
            mOnProgressChangedListener.onProgressChanged(this, mProgress);
        }
    }

    /**
     * Handles only press and release; ACTION_MOVE returns false. ACTION_DOWN outside the inner
     * circle also returns false, so the view does not claim that gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (isEnabled() && isInsideButton(event)) {
                    setPressed(true);

                    mIsHintPending = false;
                    // A tap counts as a click only when it starts with no progress left over, so
                    // pressing during an unwind resumes the fill without clicking.
                    mShouldClick = (mProgress == PROGRESS_MIN);
                    mIsFull = false;

                    // Without long-click the view acts as a plain button: no fill runs, and onDraw
                    // skips the progress ring.
                    if (isLongClickable()) {
                        doFillAnimation();
                    }

                    ret = true;
                }

                break;
            }

            case MotionEvent.ACTION_UP:

            // UP and CANCEL share the clean-up, but only an UP that is still inside the circle may
            // click.
            case MotionEvent.ACTION_CANCEL: {
                mIsFull = false;
                if (mShouldClick && event.getAction() == MotionEvent.ACTION_UP && isInsideButton(event)) {
                    performClick();
                }

                // Unpressing does not stop the fill. The update listener sees isPressed false on
                // its next tick and chooses between hint, unwind and reset.
                setPressed(false);

                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Hit-tests against the inner button circle only, not the rings. With centre (50,50) and
     * mButtonRadius 38, a touch at (80,50) gives 900 < 1444 and is inside; one at (90,50) gives
     * 1600 and is outside.
     */
    private boolean isInsideButton(MotionEvent event){
        int x = Math.round(event.getX());
        int y = Math.round(event.getY());

        int cx = getWidth() / 2;
        int cy = getHeight() / 2;

        return (cx - x) * (cx - x) + (cy - y) * (cy - y) < mButtonRadius * mButtonRadius;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every radius depends on the view's size, so all of them are recomputed before the next
        // draw.
        updateMeasurements();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mIcon != null && mIcon.isStateful()) {
            mIcon.setState(getDrawableState());
        }
        invalidate();
    }

    /**
     * Layers are painted back to front: outer stroke, filled button, progress ring, then the icon
     * on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (mStrokeWidth > 0) {
            drawStroke(canvas);
        }

        drawButton(canvas);

        // Matches updateMeasurements, which reserves room for the ring only when the view is
        // long-clickable.
        if (isLongClickable() && mProgressWidth > 0) {
            drawProgress(canvas);
        }

        drawIcon(canvas);
    }

    private void drawStroke(Canvas canvas){
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        if (mTintList != null) {
            mPaint.setColor(mTintList.getColorForState(getDrawableState(), mStrokeColor));
        } else {
            mPaint.setColor(mStrokeColor);
        }

        // The stroke is centred on mStrokeRadius, which sits half a stroke width inside the
        // square, so its outer edge meets mBounds.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mStrokeRadius, mPaint);
    }

    private void drawButton(Canvas canvas) {

        // draw the button

        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        if (mTintList != null) {
            mPaint.setColor(mTintList.getColorForState(getDrawableState(), mButtonColor));
        } else {
            mPaint.setColor(mButtonColor);
        }

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mButtonRadius, mPaint);
    }

    private void drawProgress(Canvas canvas) {
        // draw background arc
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        mPaint.setStrokeWidth(mProgressWidth);

        mPaint.setColor(mProgressBackgroundColor);
        // The background track is a full circle; the coloured arc is drawn over it at the same
        // width.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mProgressRadius, mPaint);

        // For example, progress 0.25 sweeps 90 degrees from the top to three o'clock. mIsFull
        // forces 360 after progress was reset on completion.
        float sweep = mIsFull ? 360 : 360 * mProgress;

        // draw progress arc
        mPaint.setColor(mProgressColor);
        // mArcBounds has radius mProgressRadius, so the arc lies exactly over the background
        // circle.
        canvas.drawArc(mArcBounds, ARC_START_OFFS, sweep, false, mPaint);
    }

    private void drawIcon(Canvas canvas) {
        if (mIcon != null) {
            // Bounds are fitted lazily here because setIconDrawable may be called before the view
            // has a size.
            if (mInvalidateIcon) {
                mInvalidateIcon = false;
                updateIconDrawableBounds();
            }

            mIcon.draw(canvas);
        }
    }

    /**
     * Outlines, one pixel wide, the view, its padding box, the square bounds, the icon square, and
     * the icon square widened by its paddings.
     */
    private void debugDraw(Canvas canvas){
        // view boundaries
        configureDebugPaint(Color.MAGENTA, mPaint);
        Rect r = new Rect(1, 1, getWidth(), getHeight());
        canvas.drawRect(r, mPaint);

        // padding rect:
        r.left = getPaddingLeft() + 1;
        r.top = getPaddingTop() + 1;
        r.right = getWidth() - getPaddingRight();
        r.bottom = getHeight() - getPaddingBottom();

        configureDebugPaint(Color.YELLOW, mPaint);

        canvas.drawRect(r, mPaint);

        // measurements bounds
        configureDebugPaint(Color.CYAN, mPaint);

        canvas.drawRect(mBounds, mPaint);

        // icon bounds
        getIconBounds(r);

        configureDebugPaint(Color.YELLOW, mPaint);

        canvas.drawRect(mIconBounds, mPaint);

        // getIconBounds left r inset by the icon paddings, so adding them back gives the square
        // before padding.
        r.left -= mIconPaddingLeft;
        r.right += mIconPaddingRight;
        r.top -= mIconPaddingTop;
        r.bottom += mIconPaddingBottom;

        configureDebugPaint(Color.MAGENTA, mPaint);

        // icon + padding bounds
        canvas.drawRect(r, mPaint);
    }

    private static void configureDebugPaint(int color, Paint p){
        p.reset();
        p.setColor(color);
        p.setStyle(Paint.Style.STROKE);

        p.setStrokeWidth(1);
    }

    /**
     * Update stroke radius, progress radius and button radius
     * |
     * |ooooooooo> mButtonRadius
     * | *
     * |<----*----> strokePadding
     * | *
     * |oooooooooooo>mStrokeRadius
     */
    private void updateMeasurements() {

        // Works inward from half the square: stroke centre, stroke plus gap, progress centre, then
        // ring plus gap. For a 100x100 view with no padding at density 1: side 99, radius 49,
        // mStrokeRadius 48, radius 45, mProgressRadius round(42.5)=43. Long-clickable then gives
        // inset 6 and mButtonRadius 38.
        getSquareBounds(mBounds);

        // apply stroke
        int radius = mBounds.width() / 2;
        mStrokeRadius = Math.round(radius - mStrokeWidth / 2.0f);
        radius -= (mStrokeWidth + mStrokePadding);

        // apply progress
        mProgressRadius = Math.round(radius - mProgressWidth / 2.0f);

        // When the view is not long-clickable, no ring space is taken and mButtonRadius is the
        // radius after the stroke gap; the arc inset equals that same value.
        int inset;
        // if isLongClicked - adjust also arc bounds
        if (isLongClickable()) {
            // This inset makes mArcBounds a square of radius mProgressRadius: 49-43=6 gives
            // (7,7,94,94) in the example.
            inset = mBounds.width() / 2 - mProgressRadius;
            radius -= (mProgressWidth + mProgressPadding);
        } else {
            // else - use the same
            inset = radius;
        }

        mButtonRadius = radius;
        mArcBounds.set(mBounds.left + inset, mBounds.top + inset, mBounds.right - inset, mBounds.bottom - inset);

        // icon needs to be measured again
        mInvalidateIcon = true;

        // Computed only after mButtonRadius is final, because the icon square is inscribed in the
        // button circle.
        getIconBounds(mIconBounds);

        invalidate();
    }

    /*
     * Get a square bounds padded inside this view with:
     * rect.left = padding left + 1 px
     * rect.top = padding top + 1 px
     * rect.right = view width - padding right
     * rect.bottom = view height - padding bottom
     */
    private void getSquareBounds(Rect rect) {
        // For example, padding 0 on a 120x100 view gives width 119 and height 99, so 10 is trimmed
        // from each horizontal side, giving (11,1,110,100). An odd difference leaves the square
        // one pixel longer on that axis.
        rect.left = getPaddingLeft() + 1;
        rect.top = getPaddingTop() + 1;
        rect.right = getWidth() - getPaddingRight();
        rect.bottom = getHeight() - getPaddingBottom();

        int width = rect.width();
        int height = rect.height();

        int min = Math.min(width, height);

        rect.left += ((width - min) / 2);
        rect.right -= ((width - min) / 2);

        rect.top += ((height - min) / 2);
        rect.bottom -= ((height - min) / 2);
    }

    /*
     * Icon's bounds has a rect from the middle of inner circle of button's boundaries.
     * To mark the icon should be a square box positioned in the middle touching button's boundaries
     * the diagonal = d(radius)	= 2 * radius
     * the diagonal of inner square = d(rect) = 2 * squareEdge
     * and the radius (half of diagonal)	= sqrt(2 * squareEdge^2)
     * so to find the edge's square of square:*/
    private void getIconBounds(Rect rect) {
        // The side of the square inscribed in the button circle is radius times sqrt(2).
        // mButtonRadius 38 gives sqrt(76*76/2)=sqrt(2888)≈53.7, rounded to 54. With a 99-pixel
        // mBounds the inset is (99-54)/2=22.
        int d_radius = mButtonRadius * 2;
        int s_diag = (int) Math.round(Math.sqrt(d_radius * d_radius / 2));

        int inset = (mBounds.width() - s_diag) / 2;

        // The icon paddings then shrink this square inward on each side.
        rect.left = mBounds.left + inset + mIconPaddingLeft;
        rect.right = mBounds.right - inset - mIconPaddingRight;
        rect.top = mBounds.top + inset + mIconPaddingTop;
        rect.bottom = mBounds.bottom - inset - mIconPaddingBottom;
    }

    private void updateIconDrawableBounds() {
        if (mIcon == null) {
            return;
        }

        int w = mIcon.getIntrinsicWidth();
        int h = mIcon.getIntrinsicHeight();
        int boundsLeft = mIconBounds.left;
        int boundsTop = mIconBounds.top;
        int boundsRight = mIconBounds.right;
        int boundsBottom = mIconBounds.bottom;

        // A negative intrinsic size means the drawable has none, so it is stretched over the whole
        // square, as is a drawable that is already square.
        if (h == w || w < 0 || h < 0) {
            mIcon.setBounds(mIconBounds);
            return;
        }

        // Aspect fitting keeps the drawable centred. A 48x24 icon in a 55x55 square scales by
        // 55/48, giving height 27.5 and delta round(13.75)=14, so its bounds are 55 wide and 27
        // tall.
        if (h < w) {
            // wider than taller - fit width (scale X and Y equally)
            final float ratio = (float) mIconBounds.width() / w;
            final float h_d = ratio * h;
            int delta = Math.round((mIconBounds.height() - h_d) / 2.0f);
            boundsTop += delta;
            boundsBottom -= delta;
        } else {
            // taller than wider - fit height
            final float ratio = (float) mIconBounds.height() / h;
            final float w_d = ratio * w;
            int delta = Math.round((mIconBounds.width() - w_d) / 2.0f);
            boundsLeft += delta;
            boundsRight -= delta;
        }

        mIcon.setBounds(boundsLeft, boundsTop, boundsRight, boundsBottom);
    }

    /**
     * Register a callback to be invoked when this view's progress changes as a result of animating or resetting the view.
     *
     * @param listener - the callback to call in response to changes in the view's progress.
     */
    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mOnProgressChangedListener = listener;
    }

    /**
     * Callback interface for notifying of changes to the view's progress value.
     */
    public interface OnProgressChangedListener {
        /**
         * Called by the view when its progress value is update.
         *
         * @param progressButton The view whose progress has changed
         * @param progress       The new progress value of the view
         */
        void onProgressChanged(RoundProgressButton progressButton, float progress);
    }

    /**
     * @return the current progress value of this button
     */
    public float getProgress() {
        return mProgress;
    }

    /**
     * @return the state of the current animation this view is displaying
     */
    public int getAnimationState() {
        return mAnimState;
    }

    /**
     * Every geometry setter re-runs updateMeasurements, which recomputes all radii and marks the
     * icon for refitting.
     */
    public void setIconPadding(int left, int top, int right, int bottom) {
        mIconPaddingLeft = left;
        mIconPaddingTop = top;
        mIconPaddingRight = right;
        mIconPaddingBottom = bottom;
        updateMeasurements();
    }

    public int getIconPaddingLeft() {
        return mIconPaddingLeft;
    }

    public void setIconPaddingLeft(int iconPaddingLeft) {
        mIconPaddingLeft = iconPaddingLeft;
        updateMeasurements();
    }

    public int getIconPaddingTop() {
        return mIconPaddingTop;
    }

    public void setIconPaddingTop(int iconPaddingTop) {
        mIconPaddingTop = iconPaddingTop;
        updateMeasurements();
    }

    public int getIconPaddingRight() {
        return mIconPaddingRight;
    }

    public void setIconPaddingRight(int iconPaddingRight) {
        mIconPaddingRight = iconPaddingRight;
        updateMeasurements();
    }

    public int getIconPaddingBottom() {
        return mIconPaddingBottom;
    }

    public void setIconPaddingBottom(int iconPaddingBottom) {
        mIconPaddingBottom = iconPaddingBottom;
        updateMeasurements();
    }

    public Drawable getIconDrawable() {
        return mIcon;
    }

    /**
     * Only marks the icon for refitting; drawIcon assigns its bounds from the current mIconBounds.
     */
    public void setIconDrawable(Drawable icon) {
        mIcon = icon;
        mInvalidateIcon = true;
        if (mIcon != null && mIcon.isStateful()) {
            mIcon.setState(getDrawableState());
        }
        invalidate();
    }

    public void setIconResource(int id) {
        setIconDrawable(getResources().getDrawable(id));
    }

    /**
     * While a tint list is set, this colour shows only for states the list lacks, and it does not
     * change the stroke colour.
     */
    public void setButtonColor(int color) {
        mButtonColor = color;
        invalidate();
    }

    public void setTintList(ColorStateList list) {
        mTintList = list;
        invalidate();
    }

    public long getFillDuration() {
        return mFillDuration;
    }

    /**
     * Changes the duration of the fill animation that indicates a long click.
     * This will NOT affect ongoing animations.
     *
     * @param fillDuration The new duration of the animation
     * @throws IllegalStateException if there is a fill animation in progress
     * @see #resetProgress() to stop a currently running animation
     */
    public void setFillDuration(long fillDuration) {
        if (mAnimState == ANIM_FILL) {
            throw new IllegalStateException("can't modify while animation is in progress!");
        }
        this.mFillDuration = fillDuration;
    }

    public long getEmptyDuration() {
        return mEmptyDuration;
    }

    /**
     * Changes the duration of the empty animation that resets progress to its initial value.
     * This will NOT affect ongoing animations.
     *
     * @param emptyDuration The new duration of the animation
     * @throws IllegalStateException if there is an empty animation in progress
     * @see #resetProgress() to stop a currently running animation
     */
    public void setEmptyDuration(long emptyDuration) {
        if (mAnimState == ANIM_EMPTY) {
            throw new IllegalStateException("can't modify while animation is in progress!");
        }
        this.mEmptyDuration = emptyDuration;
    }

    public float getHintThreshold() {
        return mStrokeHintThresh;
    }

    /**
     * Refused during any animation, fill or empty, because the update listener compares progress
     * against this value on every tick.
     */
    public void setHintThreshold(float mStrokeHintThresh) {
        if (mAnimState != ANIM_NONE){
            throw new IllegalStateException("can't modify while animation is in progress!");
        }
        this.mStrokeHintThresh = mStrokeHintThresh;
    }

    public int getProgressColor(){
        return mProgressColor;
    }

    public void setProgressColor(int mProgressColor){
        this.mProgressColor = mProgressColor;
        invalidate();
    }

    public int getProgressBackgroundColor(){
        return mProgressBackgroundColor;
    }

    public void setProgressBackgroundColor(int mProgressBackgroundColor) {
        this.mProgressBackgroundColor = mProgressBackgroundColor;
        invalidate();
    }

    public int getProgressWidth(){
        return mProgressWidth;
    }

    public void setProgressWidth(int w){
        mProgressWidth = w;
        updateMeasurements();
    }

    public int getProgressPadding(){
        return mProgressPadding;
    }

    public int getStrokeColor(){
        return mStrokeColor;
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
        invalidate();
    }

    public int getStrokeWidth(){
        return mStrokeWidth;
    }

    public void setStrokeWidth(int w){
        mStrokeWidth = w;
        updateMeasurements();
    }

    public int getStrokePadding(){
        return mStrokePadding;
    }

    public void setStrokePadding(int px) {
        mStrokePadding = px;
        updateMeasurements();
    }

    public void setProgressPadding(int px){
        mProgressPadding = px;
        updateMeasurements();
    }

    /**
     * Long-clickability changes the layout (ring space and button radius), so it is blocked
     * mid-animation and triggers a remeasurement.
     */
    @Override
    public void setLongClickable(boolean longClickable) {
        if (mAnimState != ANIM_NONE){
            throw new IllegalStateException("can't modify while animation is in progress!");
        }

        super.setLongClickable(longClickable);
        updateMeasurements();
    }
}
