/*
 * Draws a bar chart of integer values onto a custom view, with horizontal grid lines and axis
 * labels. setValues and onSizeChanged both run updateChart. It measures the label space to derive
 * chartBounds inside drawBounds, then derives yScale, the pixels per value unit. onDraw paints the
 * grid lines and labels first and then the bars over them, using those cached fields. setValues
 * also rescales the y range from the data, so bars, grid and labels share one maxYValue. A bar
 * drawable must be supplied through setBarDrawable before the first draw.
 */
package com.jalsalix.plusgps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.jalsalix.plusgps.util.DensityConversionUtil;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.List;

public class ChartView extends View {

	private static final String TAG = "ChartView";
	private static final int barHorizontalPaddingDp = 3;

	private static final int labelTextSizeSP = 12;

	private int xLabelMaxTextHeight;
	private int yLabelMaxTextWidth;

	private int maxBarWidthDP = 22;
	private int maxBarWidth;

	private static final int strokeWidthMajorDp = 2;
	private static final int strokeWidthMinorDp = 1;
	private int strokeWidthMajor;
	private int strokeWidthMinor;

	private float labelTextSize;
	private int barMajorColor;
	private int barMinorColor;
	private int fontColor;
	private int barHorizontalPadding;

	private DensityConversionUtil densityConversion;

	private Drawable barDrawable;

	/**
	 * These are defaults used until setValues runs; setYBounds resets all three together.
	 */
	private int maxYValue = 60;
	private int majorYValueInterval = 20;
	private int minorYValueInterval = 4;

	private static final int minYValue = 0;

	private Rect drawBounds;
	private Rect chartBounds;

	private List<Integer> values = new ArrayList<Integer>();
	private String yLabelUnits;

