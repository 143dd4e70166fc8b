/*
 * Paints the fixed y-axis strip of the line graph: a rounded background box from 20% to 90% of the
 * view height, then one horizontal grid line for each entry of the inherited yAxisValues, scaled
 * against maxY. Every third row, starting with the first, uses the darker line colour and draws
 * its text label at the left edge. Label height for vertical centring comes from
 * getYAxisLabelBounds, measured once per draw, and each line starts to the right of the measured
 * label width so it does not cross the text.
 */
package com.jalsalix.plusgps.gui.graph.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.jalsalix.plusgps.R;
import com.jalsalix.temp.Log;

/**
 * Draws labels on the Y axis for the weekly grid view.  Should be put inside a horizontal scroll pane along
 * with other horizontal scroll items.
 */
public class LineGraphYLabel extends LineGraphBaseView
{
    private final static String TAG = LineGraphYLabel.class.getSimpleName();

    public LineGraphYLabel(Context context)
    {
        super(context);
    }

    public LineGraphYLabel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Runs the base class drawing first so the grid and labels are painted on top of it.
        super.onDraw(canvas);
        drawYAxisGridLinesAndLabels(canvas);
    }

    /**
     * This function is in charge of drawing the grid based on the data input we set
     */
    protected void drawYAxisGridLinesAndLabels(Canvas canvas)
    {
        Paint bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bgPaint.setColor(this.getResources().getColor(R.color.coach_week_background));
        RectF rect = new RectF();
        // Top and bottom of the background box sit at 20% and 90% of the height; with a height of
        // 100 px the box spans y 20 to 90.
        float topPadding = 0.20f * (float) getHeight();
        float bottomPadding = (float) getHeight() - (0.1f * (float) getHeight());
        rect.set(getLeft(), topPadding, getWidth(), bottomPadding);
        // Corners are rounded with a 10 px radius on both axes.
        canvas.drawRoundRect(rect, 10, 10, bgPaint);

        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        Paint textPaint = new Paint();
        textPaint.setColor(this.getResources().getColor(R.color.coach_text_color));
        textPaint.setTextSize(labelTextSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Maps values 0 to maxY onto 70% of the height. With height 100 and maxY 10, scaleY is 7,
        // so value 0 lands at y 90, value 5 at 100 - 35 - 10 = 55, and value 10 at 20, matching
        // the background box edges.
        float scaleY = 0.7f * (float) getHeight() / maxY;
        float width = (float) getWidth();
        // Measured once before the loop because the bounds depend only on the paint and the
        // labels, not on the row.
        Rect textPaintBounds = getYAxisLabelBounds(textPaint);
        for(int j = 0; yAxisValues != null && j < yAxisValues.length; j++)
        {
            float newY = (float) getHeight() - (yAxisValues[j] * scaleY) - (0.1f * (float) getHeight());

            // Rows 0, 3, 6 and so on get the dark colour and a label; the others get the light
            // colour and no text.
            if ((j % 3) == 0) //Bolder Grid for every 3rd row
            {
                linePaint.setColor(this.getResources().getColor(R.color.coach_grid_dark_line_color));
                if(getyAxisLabels() != null && getyAxisLabels()[j] != null) {
                    // Adding half the text height moves the baseline down so the label is centred
                    // on the grid line.
                    canvas.drawText(getyAxisLabels()[j], this.getLeft(), newY + (textPaintBounds.height() / 2), textPaint);
                    Log.d("LineGraphYLablel", String.format("leftStart = %s, word = %s", (this.getLeft() + textPaint.measureText(getyAxisLabels()[j])), getyAxisLabels()[j]));
                }
            }
            else //Thin Grid
            {
                linePaint.setColor(this.getResources().getColor(R.color.coach_grid_light_line_color));
            }

            // The line offset still uses the label width even on rows where no label is drawn; a
            // fixed fallback string is measured when the label is missing.
            String leftWord = (getyAxisLabels() != null && getyAxisLabels()[j] != null) ? getyAxisLabels()[j] : "5\\16";

            // Lines run from just right of the measured text to the full view width.
            canvas.drawLine(this.getLeft() + textPaint.measureText(leftWord), newY, width, newY, linePaint);
            Log.d("LineGraphYLabel", j + ":" + width + ":" + newY + "getLeftPaddingOffset() :" + getLeftPaddingOffset());
        }
    }

    private Rect getYAxisLabelBounds(Paint aPaint)
    {
        Rect textPaintBounds = new Rect();
        // Picks the longer of the rest string and the label at index 12, if that label exists, and
        // measures only its first two characters. Only the height is used by the caller, so two
        // characters are enough for the centring offset.
        String restString = context.getString(R.string.coach_rest);
        // Uses the label at index 12 when present, otherwise the rest string.
        String dateString = (getyAxisLabels() != null && getyAxisLabels().length > 12 && getyAxisLabels()[12] != null) ? getyAxisLabels()[12] : restString;

        String maxString = dateString.length() <= restString.length() ? restString : dateString;
        aPaint.getTextBounds(maxString, 0, 2, textPaintBounds);
        return textPaintBounds;
    }

}
