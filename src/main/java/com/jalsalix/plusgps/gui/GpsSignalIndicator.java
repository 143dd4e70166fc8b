package com.jalsalix.plusgps.gui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.run.GpsSign;

/**
 * This View displays a small pin showing how good the GPS signal is.
 * The dot inside the pin changes its color with the signal strength
 * and blinks while the signal is weak.
 */
public class GpsSignalIndicator extends ImageView {

	/**
	 * The y offset of the indicator, from the top of the drawable.
	 * Set as a fraction of the height of the pin, from 0.0 through 1.0
	 */
	private static final float INDICATOR_Y_OFFS = 0.33f;

	/**
	 * Size of the indicator, as a fraction from the width of the drawable
	 * Set as a fraction of the width of the pin, from 0.0 through 1.0
	 */
	private static final float INDICATOR_R_SCALE = 0.25f;

	/**
	 * The pin drawable
	 */
	private final Drawable mPinDrawable;

	/**
	 * How far ot scale the pin inside its container. setting this to 1 will make the pin bounds
	 * same as the container bounds.
	 */
	private float mPinScaleFactor = 0.5f;

	/**
	 * Bitmap that contains the pin drawable that the indicator is drawn on top of
	 */
	private Bitmap mPinBitmap;

	/**
	 * Animation duration in milliseconds
	 */
	private static final long ANIMATION_DURATION = 750;

	/**
	 * Alpha that the indicator is drawn at in the current animation frame
	 */
	int mAnimatedAlpha = 255;

	/**
	 * Should the indicator blink when it hits a certain signal strength
	 */
	private boolean mAnimate = false;

	/**
	 * Animator that will handle the blinking indicators.
	 */
	private ValueAnimator mAnimator;
	/**
	 * Padding surrounding the pin graphic. if this is more than 0.01 then the pin will be scaled down to fit the
	 * smaller rectangle. Value passed is a fraction of the view height, applied on all sides.
	 */
	private float mPadding = 0;
	/**
	 * Color of indicator to draw at this moment
	 */
	private int mIndicatorColor = 0;
	/**
	 * Should the dot be drawn as a transparent hole punch. this will make it look nice and crisp but
	 * when animating will make text underneath reveal on blink which might be undesirable.
	 * If false then will be drawn over the pin looking a little softer.
	 */
	private boolean mShouldHolePunch = true;

	/**
	 * Paint that will be used to draw circle in color of indicator
	 */
	private final Paint mDotPaint;
	private PorterDuffXfermode holePunchXfer;


	/**
	 * Both shorter constructors pass through to the three-argument one, so every instance loads
	 * the pin, builds the paint and reads the layout attributes the same way.
	 */
	public GpsSignalIndicator(Context context) {
		this(context, null, 0);
	}

	public GpsSignalIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GpsSignalIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The drawable has no bounds until onSizeChanged sets them, and onDraw places the dot
		// using those bounds.
		mPinDrawable = getResources().getDrawable(R.drawable.action_gps_pin);

		mDotPaint = new Paint();
		mDotPaint.setStyle(Paint.Style.FILL);

		mDotPaint.setAntiAlias(true);

