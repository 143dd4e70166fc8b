package com.jalsalix.plusgps.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.util.DensityConversionUtil;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom view that charts a smoothed curve over three labelled interval lines, together with a dashed trend line.
 */
public class CurveView extends View {

    /**
     * Tag used for every debug log line in this view.
     */
    private static final String TAG = "CurveView";

    /**
     * Display density; the curve stroke is 5 times this, so it keeps the same physical width on
     * every screen.
     */
    private float scale;
    private DensityConversionUtil densityConversion;

    //paint items
    private Paint curveLinePaint, distanceLinePaint;

    //make these Dp, and scale in the constructor
    private static final int horizontalPaddingDP = 4;
    private static final int verticalPaddingDP = 12;
    private static final int labelHorizontalPaddingDP = 10;
    private static final int chartHorizontalOffsetDP = 16;

    private static final int strokeWidthMinorDp = 1;
    private static final int strokeWidthMajorDp = 2;
    private static final int labelTextSizeSP = 8;

    private int horizontalPadding;
    private int verticalPadding;
    private int labelHorizontalPadding;
    private int chartHorizontalOffset;
    private int strokeWidthMinor;
    private int strokeWidthMajor;
    private int barMinorColor;
    private int barMajorColor;
    private int fontColor;
    private float labelTextSize;

    private Context context;

    /**
     * Convenience member vars
     */
    List<CurvePoint> scaledPointsOnCurve = new ArrayList<CurvePoint>();        //the points after scaling has been applied
    private Rect drawBounds;                    //the full bounds of the view
    private Rect intervalBounds;                //the details of the inner rectangle where the 2 vertical lines and CurveView will be drawn
    private Rect chartBounds;                //the details of the rectangle where the CurveView will be drawn
    private int xScale;                            //the scaling factor for the X axis
    private List<CurvePoint> pointsOnTheCurve = new ArrayList<CurvePoint>();            //the points to be charted
    private CurveViewUtil curveViewUtil;
    private List<String> yAxisLabels;
    private float lineSlope = 0;
    private float lineYintercept = 0;

    public CurveView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;

        //retrieve the density scaling factor
        scale = getResources().getDisplayMetrics().density;

        //retrieve the density conversion utility
        densityConversion = DensityConversionUtil.getInstance();

        //convert the dp to pixels
        strokeWidthMajor = densityConversion.dpToPixel(context, strokeWidthMajorDp);
        strokeWidthMinor = densityConversion.dpToPixel(context, strokeWidthMinorDp);
        barMinorColor = getResources().getColor(R.color.coach_light_grey_line);
        barMajorColor = getResources().getColor(R.color.coach_dark_grey_line);
        labelTextSize = densityConversion.spToPixels(context, (float) labelTextSizeSP);
        labelHorizontalPadding = densityConversion.dpToPixel(context, labelHorizontalPaddingDP);
        fontColor = getResources().getColor(R.color.coach_chart_text);
        horizontalPadding = densityConversion.dpToPixel(context, horizontalPaddingDP);
        verticalPadding = densityConversion.dpToPixel(context, verticalPaddingDP);
        chartHorizontalOffset = densityConversion.dpToPixel(context, chartHorizontalOffsetDP);

        //set the curve paint options
        curveLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        curveLinePaint.setStrokeWidth(5f * scale);
        curveLinePaint.setStyle(Paint.Style.STROKE);
        curveLinePaint.setColor(getResources().getColor(R.color.nike_green));

