/*
 * Draws a comparison of the last run against the average run as two horizontal bars, scaling one
 * bar by the ratio of the two measures and labelling the last-run bar with its distance and the
 * time since that run. Callers feed it through loadData. The first call inflates the layout and
 * caches the bar drawables in init, and every call then runs refresh, which resets the labels
 * before createGraphic computes widths and swaps in new bar ImageViews. The bar widths and
 * drawable variants depend on the text lengths that refresh has just set.
 */
package com.jalsalix.plusgps.home.nextmove.anim;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.running.gui.NumericTextView;
import com.jalsalix.plusgps.util.TimeFormatUtil;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.temp.Log;

/**
 * This class redraws the graphical representation of the performance according to the avg run
 * and last run measure
 *
 */
public class PerformanceNextMoveView extends RelativeLayout {

    private static final String TAG = PerformanceNextMoveView.class.getSimpleName();

    private Unit unit;
    private UnitValue avgRunMeasure;
    private UnitValue lastRunMeasure;
    /**
     * Set only by init, so later loadData calls skip inflating and go straight to refresh.
     */
    private boolean isInitiated;
    private boolean isSlower;
    private int screenWidth;
    private float lapse;
    /**
     * Width of the last-run bar from the most recent createGraphic; it is reassigned on every
     * draw.
     */
    private int lastRunBarWidth;

    private RelativeLayout graphs;
    private ImageView avgBarImage;
    private ImageView lastBarImage;

    private Drawable homeAvgRunGraph1;
    private Drawable homeAvgRunGraph2;
    private Drawable homeAvgRunGraph3;
    private Drawable homeAvgRunGraph4;
    private Drawable homeLastRunGraph;

    private Drawable homeLastRunGreen1;
    private Drawable homeLastRunGreen2;
    private Drawable homeLastRunGreen3;
    private Drawable homeLastRunGreen4;

    private Drawable homeLastRunYellow1;
    private Drawable homeLastRunYellow2;
    private Drawable homeLastRunYellow3;
    private Drawable homeLastRunYellow4;

    private NumericTextView distanceTextView;
    private NumericTextView timeLapseTextView1;
    private NumericTextView timeLapseTextView2;
    private LinearLayout timeLapseLayout;

    public PerformanceNextMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before the view shows anything, because the child views only exist after
     * init. Every call replaces all inputs, so the bars always reflect the latest pair of measures
     * and screen width.
     */
    public void loadData(UnitValue avgRunMeasure, UnitValue lastRunMeasure, float lapse, boolean isSlower, int screenWidth, Unit unit) {
        this.avgRunMeasure = avgRunMeasure;
        this.lastRunMeasure = lastRunMeasure;
        this.lapse = lapse;
        this.screenWidth = screenWidth;
        this.unit = unit;
        this.isSlower = isSlower;
        if (!isInitiated) {
            init();
        } else {
            refresh();
        }
    }

    /**
     * Finds the child views that refresh and createGraphic use, and loads each bar drawable once
     * so redraws reuse them. It then flags the view as initiated and draws.
     */
    private void init() {
        inflate(getContext(), R.layout.home_graphic_animation, this);
        graphs = (RelativeLayout) this.findViewById(R.id.home_graphics);
        distanceTextView = (NumericTextView) this.findViewById(R.id.distance_textview);
        timeLapseTextView1 = (NumericTextView) this.findViewById(R.id.time_lapse_textview1);
        timeLapseTextView2 = (NumericTextView) this.findViewById(R.id.time_lapse_textview2);
        timeLapseLayout = (LinearLayout) this.findViewById(R.id.time_lapse);

        Resources res = this.getResources();
        homeAvgRunGraph1 = res.getDrawable(R.drawable.home_avgrun_graph1);
        homeAvgRunGraph2 = res.getDrawable(R.drawable.home_avgrun_graph2);
        homeAvgRunGraph3 = res.getDrawable(R.drawable.home_avgrun_graph3);
        homeAvgRunGraph4 = res.getDrawable(R.drawable.home_avgrun_graph4);

        homeLastRunGreen1 = res.getDrawable(R.drawable.home_lastrun_graph_green1);
        homeLastRunGreen2 = res.getDrawable(R.drawable.home_lastrun_graph_green2);
        homeLastRunGreen3 = res.getDrawable(R.drawable.home_lastrun_graph_green3);
        homeLastRunGreen4 = res.getDrawable(R.drawable.home_lastrun_graph_green4);

        homeLastRunYellow1 = res.getDrawable(R.drawable.home_lastrun_graph_yellow1);
        homeLastRunYellow2 = res.getDrawable(R.drawable.home_lastrun_graph_yellow2);
        homeLastRunYellow3 = res.getDrawable(R.drawable.home_lastrun_graph_yellow3);
        homeLastRunYellow4 = res.getDrawable(R.drawable.home_lastrun_graph_yellow4);

        isInitiated = true;
        refresh();
    }