		// CLEAR mode sets every pixel under the shape to fully transparent, whatever the paint
		// color is.
		holePunchXfer = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);


		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GpsSignalIndicator);
		final int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			// The case values are positions in the GpsSignalIndicator styleable: 0 is the hole
			// punch flag, 1 the padding, 2 the pin scale factor. Reordering the declared
			// attributes changes which field each one sets.
			switch (attr) {
				case R.styleable.GpsSignalIndicator_should_hole_punch:
					mShouldHolePunch = a.getBoolean(attr, true);
					break;
				case R.styleable.GpsSignalIndicator_pin_padding:
					mPadding = a.getFloat(attr, mPadding);
					break;
				case R.styleable.GpsSignalIndicator_pin_scale_factor:
					mPinScaleFactor = a.getFloat(attr, mPinScaleFactor);
					break;
			}
		}
		a.recycle();

	}

	private void setAnimate(boolean shouldBlink) {
		// Acting only on a change keeps repeated WEAK updates from restarting the blink on every
		// signal report.
		if (shouldBlink != mAnimate) {
			mAnimate = shouldBlink;
			if (mAnimate) {
				startAnimation();

			} else {
				stopAnimation();
			}
		}
	}

	private void startAnimation() {
		// For blinking the alpha channel is instantly changed to opaque, and then faded out to transparent
		mAnimatedAlpha = 255;
		// With REVERSE and INFINITE repeats, each 750 ms leg fades 255 to 0, then 0 back to 255,
		// until cancel() is called.
		mAnimator = ValueAnimator.ofInt(255, 0);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.setRepeatMode(ValueAnimator.REVERSE);
		// Use a faster fade out by using an interpolator
		mAnimator.setInterpolator(new AccelerateInterpolator());
		mAnimator.setDuration(ANIMATION_DURATION);

		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mAnimatedAlpha = (Integer)animation.getAnimatedValue();
				GpsSignalIndicator.this.invalidate();
			}
		});

		mAnimator.start();
	}

	private void stopAnimation() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// Reset to opaque so a steady dot does not keep the alpha of the last blink frame.
		mAnimatedAlpha = 255;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAnimate && (mAnimator == null || !mAnimator.isStarted())) {
			startAnimation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * The pin bitmap is cached between frames; only the colored dot is redrawn each time.
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		if (getWidth() <= 0 || getHeight() <= 0) {
			// Bitmaps can't be created with 0 dimensions without crashing
			// if we get called inside onDraw when our view is in this state then do nothing
			return;
		}

		float indicatorCenterX = getWidth() / 2;
		// Example: pin bounds top 10 and height 60 put the dot center at 10 + 60 * 0.33 = 29.8. A
		// pin 40 wide gives a radius of 40 * 0.25 = 10.
		float indicatorCenterY = mPinDrawable.getBounds().top + mPinDrawable.getBounds().height() * INDICATOR_Y_OFFS;
		float indicatorRadius = mPinDrawable.getBounds().width() * INDICATOR_R_SCALE;

		// The bitmap is built only when it is null, which is on the first draw and after
		// onSizeChanged, so the hole is punched once per size.
		if (mPinBitmap == null) {
			// Indicator will be drawn on top of this bitmap
			mPinBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas bitmapCanvas = new Canvas(mPinBitmap);
			mPinDrawable.draw(bitmapCanvas);

			if (mShouldHolePunch) {
				// We have to explicitly hole punch our dot into the pin on the bitmap, because a View can only draw transparents over itself
				mDotPaint.setXfermode(holePunchXfer);
				// Resets the alpha left on the shared paint by the previous frame's dot.
				mDotPaint.setAlpha(255);
				bitmapCanvas.drawCircle(indicatorCenterX, indicatorCenterY, indicatorRadius, mDotPaint);
				// The xfermode is removed so the colored dot below draws over the pin instead of
				// clearing it.
				mDotPaint.setXfermode(null);
			}
		}

		// paint the pin.
		canvas.drawBitmap(mPinBitmap, 0, 0, null);

		// then, paint the indicator
		mDotPaint.setColor(mIndicatorColor);
		// Multiplies the color's own alpha by the blink alpha and rounds. Example: color alpha 200
		// and blink alpha 128 give 200 * 0.502 + 0.5 = 100.9, which becomes 100.
		mDotPaint.setAlpha((int)((Color.alpha(mIndicatorColor) * (((float)mAnimatedAlpha) / 255.0f) + 0.5f)));
		canvas.drawCircle(indicatorCenterX, indicatorCenterY, indicatorRadius, mDotPaint);
	}

	/**
	 * Example: a 40x60 pin in a 100x100 view. scaleW is 2.5 and scaleH is 1.667, so 1.667 is used.
	 * At scale factor 0.5 that gives bounds 33x50 at left 33, top 25. Padding 0.1 then adds 10 px
	 * on each side, giving 13x30 at left 43, top 35.
	 */
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldW, final int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);

		// Assume pin graphic center will be placed at center of our view
		float scaleW = (float)w / mPinDrawable.getIntrinsicWidth();
		// If not uniform, the scale needs to fit in both dimensions
		float scaleH = (float)h / mPinDrawable.getIntrinsicHeight();

		float scale = scaleW <= scaleH ? scaleW : scaleH;    // take the smallest

		// bounds will not be larger than our view bounds, unless scale factor is more than 1
		int width = (int)(mPinDrawable.getIntrinsicWidth() * scale * mPinScaleFactor + 0.5f);
		int height = (int)(mPinDrawable.getIntrinsicHeight() * scale * mPinScaleFactor + 0.5f);

		int left = (w - width) / 2;
		int top = (h - height) / 2;

		// Padding of 0.01 or less leaves the bounds unchanged. Padding pixels come from the view
		// height, even for the left and right sides.
		if (mPadding > 0.01) {
			int paddingPixels = (int)((h * mPadding) + 0.5f);
			left += paddingPixels;
			top += paddingPixels;
			width -= 2 * paddingPixels;
			height -= 2 * paddingPixels;
		}

		mPinDrawable.setBounds(left, top, left + width, top + height);

		// Invalidate bitmap, it will be recreated at the correct size when drawn
		mPinBitmap = null;
	}

	/**
	 * 
	 * @param accuracy double value between (0.0-1.0) that represent the quality
	 *                 of the signal (0.0 bad, 1.0 perfect), negative when disabled
	 */

	public void setSignalStrength(double accuracy) {
		// Any negative accuracy shows the disabled state. NaN fails both comparisons and ends up
		// STRONG.
		if (accuracy < 0.0) {
			setSignalStrength(GpsSign.DISABLED);
		} else {
			setSignalStrength(getGpsSignal(accuracy));
		}
	}

	/**
	 * Call this to tell the indicator how good the signal is
	 * 
	 * @param accuracy DISABLED, WEAK, FAIR or STRONG
	 */
	public void setSignalStrength(GpsSign accuracy) {
		// Accuracy must not be null; a switch on a null enum throws NullPointerException.
		switch (accuracy) {
			case STRONG:
				mIndicatorColor = getResources().getColor(R.color.gps_signal_green);
				break;
			case FAIR:
				mIndicatorColor = getResources().getColor(R.color.gps_signal_yellow);
				break;
			case WEAK:
				mIndicatorColor = getResources().getColor(R.color.gps_signal_red);
				break;
			case DISABLED:
				mIndicatorColor = getResources().getColor(R.color.in_run_map_no_gps_gray_line);
				break;
		}

		// Really bad gps signal should be blinking
		if (accuracy == GpsSign.WEAK) {
			setAnimate(true);
		} else {
			setAnimate(false);
		}

		// Needed even when the blink state does not change, so a new color still gets drawn.
		invalidate();
	}

	public GpsSign getGpsSignal(double presition) {	
		return detectGpsStatus(presition);		
	}

	public void disableGpsSign() {
		setSignalStrength(GpsSign.DISABLED);
	}

	/**
	 * This method decides what's the state (from bad to good) of the GPS signal. 
	 * 
	 * @return GpsSign.WEAK - FAIR - STRONG.
	 */
	private GpsSign detectGpsStatus(double presition) {
		// Bands: 0.4 or less is WEAK, above 0.4 up to 0.6 is FAIR, anything higher (including
		// above 1.0) is STRONG. Example: 0.4 is WEAK, 0.5 FAIR, 0.61 STRONG.
		GpsSign gpsSign = GpsSign.STRONG;
		if (presition <= 0.4) {
			gpsSign = GpsSign.WEAK;
		} else if (presition > 0.4 && presition <= 0.6) {
			gpsSign = GpsSign.FAIR;
		}

		return gpsSign;
	}
}
