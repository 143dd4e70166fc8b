package com.jalsalix.plusgps.run;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalsalix.plusgps.R;

/**
 * One half of a flip digit in the countdown: the number is centred on the fold, so a top half
 * (half_number_position 0) shows its upper part and a bottom half (1) its lower part.
 */
public class CountDownHalfNumber extends TextView {
    public static final int TOP = 0;
    public static final int BOTTOM = 1;

    private final int position;
    private final Rect bounds = new Rect();

    public CountDownHalfNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.half_number_position});
        position = a.getInt(0, TOP);
        a.recycle();
    }

    public void setNumber(int number) {
        setText(String.valueOf(number));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        String text = getText().toString();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The fold is this half's lower edge for the top half and its upper edge for the bottom.
        float fold = (position == TOP) ? getHeight() : 0;
        canvas.drawText(text, getWidth() / 2f, fold - bounds.exactCenterY(), paint);
    }
}
