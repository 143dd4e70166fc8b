/*
 * A single-line text view that, on every measure, restarts from its original font size and shrinks
 * it in quarter-pixel steps until the text fits the width and height left after padding, compound
 * drawables and caller-set extra space, then sizes itself to the fitted text.
 */
package com.jalsalix.plusgps.gui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView subclass to recalculate text size in order to fill the space available in a view.
 *
 */
public class AutoAdjustTextView extends TextView {
    private static final float MIN_SIZE = 5f;
    private static final float SIZE_CHANGE = .25f;

    /**
     * Captured at construction; each measure starts from it again, so text can grow back when more
     * room appears.
     */
    private float originalSize;
    private int extraSpaceWidth;
    private int extraSpaceHeight;

    public AutoAdjustTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoAdjustTextView(Context context) {
        super(context);
        init();
    }

    protected void init() {
        originalSize = super.getTextSize();

        // Set the line to 1 to ensure the text isn't wrapped
        setLines(1);
    }

    /**
     * Resize the font so the specified text fits in the text box assuming the text box is the specified width.
     */
    private void autoAdjust(int newWidth, int newHeight) {
        TextPaint textPaint = getPaint();

        String text = getText().toString();

        float[] sizes = getCompoundDrawablesSizes();

        new DisplayMetrics().setToDefaults();

        // Example: width 200, padding 10 on each side, a 24 px left drawable and no extra space
        // give 156 px for text.
        float availableWidth = newWidth - getPaddingRight() - getPaddingLeft() - sizes[0] - extraSpaceWidth;
        float availableHeight = newHeight - getPaddingTop() - getPaddingBottom() - sizes[1] - extraSpaceHeight;

        float size = originalSize;

        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        float textWidth = textPaint.measureText(text);
        float textHeight = calculateHeight();

        // If either dimension leaves no positive room, the text keeps its original size.
        if (availableWidth > 0 && availableHeight > 0) {
            // The loop ends once both fit or size is no longer above MIN_SIZE; from 40 px it takes
            // at most 140 steps.
            while ((textWidth > availableWidth || textHeight > availableHeight) &&
                    size > MIN_SIZE) {
                size -= SIZE_CHANGE;
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                textWidth = textPaint.measureText(text);
                textHeight = calculateHeight();
            }
        }

        // The view reports the fitted text plus the same margins, not the offered size, so it can
        // end smaller than its parent allows.
        setMeasuredDimension(
                (int) (textWidth + getPaddingRight() + getPaddingLeft() + sizes[0] + extraSpaceWidth),
                (int) (textHeight + getPaddingTop() + getPaddingBottom() + sizes[1] + extraSpaceHeight)
        );
    }

    private float[] getCompoundDrawablesSizes() {
        float[] widthHeight = new float[]{0, 0};

        Drawable[] drawables = getCompoundDrawables();

        // Anything but the four drawables (left, top, right, bottom) counts as zero size.
        if(drawables == null || drawables.length != 4){
            return widthHeight;

        }

        widthHeight[0] = getDrawableWidth(drawables[0]) + getDrawableWidth(drawables[2]);
        widthHeight[1] = getDrawableHeight(drawables[1]) + getDrawableHeight(drawables[3]);

        return widthHeight;
    }

    private float getDrawableWidth(Drawable drawable) {
        return drawable != null ? drawable.getMinimumWidth() : 0;
    }

    private float getDrawableHeight(Drawable drawable) {
        return drawable != null ? drawable.getMinimumHeight() : 0;
    }

    public float calculateHeight() {
        TextPaint textPaint = getPaint();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Full line height from the font's top to bottom extent, so ascenders and descenders both
        // count.
        return metrics.bottom - metrics.top;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        autoAdjust(width, height);
    }

    public void setExtraSpaceWidth(int extra) {
        extraSpaceWidth = extra;
    }

    public void setExtraSpaceHeight(int extra) {
        extraSpaceHeight = extra;
    }
}
