package com.jalsalix.plusgps.gui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.util.CustomFont;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * View that
 * - displays a number where each digit is a bitmap that rolls up or down when the number changes
 * - shows two decimal places for numbers below 100 and one decimal place for numbers 100-999
 * - shows only the grouping separator (if enabled) for numbers >= 1000, without decimal places
 * <p/>
 * NOTE: Only non-negative numbers are supported; values are clamped to the range 0 - 99999.
 */
public class RollingNumbersView extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    /**
     * Anything larger than this will just display as this value.
     */
    private static final int MAX_DISTANCE_VALUE = 99999;

    private static final long ANIMATION_DURATION = 3 * 1000;

    /**
     * Numbers below this show two decimal places; larger animations use a stronger deceleration.
     */
    private static final int LARGE_NUMBER_LIMIT = 100;

    // Defaults
    private static final int DEFAULT_TEXT_SIZE = 96;
    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;
    private static final int DEFAULT_TEXT_SPACING = 10;
    private static final boolean DEFAULT_SHOW_GROUP_SEPARATOR = true;

    private static final int ROLL_FORWARDS = 0;
    private static final int ROLL_BACKWARDS = 1;

    /**
     * Total amount to over- or underdraw the bitmaps to create a fade gradient mask.
     */
    private static final int CANVAS_CLIP_MARGIN = 40;

    /**
     * The number this view displays.
     */
    private int mValue = -1;
    private int mTargetValue = -1;
    private int mStartValue;

    /**
     * How tall the canvas clip is to draw the number.
     */
    private float mCanvasClipHeight;

    /**
     * How wide we draw each individual bitmap
     */
    private int mBitmapWidth;
    private int mBitmapHeight;

    private int mBitmapSpacing;

    /**
     * Backing store bitmap for each digit 0 - 9.
     */
    private Bitmap[] mDigitBitmaps;
    private Bitmap mDecimalSepBitmap;
    private int mDecimalSepWidth;
    private Bitmap mGroupingSepBitmap;
    private int mGroupingSepWidth;
    private Bitmap mUnknownBitmap;

    /**
     * How much to roll each digit when it changes.
     */
    private ValueAnimator mAnimator;

    private float mAnimationFraction;

    /**
     * Offscreen canvas used to buffer the drawing so we can use the DST_IN alpha compositing mask.
     */
    private Bitmap mDrawingBuffer;
    private Canvas mDrawingCanvas;

    /**
     * Used to draw the number.
     */
    private Paint mPaint;

    /**
     * Margins used to center the digits and the unknown marker.
     */
    private int mLeftMargin, mTopMargin, mUnknownLeftMargin;

    /**
     * Number of digit columns to reserve space for while animating.
     */
    private int mLastNumberOfDigits;

    /**
     * How many decimal digits we should display.
     */
    private int mDecimalPlaces;

    private DisplayMetrics mMetrics;

    /**
     * notifications
     */
    private List<RollingNumberListener> mListeners;

    /**
     * rect to draw masking
     */
    private Rect mClipRect = new Rect();
    private Bitmap mMaskBitmap;
    private Rect mMaskRect;

    private int mNumStartDigits;
    private int mNumEndDigits;

    /**
     * Whether scrolling forwards or backwards.
     */
    private int mDirection;

    /**
     * Deceleration factors for the animation interpolator, depending on how far the number rolls.
     */
    private static final float SMALL_NUMBER_DECELERATE_SPEED = 1.0f;
    private static final float LARGE_NUMBER_DECELERATE_SPEED = 2.0f;

    /**
     * Marks the value as unknown.
     */
    private static final int UNKNOWN_VALUE = -1;

    /**
     * When rolling backwards, the number of digit columns is only reduced once the animated value
     * falls below this point.
     */
    private static final int ROLL_NUMBER_CUT_POINT = 50;

    /**
     * The number of unknown markers to display
     */
    private static final int NUM_UNKNOWN_DIGITS = 1;

    private static final int[] GRADIENT_COLORS = {Color.TRANSPARENT, Color.WHITE, Color.WHITE, Color.TRANSPARENT};

    public RollingNumbersView(Context context) {
        super(context);
        init(null);
    }

    public RollingNumbersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RollingNumbersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void addListener(RollingNumberListener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        mListeners.add(listener);
    }

    public void removeListener(RollingNumberListener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * @return the value that is displayed if not running the animation
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Sets the value with default values for the animation. The function {@link #setValue(float, float, long, boolean)}
     * can be used for better tuned animations.
     * @param value the new value
     */
    public void setValue(float value) {
        this.setValue(value, getUnscaledValue(), 0, true);
    }

    /**
     * Sets the value, optionally animating. The function {@link #setValue(float, float, long, boolean)}
     * can be used for better tuned animations.
     * @param value the new value
     * @param animate true does the rolling animation in addition to other view updates, false not
     */
    public void setValue(float value, boolean animate) {
        this.setValue(value, getUnscaledValue(), 0, animate);
    }

    /**
     * Sets the value with a rolling animation. The function {@link #setValue(float, float, long, boolean)}
     * can be used for better tuned animations.
     * @param value the new value
     * @param delay The amount of time to wait before running the animation
     */
    public void setValue(float value, long delay) {
        this.setValue(value, getUnscaledValue(), delay, true);
    }

    /**
     * @return mValue in display units (without the decimal scaling), or the unknown marker
     */
    private float getUnscaledValue() {
        if (mValue == UNKNOWN_VALUE) {
            return UNKNOWN_VALUE;
        }
        if (mDecimalPlaces == 2) {
            return mValue / 100f;
        }
        if (mDecimalPlaces == 1) {
            return mValue / 10f;
        }
        return mValue;
    }

    /**
     * Set the control to show unknown
     */
    public void setUnknown() {
        stop();
        mValue = UNKNOWN_VALUE; // flag that we want to draw the unknown marker instead.
        // Cancelling first matters: a running animator's cancel also fires onAnimationEnd, which
        // would otherwise overwrite the unknown marker set below with the old target.
        mTargetValue = UNKNOWN_VALUE;
        invalidate();
    }

    /**
     * @return true if the animation is currently running, false if not
     */
    public boolean isRunning() {
        return mAnimator.isRunning();
    }

    /**
     * Stops the animation early
     */
    public void stop() {
        this.stop(false);
    }

    /**
     *
     * @param setEndValue true will set the final value of the animation, false will immediately stop animation
     */
    public void stop(boolean setEndValue) {
        // Listeners hear onAnimationStopped only if an animation was running, and before the
        // cancel, whose onAnimationEnd then also sends onAnimationEnded.
        if (mListeners != null && mAnimator.isRunning()) {
            for (RollingNumberListener listener : mListeners) {
                listener.onAnimationStopped();
            }
        }
        // On a running animator this also triggers onAnimationEnd, which moves mValue to
        // mTargetValue even when setEndValue is false.
        mAnimator.cancel(); // stop animation if running
        if (setEndValue && mValue != mTargetValue) {
            mValue = mTargetValue;
            invalidate();
        }
    }

    /**
     * Update the view to show a new number and calculate the appropriate spacing.
     * @param value the value to set this view to
     * @param priorTarget the previous target value if in a series of updates, -1 for single updates
     * @param delay The amount of time to wait before running the animation
     * @param animate true does the rolling animation in addition to other view updates, false not
     */
    public void setValue(float value, float priorTarget, long delay, boolean animate) {
        if (value < 0) {
            value = 0;
        } else if (value > MAX_DISTANCE_VALUE) {
            value = MAX_DISTANCE_VALUE;
        }

        mDecimalPlaces = 0;
        // Values are kept as scaled integers: 12.34 becomes 1234 with two decimal places, 456.7
        // becomes 4567 with one, and from 1000 up the fraction is dropped by the int cast.
        if (value < LARGE_NUMBER_LIMIT) {
            mDecimalPlaces = 2;
            value *= 100;  // keep two decimal places as integer digits
            // The prior target gets the same scale unless it is the unknown marker, so start and
            // target are compared in the same units.
            priorTarget = (priorTarget != UNKNOWN_VALUE) ? priorTarget * 100 : priorTarget;
        } else if (value < 1000) {
            mDecimalPlaces = 1;
            value *= 10;  // keep one decimal place as an integer digit
            priorTarget = (priorTarget != UNKNOWN_VALUE) ? priorTarget * 10 : priorTarget;
        }

        if (!animate) {
            mAnimator.cancel();
            mTargetValue = mValue = (int) value;
            mNumStartDigits = mNumEndDigits = mLastNumberOfDigits = getNumDigits(mValue);
            calculateSpacing();
            invalidate();
        } else if (value != mValue) { // only update or animate if new value
            boolean force = false; // when unknown, we don't care if this is the same target value
            // Starting from the unknown marker, the roll begins at 0, and force makes it restart
            // even when the target is unchanged.
            if (mTargetValue == UNKNOWN_VALUE || mValue == UNKNOWN_VALUE) {
                mTargetValue = 0;
                mValue = 0;
                force = true;
            }
            if (mTargetValue == value && !force) {
                // Already heading to this value: keep the current animation and only refresh the layout.
                calculateSpacing();
                invalidate();
            } else {
                // If the animator was running, its onAnimationEnd runs here and briefly sets
                // mValue to the old target before it is replaced below.
                mAnimator.cancel();

                if (mAnimator.isRunning()) {
                    {
                        mValue = (int) Math.ceil(mStartValue + (mTargetValue - mStartValue) * mAnimationFraction);
                    }
                }

                mTargetValue = (int) value;

                mValue = mStartValue = (priorTarget == UNKNOWN_VALUE) ? 0 : (int) priorTarget;

                // Decided after mValue holds the start value, so it compares start and target.
                mDirection = (value > mValue) ? ROLL_FORWARDS : ROLL_BACKWARDS;

                int startDigits = getNumDigits(mValue);
                int endDigits = getNumDigits(mTargetValue);

                // reserve space for the wider of the start and end values
                mLastNumberOfDigits = (startDigits > endDigits) ? startDigits : endDigits;
                mNumStartDigits = startDigits;
                mNumEndDigits = endDigits;

                calculateSpacing();
                mAnimator.setDuration(ANIMATION_DURATION);
                // The distance is in scaled units: rolling 12.34 to 13.50 spans 116 units, so it
                // already uses the stronger deceleration.
                mAnimator.setInterpolator(new DecelerateInterpolator((Math.abs(value - mValue) > LARGE_NUMBER_LIMIT) ? LARGE_NUMBER_DECELERATE_SPEED
                        : SMALL_NUMBER_DECELERATE_SPEED));

                if (delay > 0) {
                    mAnimator.setStartDelay(delay);
                    invalidate();
                } else {
                    mAnimator.setStartDelay(0);
                }

                // Listeners are told after start, so isRunning() is already true inside
                // onAnimationStarted.
                mAnimator.start();

                if (mListeners != null) {
                    for (RollingNumberListener listener : mListeners) {
                        listener.onAnimationStarted();
                    }
                }
            }
        }
    }

    /**
     * Intializes all resources needed to draw the view
     */
    private void init(AttributeSet attrs) {

        // read attrs
        int textSize, textColor;
        boolean showGroupSeparator;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RollingNumbersView);
        if (a != null) {
            // styleable indices: text size, text color, number spacing, show group separator
            textSize = a.getDimensionPixelSize(R.styleable.RollingNumbersView_textSize, DEFAULT_TEXT_SIZE);
            textColor = a.getColor(R.styleable.RollingNumbersView_textColor, DEFAULT_TEXT_COLOR);
            mBitmapSpacing = a.getDimensionPixelSize(R.styleable.RollingNumbersView_textSpacing, DEFAULT_TEXT_SPACING);
            showGroupSeparator = a.getBoolean(R.styleable.RollingNumbersView_showGroupSeparator, DEFAULT_SHOW_GROUP_SEPARATOR);
            a.recycle();
        } else { // no attributes, scale the defaults by the display density
            float density = getResources().getDisplayMetrics().density;
            // With density 2.0 this gives 20 px spacing and 192 px text.
            mBitmapSpacing = (int) (density * DEFAULT_TEXT_SPACING);
            textSize = (int) (DEFAULT_TEXT_SIZE * density);
            textColor = DEFAULT_TEXT_COLOR;
            showGroupSeparator = DEFAULT_SHOW_GROUP_SEPARATOR;
        }

        // initialize view
        mMetrics = new DisplayMetrics();
        // Typeface, color and text size must be on mPaint before createBitmaps, since every glyph
        // bitmap is rendered with it.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTypeface(CustomFont.getTradegothic(getContext()));
        mPaint.setColor(textColor);

        // calculate bitmaps for digits, separators and the unknown marker
        createBitmaps(textSize, showGroupSeparator);

        // setup animation
        mAnimator = ValueAnimator.ofFloat(0, 1);
        // The view listens to its own animator: updates drive redraws and the end settles the
        // final value.
        mAnimator.addUpdateListener(RollingNumbersView.this);
        mAnimator.addListener(RollingNumbersView.this);

        invalidate();
    }

    private void createBitmaps(int textSize, boolean showGroupSeparator) {
        // text
        mDigitBitmaps = new Bitmap[10];
        // Set before rendering so all glyph bitmaps share one size; mBitmapWidth and mBitmapHeight
        // are taken from the digit 0.
        mPaint.setTextSize(textSize);
        for (int i = 0; i < 10; i++) {
            mDigitBitmaps[i] = getBitmapFromDigit(i);
        }
        // Separators follow the default locale, so the decimal and grouping glyphs can differ
        // between devices.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        mDecimalSepBitmap = getBitmapFromText(String.valueOf(symbols.getDecimalSeparator()));
        mDecimalSepWidth = mDecimalSepBitmap.getWidth();
        if (showGroupSeparator) {
            mGroupingSepBitmap = getBitmapFromText(String.valueOf(symbols.getGroupingSeparator()));
            mGroupingSepWidth = mGroupingSepBitmap.getWidth();
        } else {
            // mGroupingSepBitmap stays null here, and onDraw uses that null check to skip the
            // grouping separator.
            mGroupingSepWidth = 0;
        }
        mUnknownBitmap = getBitmapFromText(getResources().getString(R.string.unknown));

        // using digit so bitmap width is correct (decimal point may not be)
        mBitmapWidth = mDigitBitmaps[0].getWidth();
        mBitmapHeight = mDigitBitmaps[0].getHeight();
    }

    /**
     * @param digit 0 - 9
     * @return a Bitmap of the digit that can be drawn to the canvas
     */
    private Bitmap getBitmapFromDigit(int digit) {
        return getBitmapFromText(String.valueOf(digit));
    }

    /**
     * @param text text to create bitmap
     * @return a Bitmap of the text that can be drawn to the canvas
     */
    private Bitmap getBitmapFromText(String text) {
    	mPaint.setTextAlign(Paint.Align.LEFT);
    	int width = (int) Math.ceil(mPaint.measureText(text));
    	int ascent = (int) Math.ceil(Math.abs(mPaint.ascent()));
        // HACK: the text is shifted down by half the descent to fit it better into the bitmap.
        int height = (int) (mPaint.descent() + ascent);
        // Example: ascent 80 and descent 20 give a 100 px tall bitmap with the baseline at 90, so
        // the lower half of the descent is cut off.
        int space = (int) (mPaint.descent() / 2);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, 0, ascent + space, mPaint);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        boolean animationRunning = mAnimator != null && mAnimator.isRunning();

        // True when the grouping separator is drawn: it exists, no decimal places are shown and
        // the target is at least 1000.
        boolean showGroupingSeparator = (mGroupingSepBitmap != null && mDecimalPlaces == 0 && mTargetValue >= 1000);  // >= 1000 and Separator on

        if (animationRunning) {
            // Current animated value, e.g. start 1000, target 40, fraction 0.5 gives 520.
            int currentAnimValue = (int) (mStartValue - mAnimationFraction * (mStartValue - mTargetValue));
            if (mDirection == ROLL_BACKWARDS) {
                int nextColCount = getNumDigits(currentAnimValue);
                // Rolling backwards, the reserved columns shrink only once the animated value
                // falls below 50 scaled units, so leading columns stay in place for most of the
                // roll.
                if (currentAnimValue < ROLL_NUMBER_CUT_POINT) {
                    if (nextColCount != mLastNumberOfDigits) {
                        mLastNumberOfDigits = nextColCount;
                    }
                }
            }
        }

        if (mValue == UNKNOWN_VALUE) { // draw the unknown marker
            int drawDigits = NUM_UNKNOWN_DIGITS;
            for (int i = 0; i < drawDigits; i++) {
                Bitmap bm = mUnknownBitmap;
                int x = mUnknownLeftMargin + (drawDigits - i - 1) * bm.getWidth() + (drawDigits - i - 1) * mBitmapSpacing;
                canvas.drawBitmap(bm, x, mTopMargin, mPaint);
            }
        } else {
            // Each changing digit is drawn twice while animating: the current digit shifted by the
            // fractional progress and its neighbour (next or previous) sliding in from above or below.
            // Everything is drawn into an offscreen buffer which is then faded at the edges by a mask.

            int numDrawDigits = (mDirection == ROLL_FORWARDS) ? mNumEndDigits : mLastNumberOfDigits;

            // clear the offscreen buffer
            {
                // The offscreen buffer persists between frames, so it is wiped with CLEAR before
                // each draw.
                setupEraserPaint(mPaint, mMetrics);
                mDrawingCanvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
                resetPaint(mPaint);
            }

            // The clip is half a margin taller than a digit and centered vertically, so digits
            // sliding in from above or below are cut at the clip edges.
            int topMargin = getTopMargin((int) mCanvasClipHeight);

            mClipRect.set(0, topMargin, getWidth(), (int) mCanvasClipHeight + topMargin);
            canvas.clipRect(mClipRect);

            // draw the grouping or decimal separator
            float decPtX = mLeftMargin + mLastNumberOfDigits * mBitmapWidth + (mLastNumberOfDigits - 1) * mBitmapSpacing;

            if (showGroupingSeparator) {
                decPtX += (float) (mGroupingSepWidth / 2);
                // The grouping separator sits between the third and fourth column from the right.
                float groupingSepX = mLeftMargin + (numDrawDigits - 3) * mBitmapWidth + mBitmapSpacing * 2 - mGroupingSepWidth / 2;
                mDrawingCanvas.drawBitmap(mGroupingSepBitmap, groupingSepX, mTopMargin, mPaint);
            }

            if (mDecimalPlaces > 0) {
                decPtX += (float) (mDecimalSepWidth / 2);
                // The decimal separator sits mDecimalPlaces columns from the right.
                float decimalSepX = mLeftMargin + (numDrawDigits - mDecimalPlaces) * mBitmapWidth + mBitmapSpacing * 2 - mDecimalSepWidth/2;
                mDrawingCanvas.drawBitmap(mDecimalSepBitmap, decimalSepX, mTopMargin, mPaint);
            }

            // x position of the current column; kept across columns when the primary digit is skipped
            float x = decPtX;
            // Columns are walked right to left: place 0 is the last digit, with placeValue 1, 10,
            // 100, and so on.
            int placeValue = 1;
            int endDigits = (mDirection == ROLL_FORWARDS) ?  mNumEndDigits : mNumStartDigits;
            for (int place = 0; place < endDigits; place++) {

                boolean drawExtraBitmap = true;
                float skew = 0.0f;
                int currentDigit = 0;

                if (animationRunning) {
                    // How many steps this column rolls. Example: 1234 to 1290 at placeValue 10
                    // gives 129 - 123 = 6; at placeValue 1000 it gives 0 and that column stays
                    // still.
                    int delta = mTargetValue / placeValue - mStartValue / placeValue;

                    if (delta == 0) {
                        skew = 0.0f;
                        // currentDigit still contains the higher digits; the % 10 at drawing time
                        // picks this column's digit.
                        currentDigit = (mStartValue + delta) / placeValue;
                        drawExtraBitmap = false;
                    } else {
                        if (mDirection == ROLL_FORWARDS) {
                            // Forwards, the whole part is the digit shown and the fractional part
                            // (0 to 1) is how far it has slid down.
                            currentDigit = (int) (mStartValue / placeValue + delta * mAnimationFraction);
                            skew = mStartValue / placeValue + delta * mAnimationFraction - currentDigit;
                        } else {
                            // Backwards, the digit is rounded up and skew is how far it has slid
                            // up toward the smaller one.
                            currentDigit = (int) Math.ceil(mStartValue / placeValue + delta * mAnimationFraction);
                            skew = currentDigit - (mStartValue / placeValue + delta * mAnimationFraction);
                        }
                    }

                } else {
                    currentDigit = mValue / placeValue;
                }

                Bitmap bm;

                // draw the current digit, shifted by the animation progress
                if (!(animationRunning && mDirection == ROLL_BACKWARDS &&
                        place >= mNumEndDigits && mAnimationFraction >= 1)) {
                    bm = mDigitBitmaps[currentDigit % 10];
                    // Columns are laid out from the right edge of the reserved width, so place 0
                    // gets the rightmost slot.
                    x = mLeftMargin + (mLastNumberOfDigits - place - 1) * mBitmapWidth + (mLastNumberOfDigits - place - 1) * mBitmapSpacing;
                    if (showGroupingSeparator) {
                        if (place < 3) {
                            // Digits right of a separator move right and the others move left by
                            // half its width plus the spacing, leaving a gap for the separator.
                            x += (float) (mGroupingSepWidth / 2 + mBitmapSpacing);
                        } else {
                            x -= (float) (mGroupingSepWidth / 2 + mBitmapSpacing);
                        }
                    }
                    if (mDecimalPlaces > 0) {
                        if (place < mDecimalPlaces) {
                            x += (float) (mDecimalSepWidth / 2 + mBitmapSpacing);
                        } else {
                            x -= (float) (mDecimalSepWidth / 2 + mBitmapSpacing);
                        }
                    }

                    // Shift in pixels: forwards the digit moves down, backwards it moves up.
                    float y = mBitmapHeight * skew;

                    mDrawingCanvas.drawBitmap(bm, x, mTopMargin + ((mDirection == ROLL_FORWARDS) ? y : -y), mPaint);
                }

                // draw the secondary digit if necessary
                if (animationRunning && drawExtraBitmap) {
                    if (mDirection == ROLL_FORWARDS) {
                        int nextDigit = (currentDigit + 1);
                        bm = mDigitBitmaps[nextDigit % 10];
                        // The next digit starts one bitmap height above and slides down as the
                        // current one leaves.
                        skew = mBitmapHeight - skew * mBitmapHeight;

                    } else {
                        if (mNumStartDigits == mNumEndDigits) {
                            int prevDigit = currentDigit - 1;
                            bm = mDigitBitmaps[prevDigit % 10];
                        } else if (place >= mNumEndDigits) {
                            // A column that disappears at the end of the roll has no digit coming
                            // in behind it.
                            bm = null;
                        } else {
                            int nextDigit = currentDigit - 1;
                            // Clamped so the incoming digit never goes below 0.
                            if (nextDigit < 0) {
                                nextDigit = 0;
                            }
                            bm = mDigitBitmaps[nextDigit % 10];
                        }
                        // The previous digit starts one bitmap height below and slides up.
                        skew = -mBitmapHeight + skew * mBitmapHeight;
                    }


                    if (bm != null) {
                        mDrawingCanvas.drawBitmap(bm, x, mTopMargin - skew, mPaint);
                    }
                }
                placeValue *= 10;
            }

            if (animationRunning) {
                // fade the top and bottom edges using the gradient mask
                setupAlphaCompositePaint(mPaint);

                // With DST_IN the buffer keeps only the mask's alpha, so digits fade out at the
                // top and bottom of mClipRect.
                mDrawingCanvas.drawBitmap(mMaskBitmap, mMaskRect, mClipRect, mPaint);

                resetPaint(mPaint);
            }

            // mPaint was reset above, so the buffer is copied without the mask xfermode.
            canvas.drawBitmap(mDrawingBuffer, 0, 0, mPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // recreate drawing canvas based on new size
        mMetrics = getResources().getDisplayMetrics();
        if (mDrawingBuffer != null) {
        	// The old buffer and mask are sized for the previous view size and are recycled before
        	// new ones are made.
        	mDrawingBuffer.recycle();
        }
        if (mMaskBitmap != null) {
        	mMaskBitmap.recycle();
        }
        mDrawingBuffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mDrawingCanvas = new Canvas(mDrawingBuffer);

        // width inside the horizontal padding
        int innerW = w - getPaddingLeft() - getPaddingRight();

        int innerH = h;

        resetPaint(mPaint);
        // fade in and out over half the clip margin at each edge
        float h2Pct = CANVAS_CLIP_MARGIN / 2 / (float) innerH;
        float h3Pct = 1- h2Pct;
        float[] positions = {0, h2Pct, h3Pct, 1};
        Shader shader = new LinearGradient(0, 0, 0, innerH, GRADIENT_COLORS, positions, android.graphics.Shader.TileMode.CLAMP);
        mPaint.setShader(shader);

        // the mask is composited with DST_IN, so only the opaque middle part of the digits stays fully visible
        mMaskBitmap = Bitmap.createBitmap(innerW, innerH, Bitmap.Config.ARGB_8888);
        mMaskRect = new Rect(0, 0, innerW, innerH);
        Canvas tmpCvs = new Canvas(mMaskBitmap);
        tmpCvs.drawRect(0, 0, innerW, innerH, mPaint);

        // Margins depend on getWidth() and getHeight(), so they are recomputed for the new size.
        calculateSpacing();
    }

    /**
     * @param number number to get digits count
     * @return the number of digits for the given number to calc spacing in the view regardless of how many
     * digits are currently being displayed.
     */
    private int getNumDigits(int number) {
        // Depends on mDecimalPlaces, so it must be called after setValue has set it. Scaled 5
        // (0.05) gives 3 columns; 1234 gives 4. The do-while counts 0 as one digit.
        int numDigits = 0;
        do {
            numDigits++;
            number = number / 10;
        } while (number > 0);

        // with two decimal places always show at least one integer digit
        if (mDecimalPlaces == 2 && numDigits < 3)
            numDigits = 3;

        return numDigits;
    }


    /**
     * Calculates the margins and clip height used to center the digits.
     */
    private void calculateSpacing() {
        int numDisplayColumns = mDirection == ROLL_FORWARDS ? mNumEndDigits : mLastNumberOfDigits;

        Bitmap bitmap = mDigitBitmaps[0];
        mLeftMargin = getLeftMargin(bitmap, numDisplayColumns);
        mTopMargin = getTopMargin(bitmap);

        mUnknownLeftMargin = getLeftMargin(mUnknownBitmap, NUM_UNKNOWN_DIGITS);

        // Example: a 100 px digit gives a 120 px clip.
        mCanvasClipHeight = bitmap.getHeight() + CANVAS_CLIP_MARGIN / 2;
    }

    /**
     * @param b        The bitmap to find the left margin for
     * @param numBitmaps the number of bitmaps to place
     * @return The left margin to allow the bitmaps to be centered horizontally
     */
    private int getLeftMargin(Bitmap b, int numBitmaps) {
        int bitmapsWidth = b.getWidth() * numBitmaps;

        // Example: width 400 without padding and three 50 px bitmaps with 10 px spacing leaves 400
        // - 150 - 20 = 230, so the margin is 115.
        int availableSpace = getWidth() - getPaddingLeft() - getPaddingRight() - bitmapsWidth - mBitmapSpacing
                * (numBitmaps - 1);

        if (availableSpace < 0) {
            // the bitmaps are wider than the view
            availableSpace = 0;
        }

        return availableSpace / 2;
    }

    /**
     * @param b The bitmap to find the top margin for
     * @return The top margin to allow the bitmap to be centered vertically
     */
    private int getTopMargin(Bitmap b) {
        return getTopMargin(b.getHeight());
    }

    /**
     * @param bitmapHeight the height of the centerable bitmap
     * @return The top margin to allow the bitmap to be centered vertically
     */
    private int getTopMargin(int bitmapHeight) {
        int availableSpace = getHeight() - getPaddingTop() - getPaddingBottom() - bitmapHeight;

        if (availableSpace < 0) {
            availableSpace = 0;
        }

        return availableSpace / 2;
    }

    /**
     * reset paint objects to appropriate values
     * @param paint
     */
    private void resetPaint(Paint paint) {
        paint.reset();
        // Only antialiasing is restored. Typeface, color and size are dropped, which drawing copes
        // with because digits are prerendered bitmaps.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    private void setupEraserPaint(Paint paint, DisplayMetrics metrics) {
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        // CLEAR zeroes every pixel it covers, whatever the paint color.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private void setupAlphaCompositePaint(Paint paint) {
        // do not destroy existing Paint properties
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); // keep the destination scaled by the mask alpha
    }

    /**
     * Call invalidate while the animation is running
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // getAnimatedFraction returns the interpolated fraction, so digits slow down toward the
        // end.
        mAnimationFraction = mAnimator.getAnimatedFraction();
        invalidate();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // no-op
    }

    /**
     * Sets the final value and digit counts and notifies the listeners.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd();
        // Runs after every end, including a cancel, so the view always settles on the target and
        // clears the start/end digit difference.
        mValue = mTargetValue;
        mNumEndDigits = mNumStartDigits = getNumDigits(mValue);
        if (mListeners != null) {
            for (RollingNumberListener listener : mListeners) {
                listener.onAnimationEnded();
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // no-op
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // no-op
    }

    /**
     * onAnimationStopped comes only from stop() on a running animation; onAnimationEnded follows
     * every end, cancels included.
     */
    public interface RollingNumberListener {
        void onAnimationStarted();
        void onAnimationEnded();
        void onAnimationStopped();
    }
}
