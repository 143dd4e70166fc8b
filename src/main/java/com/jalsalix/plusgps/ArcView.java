/*
 * Draws a ring in a square view, stroked with a four-stop sweep gradient. The ring blends from the
 * starting color to the ending color up to a fraction of the turn, then switches to the no-action
 * color for the rest. setup and changePercent rewrite the stops in mColors and mPositions and call
 * invalidate. onSizeChanged builds the circular path inset by a margin. draw rebuilds the gradient
 * from the current stops and rotates the canvas so that the sweep begins at the top, so
 * onSizeChanged must run before the first draw.
 */
package com.jalsalix.plusgps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.jalsalix.plusgps.util.DensityConversionUtil;

public class ArcView extends View {
    private static final int EXTRA_SPACE_DP = 8;

    public static final String TAG = ArcView.class.getSimpleName();

    private Paint mPaint;
    private Path mPath;
    private RectF mRectF;
    private SweepGradient mSweepGradient;

    private int strokeWidthDp = 10;
    private int noActionColor = Color.BLUE;
    private int startingGradient = Color.RED;
    private int endingGradient = Color.BLACK;

    private float arcStartingDegree = 0f;
    /**
     * The sweep stays just under a full turn, so the path is one arc that almost closes the
     * circle.
     */
    private float arcEndingDegree = 359.9999f;
    private int rotateInDegrees = 270;

    /**
     * These are only defaults from the field values above; setColors overwrites all four entries.
     */
    int[] mColors = {
            startingGradient, endingGradient, noActionColor, noActionColor
    };
    /**
     * Gradient stops must rise from 0 to 1. Stops 1 and 2 both sit at the fraction, which makes a
     * hard edge instead of a blend into the no-action color.
     */
    float[] mPositions = {
            0f, 0, 0, 1
    };
    private DensityConversionUtil densityConversionUtil;

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        densityConversionUtil = DensityConversionUtil.getInstance();
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPath = new Path();

        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStrokeCap(Cap.BUTT);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(densityConversionUtil.dpToPixel(getContext(), strokeWidthDp));
    }

    public void setup(int noActionColor, int startingGradientColor, int endingGradientColor,
            float minValueStartingDegree) {
        setColors(noActionColor, startingGradientColor, endingGradientColor);

        setPercentages(minValueStartingDegree);
        invalidate();

    }

    private void setColors(int noActionColor, int startingGradientColor, int endingGradientColor) {
        // Stored straight into the gradient, so these must be resolved ARGB color values.
        mColors[0] = startingGradientColor;
        mColors[1] = endingGradientColor;
        mColors[2] = noActionColor;
        mColors[3] = noActionColor;
    }

    /**
     * The value is used directly as a gradient position, so it must be a fraction of the turn
     * between 0 and 1. Example: 0.4 gives positions {0, 0.4, about 0.4, 1}, so the colors blend
     * over the first 40% of the ring and the no-action color fills the rest. At 0.9999999 and
     * above, the third stop is kept equal to the value so it does not go past 1.
     */
    private void setPercentages(float minValueStartingDegree) {
        mPositions[1] = minValueStartingDegree;
        mPositions[2] = minValueStartingDegree < 0.9999999 ? minValueStartingDegree + 0.0000000001f
                : minValueStartingDegree;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Both sides take the smaller measured size, which keeps the view square.
        int chosenWidth = Math.min(width, height);
        int chosenHeight = chosenWidth;
        setMeasuredDimension(chosenWidth, chosenHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stroke is centred on the path, so half of its 10dp width lies outside the circle;
        // the 8dp inset keeps that half inside the view.
        int extraSpace = densityConversionUtil.dpToPixel(getContext(), EXTRA_SPACE_DP);
        int minW = Math.min(w, h);
        mRectF = new RectF(extraSpace, extraSpace, minW - extraSpace, minW - extraSpace);

        mPath.reset();
        // Passing true for forceMoveTo starts a new contour at the arc start, so no line joins it
        // to an earlier point.
        mPath.arcTo(mRectF, arcStartingDegree, arcEndingDegree, true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The sweep gradient starts at the 3 o'clock direction, as does the arc. Rotating both by
        // 270 degrees around the centre moves their start to 12 o'clock.
        mSweepGradient = new SweepGradient(mRectF.centerX(), mRectF.centerY(), mColors, mPositions);
        mPaint.setShader(mSweepGradient);
        canvas.rotate(rotateInDegrees, mRectF.centerX(), mRectF.centerY());

        canvas.drawPath(mPath, mPaint);
    }

    public void changePercent(float value) {
        setPercentages(value);
        invalidate();
    }

}