    /**
     * Resets the time labels on every call, so the width checks in createGraphic start from the
     * full label again.
     */
    private void refresh() {
        timeLapseTextView1.setText(R.string.home_lastrun_your_last_run);
        timeLapseTextView2.setText(TimeFormatUtil.getTimeElapsedSinceLastRunNewVersion(lapse, this.getContext()));
        timeLapseTextView2.setVisibility(View.VISIBLE);
        createGraphic();
    }

    /**
     * Whichever rounded measure is larger gets its bar at full available width, and the other bar
     * is scaled by the ratio of the two. The drawable variant changes with how short the scaled
     * bar becomes and with whether the label text fits on it.
     */
    private void createGraphic() {
        Resources res = this.getResources();

        // Each maximum is the screen width minus a fixed inset read from dimension resources.
        int lastRunBarMaxWidth = screenWidth - (int) res.getDimension(R.dimen.home_animation_lastbar_max);
        int avgRunBarMaxWidth = screenWidth - (int) res.getDimension(R.dimen.home_animation_avgbar_max);
        int textAlign = 0;
        int textLeftMargin = 0;
        int textMargin = 0;
        Drawable avgRunGraph = homeAvgRunGraph1;

        Log.w(TAG, UnitValue.roundBy(avgRunMeasure.value, 2, 1) + " // " + UnitValue.roundBy(lastRunMeasure.value, 2, 1));

        // Average larger: the last-run bar is scaled down. Example: with a max width of 600, last
        // 3.0 and average 5.0, 600 * 3 / 5 = 360, and the 20 subtracted below leaves 340.
        if (UnitValue.roundBy(avgRunMeasure.value, 2, 1) > UnitValue.roundBy(lastRunMeasure.value, 2, 1)) {
            homeLastRunGraph = isSlower ? homeLastRunYellow1 : homeLastRunGreen1;
            lastRunBarWidth = (int) ((lastRunBarMaxWidth * lastRunMeasure.value) / avgRunMeasure.value);
            lastRunBarWidth -= 20;

            // Right margin that puts the label's right edge near the end of the bar. Example:
            // screen 720, bar 340, left margin 40 and text margin 10 give 720 - (340 + 40 - 10) =
            // 350.
            textMargin = screenWidth - (lastRunBarWidth + (int) res.getDimension(R.dimen.home_animation_marginleft) -
                    ((int) res.getDimension(R.dimen.home_animation_margin_text)));
            textAlign = RelativeLayout.ALIGN_PARENT_RIGHT;
            Log.w(TAG, "WIDTH LAST RUN BAR " + lastRunBarWidth + " // " + timeLapseTextView1.getText().length() +
                    " / " + res.getDimension(R.dimen.home_animation_bar_text_big));
            // The bar is narrower than the label at the large per-character estimate. The second
            // label is hidden, the first shows only the elapsed time, and the text moves to the
            // left. Variant 3 is used below half the max width, otherwise variant 2.
            if (lastRunBarWidth < timeLapseTextView1.getText().length() * res.getDimension(R.dimen.home_animation_bar_text_big)) {
                Log.w(TAG, "HOME ANIMATION - last bar " + "home_animation_lastbar_min");
                timeLapseTextView2.setVisibility(View.GONE);
                timeLapseTextView1.setText(TimeFormatUtil.getTimeElapsedSinceLastRunNewVersion(lapse, this.getContext()));
                textLeftMargin = (int) res.getDimension(R.dimen.home_animation_margin_text);
                if (lastRunBarWidth < (lastRunBarMaxWidth / 2)) {
                    homeLastRunGraph = isSlower ? homeLastRunYellow3 : homeLastRunGreen3;
                    textAlign = RelativeLayout.ALIGN_PARENT_LEFT;
                    textMargin = 0;
                } else {
                    homeLastRunGraph = isSlower ? homeLastRunYellow2 : homeLastRunGreen2;
                    textAlign = RelativeLayout.ALIGN_PARENT_LEFT;
                    textMargin = 0;
                }
            }
            // After the branch above, this length is that of the elapsed-time text, not the
            // original label. If the bar is still too narrow at the small estimate, it is widened
            // to fit the text plus 20 and switches to variant 4.
            if (lastRunBarWidth < timeLapseTextView1.getText().length() * res.getDimension(R.dimen.home_animation_bar_text_small)) {
                lastRunBarWidth = (int) (timeLapseTextView1.getText().length() * res.getDimension(R.dimen.home_animation_bar_text_small) + 20);
                homeLastRunGraph = isSlower ? homeLastRunYellow4 : homeLastRunGreen4;
            }
            // The minimum-width floor is applied last, so it overrides any text-based width.
            if (lastRunBarWidth < (int) res.getDimension(R.dimen.home_animation_bar_min)) {
                lastRunBarWidth = (int) res.getDimension(R.dimen.home_animation_bar_min);
                homeLastRunGraph = isSlower ? homeLastRunYellow4 : homeLastRunGreen4;
            }
        } else {
            // Last run equal or larger: the last-run bar takes the full width and the average bar
            // is scaled. Example: avg max 500, average 4, last 5 gives 400, which is not below
            // 250, so variant 2.
            homeLastRunGraph = isSlower ? homeLastRunYellow1 : homeLastRunGreen1;
            lastRunBarWidth = lastRunBarMaxWidth;
            textMargin = screenWidth - (lastRunBarWidth + (int) res.getDimension(R.dimen.home_animation_marginleft) -
                    ((int) res.getDimension(R.dimen.home_animation_margin_text)));
            textAlign = RelativeLayout.ALIGN_PARENT_RIGHT;
            int avgRunBarWidth = (int) ((avgRunBarMaxWidth * avgRunMeasure.value) / lastRunMeasure.value);
            avgRunGraph = avgRunBarWidth < (avgRunBarMaxWidth / 2) ? homeAvgRunGraph3 : homeAvgRunGraph2;
            if (avgRunBarWidth < (int) res.getDimension(R.dimen.home_animation_bar_min)) {
                avgRunGraph = homeAvgRunGraph4;
                // From here on avgRunBarMaxWidth holds the actual average-bar width. In the other
                // branch it stays at the full maximum with variant 1.
                avgRunBarMaxWidth = (int) res.getDimension(R.dimen.home_animation_bar_min);
            } else {
                avgRunBarMaxWidth = avgRunBarWidth;
            }
        }
        // Removing the previous bars first keeps repeated refreshes from stacking views. The
        // average bar is added before the last-run bar, so the last-run bar draws on top of it.
        if (avgBarImage != null) {
            graphs.removeView(avgBarImage);
        }
        avgBarImage = new ImageView(this.getContext());
        avgBarImage.setBackgroundDrawable(avgRunGraph);
        RelativeLayout.LayoutParams avgBarRLParams = new RelativeLayout.LayoutParams(avgRunBarMaxWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        avgBarRLParams.setMargins((int) res.getDimension(R.dimen.home_animation_avgbar_offset), 0, 0, 0);
        avgBarImage.setLayoutParams(avgBarRLParams);
        graphs.addView(avgBarImage);

        if (lastBarImage != null) {
            graphs.removeView(lastBarImage);
        }
        lastBarImage = new ImageView(this.getContext());
        lastBarImage.setBackgroundDrawable(homeLastRunGraph);
        RelativeLayout.LayoutParams lastBarRLParams = new RelativeLayout.LayoutParams(lastRunBarWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lastBarRLParams.setMargins(0, (int) res.getDimension(R.dimen.home_animation_bar_offset), 0, 0);
        lastBarImage.setLayoutParams(lastBarRLParams);
        graphs.addView(lastBarImage);
        if (((lastRunBarWidth + 30 ) *2500)/screenWidth < 0) {

        }
        // Shows the last-run measure converted to the chosen unit and rounded, with the unit name
        // rendered in smaller HTML text.
        Spanned fancyDistance = Html.fromHtml(Utils.roundTwoDecimals(lastRunMeasure.convertTo(unit)) + "<small> "
                + ValueUtil.StringSource.getUnitName(this.getContext(), unit) + "</small>");
        distanceTextView.setText(fancyDistance);

        // These layout params persist across refreshes, so both horizontal rules are cleared
        // before the chosen one is added. Otherwise a left rule from an earlier draw could sit
        // beside a new right rule.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) distanceTextView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        params.addRule(textAlign);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);

        // The left margin is nonzero only when the label was moved to the left; the right margin
        // carries textMargin.
        params.setMargins(textLeftMargin, (int) res.getDimension(R.dimen.home_animation_text_offset), textMargin, 0);
        distanceTextView.setLayoutParams(params);
        distanceTextView.setVisibility(View.VISIBLE);

        timeLapseLayout.setVisibility(View.VISIBLE);
    }
}
