package com.jalsalix.plusgps.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a downward-pointing "v" filled with a vertical gradient on an opaque black background,
 * optionally faded to black along both lower edges.
 */
public class ChevronDrawable extends Drawable {
    private static final String TAG = ChevronDrawable.class.getSimpleName();

    /**
     * Slope of the chevron's sides; the "v" is tan(26°) times half the width deep, e.g. 1000 px
     * wide gives about 244 px.
     */
    private static final float TAN_26_DEG = (float) Math.tan(Math.toRadians(26));

    // min to max blur in Pixels.
    private static final float BLUR_MIN = 0f;
    private static final float BLUR_MAX = 400f;
    // non-zero alpha range.
    private static final int ALPHA_MIN = 102;
    /**
     * setFadeProgress takes the fill alpha from ALPHA_MAX down to ALPHA_MIN (40%) as the blur goes
     * from BLUR_MIN to BLUR_MAX.
     */
    private static final int ALPHA_MAX = 255;

    // the number of color stops in the blur shader.
    private static final int NUM_STOPS = 9;

    // background color
    private static final int BACKGROUND_COLOR = 0xff000000;

    private int mStartColor;
    private int mEndColor;
    private float mBlurRadius = BLUR_MIN;

    // ensure all Paints have anti-aliasing turned on for antialiased edges.
    private final Paint mPaint = new Paint();
    private final Paint mBlurPaint = new Paint();

    // The main chevron path to be filled by the solid color.
    private final Path mPath = new Path();

    private boolean mInvalidated = false;

    // The vertical position of the chevron expressed as a ratio of the size relative to the height.
    // This should be a multiplier for the height (aka a percentage).
    private float mChevronTop = 0.75f;

    /**
     * Create a ChevronDrawable with the specified startColor and endColor
     *
     * @param startColor the top color of the chevron
     * @param endColor the bottom color of the chevron
     */
    public ChevronDrawable(int startColor, int endColor) {
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mBlurPaint.setAntiAlias(true);
        mBlurPaint.setStyle(Paint.Style.FILL);
        setStartColor(startColor);
        setEndColor(endColor);
    }

    /**
     * Create a white ChevronDrawable
     */
    public ChevronDrawable() {
        this(Color.WHITE);
    }

    /**
     * Create a ChevronDrawable with the provided color
     *
     * @param color the color for both the startColor and the endColor
     */
    public ChevronDrawable(int color) {
        this(color, color);
    }

    @Override
    public void draw(Canvas canvas) {
        // Order matters: black first, then the fill, then the blur fades drawn over the fill.
        final Rect bounds = getBounds();
        // draw an outer mask to block the blurred color in areas that are outside the chevron.
        canvas.drawColor(BACKGROUND_COLOR);

        // the solid, gradient filled chevron.
        canvas.drawPath(mPath, mPaint);

        // blur effect to help the chevron fade into the gradient background view.
        if (mBlurRadius > BLUR_MIN) {
            // gradient blur effect under the chevron to help it 'fade' into the image.
            // divide by 2 because the blur effect is symmetric.
            final float centerX = bounds.width() / 2;
            // draw the left blur regions.
            mBlurPaint.setShader(mLeftBlurShader);
            // centerX comes from integer division, so an odd width puts the extra pixel in the
            // right half.
            canvas.drawRect(bounds.left, bounds.top, bounds.left + centerX, bounds.bottom, mBlurPaint);
            // draw the right blur regions.
            mBlurPaint.setShader(mRightBlurShader);
            canvas.drawRect(bounds.left + centerX, bounds.top, bounds.right, bounds.bottom, mBlurPaint);
        }
    }

    // generates the path (filled with the chevron gradient color) and
    // the left and right blur gradients to underlie the chevron path.
    // The updates to this object's state are not applied until invalidateSelf() is called.
    private Shader mLeftBlurShader;
    private Shader mRightBlurShader;

