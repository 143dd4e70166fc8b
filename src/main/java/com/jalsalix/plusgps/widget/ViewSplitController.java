package com.jalsalix.plusgps.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Controls the animation and sync of two sets of siblings views. Or in other words,
 * performs a "split/join" animation in the 2 sets of views as if they were exploding from
 * the centre of a source view.
 *
 * <code>
 *
 * <pre>
 * //Create a ViewSplitController passing a source and list of target views
 * mViewSplitController = new ViewSplitController(mSourceView,
 *                                                mTargetView1,
 *                                                mTargetView2);
 *
 * //To trigger the animation, use either join() or split(), for example:
 * mViewSplitController.split();
 *
 * </pre>
 * </code>
 */
public class ViewSplitController {

    private static final String TAG = ViewSplitController.class.getSimpleName();
    /**
     * default duration for transition animation
     */
    private static final int DEFAULT_DURATION_MILLIS = 300;

    /**
     * Indicates the new transition is in split mode
     */
    public static final int STATE_SPLIT = 2;

    /**
     * Indicates the new transition is in join mode
     */
    public static final int STATE_JOINED = 0;

    /**
     * indicates current transition is splitting
     */
    public static final int STATE_SPLITTING = 1;

    /**
     * indicates current transition is joining
     */
    public static final int STATE_JOINING = 3;

    /**
     * indicates that views should only be translated along the Y axis
     */
    public static final int AXIS_VERTICAL = 1;

    /**
     * indicates that views should only be translated along the X axis
     */
    public static final int AXIS_HORIZONTAL = 2;

    /**
     * indicates that views should be translated along both axis
     */
    public static final int AXIS_BOTH = AXIS_HORIZONTAL | AXIS_VERTICAL;

    /**
     * Default scale for source view
     */
    private static final float SOURCE_SCALE_MIN = 0.90f;

    /**
     * Starts joined because the constructor hides every target view. The source view is left as
     * the layout has it.
     */
    private int mState = STATE_JOINED;

    /**
     * The array passed to the constructor is kept as given, so those are the views that get
     * animated.
     */
    final View[] mDestViews;
    final View mSourceView;
    /**
     * Only the latest animator is kept, so a new split or join can cancel one that is still
     * running.
     */
    private ValueAnimator mAnim;
    private boolean mAnimateTranslation = true;
    /**
     * The overshoot drives the split past its end value before it settles, so progress and alpha
     * briefly go above 1.
     */
    private Interpolator mSplitInterpolator = new OvershootInterpolator();
    private Interpolator mJoinInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * These are bit flags (AXIS_BOTH is 3), so each axis is tested with a mask rather than by
     * equality.
     */
    private int mAxis = AXIS_BOTH;

    /**
     * Creates a ViewSplitController of the source and target views in the parameter list,
     * if the views are not valids, it throws an IllegalArgumentException
     *
     * @param sourceView  view that represent the starting point of the animation
     * @param destViews  list of views to animate
     */
    public ViewSplitController(View sourceView, View... destViews) {
        super();

        mSourceView = sourceView;
        ViewGroup parent;
        try {
            // Casting a null parent succeeds, so a detached source is accepted. Every target must
            // then be detached too.
            parent = (ViewGroup) mSourceView.getParent();
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Parent view must be a ViewGroup!");
        }

        // An empty list passes the checks. The animations then only fade and scale the source.
        mDestViews = destViews;
        for (View view : mDestViews) {
            // Parents are compared by reference. The offsets below mix getLeft()/getTop() of
            // different views, which only line up within one parent.
            if (view.getParent() != parent) {
                throw new IllegalArgumentException("All views must be siblings!");
            }
            // Targets start fully transparent and invisible to match STATE_JOINED.
            view.setAlpha(0);
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @return true if view translation is enabled, false if not
     */
    public boolean isAnimateTranslation() {
        return mAnimateTranslation;
    }

    /**
     * Call this method to enable or disable view translation, this is useful when translation produces side effects with other layout transitions
     *
     * @param animateTranslation true to enable translation, false to disable
     */
    public void setAnimateTranslation(boolean animateTranslation) {
        mAnimateTranslation = animateTranslation;
    }

    /**
     * Triggers a split animation in the views, if the current state is <code>STATE_SPLIT</code> or <code>STATE_SPLITTING</code> no animation will be triggered.
     * Default duration is 300 ms.
     */
    public void split() {
        split(DEFAULT_DURATION_MILLIS);
    }

    /**
     * Triggers a split animation in the views, if the current state is <code>STATE_SPLIT</code> or <code>STATE_SPLITTING</code> no animation will be triggered.
     *
     * @param millis number of milliseconds the animation will be running
     */
    public void split(long millis) {

        // If currently in split, or animating to it ignore duplicate request
        if (mState == STATE_SPLIT || mState == STATE_SPLITTING) {
            return;
        }

        // A split request during a join interrupts it. Cancelling makes the old animator fire its
        // end listener, which sets STATE_JOINED. That happens before setState(STATE_SPLITTING)
        // below, so the new state is the one that stays.
        if (mAnim != null) {
            mAnim.cancel();
        }

        // Split runs progress from 0 to 1. Join uses the same update code with 1 to 0, so source
        // alpha is always 1 minus target alpha.
        mAnim = ValueAnimator.ofFloat(0, 1);
        mAnim.setDuration(millis);
        mAnim.setInterpolator(mSplitInterpolator);

        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (Float) animation.getAnimatedValue();
                // Listeners get the interpolated value, not the linear time fraction.
                notifyOnProgressUpdate(animatedValue);
                mSourceView.setAlpha(1f - animatedValue);
                for (View view : mDestViews) {
                    view.setAlpha(animatedValue);
                }
            }
        });

        mAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Source and targets are both shown during the crossfade. The source is hidden
                // only once the split ends.
                mSourceView.setVisibility(View.VISIBLE);
                for (View view : mDestViews) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mSourceView.setVisibility(View.INVISIBLE);
                for (View view : mDestViews) {
                    view.setVisibility(View.VISIBLE);
                }
                // Runs at the natural end and also after a cancel.
                setState(STATE_SPLIT);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                //do nothing
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                //do nothing
            }
        });

        // Set before start() so a listener sees STATE_SPLITTING before any progress update. The
        // duplicate check above relies on this state.
        setState(STATE_SPLITTING);
        mAnim.start();

        // The pivot is the source's own centre in pixels, using integer division, so a width of
        // 101 gives a pivot of 50. startAnimation replaces any animation still running on the
        // view.
        Animation anim = new ScaleAnimation(1f, SOURCE_SCALE_MIN, 1f, SOURCE_SCALE_MIN, mSourceView.getWidth()/2, mSourceView.getHeight()/2);
        anim.setDuration(millis);
        anim.setInterpolator(mSplitInterpolator);
        mSourceView.startAnimation(anim);

        // These are layout positions in the parent. They read 0 before the views have been laid
        // out.
        final int sourceCenterX = mSourceView.getLeft() + mSourceView.getWidth() / 2;
        final int sourceCenterY = mSourceView.getTop() + mSourceView.getHeight() / 2;

        if (mAnimateTranslation) {
            for (View view : mDestViews) {
                final int destCenterX = view.getLeft() + view.getWidth() / 2;
                final int destCenterY = view.getTop() + view.getHeight() / 2;

                // Each target starts offset onto the source centre and moves to its layout place.
                // Example: source left 100 and width 200 give centre 200; target left 400 and
                // width 100 give centre 450; so xOffset is -250.
                final int xOffset = (mAxis & AXIS_HORIZONTAL) == AXIS_HORIZONTAL ? (sourceCenterX - destCenterX) : 0;
                final int yOffset = (mAxis & AXIS_VERTICAL) == AXIS_VERTICAL ? (sourceCenterY - destCenterY) : 0;

                // A view Animation only moves the drawing, so getLeft()/getTop() stay the real
                // layout positions and the offsets are recomputed on every call.
                anim = new TranslateAnimation(xOffset, 0, yOffset, 0);
                anim.setDuration(millis);
                anim.setInterpolator(mSplitInterpolator);

                view.startAnimation(anim);
            }
        }

    }

    /**
     * Triggers a join animation in the views, if the current state is <code>STATE_JOINED</code> or <code>STATE_JOINING</code> no animation will be triggered.
     * Default duration is 300 ms.
     */
    public void join() {
        join(DEFAULT_DURATION_MILLIS);
    }

    /**
     * Triggers a join animation in the views, if the current state is <code>STATE_JOINED</code> or <code>STATE_JOINING</code> no animation will be triggered.
     *
     * @param millis number of milliseconds the animation will be running
     */
    public void join(long millis) {

        // A join during a split interrupts it in the same way. The cancelled split's end listener
        // sets STATE_SPLIT before STATE_JOINING is set below.
        if (mState == STATE_JOINED || mState == STATE_JOINING) {
            return;
        }

        if (mAnim != null) {
            mAnim.cancel();
        }

        mAnim = ValueAnimator.ofFloat(1, 0);
        mAnim.setDuration(millis);
        mAnim.setInterpolator(mJoinInterpolator);

        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (Float) animation.getAnimatedValue();
                notifyOnProgressUpdate(animatedValue);
                mSourceView.setAlpha(1f - animatedValue);
                for (View view : mDestViews) {
                    view.setAlpha(animatedValue);
                }
            }
        });

        mAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mSourceView.setVisibility(View.VISIBLE);
                for (View view : mDestViews) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mSourceView.setVisibility(View.VISIBLE);
                for (View view : mDestViews) {
                    view.setVisibility(View.INVISIBLE);
                }
                setState(STATE_JOINED);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                //do nothing
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                //do nothing
            }
        });

        setState(STATE_JOINING);
        mAnim.start();

        // Reverse of the split scale: the source grows from SOURCE_SCALE_MIN back to full size
        // about its centre.
        Animation anim = new ScaleAnimation(SOURCE_SCALE_MIN, 1f, SOURCE_SCALE_MIN, 1f, mSourceView.getWidth()/2, mSourceView.getHeight()/2);
        anim.setDuration(millis);
        anim.setInterpolator(mJoinInterpolator);
        mSourceView.startAnimation(anim);

        final int sourceCenterX = mSourceView.getLeft() + mSourceView.getWidth() / 2;
        final int sourceCenterY = mSourceView.getTop() + mSourceView.getHeight() / 2;

        if (mAnimateTranslation) {
            for (View view : mDestViews) {
                final int destCenterX = view.getLeft() + view.getWidth() / 2;
                final int destCenterY = view.getTop() + view.getHeight() / 2;

                final int xOffset = (mAxis & AXIS_HORIZONTAL) == AXIS_HORIZONTAL ? (sourceCenterX - destCenterX) : 0;
                final int yOffset = (mAxis & AXIS_VERTICAL) == AXIS_VERTICAL ? (sourceCenterY - destCenterY) : 0;

                // Mirrors split: targets move from their layout place onto the source centre.
                anim = new TranslateAnimation(0, xOffset, 0, yOffset);
                anim.setDuration(millis);
                anim.setInterpolator(mJoinInterpolator);

                view.startAnimation(anim);
            }
        }
    }

    /**
     * @return the current status of the controller, which can be one of the following:
     * <ul>
     * <li><code>STATE_JOINED</code></li>
     * <li><code>STATE_JOINING</code></li>
     * <li><code>STATE_SPLITTING</code></li>
     * <li><code>STATE_SPLIT</code></li>
     * </ul>
     */
    public int getState() {
        return mState;
    }

    /**
     * The listener is called synchronously on every change, including the one made just before
     * start().
     */
    final void setState(int state) {
        mState = state;
        if (mStateChangedListener != null) {
            mStateChangedListener.onStateChanged(mState);
        }
    }

    /**
     * @param splitInterpolator interpolator used by split transition
     */
    public void setSplitInterpolator(Interpolator splitInterpolator) {
        mSplitInterpolator = splitInterpolator;
    }

    /**
     * @param joinInterpolator interpolator used by join transition
     */
    public void setJoinInterpolator(Interpolator joinInterpolator) {
        mJoinInterpolator = joinInterpolator;
    }

    /**
     * @return the translation axis flags: <code>AXIS_VERTICAL</code>, <code>AXIS_HORIZONTAL</code>, or <code>AXIS_BOTH</code>
     */
    public int getTranslationAxis() {
        return mAxis;
    }

    /**
     * @param axis to indicate the animation should be applied vertically, horizontally or in both axis
     * <ul>
     * <li><code>AXIS_VERTICAL</code></li>
     * <li><code>AXIS_HORIZONTAL</code></li>
     * <li><code>AXIS_BOTH</code></li>
     * </ul>
     */
    public void setTranslationAxis(int axis) {
        mAxis = axis;
    }

    private OnProgressUpdateListener mProgressUpdateListener;

    /**
     * Does nothing without a listener. Values follow the interpolator and can leave the range 0 to
     * 1.
     */
    final void notifyOnProgressUpdate(float progress) {
        if (mProgressUpdateListener != null) {
            mProgressUpdateListener.onProgressUpdate(progress);
        }
    }

    public interface OnStateChangedListener {
        /**
         * Listener for monitoring state changes in the state transition
         *
         * <code> <pre>
         * viewSplitController.setOnStateChangedListener(new OnStateChangedListener() {
         *   @Override
         *   public void onStateChanged(int state) {
         *     // Do Something
         *   }
         * });
         * </pre>
         * </code>
         *
         * @param state indicates current state of the transition
         */
        abstract void onStateChanged(int state);
    }

    public interface OnProgressUpdateListener {
        /**
         * Listener for monitoring the progress of the transition from 0 to 1,
         * 0 indicates the source view is at 100% opacity and all the target views are invisible.
         * 1 is the opposite source view is now invisible and all the target views are at 100% opacity
         *
         * <code> <pre>
         * viewSplitController.setOnProgressUpdateListener(new OnProgressUpdateListener() {
         *   @Override
         *   public void onProgressUpdate(float progress) {
         *     // Do Something
         *   }
         * });
         * </pre>
         * </code>
         *
         * @param progress float 0 to 1
         */
        abstract void onProgressUpdate(float progress);
    }

    private OnStateChangedListener mStateChangedListener;

    /**
     * Sets an observer for the state of the animation
     *
     * @param stateChangedListener listener notified on every state change
     */
    public void setOnStateChangedListener(OnStateChangedListener stateChangedListener) {
        mStateChangedListener = stateChangedListener;
    }

    /**
     * Sets an observer for the progress of the animation
     *
     * @param progressUpdateListener listener notified on every progress update
     */
    public void setOnProgressUpdateListener(OnProgressUpdateListener progressUpdateListener) {
        mProgressUpdateListener = progressUpdateListener;
    }
}