	private float yScale;

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// An empty rect here lets setValues run updateChart before the view is first sized;
		// onSizeChanged replaces it later.
		drawBounds = new Rect();
		densityConversion = DensityConversionUtil.getInstance();
		labelTextSize = densityConversion.spToPixels(context, labelTextSizeSP);
		strokeWidthMajor = densityConversion.dpToPixel(context,
				strokeWidthMajorDp);
		strokeWidthMinor = densityConversion.dpToPixel(context,
				strokeWidthMinorDp);
		barHorizontalPadding = densityConversion.dpToPixel(context,
				barHorizontalPaddingDp);
		maxBarWidth = densityConversion.dpToPixel(context, maxBarWidthDP);
		barMinorColor = getResources().getColor(R.color.coach_chart_soft_grey);
		barMajorColor = getResources().getColor(R.color.coach_chart_bold_grey);
		fontColor = getResources().getColor(R.color.coach_chart_text);
		yLabelUnits = getResources().getString(R.string.units_mi_short);
	}

	public void setValues(List<Integer> values) {
		this.values = values;
		setYBounds();
		invalidate();
	}

	private void setYBounds() {
		int maxValue = 15;

		// When a value exceeds the current maximum, the maximum is rounded up to the next multiple
		// of 15 above that value, with a floor of 15. A value that is already a multiple still
		// moves up: {20, 7} gives 30, while {30} alone gives 45.
		for (Integer value : values)
			if (value > maxValue)
				maxValue = value + 15 - (value % 15);

		maxYValue = maxValue;
		// With maxValue 30 this gives a major line every 10 units and a minor line every 2. Since
		// maxValue is at least 15, the minor interval is at least 1.
		majorYValueInterval = maxValue / 3;
		minorYValueInterval = maxValue / 15;

		updateChart();
	}

	private void updateChart() {
		setLabelWidths();
		resetYScale();
	}

	public void setBarDrawable(Drawable drawable) {
		barDrawable = drawable;
	}

	public void setBarMinorColor(int color) {
		barMinorColor = color;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Leaves a 2 px margin on the right and bottom edges. Recomputing here gives chartBounds
		// and yScale real dimensions before the first draw.
		drawBounds = new Rect(0, 0, w - 2, h - 2);

		updateChart();
	}

	private void setLabelWidths() {
		Paint paint = new Paint();
		paint.setTextSize(labelTextSize);
		// This is the width of the plain maximum value's digits, added to the bold label width to
		// push the chart's left edge further right.
		float yAxisLabelWidth = paint.measureText(String.valueOf(maxYValue));
		yLabelMaxTextWidth = calculateYLabelMaxTextWidth();
		xLabelMaxTextHeight = calculateXLabelMaxTextHeight();
		// The bottom reserves the x-label height plus the measured width of the bar count's
		// digits. The top reserves half a label height so the top label is not clipped.
		chartBounds = new Rect(
				drawBounds.left + yLabelMaxTextWidth + (int) yAxisLabelWidth,
				drawBounds.top + xLabelMaxTextHeight / 2,
				drawBounds.right,
				drawBounds.bottom - xLabelMaxTextHeight
						- (int) paint.measureText(String.valueOf(values.size())));

	}

	private void resetYScale() {
		int totalHeight = chartBounds.bottom - chartBounds.top;

		// Pixels per value unit: a 300 px tall chart with maxYValue 30 gives 10 px per unit.
		// minYValue is 0, so the divisor is simply maxYValue.
		yScale = (float) totalHeight / (maxYValue - minYValue);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawIntervals(canvas);
		drawBars(canvas);
	}

	private void drawIntervals(Canvas canvas) {
		Paint linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);

		// Walks every integer value so that each multiple of either interval gets a line. Screen y
		// grows downward, so larger values sit higher above chartBounds.bottom. The zero line is
		// skipped.
		for (int value = minYValue; value <= maxYValue; value++) {
			int top = chartBounds.bottom - (int) (value * yScale);
			if (value == minYValue)
				continue;

			// The zero checks avoid a modulo by zero. A major line is drawn over the minor line at
			// the same value, so major values show in the bolder color and width.
			if (minorYValueInterval != 0 && value % minorYValueInterval == 0) {
				linePaint.setColor(barMinorColor);
				linePaint.setStrokeWidth(strokeWidthMinor);
				canvas.drawLine(chartBounds.left, top, chartBounds.right, top,
						linePaint);
			}

			if (majorYValueInterval != 0 && value % majorYValueInterval == 0) {
				linePaint.setColor(barMajorColor);
				linePaint.setStrokeWidth(strokeWidthMajor);
				canvas.drawLine(chartBounds.left, top, chartBounds.right, top,
						linePaint);

				drawYLabel(canvas, String.valueOf(value), yLabelUnits, top);

			}
		}
	}

	private void drawBars(Canvas canvas) {

		float segmentWidth = (float) chartBounds.width() / values.size();

		Paint paint = new Paint();
		paint.setTextSize(labelTextSize);
		// Every bar is labelled when three characters fit in one segment. Otherwise only even
		// indices are labelled, showing 1, 3, 5 and so on.
		boolean showAllLabels = (1f * paint.measureText("XXX") <= segmentWidth);

		Log.d(TAG, String.format("%d/%d=%f", chartBounds.width(),
				values.size(), segmentWidth));

		Log.d(TAG, String.valueOf(segmentWidth));

		for (int i = 0; i < values.size(); i++) {
			int value = values.get(i);

			int xDrawableOffset = drawableOffsetFromMaximumWidth(segmentWidth);

			// Each bar fills its segment minus the padding. A negative offset from
			// drawableOffsetFromMaximumWidth pulls both edges inward.
			int left = chartBounds.left + (int) (i * segmentWidth)
					+ barHorizontalPadding / 2 - xDrawableOffset;
			int right = chartBounds.left + (int) ((i + 1) * segmentWidth)
					- barHorizontalPadding / 2 + xDrawableOffset;

			Log.d(TAG, String.format("Left %d Right %d", left, right));

			int top = chartBounds.bottom - (int) (value * yScale);
			Rect bounds = new Rect(left, top, right, chartBounds.bottom);
			barDrawable.setBounds(bounds);
			barDrawable.draw(canvas);

			if (showAllLabels) {
				drawXLabel(canvas, String.format("%d", i + 1), chartBounds.left
						+ (int) (i * segmentWidth)
						+ (int) (segmentWidth / 2));
			} else if (i % 2 == 0) {
				drawXLabel(canvas, String.format("%d", i + 1), chartBounds.left
						+ (int) (i * segmentWidth)
						+ (int) (segmentWidth / 2));
			}

		}

	}

	/**
	 * When the segment is wider than maxBarWidth, returns a negative half-difference, otherwise 0.
	 * For example, a 60 px segment with a 44 px maximum gives (int)(-16)/2 = -8, narrowing each
	 * side by 8 px.
	 */
	private int drawableOffsetFromMaximumWidth(float barWidth) {
		int xDrawableOffset = 0;
		if (barWidth > maxBarWidth) {
			xDrawableOffset = (int) (maxBarWidth - barWidth) / 2;
		}
		return xDrawableOffset;
	}

	private void drawYLabel(Canvas canvas, String value, String units, int top) {
		Paint paint = new Paint();
		paint.setColor(fontColor);
		paint.setTextSize(labelTextSize);
		paint.setTextAlign(Paint.Align.RIGHT);
		// Units are right-aligned at the label column's edge. The baseline sits half a label
		// height below the grid line so the text centers on it.
		canvas.drawText(units, yLabelMaxTextWidth,
				top + xLabelMaxTextHeight / 2, paint);

		// The bold value is right-aligned to the left of the units, offset by the width of a space
		// plus the units, which leaves a gap between them.
		int unitsWidth = (int) paint.measureText(String.format(" %s", units));
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		canvas.drawText(value, yLabelMaxTextWidth - unitsWidth, top
				+ xLabelMaxTextHeight / 2, paint);
	}

	private void drawXLabel(Canvas canvas, String value, int left) {
		Paint paint = new Paint();
		paint.setColor(fontColor);
		paint.setTextSize(labelTextSize);
		paint.setTextAlign(Paint.Align.CENTER);
		// The baseline sits half a label height above the view's bottom edge, inside the space
		// chartBounds reserves beneath the bars.
		canvas.drawText(value, left, drawBounds.bottom - xLabelMaxTextHeight
				/ 2, paint);
	}

	private int calculateYLabelMaxTextWidth() {

		int maxWidth = 0;

		Paint paint = new Paint();
		paint.setTextSize(labelTextSize);
		// Reserves the regular-weight width of " units" plus a bold width of one "X" per digit of
		// maxYValue, matching how drawYLabel lays out each label.
		maxWidth += paint.measureText(" " + yLabelUnits);

		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		maxWidth += paint
				.measureText(yAxisStringWidth(String.valueOf(maxYValue)));

		return maxWidth;
	}

	// utility method used to allocate enough text width spacing for the
	// numbers on the chart's y-axis
	private String yAxisStringWidth(String str) {
		String width = "";
		// For example, "45" yields "XX".
		for (int i = 0; i < str.length(); i++) {
			width += "X";
		}

		return width;
	}

	private int calculateXLabelMaxTextHeight() {
		Rect bounds = new Rect();
		Paint paint = new Paint();
		paint.setTextSize(labelTextSize);
		// arbitrary maximum length for text
		String text = "1k";
		// The height of this sample string's bounding box sets the x-label spacing and the
		// vertical centering of y labels.
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.height();
	}

	public void setYLabelUnits(String units) {
		// The new units are drawn at the next draw, but the reserved label width is remeasured
		// only at the next setValues or size change.
		yLabelUnits = units;
	}

	public void setMaxBarWidth(int max) {
		// The value is in pixels, compared directly with segment widths in drawBars, and it
		// replaces the dp-converted default.
		maxBarWidth = max;
	}

}
