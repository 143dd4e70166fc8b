/*
 * Holds one graph series: its points, the x-range sections it is split into, and its style, plus a
 * paint and a point radius derived once at construction. The constructor converts a fixed dp
 * radius to pixels through the shared density converter and builds an anti-aliased stroke paint
 * coloured from the style. The min and max helpers scan the point list to give the series' data
 * bounds.
 */
package com.jalsalix.plusgps.gui.graph.line;

import android.content.Context;
import android.graphics.Paint;

import com.jalsalix.plusgps.util.DensityConversionUtil;

import java.util.List;

/**
 * A LineGraphSeries contains all the information necessary for a Graph Series, including a list of points
 * in the series, and the styles to render elements in the series.
 */
public class LineGraphSeries
{
    /**
     * Point radius in density-independent pixels; it is read only in the constructor, so changing
     * it afterwards does not change dataPointsRadius.
     */
    private int dataPointsRadiusDP = 4;

    protected DensityConversionUtil densityConversion;
    Paint paint;
    float dataPointsRadius;
    List<LineGraphSeriesSection> graphSections;
    List<LineGraphPoint> graphPoints;
    LineGraphStyle lineGraphStyle;

    public LineGraphSeries(List<LineGraphSeriesSection> graphSections, List<LineGraphPoint> graphPoints,
                           LineGraphStyle lineGraphStyle, Context context)
    {
        this.graphSections = graphSections;
        this.graphPoints = graphPoints;
        this.lineGraphStyle = lineGraphStyle;

        this.densityConversion = DensityConversionUtil.getInstance();
        // Converts the dp radius to pixels for the given context's screen; the pixel value stays
        // fixed for the life of the series.
        this.dataPointsRadius = densityConversion.dpToPixel(context, dataPointsRadiusDP);
        // Must run after lineGraphStyle is assigned, because the paint takes its colour from the
        // style.
        createLinePaint();
    }

    /**
     * Creates a line paint for each line graph series.
     */
    private void createLinePaint()
    {
        // Anti-aliased line paint
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getLineGraphStyle().color);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Getters
     */
    public float getDataPointsRadius()
    {
        return dataPointsRadius;
    }

    public List<LineGraphSeriesSection> getGraphSections()
    {
        return graphSections;
    }

    public List<LineGraphPoint> getGraphPoints()
    {
        return graphPoints;
    }

    public LineGraphStyle getLineGraphStyle()
    {
        return lineGraphStyle;
    }

    protected float getMinY()
    {
        // A null or empty list gives 0; otherwise the scan is seeded with the first point, so a
        // negative minimum is kept.
        float yMin = 0;
        if (graphPoints != null && graphPoints.size() != 0)
        {
            yMin = graphPoints.get(0).getY();
            for (LineGraphPoint dp : graphPoints)
            {
                yMin = Math.min(yMin, dp.getY());
            }
        }
        return yMin;
    }

    protected float getMaxY()
    {
        // Seeded with 0 rather than the first point, so the result is never below 0: points with y
        // of -3 and -1 give 0.
        float yMax = 0;
        if (graphPoints != null && graphPoints.size() != 0)
        {
            for (LineGraphPoint dp : graphPoints)
            {
                yMax = dp.getY() > yMax ? dp.getY() : yMax;
            }
        }
        return yMax;
    }

    protected float getMinX()
    {
        // Same scan as getMinY but on x: 0 for null or empty, else the smallest x.
        float xMin = 0;
        if (graphPoints != null && graphPoints.size() != 0)
        {
            xMin = graphPoints.get(0).getX();
            for (LineGraphPoint dp : graphPoints)
            {
                xMin = Math.min(xMin, dp.getX());
            }
        }
        return xMin;
    }

    protected float getMaxX()
    {
        // Seeded with 0 like getMaxY, so all-negative x values give 0.
        float xMax = 0;
        if (graphPoints != null && graphPoints.size() != 0)
        {
            for (LineGraphPoint dp : graphPoints)
            {
                xMax = dp.getX() > xMax ? dp.getX() : xMax;
            }
        }
        return xMax;
    }

}
