/*
 * Draws a horizontal progress bar of actual against target, with the actual label at its left and
 * the target label near its right. onSizeChanged derives the track rect pickelBounds from the view
 * size minus side margins, then xScale, the pixels per target unit. setValues recomputes xScale
 * only once that track exists. onDraw paints the background drawable across the track, then the
 * fill drawable up to the scaled actual, then the labels. Both drawables must be set before the
 * first draw.
 */
package com.jalsalix.plusgps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.jalsalix.plusgps.util.DensityConversionUtil;
import com.jalsalix.temp.Log;

public class CoachProgressPickleView extends View {

	private static final String TAG = "CoachProgressPickleView";

	private static final int labelTextSizeDP = 18;

	private static final int pickleXMarginDP = 10;

	private static final int textLeftXMarginDP = 12;

	private float target;
	private float actual;

	private String localizedActualDistanceAndUnit;
	private String localizedTargetDistanceAndUnit;

	private static final float TEXT_Y_OFFSET_MULTIPLIER = 0.65f;

	private static final float RIGHT_MARGIN_X_OFFSET_MULTIPLIER = 0.96f;

	private DensityConversionUtil densityConversion;

	private Drawable barDrawable;
	private Drawable barBackgroundDrawable;

	private Rect drawBounds;
	private Rect pickelBounds;

	private float xScale;
	private Context context;

	public CoachProgressPickleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		densityConversion = DensityConversionUtil.getInstance();
	}

	/**
	 * Recomputes xScale from target once laid out, then invalidates.
	 */
	public void setValues(float target, float actual,
			String localizedActualDistanceAndUnit,
			String localizedTargetDistanceAndUnit) {
		this.target = target;
		this.actual = actual;
		this.localizedActualDistanceAndUnit = localizedActualDistanceAndUnit;
		this.localizedTargetDistanceAndUnit = localizedTargetDistanceAndUnit;
		// Before the first layout pickelBounds is null; onSizeChanged later computes xScale from
		// the stored target.
		if (pickelBounds != null) {
			setXScale();
		}
		invalidate();
	}

	private void updateChart() {
		setPickleBounds();
		setXScale();
	}

	public void setBarDrawable(Drawable drawable) {
		barDrawable = drawable;
	}

	public void setBarBackgroundDrawable(Drawable drawable) {
		barBackgroundDrawable = drawable;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		drawBounds = new Rect(0, 0, w, h);

		updateChart();
	}

	private void setPickleBounds() {
		pickelBounds = new Rect(drawBounds.left
				+ densityConversion.dpToPixel(context, pickleXMarginDP),
				drawBounds.top, drawBounds.right
						- densityConversion.dpToPixel(context, pickleXMarginDP),
				drawBounds.bottom);
	}

	private void setXScale() {
		// A zero target leaves xScale at its previous value; drawProgressionBar handles target 0
		// without it.
		if (target != 0) {
			xScale = (float) (pickelBounds.right - pickelBounds.left) / target;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawProgressionBar(canvas);
	}

	private void drawProgressionBar(Canvas canvas) {

		float right;

		// An actual beyond the target fills the whole track, and so does a positive actual against
		// a zero target. Otherwise the fill is proportional: a 400 px track with target 10 and
		// actual 5 gives xScale 40 and right 200.
		if (target != 0 && actual > target) {
			right = target * xScale;
		} else if (target >= actual) {
			right = actual * xScale;
		} else if (target == 0 && actual > 0) {
			right = pickelBounds.right - pickelBounds.left;
		} else {
			right = 0f;
		}

		// a short non-zero bar is widened to a minimum visible width,
		// or hidden entirely when the actual value is below 0.5
		if (right != 0
				&& right < ((pickelBounds.right - pickelBounds.left) * .125f)) {
			// With a 400 px track the minimum is 50 px. Actual 0.8 of target 10 gives 32 px and is
			// widened to 50; actual 0.3 gives 12 px and is hidden.
			if (actual >= .5f) {
				right = (pickelBounds.right - pickelBounds.left) * .125f;
			} else {
				right = 0f;
			}
		}

		Rect bounds = new Rect(pickelBounds.left, pickelBounds.top,
				pickelBounds.right, pickelBounds.bottom);
		Log.d(TAG
				+ "#background",
				pickelBounds.left + "|" + pickelBounds.top + "|"
						+ (pickelBounds.right - pickelBounds.left) + "|"
						+ pickelBounds.bottom);
		barBackgroundDrawable.setBounds(bounds);
		barBackgroundDrawable.draw(canvas);

		// The fill's top is offset by the pixel value of -1 dp and its bottom is raised by 2 dp,
		// so the fill does not sit flush with the background track.
		int estimatetop = densityConversion.dpToPixel(context, -1);
		int estimatebottom = densityConversion.dpToPixel(context, 2);

		bounds = new Rect(pickelBounds.left,
				(pickelBounds.top - estimatetop),
				(int) right + pickelBounds.left,
				(pickelBounds.bottom - estimatebottom));
		barDrawable.setBounds(bounds);
		barDrawable.draw(canvas);

		// draw text
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(densityConversion.dpToPixel(context,
				labelTextSizeDP));
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		paint.setTextAlign(Paint.Align.LEFT);
		float leftTextX = (float) (pickelBounds.left + (densityConversion
				.dpToPixel(context, textLeftXMarginDP)));
		// The text baseline is placed at 65% of the view height.
		float leftTextY = drawBounds.bottom * TEXT_Y_OFFSET_MULTIPLIER;

		Log.d(TAG + "lefttextxy", leftTextX + "|" + leftTextY);

		// Both labels are drawn only when the actual label is set. The target label is
		// right-aligned at 96% of the track width, measured from the view's left edge rather than
		// the track's.
		if (localizedActualDistanceAndUnit != null) {
			canvas.drawText(localizedActualDistanceAndUnit, leftTextX,
					leftTextY, paint);

			float rightTextX = (pickelBounds.right - pickelBounds.left) * RIGHT_MARGIN_X_OFFSET_MULTIPLIER;
			float rightTextY = drawBounds.bottom * TEXT_Y_OFFSET_MULTIPLIER;
			paint.setColor(Color.GRAY);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(localizedTargetDistanceAndUnit, rightTextX,
					rightTextY, paint);
		}

	}

}
