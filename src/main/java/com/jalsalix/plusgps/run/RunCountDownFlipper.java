/*
 * Draws a split-flap number from four half panels: a fixed top and an animated top, plus a fixed
 * bottom and an animated bottom, each holding a CountDownHalfNumber. animateFlipper writes the new
 * number to the fixed top and then folds the animated top away. The top animation's end listener
 * starts the bottom animation, whose start and end listeners put the new number first on the
 * animated bottom and then on the fixed bottom. currentNumber carries the target number between
 * these callbacks. setLevel restyles all four panels.
 */
package com.jalsalix.plusgps.run;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.levels.LevelType;

public class RunCountDownFlipper extends RelativeLayout {
	private static final String TAG = RunCountDownFlipper.class.getSimpleName();

	private RelativeLayout topNumberContainer;
	private RelativeLayout bottomNumberContainer;

	private RelativeLayout topFlapFixed;
	RelativeLayout topFlapAnimated;
	private RelativeLayout bottomFlapFixed;
	RelativeLayout bottomFlapAnimated;

	private Animation scaleAnimationTop;
	private Animation scaleAnimationBottom;

	CountDownHalfNumber topAnimatedText;
	CountDownHalfNumber bottomAnimatedText;
	CountDownHalfNumber bottomFixedText;
	private CountDownHalfNumber topFixedText;

	int currentNumber;

	public RunCountDownFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.run_countdown_flipper, this);

		topNumberContainer = (RelativeLayout) findViewById(R.id.countdown_top_number);
		bottomNumberContainer = (RelativeLayout) findViewById(R.id.countdown_bottom_number);
		topFlapFixed = (RelativeLayout) findViewById(R.id.top_flap_fixed);
		topFlapAnimated = (RelativeLayout) findViewById(R.id.top_flap_animated);
		bottomFlapFixed = (RelativeLayout) findViewById(R.id.bottom_flap_fixed);
		bottomFlapAnimated = (RelativeLayout) findViewById(R.id.bottom_flap_animated);

		scaleAnimationTop = AnimationUtils.loadAnimation(getContext(),
				R.anim.flipper_top_scale);
		scaleAnimationBottom = AnimationUtils.loadAnimation(getContext(),
				R.anim.flipper_bottom_scale);

		scaleAnimationTop.setAnimationListener(scaleAnimationTopListener);
		scaleAnimationBottom.setAnimationListener(scaleAnimationBottomListener);

		bottomFixedText = (CountDownHalfNumber) bottomFlapFixed
				.findViewById(R.id.flap_number);
		bottomAnimatedText = (CountDownHalfNumber) bottomFlapAnimated
				.findViewById(R.id.flap_number);
		topFixedText = (CountDownHalfNumber) topFlapFixed
				.findViewById(R.id.flap_number);
		topAnimatedText = (CountDownHalfNumber) topFlapAnimated
				.findViewById(R.id.flap_number);
	}

	/**
	 * Seeds only the two animated halves with the starting number. The fixed halves get numbers as
	 * flips complete.
	 */
	public void setCountDownTime(int time) {
		bottomAnimatedText.setNumber(time);
		topAnimatedText.setNumber(time);
	}

	/**
	 * Example, flipping from 3 to 2: the fixed top shows 2 at once, while the animated top, still
	 * showing 3, folds away over it and uncovers the new upper half.
	 */
	public void animateFlipper(int to) {
		currentNumber = to;
		topFixedText.setNumber(to);
		startAnimationTop();
	}

	/**
	 * BLACK and VOLT swap in their own flap images and set the flat background to 0, fully
	 * transparent, so the images show. VOLT also turns all four digits black. Any other level
	 * leaves the images alone and fills the flaps with that level's color resource.
	 */
	public void setLevel(LevelType level) {
		if (level.equals(LevelType.BLACK)) {

			((ImageView) topFlapFixed.findViewById(R.id.flap_top_image))
					.setBackgroundResource(R.drawable.run_countdown_top_flap_black);
			((ImageView) topFlapAnimated.findViewById(R.id.flap_top_image))
					.setBackgroundResource(R.drawable.run_countdown_top_flap_black);
			((ImageView) bottomFlapFixed
					.findViewById(R.id.flap_bottom_image))
					.setBackgroundResource(R.drawable.run_countdown_bottom_flap_black);
			((ImageView) bottomFlapAnimated
					.findViewById(R.id.flap_bottom_image))
					.setBackgroundResource(R.drawable.run_countdown_bottom_flap_black);

			setFlapsBackgroundColor(0);
		} else if (level.equals(LevelType.VOLT)) {
			((ImageView) topFlapFixed.findViewById(R.id.flap_top_image))
					.setBackgroundResource(R.drawable.run_countdown_top_flap_volt);
			((ImageView) topFlapAnimated.findViewById(R.id.flap_top_image))
					.setBackgroundResource(R.drawable.run_countdown_top_flap_volt);
			((ImageView) bottomFlapFixed
					.findViewById(R.id.flap_bottom_image))
					.setBackgroundResource(R.drawable.run_countdown_bottom_flap_volt);
			((ImageView) bottomFlapAnimated
					.findViewById(R.id.flap_bottom_image))
					.setBackgroundResource(R.drawable.run_countdown_bottom_flap_volt);
			
			bottomFixedText.setTextColor(Color.BLACK);
			bottomAnimatedText.setTextColor(Color.BLACK);
			topFixedText.setTextColor(Color.BLACK);
			topAnimatedText.setTextColor(Color.BLACK);

			setFlapsBackgroundColor(0);
		} else {
			int bgColor = getResources().getColor(level.color);
			setFlapsBackgroundColor(bgColor);
		}
	}

	private void setFlapsBackgroundColor(int color) {
		topFlapFixed.setBackgroundColor(color);
		topFlapAnimated.setBackgroundColor(color);
		bottomFlapFixed.setBackgroundColor(color);
		bottomFlapAnimated.setBackgroundColor(color);
	}

	Animation.AnimationListener scaleAnimationTopListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation arg0) {
			topFlapAnimated.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {

			// Once the top flap has folded, the bottom half begins. The animated top is then reset
			// to the new number, so it matches the fixed top for the next flip.
			startAnimationBottom();
			topAnimatedText.setNumber(currentNumber);
		}
	};

	Animation.AnimationListener scaleAnimationBottomListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation arg0) {
			// The falling bottom flap carries the new number.
			bottomAnimatedText.setNumber(currentNumber);
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			// The fixed bottom is updated only at the end, so the old lower half stays visible
			// under the falling flap until it lands. The animated flap is then hidden.
			bottomFixedText.setNumber(currentNumber);
			bottomFlapAnimated.setVisibility(View.GONE);
			if (currentNumber > 1) {
			}
		}
	};

	/**
	 * Stops a bottom animation left over from the previous flip, so the bottom half is not still
	 * animating when the next top flip begins.
	 */
	private void startAnimationTop() {
		if (scaleAnimationBottom.hasStarted()) {
			scaleAnimationBottom.cancel();
		}
		topFlapAnimated.startAnimation(scaleAnimationTop);
	}

	final void startAnimationBottom() {
		// Made visible before animating, because the bottom end listener sets it to GONE after
		// every flip.
		bottomFlapAnimated.setVisibility(View.VISIBLE);
		bottomFlapAnimated.startAnimation(scaleAnimationBottom);
	}

}
