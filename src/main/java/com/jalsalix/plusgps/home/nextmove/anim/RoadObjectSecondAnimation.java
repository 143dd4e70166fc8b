/*
 * Enlarges the object from its top centre, pushes it down by up to translate and fades it out.
 * toFront picks the direction by mirroring time.
 */
package com.jalsalix.plusgps.home.nextmove.anim;

import android.graphics.Matrix;
import android.view.animation.Transformation;

/**
 * This class resize and translate fade out the black background in the animation.
 *
 */
public class RoadObjectSecondAnimation extends RoadObjectAnimation {

    private float width;
    private float translate;

    public RoadObjectSecondAnimation(float width, float translate) {
        this.width = width;
        this.translate = translate;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (!toFront) {
            interpolatedTime = 1 - interpolatedTime;
        }

        // Scale rises linearly from 1 to 5. Example: at time 0.25, scale is 2, the offset is
        // translate/4 and alpha is 0.75.
        float scale = (interpolatedTime * 4) + 1;

        float panY = translate * interpolatedTime;

        Matrix matrix = t.getMatrix();

        matrix.setScale(scale, scale, width / 2, 0);
        matrix.postTranslate(0, panY);

        t.setAlpha(1 - interpolatedTime);

    }
}
