package com.jalsalix.plusgps.gui.graph.line;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.util.DensityConversionUtil;
import com.jalsalix.plusgps.util.Utils;

/**
 * Base class that creates the array for y axis values and labels and
 * manages the scale for different devices.
 */
public class LineGraphBaseView extends View {
    protected static final float graphTitlePercentage = 0.2f;
    protected static final float graphTablePercentage = 0.1f;
    /**
     * 1 - 0.2 - 0.1 = 0.7. The top 20% holds titles, the bottom 10% holds x labels, and the middle
     * 70% is the plotted y range.
     */
    protected static final float graphContentPercentage = 1f - graphTitlePercentage - graphTablePercentage;

    protected static final int labelTextSizeSP = 12;


    protected LineGraphSeriesMembers graphSeries;
    protected float scale;
    protected int maxSectionCount;

    protected Context context;
    protected DensityConversionUtil densityConversion;

    // for y axis
    private String[] yAxisLabels;
    float[] yAxisValues;
    protected float maxY;

    // for x axis
    private String[] xAxisLabels;
    protected float labelTextSize;

    /**
     * @param context : interface to global information about an application environment.
     */
    public LineGraphBaseView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * @param context : interface to global information about an application environment.
     * @param attrs:  A collection of attributes, as found associated with a tag in an XML document.
     */
    public LineGraphBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * set the scale of graph according to views density
     */
    private void init() {
        densityConversion = DensityConversionUtil.getInstance();
        scale = getResources().getDisplayMetrics().density;

        // Computed once at construction, so later font-scale changes need a new view.
        labelTextSize = densityConversion.spToPixels(context, labelTextSizeSP);

    }

    /**
     * Get the maximum section count over all members
     */
    private int getMaxSectionCountX() {
        // Null members are skipped. With no series the count is 0.
        int iMaxX = 0;
        if (graphSeries != null) {
            for (int i = 0; i < graphSeries.getMembers().length; i++) {
                if (graphSeries.getMember(i) != null) {
                    iMaxX = Math.max(iMaxX, graphSeries.getMember(i).getGraphSections().size());
                }

            }
        }

        return iMaxX;
    }

    /**
     * Pass the series members, the x axis labels, the unit for the y axis labels
     * and the maximum y value.
     */
    public void addSeries(LineGraphSeriesMembers series, String[] xAxisLabelArrayInput, String yAxisLabelsUnit, float maxYValueInput) {

        graphSeries = series;

        maxSectionCount = getMaxSectionCountX();

        // set x axis labels values
        xAxisLabels = xAxisLabelArrayInput;

        // add 13 labels while using 12 steps for y axis
        // the 12 steps divide the range between 0 and the max value, "13" because from 0 point to 12 points
        yAxisLabels = new String[13];
        // Values and labels share one index, so yAxisValues[i] is always labelled by
        // yAxisLabels[i].
        yAxisValues = new float[yAxisLabels.length];
        for (int i = 0; i < yAxisValues.length; i++) {
            if (i == 0) {
                yAxisValues[i] = 0;
                // The zero line always carries the coach_rest string instead of a number.
                yAxisLabels[i] = getResources().getString(R.string.coach_rest);
            } else if (i == (yAxisValues.length - 1)) {
                // The top value is taken as given so it equals maxY exactly, not 12 times the
                // rounded twelfth.
                yAxisValues[i] = maxYValueInput;
                yAxisLabels[i] = Utils.round((yAxisValues[i]), 1) + " " + yAxisLabelsUnit;
            } else {
                // 0.0833333 is about 1/12. For example, max 6 at i = 3 gives 1.4999994, which is
                // labelled 1.5.
                yAxisValues[i] = maxYValueInput * (0.0833333f) * i;
                yAxisLabels[i] = Utils.round((yAxisValues[i]), 1) + " " + yAxisLabelsUnit;
            }
        }

        // maxY is the divisor in yScale(), so a zero max makes the y scale infinite.
        maxY = maxYValueInput;

        invalidate();
    }


    public String[] getXAxisLabels() {
        return xAxisLabels;
    }

    public String[] getyAxisLabels() {
        return yAxisLabels;
    }


}
