package com.jalsalix.plusgps.home.nextmove.anim;

import android.graphics.Matrix;
import android.view.animation.Transformation;

/**
 * This class resize the complete road and finally translates and fade out the black background in the animation
 *
 */
public class RoadCompleteAnimation extends RoadObjectAnimation {

    private float width;
    private float translate;

    public RoadCompleteAnimation(float width, float translate) {
        this.width = width;
        this.translate = translate;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The first half uses the same curve as RoadMainObjectFirstAnimation and the second half
        // the same as RoadObjectSecondAnimation. Each half is mirrored separately, so with toFront
        // false the halves still run in the same order.
        super.applyTransformation(interpolatedTime, t);

        // the animation has 2 parts, first we show the road and then we fade out it
        // both using transformation animations
        if (interpolatedTime < .5) {
            // scale the first half to the full 0..1 range and mirror it when running in reverse
            interpolatedTime *= 2;

            if (!toFront) {
                interpolatedTime = 1 - interpolatedTime;
            }

            float panX = 0;
            // Arc upward. Example: t=0 gives translate/2, t=0.5 gives -0.45·translate, t=1 gives
            // 0.
            float panY = (float) (-Math.sin(interpolatedTime * Math.PI) * 0.7 * translate + (translate * (1 - interpolatedTime) / 2));
            // Starts at 0 (invisible size). t=0.5 gives about 0.18.
            float scale = (float) Math.pow(interpolatedTime, 2.5);

            Matrix matrix = t.getMatrix();

            matrix.setScale(scale, scale, width / 2, translate);
            matrix.postTranslate(panX, panY);

            t.setAlpha(interpolatedTime);

        } else {
            // for the second part we take the new interpolatedTime calculate it start from 0
            // because there are 2 parts

            float percentage = (interpolatedTime - 0.5f) * 2;
            // percentage runs 0..1 across the second half. Example: interpolatedTime 0.75 gives
            // 0.5.
            if (!toFront) {
                percentage = 1 - percentage;
            }
            // Grows 1→5 from the top centre while sliding down by translate and fading out.
            float scale = (percentage * 4) + 1;

            float panY = translate * percentage;

            Matrix matrix = t.getMatrix();

            matrix.setScale(scale, scale, width / 2, 0);
            matrix.postTranslate(0, panY);

            t.setAlpha(1 - percentage);
        }

    }


}
