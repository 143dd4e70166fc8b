/*
 * A button that renders text in the Trade Gothic font. Text set through the standard setText is
 * condensed, and a second setText upper-cases the text and applies letter spacing.
 */
package com.jalsalix.plusgps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalsalix.plusgps.common.util.CustomFont;
import com.jalsalix.plusgps.util.Utils;

import java.util.Locale;

public class CoachButton extends Button implements View.OnTouchListener {

	public CoachButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(CustomFont.getTradegothic(context));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// When registered as a touch listener, returning false leaves the event unconsumed, so
		// normal button handling still runs.
		return false;
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		CharSequence condensedTGText = Utils.condenseTradeGothicFont(text
				.toString());
		// The requested buffer type is ignored; the text is always stored as SPANNABLE.
		super.setText(condensedTGText, TextView.BufferType.SPANNABLE);
	}

	public void setText(CharSequence text, int letterSpacing) {
		// Upper-cases with the default locale, then calls super directly, so the condensing
		// override is bypassed.
		String upperCaseText = text.toString().toUpperCase(Locale.getDefault());
		CharSequence spannable = Utils.applyLetterSpacing(upperCaseText, letterSpacing);
		super.setText(spannable, TextView.BufferType.SPANNABLE);
	}
}
