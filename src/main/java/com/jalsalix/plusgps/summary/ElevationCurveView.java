/*
 * Draws a distance-versus-elevation curve as a stroked path, with elevation labels along the left
 * edge. setData stores the points and range and recomputes the pixel scales. onSizeChanged
 * recomputes them once the view size is known, since either call can come first. onDraw maps every
 * point through getXCoord and getYCoord, and it needs the paints and path that onFinishInflate
 * creates, so the view has to be inflated from a layout before it draws.
 */
package com.jalsalix.plusgps.summary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.jalsalix.plusgps.util.GraphUtil;

public class ElevationCurveView extends View {
    private Point[] points;
    private Paint curveLinePaint;
    private Paint textPaint;
    private Path elevationPath;
    private float scaleX;
    private float scaleY;
    private int viewHeight;
    private int viewWidth;
    /**
     * False until setData receives at least two points; onDraw and calculateScales do nothing
     * while it is false.
     */
    private boolean isEnabledToDraw = false;
    private int minElevation;
    private int maxElevation;
    private int minElevationDelta;
    /**
     * Pixels left empty at each side; the curve spans the width minus twice this.
     */
    private static final int PADDING_HORIZ = 35;
    private static final String TAG = ElevationCurveView.class.getSimpleName();
    private boolean useBezier = false;

    public ElevationCurveView(Context context, AttributeSet attribs) {
        super(context, attribs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Created here rather than in the constructor, so drawing relies on inflation from XML
        // having finished.
        curveLinePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        curveLinePaint.setStrokeWidth(1.0f);
        curveLinePaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(20);
        elevationPath = new Path();
    }

    public void setData(Point[] points, int minElevation, int maxElevation, int minElevationDelta, int normalizeDepth,
            boolean useBezierCurve) {
        // With null or a single point nothing else is stored and the previous data remains.
        this.isEnabledToDraw = (points != null) && (points.length > 1);
        this.useBezier = useBezierCurve;
        if (isEnabledToDraw) {

            // If normalization requested
            if (normalizeDepth > 0) {
                // Normalization runs on the caller's array before it is kept, so the stored points
                // are whatever GraphUtil.normalizeData leaves in it.
                GraphUtil.normalizeData(points, normalizeDepth);
            }

            this.points = points;
            this.minElevation = minElevation;
            this.maxElevation = maxElevation;
            this.minElevationDelta = minElevationDelta;

            calculateScales();
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;

        calculateScales();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isEnabledToDraw) {
            int yText = 20;
            int topElev = getTopElevation();
            // When the range was raised to minElevationDelta, the padded top is labelled at the
            // top edge and the real maximum at its own height; otherwise the maximum label is
            // pushed 20 px down so it stays inside the view.
            if (topElev != maxElevation) {
                canvas.drawText(String.valueOf(minElevation), 0, viewHeight, textPaint);
                canvas.drawText(String.valueOf(topElev), 0, 20, textPaint);
                yText = 0;
            } else {
                canvas.drawText(String.valueOf(minElevation), 0, viewHeight, textPaint);
            }
            canvas.drawText(String.valueOf(maxElevation), 0, yText + getYCoord(maxElevation), textPaint);

            Point point;

            // The path is reused across draws and cleared first.
            elevationPath.rewind();
            point = points[0];
            elevationPath.moveTo(getXCoord(point.x), getYCoord(point.y));

            for (int i = 1; i < points.length; i++) {
                point = points[i];

                if (useBezier) {

                    if (i > 0) {
                        Point prevPoint = points[i - 1];

                        // Both control points sit at the x midpoint, the first at the previous
                        // point's height and the second at this point's height. Each segment ends
                        // at points[i], so every point is on the path.
                        int newX = getXCoord((prevPoint.x + point.x) / 2);
                        int newY = getYCoord(point.y);
                        elevationPath.cubicTo(newX, getYCoord(prevPoint.y), newX, newY, getXCoord(point.x), newY);
                    }
                } else {
                    elevationPath.lineTo(getXCoord(point.x), getYCoord(point.y));
                }
            }
            canvas.drawPath(elevationPath, curveLinePaint);
        }
    }

    private void calculateScales() {
        if (isEnabledToDraw) {
            // E.g. width 1000 and last x 5000 give (1000 - 70) / 5000 = 0.186 px per unit, so the
            // final point lands 35 px from the right edge.
            scaleX = (viewWidth - (PADDING_HORIZ * 2)) / (float) points[(points.length - 1)].x;
            // Five pixels stay free at the top: height 205, minimum 100 and top 300 give 1 px per
            // unit.
            scaleY = (viewHeight - 5) / (float) (getTopElevation() - minElevation);
        }
    }

    private int getYCoord(int val) {
        // Flips the axis since canvas y grows downward: with that scale, elevation 250 maps to 205
        // - 150 = 55.
        return (viewHeight - (int) (scaleY * (val- minElevation)));
    }

    private int getXCoord(int val) {
        return (PADDING_HORIZ + (int) (scaleX * val));
    }

    /**
     * Raises the top so the vertical span is at least minElevationDelta, which keeps flat runs
     * from being stretched: minimum 100, maximum 150 and delta 200 give a top of 300.
     */
    private int getTopElevation() {
        int topElev = maxElevation;
        if ((maxElevation - minElevation) < minElevationDelta) {
            topElev = minElevation + minElevationDelta;
        }
        return topElev;
    }
}
