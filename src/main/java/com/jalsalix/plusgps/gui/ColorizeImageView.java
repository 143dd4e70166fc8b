/*
 * Composes a gray base image and an overlay from its own layout, tinting only the base with a
 * multiply filter so the overlay keeps its colors.
 */
package com.jalsalix.plusgps.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.R;

/**
 * Displays an image with the colors modified by a given color.
 *
 * This applies a multiply color filter against an image to change the colors and an overlay is put on top.
 */
public class ColorizeImageView extends RelativeLayout {
    protected int color;
    
    protected ImageView grayImage;
    
    protected ImageView overlayImage;

    public ColorizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View.inflate(context, R.layout.colorize_image_view, this);
        
        grayImage = (ImageView) findViewById(R.id.colorize_image_gray);
        
        overlayImage = (ImageView) findViewById(R.id.colorize_image_overlay);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ColorizeImage);
        // Missing drawable attributes fall back to resource id 0.
        grayImage.setImageResource(a.getResourceId(R.styleable.ColorizeImage_colorize_image_gray_drawable, 0));
        overlayImage.setImageResource(a.getResourceId(R.styleable.ColorizeImage_colorize_image_overlay_drawable, 0));
        // The color attribute is read as a resource id, not a color value, and is resolved only
        // when positive.
        color = a.getResourceId(R.styleable.ColorizeImage_colorize_image_color, 0);
        a.recycle();

        if(color > 0){
            setColor(getResources().getColor(color));
        }
    }
    
    public void setGrayImageResourceId(int resourceId){
        grayImage.setImageResource(resourceId);
    }
    
    public void setOverlayResourceId(int resourceId){
        overlayImage.setImageResource(resourceId);
    }
    
    public void setColor(int color){
        // Multiply keeps black pixels black and turns white pixels into the given color, so grays
        // become shades of it.
        grayImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
}
