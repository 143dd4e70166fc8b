/*
 * Animates TextViews and other views: a text swap that fades out, sets the text and fades back in,
 * and a scale bounce. A static WeakHashMap holds, for each view, the alpha to return to and a
 * count of fades in progress. Each call raises the count and each finished fade-in lowers it,
 * removing the entry at zero. This lets overlapping calls all return to the alpha seen before the
 * first one began. The bounce sets scaleX and scaleY of every given view from one animator.
 */
package com.jalsalix.plusgps.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Utility class for handling animations.
 */
public class AnimationHelper {

    // Per view: the alpha to fade back to and the number of fades still running.
    private static final Map<TextView, float[]> sFadeState = new WeakHashMap<TextView, float[]>();

    /**
     * Sets a textview's text by fading the view out, updating the text, then fading back in.
     */
    public static void setTextWithFade(final TextView view, final CharSequence text, final long duration) {
        CharSequence currentText = view.getText();
        // Equal text, or null on both sides, skips the animation entirely.
        boolean textHasChanged = currentText == null ? text != null : !currentText.equals(text);
        if (textHasChanged) {
            // The alpha seen when the first of any overlapping fades began is kept, so the fade-in
            // returns to it rather than to fully opaque.
            float[] state = sFadeState.get(view);
            if (state == null) {
                // Slot 0 is the alpha to restore and slot 1 is the count. For example, at alpha
                // 0.8 the first call stores {0.8, 1}. A second call midway through stores {0.8, 2}
                // and also fades from 0.8, so both end at 0.8.
                state = new float[] {view.getAlpha(), 0F};
                sFadeState.put(view, state);
            }
            state[1]++;
            final float[] fadeState = state;
            final float alpha = state[0];
            // The same listener drives both the fade-out and the fade-in.
            final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    view.setAlpha(value);
                }
            };

            ValueAnimator animator = ValueAnimator.ofFloat(alpha, 0);
            // Each half gets half the duration by integer division, so 301 ms gives 150 ms per
            // half.
            animator.setDuration(duration / 2);
            animator.addUpdateListener(updateListener);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The text changes only once the fade-out has reached alpha 0.
                    view.setText(text);
                    ValueAnimator back = ValueAnimator.ofFloat(0, alpha);
                    back.addUpdateListener(updateListener);
                    back.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Only the last overlapping fade to finish drops the entry, so a later
                            // call reads the view's alpha afresh.
                            if (--fadeState[1] <= 0) {
                                sFadeState.remove(view);
                            }
                        }
                    });
                    back.setDuration(duration / 2);
                    back.start();
                }
            });
            animator.start();
        }
    }

    public static void doBounceAnimation(float startValue, float peakValue, long duration, long startDelay, final View... views) {
        // The four values are keyframes spread evenly over the animation's progress: from 1 down
        // or up to startValue, then to peakValue, then back to 1.
        ValueAnimator bounceAnimator = ValueAnimator.ofFloat(1, startValue, peakValue, 1);
        bounceAnimator.setStartDelay(startDelay);
        bounceAnimator.setDuration(duration);
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (View view : views) {
                    // Both axes get the same value, so every view scales uniformly.
                    view.setScaleX((float) animation.getAnimatedValue());
                    view.setScaleY((float) animation.getAnimatedValue());
                }
            }
        });
        bounceAnimator.start();
    }
}
