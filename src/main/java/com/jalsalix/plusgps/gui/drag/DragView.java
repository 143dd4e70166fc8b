/*
 * Shows a floating copy of the dragged content as its own translucent sub-panel window, placed so
 * the touch point lands on the registration offset inside it. The constructor fetches the window
 * manager and records the view and offsets, show adds the window, and remove takes it away. init,
 * move, onDrop, setLevel and release are empty hooks for subclasses, and the progress, landscape
 * and parent-size fields are only stored here for them.
 */
package com.jalsalix.plusgps.gui.drag;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.levels.LevelType;

/**
 * DragView represents the view to be moved by the user.
 */

public class DragView extends RelativeLayout {
    protected WindowManager windowManager;
    protected WindowManager.LayoutParams layoutParams;
    protected View view;
    /**
     * Offset of the touch point inside the drag image; show subtracts it from the touch position.
     */
    protected int registrationX;
    protected int registrationY;

    /**
     * Last non-zero sizes seen in onMeasure.
     */
    protected int parentWidth;
    protected int parentHeight;
    protected float scale;
    protected float animationScale = 1;
    protected double progress;
    protected double oldProgress;

    private boolean isLandscape;

    public DragView(Context context, View v, int x, int y) {
        super(context);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.view = v;
        registrationX = x;
        registrationY = y;

        // Any subclass override runs inside this constructor, before that subclass's own field
        // initializers.
        init();
    }

    protected void init() {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pWidth = MeasureSpec.getSize(widthMeasureSpec);
        // A zero measure size keeps the earlier value instead of erasing it.
        if (pWidth != 0) {
            parentWidth = pWidth;
        }
        int pHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (pHeight != 0) {
            parentHeight = pHeight;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void show(IBinder windowToken, int touchX, int touchY) {
        WindowManager.LayoutParams lp;
        int pixelFormat = PixelFormat.TRANSLUCENT;

        // The window's top-left corner is the touch minus the registration offset, e.g. touch
        // (300, 500) with registration (40, 60) puts it at (260, 440).
        lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, touchX - registrationX, touchY
                - registrationY, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, pixelFormat);
        // Top-left gravity makes x and y absolute offsets from the top-left corner.
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        // The sub-panel window attaches to the window that owns this token.
        lp.token = windowToken;
        lp.setTitle("DragView");
        layoutParams = lp;

        windowManager.addView(this, lp);
    }

    protected void move(int touchX, int touchY) {
    }

    protected void remove() {
        // Only works after show has added this view to the window manager.
        windowManager.removeView(this);
    }

    protected void onDrop() {

    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public double getProgress() {
        return progress;
    }

    public void setOldProgress(double oldProgress) {
        this.oldProgress = oldProgress;
    }

    public double getOldProgress() {
        return oldProgress;
    }

    public View getView() {
        return view;
    }

    public void setLevel(final LevelType aLevel) {

    }

    protected void release() {

    }

    public void setIsLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    protected boolean isLandscape() {
        return isLandscape;
    }
}
