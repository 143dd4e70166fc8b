/*
 * Draws the view's bitmap drawable cropped to a circle, stretches a ring bitmap over it, and can
 * write a "+N" count near the bottom. onDraw copies the drawable's bitmap and passes it to
 * getCroppedBitmap with the view width, which scales it to a square and masks it to an inset
 * circle. setActive only stores which ring resource to use, so it takes effect on the next draw.
 * setMorePlayers stores the count and swaps in a fixed image when the count is positive.
 */
package com.jalsalix.plusgps.running.games.nextmoves;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalsalix.plusgps.R;

public class GamesProfileImage extends ImageView{

	/**
	 * Pixels the circular mask is pulled in from the bitmap edge; with a 100 px wide view the
	 * circle has radius 50 - 6 = 44.
	 */
	private static final int BLUR_SIZE = 6;

	protected Paint paintBlur;
	private int circleResId;
	/**
	 * Count shown as "+N" in onDraw; zero or negative draws no text.
	 */
	private int extraPlayers;

	public GamesProfileImage(Context context, AttributeSet attrs) {
		super(context, attrs);

		circleResId = R.drawable.profile_picture_circle;

		paintBlur = new Paint();
		paintBlur.setAntiAlias(true);

	}
	
	public void setActive (boolean active) {
		this.circleResId = active ? R.drawable.profile_picture_green_circle : R.drawable.profile_picture_circle;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();

		// Drawing is skipped until there is a drawable and the view has a size; super.onDraw is
		// not called, so only what this method paints appears.
		if (drawable != null && getWidth() != 0 && getHeight() != 0) {
			// Crop original image
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
			// Only the width is passed, so the cropped bitmap is always width by width and is
			// drawn from the top-left corner.
			bitmap = getCroppedBitmap(bitmap, getWidth(), BLUR_SIZE);
			canvas.drawBitmap(bitmap, 0, 0, null);
			
			// Overlay the image with the profile picture circle
			Drawable circleDrawable = getResources().getDrawable(circleResId);
			Bitmap bitmapCircle = ((BitmapDrawable) circleDrawable).getBitmap();
			Rect src = new Rect(0, 0, bitmapCircle.getWidth(), bitmapCircle.getHeight());
			Rect clipBounds = canvas.getClipBounds();
			// The ring is stretched over the clip area starting 2 px below its top.
			clipBounds.top = 2;
			canvas.drawBitmap(bitmapCircle, src, clipBounds, paintBlur);
			
			// Draw the +X text if needed
			if(extraPlayers>0){
				Paint textPaint = new Paint();
				textPaint.setColor(getResources().getColor(R.color.nike_black));
				textPaint.setTextAlign(Paint.Align.CENTER);
				textPaint.setTextSize(getResources().getDimension(R.dimen.textsize_6pt));
				textPaint.setTypeface(Typeface.DEFAULT_BOLD);
				// The text is centred horizontally with its baseline at four fifths of the height,
				// e.g. y = 80 for a 100 px tall view.
				canvas.drawText("+" + extraPlayers, (float) getWidth() / 2, (float) getHeight() - getHeight() / 5.0F, textPaint );
			}
		}
	}

	public static Bitmap getCroppedBitmap(Bitmap bitmap, int radius, int blurSize) {
		// Scale the original bitmap to fit the canvas
		Bitmap blurryBitmap  = Bitmap.createScaledBitmap(bitmap, radius, radius, false);

		// A new transparent ARGB bitmap that the mask and image are drawn into.
		Bitmap output = Bitmap.createBitmap(blurryBitmap.getWidth(), blurryBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// Set up the paint and rectangle
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		final Rect rect = new Rect(0, 0, blurryBitmap.getWidth(), blurryBitmap.getHeight());

		// Draw a circle inset by blurSize to use as the mask
		canvas.drawCircle(radius / 2.0F, radius / 2.0F, radius / 2.0F - blurSize, paint);

		// Overlay the actual scaled bitmap using the new image as a stencil
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(blurryBitmap, rect, rect, paint);
		
		// The output bitmap is the new image
		return output;
	}

	public void setMorePlayers(int extraPlayers) {
		this.extraPlayers = extraPlayers;
		// A count of zero or less keeps whatever image is already set.
		if(extraPlayers>0){
			setImageResource(R.drawable.games_player_more);
		}
	}
}
