/*
 * Compact music control overlay: it inflates run_music_view, keeps a scrolling track label and
 * four image buttons, and forwards taps to an OnControlClickListener. All buttons share a touch
 * listener that dims them while pressed and fires performClick only when released inside their
 * bounds. Track text is a Spannable whose bold title is coloured through one shared mutable span,
 * so recolouring needs no rebuild; updates may cross-fade out and back in. setForegroundColor
 * tints buttons and text, drawing the title at 40% of the foreground alpha. The first layout pass
 * records the height that setControlsVisibility uses to slide and fade the view.
 */
package com.jalsalix.plusgps.music;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.text.style.UpdateAppearance;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.widget.ColorThemeManager;

public class RunMusicView extends FrameLayout implements View.OnClickListener, ColorThemeManager.ColorThemeable {
    private static final String TAG = RunMusicView.class.getSimpleName();

    /**
     * Alpha for the disabled powersong button, the title span relative to the foreground alpha,
     * and a pressed button.
     */
    private static final float POWERSONG_DISABLED_ALPHA = 0.4f;
    private static final float TRACK_TITLE_ALPHA = 0.4f;
    private static final float TOUCH_ALPHA = 0.4f;

    TextView mTrackInfo;
    private ImageButton mPrev;
    private ImageButton mSettings;
    private ImageButton mPowersong;
    private ImageButton mNext;

    private OnControlClickListener mOnControlClickListener;
    /**
     * ARGB components cached by setForegroundColor to build the title colour.
     */
    private int mForegroundR;
    private int mForegroundG;
    private int mForegroundB;
    private int mForegroundA;

    /**
     * A single span instance is attached to every Spannable built, so changing its colour
     * recolours the shown title without resetting the text.
     */
    private final MutableForegroundColorSpan mMutableForegroundColorSpan;

    final Animation mTitleFadeInAnim;
    private final Animation mTitleFadeOutAnim;
    /**
     * The measured height at initial layout. This is used to offset the view in
     * setControlsVisibility.
     */
    int mHeight = -1;

