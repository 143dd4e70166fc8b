/*
 * Moves a road arrow outward from its start while it grows and fades in. toFront selects playback
 * direction by mirroring the time. A CENTER arrow moves only vertically, and LEFT and RIGHT drift
 * sideways by up to the parent width.
 */
package com.jalsalix.plusgps.home.nextmove.anim;

import android.graphics.Matrix;
import android.view.animation.Transformation;

/**
 * This class resize and translate fade out the arrow in the animation
 *
 */
public class RoadArrowAnimation extends RoadObjectAnimation {

    public static final int LEFT = 1;
    public static final int CENTER = 2;
    public static final int RIGHT = 3;

    private int type;
    private float width;
    private float height;
    private float parentHeight;
    private float parentWidth;

    public RoadArrowAnimation(int type, float width, float height, float parentWidth, float parentHeight) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.parentHeight = parentHeight;
        this.parentWidth = parentWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // Running backwards mirrors time, so the same curve plays from its end state to its start.
        if (!toFront) {
            interpolatedTime = 1 - interpolatedTime;
        }
        // Scale grows linearly from 0.5 to 3.0 about the arrow's centre. Example: at time 0.4,
        // scale is 1.5 and a RIGHT arrow has moved 0.4 of the parent width right.
        float scale = (2.5f * interpolatedTime) + 0.5f;

        Matrix matrix = t.getMatrix();

        matrix.setScale(scale, scale, width / 2, height / 2);

        float x = 0;
        if (type != CENTER) {
            int direction = type == RIGHT ? 1 : -1;
            x = direction * (interpolatedTime * parentWidth);
        }
        matrix.postTranslate(x, interpolatedTime * parentHeight);

        t.setAlpha(interpolatedTime);

    }

}
