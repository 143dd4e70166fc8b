/*
 * Raises every occurrence of a substring in a SpannableString by attaching a span that shifts its
 * baseline by a fraction of the font ascent. The "plus" helpers apply this to "+" with a ratio of
 * 0.18, and the String overloads first wrap their input in a new SpannableString.
 */
package com.jalsalix.plusgps.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class Typography {
	
	private static final double SPANNABLE_ADJUSTMENT_RATIO = 0.18;
	
	public static Spannable adjustNikePlusString(String noPlusString)
	{
		return adjustNikePlusString(new SpannableString(noPlusString));
	}
	
	public static Spannable adjustNikePlusString(SpannableString noPlusString)
	{
		return adjustSubstringBaseline(noPlusString, "+", SPANNABLE_ADJUSTMENT_RATIO);
	}
	
	/**
	 * Unlike the other overloads, this is an instance method, so it needs a Typography object.
	 */
	public Spannable adjustSubstringBaseline(String s, String findString, double ratio)
	{
		
		return adjustSubstringBaseline(new SpannableString(s), findString, ratio);
	}
	
	public static Spannable adjustSubstringBaseline(SpannableString ss, String findString, double ratio)
	{
		String strOfSS = ss.toString();
		// Each search resumes one character past the last match, so overlapping matches each get a
		// span; the SpannableString passed in is changed and returned.
		for (int startingIndexOfPlus = strOfSS.indexOf(findString);
				startingIndexOfPlus >= 0;
				startingIndexOfPlus = strOfSS.indexOf(findString, startingIndexOfPlus + 1))
			ss.setSpan(new SuperscriptSpanAdjuster(ratio), startingIndexOfPlus, startingIndexOfPlus + findString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
		
	}
	public static class SuperscriptSpanAdjuster extends MetricAffectingSpan {
		private double ratio = 0.5;
		
		public SuperscriptSpanAdjuster() {
		}
		
		/**
		 * @param ratio the amount by which you want to adjust the superscript.
		 */
		public SuperscriptSpanAdjuster(double ratio) {
			this.ratio = ratio;
		}
		
		@Override
		public void updateDrawState(TextPaint tp) {
			// Ascent is negative, so the shift moves the text up: an ascent of -40 with ratio 0.18
			// adds (int)(-7.2) = -7 pixels.
			tp.baselineShift += (int) (tp.ascent() * ratio);
		}
		
		@Override
		public void updateMeasureState(TextPaint tp) {
			// Applying the same shift while measuring keeps the layout consistent with what is
			// drawn.
			tp.baselineShift += (int) (tp.ascent() * ratio);
		}
	}
}
