/*
 * Brings the main road object in along an arc while it grows from nothing and fades in. toFront
 * decides whether it plays forward or mirrored.
 */
package com.jalsalix.plusgps.home.nextmove.anim;

import android.graphics.Matrix;
import android.view.animation.Transformation;

/**
 * This class resize and translate in the first part of the animation
 *
 */
public class RoadMainObjectFirstAnimation extends RoadObjectAnimation {

    private float width;
    private float translate;

    public RoadMainObjectFirstAnimation(float width, float translate) {
        this.width = width;
        this.translate = translate;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (!toFront) {
            interpolatedTime = 1 - interpolatedTime;
        }

        float panX = 0;
        // Vertical offset follows a sine arc. At time 0 it is translate/2 down, at 0.5 it is
        // -0.7*translate + translate/4 = -0.45*translate, and at 1 it is near 0.
        float panY = (float) (-Math.sin(interpolatedTime * Math.PI) * 0.7 * translate + (translate * (1 - interpolatedTime) / 2));
        // The 2.5 exponent keeps the object small for most of the run. At time 0.5, the scale is
        // about 0.18.
        float scale = (float) Math.pow(interpolatedTime, 2.5);

        Matrix matrix = t.getMatrix();

        matrix.setScale(scale, scale, width / 2, translate);
        matrix.postTranslate(panX, panY);

        t.setAlpha(interpolatedTime);

    }
}
