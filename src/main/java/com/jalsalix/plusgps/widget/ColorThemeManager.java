package com.jalsalix.plusgps.widget;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * An object that will apply a color to a set of TextView/ImageViews at one time, this will create
 * our reactive color theme for the type/icons that will reflect the current average color on the
 * screen.
 */
public class ColorThemeManager {

    /**
     * Sets, so adding the same view twice still applies the color once.
     */
    private Set<ImageView> mImageViews;
    private Set<TextView> mTextViews;
    private Set<ColorThemeable> mColorThemeables;

    public ColorThemeManager() {
        mImageViews = new HashSet<>();
        mTextViews = new HashSet<>();
        mColorThemeables = new HashSet<>();
    }

    /**
     * Adds an {@link android.widget.ImageView} to the set of objects that will be when the color
     * is applied.
     *
     * @param imageView an additional item to the set, not null.
     */
    public void add(ImageView imageView) {
        if (imageView == null) {
            throw new NullPointerException();
        }

        mImageViews.add(imageView);
    }

    /**
     * Adds an {@link android.widget.TextView} to the set of objects that will be when the color
     * is applied.
     *
     * @param textView an additional item to the set, not null.
     */
    public void add(TextView textView) {
        if (textView == null) {
            throw new NullPointerException();
        }

        mTextViews.add(textView);
    }

    /**
     * Adds an {@link ColorThemeable} to the set of objects that will be when the color is applied.
     *
     * @param themeable an additional item to the set, not null.
     */
    public void add(ColorThemeable themeable) {
        if (themeable == null) {
            throw new NullPointerException();
        }

        mColorThemeables.add(themeable);
    }

    /**
     * Returns the current number of text views and image views that this manager controls.
     */
    public int getCount() {
        // ColorThemeables are not counted.
        return mImageViews.size() + mTextViews.size();
    }

    /**
     * Clears all the objects in this manager.
     */
    public void clear() {
        mImageViews.clear();
        mTextViews.clear();
        mColorThemeables.clear();
    }

    /**
     * Applies the color argb color to all of the objects in this manager.
     */
    public void applyColor(int colorCode) {
        // Go through all the current image views and apply a color filter with the color to apply.
        for (ImageView imageView : mImageViews) {
            // Each ImageView needs a drawable by the time a color is applied; a null one throws
            // here.
            Drawable drawable = imageView.getDrawable();
            // MULTIPLY scales each channel by the color, so white pixels take the color exactly
            // and black stays black.
            drawable.setColorFilter(new PorterDuffColorFilter(colorCode, PorterDuff.Mode.MULTIPLY));
        }

        // Go through all the text views and apply the color to each text object.
        for (TextView textView : mTextViews) {
            textView.setTextColor(colorCode);
        }

        // Apply the color for color themables.
        for (ColorThemeable themeable : mColorThemeables) {
            themeable.applyColor(colorCode);
        }
    }

    /**
     * Applies an alpha from 0f to 1f.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void applyAlpha(float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 0..1 maps to 0..255, e.g. 0.5 gives 128 after rounding.
            int alphaActual = Math.round(alpha * 255);

            // Image views have a quicker way of settings the alpha.
            for (ImageView imageView : mImageViews) {
                // setImageAlpha changes only the image, not the view's background.
                imageView.setImageAlpha(alphaActual);
            }

        } else {
            // Older platforms lack setImageAlpha, so setAlpha fades the whole view instead.
            for (ImageView imageView : mImageViews) {
                imageView.setAlpha(alpha);
            }
        }

        // Text views only have the slower way of applying an alpha.
        for (TextView textView : mTextViews) {
            textView.setAlpha(alpha);
        }

        for (ColorThemeable themeable : mColorThemeables) {
            themeable.applyAlpha(alpha);
        }
    }

    /**
     * Convenience method for interpolating between two HSV color values.
     *
     * @param startHsv the start color that represents 0f.
     * @param endHsv the end color that represents 1f.
     * @param position the value that represents the percentage between the two colors. 0 is entirely
     *                 start color and 1f is entirely end color.
     * @return the color that represents the position.
     */
    public static int linearInterpolateHSV(float[] startHsv, float[] endHsv, float position) {
        // Make sure the value is bounded between 0 and 1.
        if (position < 0.0f) {
            position = 0.0f;
        } else if (position > 1.0f) {
            position = 1.0f;
        }

        // Both arrays need at least three entries.
        float[] hsv = new float[3];
        for (int index = 0; index < hsv.length; index++) {
            // Hue is interpolated as a plain number and never wraps: 350 to 10 at 0.5 gives 180,
            // not 0.
            hsv[index] = startHsv[index] * (1.0f - position) + endHsv[index] * position;
        }

        return Color.HSVToColor(hsv);
    }

    /**
     * An interface to enable remote view classes to have a color or alpha set.
     */
    public interface ColorThemeable {

        /**
         * Sets on this object the specified color.
         *
         * @param colorCode the color to apply.
         */
        void applyColor(int colorCode);

        /**
         * Applies an alpha from 0f to 1f.
         */
        void applyAlpha(float alpha);
    }
}
