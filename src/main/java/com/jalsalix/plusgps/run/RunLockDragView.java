/*
 * Drag handle that locks and unlocks the run screen. Dragging changes the button's bottom margin
 * between the current state's negative resting margin and 0, and maps that to a progress from 0 to
 * 1. Progress in turn sets the icon, text, arrow and icon scale. On drop, a drag that reached
 * progress 1 snaps to the other state's resting margin and anything less snaps back. `onDrop` does
 * not change `isLocked`, so the caller must call `setIsLocked` to flip the state.
 */
package com.jalsalix.plusgps.run;

import android.content.Context;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.gui.drag.DragView;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.running.gui.NumericTextView;
import com.jalsalix.plusgps.util.Utils;

public class RunLockDragView extends DragView {

    /**
     * Picks which resting margin, icon and text apply; changed only through `setIsLocked`.
     */
    private boolean isLocked;
    public ImageView lockIcon;
    private NumericTextView lockedText;
    private ImageView arrow;
    private LinearLayout runLockContentElements;
    private RelativeLayout.LayoutParams contentLayoutParams;
    private TextView runLockText;
    private int unlockHeight;
    private int lockHeight;
    private int maxHeight;
    private int unlockBottomMargin;
    private int lockBottomMargin;
    private RotateAnimation rotateDown;
    private RotateAnimation rotateUp;

    public RunLockDragView(Context context, View view, int parentHeight, int parentMargin) {
        super(context, view, parentHeight, parentMargin);

    }

    @Override
    protected void init() {
        super.init();
        runLockText = (TextView) view.findViewById(R.id.moving_button_textview);
        lockIcon = (ImageView) view.findViewById(R.id.moving_lock_icon);
        lockedText = (NumericTextView) view.findViewById(R.id.locked_textview);
        arrow = (ImageView) view.findViewById(R.id.moving_button_arrow);
        runLockContentElements = (LinearLayout) view.findViewById(R.id.moving_button_content);
        contentLayoutParams = (RelativeLayout.LayoutParams) runLockContentElements.getLayoutParams();
        unlockHeight = (int) getResources().getDimension(R.dimen.run_lock_button_unlock_height);
        lockHeight = (int) getResources().getDimension(R.dimen.run_lock_button_lock_height);
        maxHeight = (int) getResources().getDimension(R.dimen.run_lock_button_max_height);
        // Negative margins push the button below the parent's bottom edge. For example, max 120 px
        // and unlock 40 px give -80.
        unlockBottomMargin = (maxHeight - unlockHeight) * -1;
        lockBottomMargin = (maxHeight - lockHeight) * -1;
        // Rotates about the arrow's centre; fill-after keeps the final angle once the 100 ms
        // animation ends.
        rotateDown = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setFillEnabled(true);
        rotateDown.setFillAfter(true);
        rotateDown.setDuration(100);
        rotateUp = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setFillEnabled(true);
        rotateUp.setFillAfter(true);
        rotateUp.setDuration(100);

        lockedText.setText(lockedText.getText().toString().toUpperCase());
    }

    @Override
    protected void move(int x, int y) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        /*Last Y value respect the top of the container*/
        double futureBottomValue = Math.abs(parentHeight - y) - view.getHeight();
        /*Keep the bottom margin no lower than the resting margin of the current state*/
        int finalMargin = isLocked ? lockBottomMargin : unlockBottomMargin;
        double bottomMargin = futureBottomValue < finalMargin ? finalMargin : futureBottomValue;
        /*The bottom margin never goes above zero*/
        bottomMargin = bottomMargin > 0 ? 0 : bottomMargin;