        //set the trend line paint options
        distanceLinePaint = new Paint();
        distanceLinePaint.setColor(getResources().getColor(R.color.nike_lightgray));
        distanceLinePaint.setStyle(Paint.Style.STROKE);
        // Dash pattern of 1 px drawn and 9 px skipped, starting at phase 0, giving the dotted
        // trend line.
        distanceLinePaint.setPathEffect(new DashPathEffect(new float[]{1, 9}, 0));
    }

    /**
     * Set the points to chart and the three y-axis labels
     *
     * @param pointsOnTheCurve
     * @throws Exception if the labels are missing or not exactly three
     */
    public void setValuesForCurve(List<CurvePoint> pointsOnTheCurve, List<String> yAxisLabels) throws Exception {
        this.pointsOnTheCurve = pointsOnTheCurve;
        this.yAxisLabels = yAxisLabels;
        curveViewUtil = new CurveViewUtil(pointsOnTheCurve);

        // The points and labels are stored before this check, so a rejected call still replaces
        // them; only the invalidate is skipped.
        if (yAxisLabels == null || yAxisLabels.size() != 3) {
            throw new Exception("Invalid input: need 3 yAxisLabels");
        }

        // Once the view has been laid out, xScale is recomputed for the new point count before
        // the redraw rescales the points in onDraw.
        if (chartBounds != null) {
            updateChart();
        }
        this.invalidate();
    }

    /**
     * Bounds nest: the interval area is inset by horizontalPadding on the left only and by
     * verticalPadding top and bottom, and the chart area is inset a further chartHorizontalOffset
     * on the left to leave room for labels. For example, with 8, 24 and 32 px on a 400x200 view,
     * interval is (8,24,400,176) and chart is (40,24,400,176).
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //update the draw bounds
        drawBounds = new Rect(0, 0, w, h);

        //update the interval bounds to reflect the draw bounds with padding
        intervalBounds = new Rect(drawBounds.left + horizontalPadding, drawBounds.top + verticalPadding, drawBounds.right, drawBounds.bottom - verticalPadding);

        //update the chart bounds which uses the interval bounds with horizontal offset
        chartBounds = new Rect(intervalBounds.left + chartHorizontalOffset, intervalBounds.top, intervalBounds.right, intervalBounds.bottom);

        //update the chart
        updateChart();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // drawIntervals reads intervalBounds and yAxisLabels, so a size change and
        // setValuesForCurve with three labels must both have happened before the first draw.
        super.onDraw(canvas);

        //draw the interval lines
        drawIntervals(canvas);

        // Must run before drawCurve and drawTrendLine, which both read scaledPointsOnCurve and the
        // fitted line it produces.
        scalePointsOnCurve();

        //draw the curve itself
        drawCurve(canvas);

        //draw the trend line
        drawTrendLine(canvas);
    }

    /**
     * This method will draw interval lines for Y values.
     *
     * @param canvas
     */

    private void drawIntervals(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);

        Paint labelPaint = new Paint();
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(barMinorColor);

        // Top, middle and bottom lines; the middle uses integer division. For example, top 24 and
        // height 152 give 24, 100 and 176.
        int[] yValues = {intervalBounds.top, intervalBounds.top + intervalBounds.height() / 2, intervalBounds.top + intervalBounds.height()};

        Log.d(TAG, "yValues: " + intervalBounds.top + "," + intervalBounds.top + intervalBounds.height() / 2 + "," + intervalBounds.top + intervalBounds.height());
        Log.d(TAG, "intervalBounds: " + intervalBounds.top + "," + intervalBounds.bottom + "," + intervalBounds.left + "," + intervalBounds.right);

        // Starts minor; the toggle after each line makes the middle line major and the bottom line
        // minor again.
        paint.setColor(barMinorColor);
        paint.setStrokeWidth(strokeWidthMinor);
        // Label i goes with line i, so the first label sits at the top line; the label baseline is
        // labelHorizontalPadding below its line.
        int index = 0;

        for (int yPosition : yValues) {
            //draw line
            canvas.drawLine(intervalBounds.left, yPosition, intervalBounds.right, yPosition, paint);

            //draw label
            canvas.drawText(yAxisLabels.get(index), intervalBounds.left, yPosition + labelHorizontalPadding, labelPaint);

            //Alternate line colors
            toggleLineColorStrokeWidth(paint);

            index++;
        }
    }

    /**
     * Swaps only when the paint holds one of the two bar colors; any other color is left
     * unchanged.
     */
    private void toggleLineColorStrokeWidth(Paint paint) {
        if (paint.getColor() == barMinorColor) {
            paint.setColor(barMajorColor);
            paint.setStrokeWidth(strokeWidthMajor);

        } else if (paint.getColor() == barMajorColor) {
            paint.setColor(barMinorColor);
            paint.setStrokeWidth(strokeWidthMinor);
        }
    }

    /**
     * Draw the trend curve that fluctuates
     *
     * @param canvas
     */
    private void drawCurve(Canvas canvas) {
        // Each segment is a cubic with both control points at the midpoint x, one at the start
        // height and one at the end height, so the curve is flat at every data point. At least two
        // points are needed.
        Path curveLine = new Path();

        if (scaledPointsOnCurve != null) {
            if (scaledPointsOnCurve.size() > 1) {
                // The path starts at the chart's left edge at the first point's height.
                curveLine.moveTo(chartBounds.left, scaledPointsOnCurve.get(0).getY());
                for (int i = 0; i < scaledPointsOnCurve.size() - 1; i++) {
                    CurvePoint sP1 = scaledPointsOnCurve.get(i);
                    CurvePoint sP2 = scaledPointsOnCurve.get(i + 1);
                    CurvePoint midPoint = new CurvePoint((sP1.getX() + sP2.getX()) / 2, (sP1.getY() + sP2.getY()) / 2);
                    //initial(x1,y1) final(x2,y2)
                    curveLine.cubicTo(midPoint.getX(), sP1.getY(), midPoint.getX(), sP2.getY(), sP2.getX(), sP2.getY());

                }
                canvas.drawPath(curveLine, curveLinePaint);
            }
        }
    }

    private void drawTrendLine(Canvas canvas) {
        if (scaledPointsOnCurve != null) {
            if (scaledPointsOnCurve.size() > 1) {
                // Runs from the chart's left edge at the intercept to the last point's x at the
                // fitted y.
                canvas.drawLine(chartBounds.left, lineYintercept, scaledPointsOnCurve.get(scaledPointsOnCurve.size() - 1).getX(), solveForY(scaledPointsOnCurve.get(scaledPointsOnCurve.size() - 1).getX()), distanceLinePaint);
            }
        }
    }

    /**
     * Sets the X scale for the x coordinate based on the number of points on the curve.  Also calls for the Y
     * values to be scaled.
     */
    private void updateChart() {
        Log.d(TAG, "ChartBounts :left: +" + chartBounds.left + ", top: " + chartBounds.top + ", right: " + chartBounds.right + ", bottom: " + chartBounds.bottom);
        Log.d(TAG, "ChartBountsHeight :+" + chartBounds.height());
        // An empty list falls back to 1 to avoid dividing by zero. Integer division: a 360 px wide
        // chart with 12 points gives an xScale of 30.
        int denominator = pointsOnTheCurve.size() == 0 ? 1 : pointsOnTheCurve.size();
        this.xScale = (chartBounds.right - chartBounds.left) / denominator;
        scalePointsOnCurve();
    }

    /**
     * This method scales the curve points
     */
    private void scalePointsOnCurve() {
        // Rebuilt on every call, so it always reflects the current points, xScale and chart
        // bounds.
        scaledPointsOnCurve = new ArrayList<CurvePoint>();

        String pointsOnCurve = "", scaledCurve = "";
        if (pointsOnTheCurve != null) {
            for (CurvePoint P : pointsOnTheCurve) {
                pointsOnCurve += "," + P.getY();
                CurvePoint sP = new CurvePoint(P.getX(), P.getY());
                sP.setX(P.getX() * xScale);
                // The smallest Y maps to the top and the largest to the bottom, so larger values
                // are drawn lower. Min is tested first, so when all values are equal every point
                // goes to the top.
                if (P.getY() == getMinY()) {
                    sP.setY(chartBounds.top);
                } else if (P.getY() == getMaxY()) {
                    sP.setY(chartBounds.bottom);
                } else {
                    // Only reached when min < y < max, so max - min is at least 2 and range is at
                    // least 1. The height is multiplied before dividing: height 152, min 300, max 400
                    // gives range 99, and y = 350 maps to 152 * 50 / 99 + 24 = 100.
                    long range = getMaxY() - getMinY() - 1;
                    sP.setY(chartBounds.height() * (P.getY() - getMinY()) / (range) + chartBounds.top);
                }
                scaledPointsOnCurve.add(sP);
                scaledCurve += "," + sP.getY();
            }
        }
        Log.d(TAG, "unscaled points: " + pointsOnCurve);
        Log.d(TAG, "scaled points: " + scaledCurve);

        // The line fit is recomputed from the freshly scaled points.
        calculateSlopeAndYIntercept();
    }

    /**
     * Convenience method to return the highest Y value among this set of points
     *
     * @return
     */
    private long getMaxY() {
        // Starts at 0, so an empty list or all-negative values return 0.
        long max = 0;
        for (CurvePoint P : pointsOnTheCurve) {
            max = P.getY() > max ? P.getY() : max;
        }
        return max;
    }

    /**
     * Conveneince method to return the lowest Y value among this set of points
     *
     * @return
     */
    protected long getMinY() {
        // Returns 0 for a null or empty list; otherwise it is seeded from the first point.
        if (pointsOnTheCurve == null || pointsOnTheCurve.size() == 0)
            return 0;
        long min = pointsOnTheCurve.get(0).getY();
        for (CurvePoint P : pointsOnTheCurve) {
            min = Math.min(min, P.getY());
        }
        return min;
    }

    /**
     * This method calculates the line slope and Y-intercept.
     */

    private void calculateSlopeAndYIntercept() {
        if (scaledPointsOnCurve != null) {
            if (scaledPointsOnCurve.size() > 0) {
                // Least-squares fit over the scaled points. For example, (0,0), (1,2), (2,4) give
                // slope (30 - 18) / (15 - 9) = 2 and intercept 0.
                long n = scaledPointsOnCurve.size();
                float sumX = 0;
                float sumY = 0;
                float sumXY = 0;
                float sumX2 = 0;
                for (CurvePoint p : scaledPointsOnCurve) {
                    sumX = sumX + p.getX();
                    sumY = sumY + p.getY();
                    sumXY = sumXY + p.getX() * p.getY();
                    sumX2 = sumX2 + p.getX() * p.getX();
                }

                // With one point, or all points at the same x, the denominator is 0 and float
                // division yields NaN or Infinity instead of throwing.
                lineSlope = (n * sumXY - (sumX * sumY)) / (n * sumX2 - (sumX * sumX));
                Log.d(TAG, "lineslopeNumerator" + (n * sumXY - (sumX * sumY)));
                Log.d(TAG, "lineslopeDenominator" + (n * sumX2 - (sumX * sumX)));
                Log.d(TAG, "lineslope" + (lineSlope));


                lineYintercept = (sumY - (lineSlope * sumX)) / n;
                Log.d(TAG, "lineYintercept" + (lineYintercept));
            }
        }
    }

    /**
     * Using our calculated values of m & b, we can now calculate our Y-value
     *
     * @param xValue
     * @return
     */
    private float solveForY(long xValue) {
        // Evaluated in the same scaled pixel coordinates that the fit was computed in.
        return lineSlope * xValue + lineYintercept;
    }


    /**
     * Draws rectangles for showing draw bounds, interval bounds, and chart bounds
     * Should only be used when debugging display of the view
     *
     * @param canvas
     */
    private void drawRectanglesForDebugging(Canvas canvas) {
        Paint rectanglePaint;
        //create new rectangle paint using constructor params
        rectanglePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        //set the paint properties for this rectangle
        rectanglePaint.setStrokeWidth(1f * scale);
        rectanglePaint.setStyle(Paint.Style.STROKE);
        rectanglePaint.setColor(getResources().getColor(R.color.nike_green));

        // Green marks the full view, red the interval area and orange the chart area.
        canvas.drawRect(drawBounds, rectanglePaint);

        rectanglePaint.setColor(getResources().getColor(R.color.nike_red));
        canvas.drawRect(intervalBounds, rectanglePaint);

        rectanglePaint.setColor(getResources().getColor(R.color.nike_orange));
        canvas.drawRect(chartBounds, rectanglePaint);
    }
}