    public RunMusicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.run_music_view, this);
        mTrackInfo = (TextView) findViewById(R.id.run_music_track_info);
        // Selection is what lets a marquee-ellipsized TextView scroll; the cross-fade turns it off
        // while swapping text.
        mTrackInfo.setSelected(true);

        // One stateless listener instance is shared by all four buttons.
        AlphaTouchEffect touchEffect = new AlphaTouchEffect();

        mPrev = (ImageButton) findViewById(R.id.run_music_control_prev);
        mPrev.setOnClickListener(this);
        mPrev.setOnTouchListener(touchEffect);

        mSettings = (ImageButton) findViewById(R.id.run_music_control_settings);
        mSettings.setOnClickListener(this);
        mSettings.setOnTouchListener(touchEffect);

        mPowersong = (ImageButton) findViewById(R.id.run_music_control_powersong);
        mPowersong.setOnClickListener(this);
        mPowersong.setOnTouchListener(touchEffect);

        mNext = (ImageButton) findViewById(R.id.run_music_control_next);
        mNext.setOnClickListener(this);
        mNext.setOnTouchListener(touchEffect);

        mTitleFadeInAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        mTitleFadeOutAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);

        // the default text color is white
        mMutableForegroundColorSpan = new MutableForegroundColorSpan(Color.WHITE);
        // Runs after the span exists. For white, alpha 255 gives a title alpha of (int)(255 * 0.4
        // + 0.5) = 102.
        setForegroundColor(Color.WHITE);

        // Starts with the no-selection message and no animation.
        clearTrackInfo(false);

        // setup height collection from initial layout pass
        final ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                // Only the first layout's height is kept; the listener removes itself, so later
                // size changes aren't tracked.
                mHeight = getHeight();
                // API 16 renamed the removal method; older levels use the deprecated spelling.
                if (Build.VERSION.SDK_INT >= 16) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    public RunMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RunMusicView(Context context) {
        this(context, null, 0);
    }

    public void clearTrackInfo(boolean animate) {
        setTrackInfo(null, null, animate);
    }

    public void setTrackInfo(final CharSequence title, final CharSequence artist, boolean animate) {
        final Spannable spannable = makeTrackInfo(title, artist);

        Log.d(TAG, "setting track info:" + spannable.toString());
        if (!animate) {
            mTrackInfo.setText(spannable);
        } else {
            // cross fade animation for title/artist update
            mTitleFadeInAnim.cancel();
            mTitleFadeOutAnim.cancel();
            // The text is swapped at the end of the fade-out, while the label is invisible;
            // because the listener is replaced on each call, only the latest spannable is applied.
            mTitleFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Deselecting before the swap and reselecting after the fade-in restarts any
                    // scrolling on the new text.
                    mTrackInfo.setSelected(false);
                    mTrackInfo.setText(spannable);
                    mTitleFadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mTrackInfo.setSelected(true);
                        }
                    });
                    mTrackInfo.startAnimation(mTitleFadeInAnim);
                }
            });
            mTrackInfo.startAnimation(mTitleFadeOutAnim);
        }
    }

    /**
     * With title "Run" and artist "Band" the text is "Run Band", coloured over 0..3 and bold over
     * 0..4, which covers the space. A null artist gives "Run ", and both null give the
     * no-selection string.
     */
    private Spannable makeTrackInfo(CharSequence title, CharSequence artist) {
        final Spannable spannable;
        if (title != null || artist != null) {
            spannable = new SpannableStringBuilder(title + " " + (artist != null ? artist : ""));
            final StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannable.setSpan(mMutableForegroundColorSpan, 0, title.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(styleSpan, 0, title.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        } else {
            spannable = new SpannableStringBuilder(getResources().getString(
                    R.string.run_music_no_selection));
        }
        return spannable;
    }

    public void setForegroundColor(int color) {
        // MULTIPLY keeps a white drawable's pixels as the given colour and darkens other pixels
        // channel by channel.
        mPrev.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        mSettings.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        mPowersong.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        mNext.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));

        mForegroundR = Color.red(color);
        mForegroundG = Color.green(color);
        mForegroundB = Color.blue(color);
        mForegroundA = Color.alpha(color);

        mTrackInfo.setTextColor(color);
        if (mMutableForegroundColorSpan != null) {
            // Adding 0.5 before the int cast rounds to the nearest alpha instead of truncating.
            mMutableForegroundColorSpan.setForegroundColor(
                    Color.argb(
                    (int)((mForegroundA * TRACK_TITLE_ALPHA) + 0.5f),
                mForegroundR, mForegroundG,
                mForegroundB));
        }
        // Forces a redraw so the span's new colour appears on the current text.
        invalidate();
    }

    public void setPowersongEnabled(boolean enabled) {
        // A disabled button is also ignored by AlphaTouchEffect, which acts only on enabled views.
        mPowersong.setEnabled(enabled);
        if (enabled) {
            mPowersong.setAlpha(1.0f);
        } else {
            mPowersong.setAlpha(POWERSONG_DISABLED_ALPHA);
        }
    }

    /**
     * @return true if the powersong button is enabled, false otherwise
     */
    public boolean isPowersongEnabled() {
        return mPowersong.isEnabled();
    }

    public void setOnControlClickListener(OnControlClickListener onControlClickListener) {
        mOnControlClickListener = onControlClickListener;
    }

    /**
     * Each button id maps to one listener method; without a listener, taps are silently dropped.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.run_music_control_prev:
                if (mOnControlClickListener != null) {
                    mOnControlClickListener.onPreviousClick();
                }
                break;

            case R.id.run_music_control_settings:
                if (mOnControlClickListener != null) {
                    mOnControlClickListener.onSettingsClick();
                }
                break;

            case R.id.run_music_control_powersong:
                if (mOnControlClickListener != null) {
                    mOnControlClickListener.onPowersongClick();
                }
                break;

            case R.id.run_music_control_next:
                if (mOnControlClickListener != null) {
                    mOnControlClickListener.onNextClick();
                }
                break;

            default:
                Log.w(TAG, "unknown button");
        }
    }

    /**
     * Returning true consumes the gesture, so the button's normal click handling never runs, and
     * the click is raised here by performClick. Disabled views return false.
     */
    private class AlphaTouchEffect implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean consumed = false;
            if (view.isEnabled()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setAlpha(TOUCH_ALPHA);
                        consumed = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        view.setAlpha(1.0f);
                        consumed = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Coordinates are view-local, so with a width of 100, x = 100 or x = -1
                        // counts as released outside and only restores alpha.
                        if (event.getX() >= 0 && event.getX() < view.getWidth()
                                && event.getY() >= 0 && event.getY() < view.getHeight()) {
                            view.performClick();
                        }
                        view.setAlpha(1.0f);
                        consumed = true;
                        break;
                }
            }
            return consumed;
        }
    }

    public interface OnControlClickListener {
        public void onPreviousClick();

        public void onSettingsClick();

        public void onPowersongClick();

        public void onNextClick();
    }

    /**
     * Set the visibility fraction of the controls.
     * 
     * @param fraction value between 0 and 1.
     * @throws IllegalStateException
     *             if the initial layout pass has not happened yet.
     */
    public void setControlsVisibility(float fraction) {
        // mHeight stays -1 until the first global layout, so calls before that throw.
        if (mHeight < 0) {
            throw new IllegalStateException("Can't adjust visibility until after initial layout pass!");
        }
        // Values outside [0, 1] are clamped; NaN passes through both checks.
        if (fraction < 0f) {
            fraction = 0f;
        } else if (fraction > 1f) {
            fraction = 1f;
        }

        // With height 120 and fraction 0.25 the view moves down 90 pixels at alpha 0.25; fraction
        // 1 gives offset 0 and full opacity.
        setTranslationY(mHeight * (1f - fraction)); // offset = 0 will show the whole view
        setAlpha(fraction);
    }

    /**
     * Implementing UpdateAppearance marks a span that changes only drawing, so colour changes need
     * a redraw but no relayout.
     */
    private class MutableForegroundColorSpan extends CharacterStyle implements UpdateAppearance {
        private int mColor;

        public MutableForegroundColorSpan(int color) {
            mColor = color;
        }

        public void setForegroundColor(int color) {
            mColor = color;
            // CharacterStyle has no invalidate, so this calls the enclosing RunMusicView's
            // invalidate to redraw the label.
            invalidate();
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            // The colour is read at draw time, so the latest setForegroundColor value always
            // applies.
            textPaint.setColor(mColor);
        }
    }

    @Override
    public void applyColor(int color) {
        // Theme colours go through the same path as manual tinting.
        setForegroundColor(color);
    }

    @Override
    public void applyAlpha(float alpha) {
        // NOOP
    }
}
