package com.jalsalix.plusgps.home.nextmove.anim;

import android.view.animation.Animation;

/**
 * This class defines an Animation parent with the ability to set the direction of the animation
 *
 */
public abstract class RoadObjectAnimation extends Animation {

    /**
     * When false, every subclass mirrors time as 1 - t, so the animation plays backwards. The
     * default is false.
     */
    protected boolean toFront;

    public void setToFront(boolean toFront) {
        this.toFront = toFront;
    }

}
