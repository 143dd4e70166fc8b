/*
 * Hosts a debug screen that wires several custom widgets to test controls. One button swaps in a
 * circular-reveal fragment. Two seek bars drive a color theme manager's color and alpha across a
 * text view and an image view. A round progress button reports clicks with toasts. A split
 * controller turns one view into two buttons and joins them back. The activity adds the fragment
 * only on first creation, the fragment builds all wiring in onCreateView, and its listeners call
 * the activity's static helpers for text fades and bounce scaling.
 */
package com.jalsalix.plusgps.preference;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalix.plusgps.NikePlusPreferenceActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.debug.CircularRevealFragment;
import com.jalsalix.plusgps.widget.ColorThemeManager;
import com.jalsalix.plusgps.widget.AnimationHelper;
import com.jalsalix.plusgps.widget.RoundProgressButton;
import com.jalsalix.plusgps.widget.ViewSplitController;
import com.jalsalix.temp.Log;

public class WidgetDebugActivity extends NikePlusPreferenceActivity {

    /**
     * Static nested fragment inflated into the activity's content frame; each init method looks up
     * its own views in the inflated layout and captures them as finals in anonymous listeners.
     */
    public static class WidgetDebugFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.widget_debug_fragment, container, false);

            initThemeManager(v);

            Button revealButton = (Button) v.findViewById(R.id.debug_map_reveal);
            revealButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CircularRevealFragment fragment = new CircularRevealFragment();

                    // Replaces whatever sits in the shared content frame, which is this debug
                    // fragment, and adds no back stack entry, so Back does not return here.
                    getActivity()
                            .getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame, fragment)
                            .commit();
                }
            });

            initProgressButton(v);
            initViewSplit(v);

            return v;
        }

        private void initThemeManager(View v) {
            // White and black HSV endpoints, computed once and captured by the color listener so
            // every progress change blends between the same two colors.
            final float[] hsvA = new float[3];
            final float[] hsvB = new float[3];

            Color.colorToHSV(Color.parseColor("#FFFFFF"), hsvA);
            Color.colorToHSV(Color.parseColor("#000000"), hsvB);

            final TextView debugText = (TextView) v.findViewById(R.id.debug_theme_textview);
            final ImageView debugImage = (ImageView) v.findViewById(R.id.debug_theme_imageview);

            // Both views are registered before any listener fires, so each color or alpha change
            // reaches them together.
            final ColorThemeManager manager = new ColorThemeManager();
            manager.add(debugText);
            manager.add(debugImage);

            final SeekBar colorSeek = (SeekBar) v.findViewById(R.id.debug_theme_color_seekbar);
            final SeekBar alphaSeek = (SeekBar) v.findViewById(R.id.debug_theme_alpha_seekbar);

            colorSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Maps progress to a fraction of the bar's range, for example progress 25 of
                    // max 100 gives 0.25, which is passed with the two endpoints to get the color
                    // to apply.
                    float normalized = (float) progress / colorSeek.getMax();
                    int hsvColor = ColorThemeManager.linearInterpolateHSV(hsvA, hsvB, normalized);

                    manager.applyColor(hsvColor);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            alphaSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Inverted mapping, so the bar's start is fully opaque: progress 0 gives 1.0,
                    // and progress 75 of max 100 gives 0.25.
                    float normalized = 1.0F - (float) progress / alphaSeek.getMax();

                    manager.applyAlpha(normalized);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        private void initProgressButton(View v) {
            RoundProgressButton progressButton = (RoundProgressButton) v.findViewById(R.id.debug_round_progress_button);
            progressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "RoundProgressButton -> onClick()");
                    Toast.makeText(getActivity(), "RoundProgressButton -> onClick()", Toast.LENGTH_SHORT).show();
                }
            });
            progressButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d(TAG, "RoundProgressButton -> onLongClick()");
                    Toast.makeText(getActivity(), "RoundProgressButton -> onLongClick()", Toast.LENGTH_SHORT).show();
                    // Returning true consumes the long press, so the click toast is not also shown
                    // when the finger lifts.
                    return true;
                }
            });
        }

        private void initViewSplit(View v) {
            View splitSrc = v.findViewById(R.id.debug_split_source);

            final View splitDest1 = v.findViewById(R.id.debug_split_dest1);
            final View splitDest2 = v.findViewById(R.id.debug_split_dest2);

            // The controller moves between the source view and the two destination views; the
            // orientation and easing below must be set before the first split runs.
            final ViewSplitController controller = new ViewSplitController(splitSrc, splitDest1, splitDest2);
            controller.setTranslationAxis(ViewSplitController.AXIS_HORIZONTAL);
            controller.setSplitInterpolator(new AccelerateDecelerateInterpolator());

            final RoundProgressButton endRun = (RoundProgressButton) v.findViewById(R.id.debug_end_run);
            RoundProgressButton resumeRun = (RoundProgressButton) v.findViewById(R.id.debug_resume_run);
            final TextView endRunLabel = (TextView) v.findViewById(R.id.debug_end_run_label);

            splitSrc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Splits over 200 ms; resume, below, reverses it with the same duration.
                    controller.split(200);
                }
            });

            resumeRun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.join(200);
                }
            });

            endRun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A short tap only changes the label to a hint; the run is ended only by the
                    // long press handled next.
                    setTextWithFade(endRunLabel, "Hold to end run", 200);
                }
            });

            endRun.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(getActivity(), "Run Ended", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            // On returning to joined, the end button's progress and label are restored so the next
            // split starts from a clean state; entering the splitting state bounces both
            // destination views.
            controller.setOnStateChangedListener(new ViewSplitController.OnStateChangedListener() {
                @Override
                public void onStateChanged(int newState) {
                    switch (newState) {
                        case ViewSplitController.STATE_JOINED:
                            endRun.resetProgress();
                            endRunLabel.setText("End");
                            break;
                        case ViewSplitController.STATE_SPLITTING:
                            // Scales both destinations down to 0.9, then up to 1.1, then back to
                            // 1.0 over 400 ms, after waiting 100 ms.
                            doBounceAnimation(0.9F, 1.1F, 400, 100, splitDest1, splitDest2);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Package-private so the nested fragment's log calls can use it.
     */
    final static String TAG = WidgetDebugActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WidgetDebugFragment fragment = new WidgetDebugFragment();
        // Passes the launching intent's extras on as the fragment's arguments.
        fragment.setArguments(getIntent().getExtras());

        // On recreation the fragment manager restores the fragment it already holds, so adding
        // again only on a fresh start avoids a second copy in the same frame.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, fragment)
                    .commit();
        }
    }

    /**
     * Static so the fragment's listeners can call it without an activity instance.
     */
    static void setTextWithFade(final TextView textView, final CharSequence newText, final long fadeDuration) {
        AnimationHelper.setTextWithFade(textView, newText, fadeDuration);
    }

    /**
     * One animator drives every given view through the keyframes 1.0, scaleSmall, scaleLarge, 1.0.
     * Each frame sets equal X and Y scale on each view, so all of them pulse in step. With no
     * views, the animator still runs but changes nothing.
     */
    static void doBounceAnimation(float scaleSmall, float scaleLarge, long duration, long delay, final View... v) {
        ValueAnimator anim = ValueAnimator.ofFloat(1.0F, scaleSmall, scaleLarge, 1.0F);
        anim.setStartDelay(delay);
        anim.setDuration(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (View view : v) {
                    // Each frame has a single animated value, so every view in the loop receives
                    // the same scale.
                    float animatedValue = (Float) animation.getAnimatedValue();

                    view.setScaleX(animatedValue);
                    view.setScaleY(animatedValue);
                }
            }
        });

        anim.start();
    }
}
