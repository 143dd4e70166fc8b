/*
 * A view that sweeps a shimmer bitmap horizontally across a snapshot of another view, clipped to
 * the snapshot's shape. startAnimation takes the target's drawing cache as a mask, allocates a
 * matching offscreen bitmap and posts UpdateShimmerRunnable. Every 50 ms the runnable invalidates
 * the view and moves the shimmer 12 pixels right, until it passes the right edge. onDraw clears
 * the offscreen bitmap, draws the shimmer at its x, then draws the mask with DST_IN. stop only
 * clears the animating flag, and the runnable stops reposting when it next sees it.
 */
package com.jalsalix.plusgps.home.nextmove;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.jalsalix.plusgps.R;
import com.jalsalix.temp.Log;

public class ShimmerView extends View {
    protected static final String TAG = ShimmerView.class.getSimpleName();
    private static final int STEP = 12;
    private static final int ANIMATION_DELAY = 50;
    private Paint shimmerPaint;
    private boolean animating;
    private int shimmerPosX;

    private Bitmap offScreen;
    private Bitmap backgroundMask;
    private Bitmap shimmerImage;
    private Canvas offscreenCanvas;

    public boolean isAnimating() {
        return animating;
    }
    public void setAnimating(boolean animating) {
        this.animating = animating;
    }
    public int getShimmerPosX() {
        return shimmerPosX;
    }
    public void setShimmerPosX(int shimmerPosX) {
        this.shimmerPosX = shimmerPosX;
    }
    public void offsetShimmerPosX(int offset){
        this.shimmerPosX += offset;
    }

    public ShimmerView(Context context) {
        super(context);
        init();
    }

    public ShimmerView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    private void init(){
        shimmerPaint = new Paint();
        shimmerPaint.setAntiAlias(true);
        // DST_IN keeps the already drawn shimmer pixels only where the mask is opaque, which clips
        // the shimmer to the captured view's shape.
        shimmerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        shimmerImage = BitmapFactory.decodeResource(getResources(), R.drawable.next_move_shimmer);
    }

    private void setupAnimation(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        backgroundMask = v.getDrawingCache();

        // The earlier offscreen bitmap is recycled before a new one is sized to the new mask.
        if (offScreen != null) {
            offScreen.recycle();
            offScreen = null;
            offscreenCanvas = null;
        }
        // If there is no drawing cache, no offscreen bitmap is made, and onDraw's null check on
        // the mask skips drawing.
        if (backgroundMask != null) {
            offScreen = Bitmap.createBitmap(backgroundMask.getWidth(), backgroundMask.getHeight(), Bitmap.Config.ARGB_8888);
            offscreenCanvas = new Canvas(offScreen);
        }
    }

    public synchronized void startAnimation(View v){
        // A second call made while a sweep is running is ignored, so the first sweep continues.
        if(!isAnimating()) {
            setAnimating(true);
            setupAnimation(v);

            // Example with width 600: the sweep starts at -300 and stops after 76 steps at x 612,
            // which takes about 3.8 s.
            setShimmerPosX(-getWidth() / 2);
            postDelayed(updateShimmerRunnable, ANIMATION_DELAY);
        }
    }

    /**
     * A single runnable instance is reused for every sweep; it keeps an explicit reference to this
     * view.
     */
    private UpdateShimmerRunnable updateShimmerRunnable = new UpdateShimmerRunnable(this);
    private static class UpdateShimmerRunnable implements Runnable{
        private ShimmerView shimmerView = null;
        private boolean done = false;

        public UpdateShimmerRunnable(ShimmerView shimmerView){
            this.shimmerView = shimmerView;
        }

        @Override
        public void run() {
            if(shimmerView != null && shimmerView.isAnimating()){
                shimmerView.invalidate();

                shimmerView.offsetShimmerPosX(STEP);

                // The runnable keeps reposting while x is at most the width; once it passes the
                // width, animating is cleared and the sweep ends.
                if(shimmerView.getShimmerPosX() <= shimmerView.getWidth()){
                    shimmerView.postDelayed(this, ANIMATION_DELAY);
                } else {
                    shimmerView.setAnimating(false);
                }
            }
        }

    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a mask has been captured.
        if (backgroundMask != null && !backgroundMask.isRecycled()) {
            offscreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            offscreenCanvas.drawBitmap(shimmerImage, getShimmerPosX(), 0, null);
            offscreenCanvas.drawBitmap(backgroundMask, 0, 0, shimmerPaint);
            // Draw the result on the passed-in Canvas
            canvas.drawBitmap(offScreen, 0, 0, null);
        }
    }

    public void stop(){
        Log.d(TAG, "Shimmer stop...");
        setAnimating(false);
    }
}
