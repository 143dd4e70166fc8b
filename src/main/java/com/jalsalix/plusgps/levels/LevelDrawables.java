package com.jalsalix.plusgps.levels;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.jalsalix.plusgps.R;

/**
 * This utility class creates drawables relating to the levels feature such as
 * background details that use multiple drawables.
 *
 */
public class LevelDrawables {

	/**
	 * Builds the overall background drawable for each level. This puts the level color and the
	 * mask on top of the background
	 *
	 * @param resources The resource object to use to grab the resources
	 * @param type The level type to build the drawable for
	 * @return The full level background
	 */
	public static Drawable buildLevelBackground(Resources resources, LevelType type) {
		// The output bitmap takes the mask's size. The mask is recycled once drawn, so only
		// newBitmap lives on, and the activity recycles it on destroy.
		Bitmap maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.level_celebration_background_overlay_2);

		Bitmap newBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);

		// draw color
		Paint paint1 = new Paint();
		paint1.setColor(resources.getColor(type.colorFlag));
		// The canvas is fresh, so the clip bounds cover the whole bitmap and the colour fills it.
		canvas.drawRect(canvas.getClipBounds(), paint1);

		Paint paint2 = new Paint();

		// OVERLAY blends the mask with the level colour beneath it instead of covering it.
		paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));

		// Draw the mask over the color
		canvas.drawBitmap(maskBitmap, 0f, 0f, paint2);

		maskBitmap.recycle();

		return new BitmapDrawable(newBitmap);
	}
}
