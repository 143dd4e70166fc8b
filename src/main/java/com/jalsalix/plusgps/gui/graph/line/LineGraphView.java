/*
 * Scrolling host for the line graph: it inflates its layout into itself, keeps the content view
 * found there and forwards series data and the icon click listener to it. The horizontal scroll
 * bar is hidden, and drawing is re-enabled so the view's own onDraw runs. Callers need only this
 * class, since it forwards all data to the content view.
 */
package com.jalsalix.plusgps.gui.graph.line;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;

import com.jalsalix.plusgps.R;

public class LineGraphView extends HorizontalScrollView
{
    private final static String TAG = LineGraphView.class.getSimpleName();
    private LineGraphContentView lineGraphContentView;

    public LineGraphView(Context context)
    {
        super(context);
        initContentView(context);
    }

    public LineGraphView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initContentView(context);
    }

    private void initContentView(Context context)
    {
        // A ViewGroup skips onDraw by default; clearing this flag lets the view draw itself.
        setWillNotDraw(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout directly to this view, so the content view can be found by
        // id on the next line.
        inflater.inflate(R.layout.line_graph_view, this, true);
        lineGraphContentView = (LineGraphContentView) findViewById(R.id.line_graph_content_view);
        setHorizontalScrollBarEnabled(false);
    }

    public void addSeries(LineGraphSeriesMembers lineGraphSeriesMembers, String[] yAxisArray, String xAxisLabelText, float maxValue)
    {
        // yAxisArray holds the label strings and maxValue the top of the y scale.
        lineGraphContentView.addSeries(lineGraphSeriesMembers, yAxisArray, xAxisLabelText, maxValue);
        // Force the re-draw
        invalidate();
    }

    public void setIconClickListener(LineGraphContentView.IconClickListener listener)
    {
        // Guards against a content view that was not found in the inflated layout.
        if(lineGraphContentView != null) {
            lineGraphContentView.setIconClickListener(listener);
        }
    }
}