    /**
     * Rebuilds the path, fill gradient and blur shaders from the bounds, mChevronTop and
     * mBlurRadius; anything that changes those must call this.
     */
    private void updatePath() {
        final Rect bounds = getBounds();
        // this is the top of the "v" expressed relative to the total height.
        final float chevronTop = mChevronTop * bounds.height() + mBlurRadius / 3;
        final float centerX = bounds.width() / 2;
        final float chevronHeight = TAN_26_DEG * centerX;

        // Main Path
        mPath.reset();
        // The path is left open at the bottom-left; filling closes it back to the origin.
        mPath.moveTo(0, 0);
        mPath.lineTo(bounds.width(), 0);
        mPath.lineTo(bounds.width(), chevronTop);
        mPath.lineTo(centerX, chevronTop + chevronHeight);
        mPath.lineTo(0, chevronTop);
        // The gradient spans from the top to the tip of the "v"; CLAMP holds endColor below that.
        mPaint.setShader(new LinearGradient(0, 0, 0, chevronTop + chevronHeight, mStartColor, mEndColor, Shader.TileMode.CLAMP));

        // BLUR Preparation
        if (mBlurRadius > BLUR_MIN) {
            // map the focal points 'mBlurRadius' away from the center of the chevron, orthogonal to the center axis.
            final float startX = centerX;
            final float startY = chevronTop + chevronHeight;
            final float endX = 0;
            final float endY = chevronTop;

            // [cos(90), -sin(90)]  *  [deltaX]
            // [sin(90),  cos(90)]     [deltaY]
            final float deltaX = startX - endX;
            final float deltaY = startY - endY;
            final float lineDist = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            // Unit normal to the left edge (tip to left corner), the edge direction turned by 90°;
            // subtracting it moves right and up, into the fill.
            final float left_normalX = -deltaY / lineDist;
            final float left_normalY = deltaX / lineDist;
            // The left fade runs perpendicular to the edge: transparent mBlurRadius inside the
            // fill, opaque black on the edge line; CLAMP keeps everything past the edge black.
            final float left_startX = startX - mBlurRadius * left_normalX;
            final float left_startY = startY - mBlurRadius * left_normalY;
            final float left_endX = startX;
            final float left_endY = startY;

            // mirror the left start point across the center axis
            final float right_normalX = left_normalX;
            final float right_normalY = left_normalY;
            // Mirrors the left start point across the vertical center line: the x offset is
            // negated, the y offset kept.
            final float right_startX = startX + mBlurRadius * right_normalX;
            final float right_startY = startY - mBlurRadius * right_normalY;
            final float right_endX = startX;
            final float right_endY = startY;

            // blur Color Stops.

            int[] blurColors = new int[NUM_STOPS];
            // start with the color at the end point.
            int blurColor = BACKGROUND_COLOR;
            int r = Color.red(blurColor);
            int g = Color.green(blurColor);
            int b = Color.blue(blurColor);
            int a = Color.alpha(blurColor);
            for (int i = 0; i < NUM_STOPS; ++i) {
                // since it is an inverted gradient, it has colors blended with the end point color,
                // starting out entirely transparent and becoming more opaque until reaching the end point.
                final float t = i * 1f / (NUM_STOPS - 1f);
                // Alpha follows t cubed over evenly spaced stops, e.g. stop 4 of 0..8 gives 0.125
                // × 255 = 31 after truncation.
                final float tCubed = (float) Math.pow(t, 3f);
                // a is 255 because BACKGROUND_COLOR is opaque.
                float alpha = Math.max(0, Math.min(1, tCubed)) * a;
                blurColors[i] = Color.argb((int) alpha, r, g, b);
            }

            mLeftBlurShader = new LinearGradient(left_startX, left_startY, left_endX, left_endY, blurColors, null, Shader.TileMode.CLAMP);
            mRightBlurShader = new LinearGradient(right_startX, right_startY, right_endX, right_endY, blurColors, null, Shader.TileMode.CLAMP);

        } else {
            mLeftBlurShader = null;
            mRightBlurShader = null;
        }

        // invalidate now to notify the view that it needs to redraw the view.
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Every point of the path scales with the bounds, so each bounds change rebuilds it.
        updatePath();
    }

    /**
     * Get the start color
     */
    public int getStartColor() {
        return mStartColor;
    }

    /**
     * Set the start color
     */
    public void setStartColor(int startColor) {
        this.mStartColor = startColor;
        // The fill gradient is built in updatePath, so a new start or end color rebuilds it there,
        // which also repaints.
        updatePath();
    }

    /**
     * Get the end color
     */
    public int getEndColor() {
        return mEndColor;
    }

    /**
     * Set the end color
     */
    public void setEndColor(int endColor) {
        this.mEndColor = endColor;
        updatePath();
    }

    /**
     * Get the position of the top of the chevron expressed as a ratio of the Drawable bounds
     * relative to the height (aka percentage).
     */
    public float getChevronTop() {
        return mChevronTop;
    }

    /**
     * Set the position of the top of the chevron expressed as a ratio of the Drawable bounds
     * relative to the height (aka percentage).
     */
    public void setChevronTop(float chevronTopRatio) {
        mChevronTop = chevronTopRatio;
        updatePath();
        invalidateSelf();
    }

    /**
     * Sets the blur radius, disabling blurring if the radius is less than 0.
     */
    public void setBlurRadius(float blurRadius) {
        // Zero or a negative value disables the blur, since draw and updatePath only build and use
        // the shaders above BLUR_MIN.
        mBlurRadius = (blurRadius >= 0) ? blurRadius : 0;
        updatePath();
        invalidateSelf();
    }

    /**
     * Changes the alpha value of the chevron fill.
     */
    @Override
    public void setAlpha(int alpha) {
        // Affects only the chevron fill; the black background and the blur fades keep their alpha.
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    /**
     * Sets the blur radius and alpha from a particular segment of the fade curve.
     *
     * @param progress the progress representation of a point on the fade curve. Progress should
     *                 always be in the range 0.0 to 1.0
     */
    public void setFadeProgress(float progress) {
        // Progress is not clamped. 0.5 gives blur 200 and alpha 255 - 77 = 178 (76.5 rounded by
        // the +0.5); 1 gives 400 and 102.
        float blurRadius = BLUR_MIN + (BLUR_MAX - BLUR_MIN) * progress;
        float alphaDelta = (ALPHA_MAX - ALPHA_MIN) * progress;
        setBlurRadius(blurRadius);
        setAlpha(ALPHA_MAX - (int) (alphaDelta + 0.5f));
    }

    /**
     * Changes the ColorFilter used to fill the chevron.
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    /**
     * Gets the ColorFilter used to fill the chevron.
     */
    @Override
    public ColorFilter getColorFilter() {
        return mPaint.getColorFilter();
    }

    /**
     * Always opaque.
     */
    @Override
    public int getOpacity() {
        // Holds because draw always starts by filling with opaque black.
        return PixelFormat.OPAQUE;
    }
}