        // For example, parent height 1000, y 900 and view height 120 give 100 - 120 = -20, which
        // the locked or unlocked resting margin of -80 leaves at -20.
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int) bottomMargin);
        view.setLayoutParams(params);

        // Progress is 0 at the resting margin and 1 at margin 0. For example, finalMargin -80 and
        // bottomMargin -20 give 0.75. finalMargin must not be 0, or the result is NaN.
        progress = (finalMargin - bottomMargin) / finalMargin;

        changeSlidingButtonContent();
    }

    private void rotateArrowDown() {
        arrow.startAnimation(rotateDown);
    }

    private void rotateArrowUp() {
        arrow.startAnimation(rotateUp);
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
        updateViews();
    }

    /**
     * The unlocked branch hides only the locked label; the slide text and arrow come back once a
     * drag moves progress strictly between 0 and 1.
     */
    protected void updateViews() {
        if (isLocked) {
            runLockText.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
            lockedText.setVisibility(View.VISIBLE);
        } else {
            lockedText.setVisibility(View.GONE);
        }
    }

    protected void changeSlidingButtonContent() {

        // Full progress shows the release text, the inverted arrow and the icon of the state being
        // switched to.
        if (Utils.doubleEquals(progress, 1)) {
            lockIcon.setImageResource(isLocked ? R.drawable.run_lock_button_unlock_icon : R.drawable.run_lock_button_lock_icon);
            runLockText.setText(isLocked ? R.string.run_release_unlock : R.string.run_release_lock);
            arrow.setImageResource(R.drawable.run_lock_moving_arrow_inverted);
        } else if (progress > 0 && progress < 1) {
            if (runLockText.getVisibility() == View.GONE) {
                runLockText.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.VISIBLE);
                lockedText.setVisibility(View.GONE);
            }
            lockIcon.setImageResource(isLocked ? R.drawable.run_lock_button_lock_icon : R.drawable.run_lock_button_unlock_icon);
            runLockText.setText(isLocked ? R.string.run_slide_unlock : R.string.run_slide_lock);
            arrow.setImageResource(R.drawable.run_lock_moving_arrow);
        }

        runLockContentElements.setLayoutParams(contentLayoutParams);

        // Unlocked, the scale grows from 0.6 at progress 0 to 1.0 at 1; locked, it is reversed.
        // Progress 0.25 gives 0.7 unlocked and 1.6 - 0.7 = 0.9 locked.
        float auxScale = (float) (0.6 + (0.4 * progress));
        setIconScale(isLocked ? (float) (1.6 - auxScale) : auxScale);

        oldProgress = progress;
    }

    private void setIconScale(float scale) {
        lockIcon.setScaleX(scale);
        lockIcon.setScaleY(scale);
    }

    @Override
    protected void onDrop() {
        super.onDrop();
        int finalMargin;
        // An exact comparison works here, because a bottom margin clamped to 0 makes `move`
        // compute `finalMargin / finalMargin`, which is exactly 1.
        if (progress == 1) {
            finalMargin = isLocked ? unlockBottomMargin : lockBottomMargin;
            // Resting icon scale is 1.0 for locked and 0.6 for unlocked, matching the ends of the
            // drag scale.
            setIconScale(isLocked ? 0.6f : 1.0f);
        } else {
            finalMargin = isLocked ? lockBottomMargin : unlockBottomMargin;
            setIconScale(isLocked ? 1.0f : 0.6f);
        }
        updateViews();
        RelativeLayout.LayoutParams finalScroll = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Bottom alignment makes the negative bottom margin measure from the parent's bottom edge.
        finalScroll.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        finalScroll.setMargins(finalScroll.leftMargin, finalScroll.topMargin, finalScroll.rightMargin, finalMargin);
        view.setLayoutParams(finalScroll);
    }

    @Override
    public void setLevel(LevelType level) {

        ImageView backgroundLayerHolder = (ImageView) view.findViewById(R.id.run_lock_button_background_layer_holder);
        View backgroundLayer = view.findViewById(R.id.run_lock_button_background_layer);

        // BLACK and VOLT keep the layout's own background. Other levels look up the drawable
        // "lock_button_background_holder_" plus the level name in lower case; if it is not found,
        // `getIdentifier` returns 0 and the holder's background is removed.
        if (!level.equals(LevelType.BLACK) && !level.equals(LevelType.VOLT)) {
            backgroundLayerHolder.setBackgroundResource(getResources().getIdentifier("lock_button_background_holder_" + level.name().toLowerCase(), "drawable", getContext().getPackageName()));
            backgroundLayer.setBackgroundResource(level.color);
            // ARGB black with alpha 0x48, which is 72 of 255, about 28% opacity.
            lockedText.setTextColor(0x48000000);
        }
    }
}
