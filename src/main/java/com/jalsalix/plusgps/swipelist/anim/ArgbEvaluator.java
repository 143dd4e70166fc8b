/*
 * Interpolates a packed ARGB int color by splitting start and end into alpha, red, green and blue
 * parts. Each part is linearly interpolated on its own, and the parts are packed back.
 */
package com.jalsalix.plusgps.swipelist.anim;

public class ArgbEvaluator implements TypeEvaluator {
	
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		final int startInt = (Integer) startValue;
		final int startA = (startInt >> 24);
		final int startR = (startInt >> 16) & 0xff;
		final int startG = (startInt >> 8) & 0xff;
		final int startB = startInt & 0xff;

		final int endInt = (Integer) endValue;
		final int endA = (endInt >> 24);
		final int endR = (endInt >> 16) & 0xff;
		final int endG = (endInt >> 8) & 0xff;
		final int endB = endInt & 0xff;

		// The (int) cast truncates each channel step. For red going from 0 to 200 at fraction 0.5,
		// the result is 100 shifted into bits 16 to 23.
		return ((startA + (int)(fraction * (endA - startA))) << 24) |
	               ((startR + (int)(fraction * (endR - startR))) << 16) |
	               ((startG + (int)(fraction * (endG - startG))) << 8) |
	               (startB + (int)(fraction * (endB - startB)));
	}
	
}
