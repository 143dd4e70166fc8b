/*
 * Draws one day's bar in a distance chart and turns taps on that bar into run selections. setData
 * stores the day's runs, the chart-wide maximum and the unit, then calls resize. resize scales the
 * bar to the day's total distance and stacks one separator per run boundary from the bottom
 * upward. onTouch repeats the same per-run calculation from the stored newHeight and totalHeight
 * to find which segment was tapped, and reports that run to the ActivityUnitListener.
 * onFinishInflate must have bound the child views before setData is called.
 */
package com.jalsalix.plusgps.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.DayRuns;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.temp.Log;

public class ActivityGraphUnit extends LinearLayout implements View.OnTouchListener {

    private DayRuns         dayRuns;
    private ImageView       graph;
    private TextView        dayTv;
    private RelativeLayout  graphHolder;
    private static final String TAG        = ActivityGraphUnit.class
                                                     .getSimpleName();
    /**
     * Bar height in pixels from the last resize. onTouch starts its hit test from this value, so
     * drawing and hit testing share the same geometry.
     */
    private int newHeight;
    private float           maxDistance;
    private String          dayString;
    private View            upperSpace;
    /**
     * Drawable height: the height passed to setData minus the bottom-margin dimension. Every run's
     * pixel share is scaled against it.
     */
    private int             totalHeight;
    private ActivityUnitListener listener;
    private Unit distanceUnit;

    public ActivityGraphUnit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * maxDistance is divided against distances converted to distanceUnit, so it is expected in
     * that same unit. day is only shown as text.
     */
    public void setData(float maxDistance, int day, DayRuns runs,
                        Unit distanceUnit, int height) {
        this.dayRuns = runs;
        this.maxDistance = maxDistance;
        this.distanceUnit = distanceUnit;
        dayString = String.valueOf(day);
        resize(height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        graph = (ImageView) findViewById(R.id.activity_unit_graph);
        dayTv = (TextView) findViewById(R.id.activity_unit_text);
        upperSpace = findViewById(R.id.activity_unit_upperspace);

        graphHolder = (RelativeLayout) findViewById(R.id.activity_unit_graph_holder);
    }

    private void resize(int height) {
        totalHeight = (int) (height - getResources().getDimension(
                R.dimen.activity_graph_bottomMargin));
        float distanceDimension = UnitValue.convert(Unit.km,
                dayRuns.totalDistance, distanceUnit);
        // For example, totalHeight 200, a day total of 5 and maxDistance 10 give ceil(200 * 5 /
        // 10) = 100 px.
        newHeight = (int) Math.ceil(totalHeight * distanceDimension
                / maxDistance);

        // The spacer takes the leftover height, which pushes the bar down to the bottom of the
        // drawable area.
        int upperSpaceHeight = totalHeight - newHeight;
        Log.w(TAG, "GET HEIGHT: " + height + " Distance: "
                + distanceDimension + " Max distance: " + maxDistance
                + " New Height: " + newHeight + " Total height: "
                + totalHeight + " Day: " + dayString);

        int width = MeasureSpec.makeMeasureSpec(getWidth(),
                MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(upperSpaceHeight,
                MeasureSpec.EXACTLY);
                
        upperSpace.measure(width, heightSpec);

        graph.getLayoutParams().height = newHeight;
        dayTv.setText(dayString);
        graph.setOnTouchListener(this);

        // The holder's first three children are kept, and everything after them is a separator
        // added by an earlier resize. Without this, separators would pile up each time setData is
        // called again.
        graphHolder.removeViewsInLayout(3, graphHolder.getChildCount() - 3);
        if (dayRuns.runs.size() > 1) {
            int totalDimension = newHeight;
            int lineWidth = getContext().getResources().getDimensionPixelSize(
                    R.dimen.activity_line_width);
            int lineHeight = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.activity_line_height);
            // The last run is skipped because its segment reaches the top of the bar and needs no
            // line above it. With newHeight 100, totalHeight 200 and maxDistance 10, a first run
            // of 3 gives ceil(3 * 200 / 10) = 60, so its separator sits 40 px from the bar's top.
            for (int i = 0; i < dayRuns.runs.size() - 1; i++) {
                Run r = dayRuns.runs.get(i);
                int rDistance = (int) Math.ceil(r
                        .getDistanceValue(distanceUnit) * totalHeight / maxDistance);

                ImageView iv = new ImageView(getContext());
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(lineWidth,
                        lineHeight);
                rp.setMargins(0, totalDimension - rDistance, 0, 0);
                iv.setBackgroundResource(R.drawable.graph_seperator);
                // The next run's segment is measured from the top of the segment just placed.
                totalDimension = totalDimension - rDistance;

                graphHolder.addView(iv, rp);
            }

        }
    }

    public void setActivityUnitListener(ActivityUnitListener l) {
        listener = l;
    }

    public interface ActivityUnitListener {
        public void runSelected(Run run);
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        // Only ACTION_UP selects a run. The method always returns true, so the graph keeps
        // receiving the gesture until the finger lifts.
        if (listener != null && arg1.getAction() == MotionEvent.ACTION_UP) {
                if (dayRuns.runs.size() == 1) {
                    listener.runSelected(dayRuns.runs.get(0));
                } else {
                    int totalDimension = newHeight;
                    
                    // The walk goes from the bottom segment upward, and the first segment whose
                    // top lies above the touch point is chosen. With the example above, y = 70
                    // lies below 40 and selects run 0. y = 30 fails that test, so the walk moves
                    // on to run 1, whose segment top is 40 - 40 = 0.
                    for (int i = 0; i < dayRuns.runs.size(); i++) {
                        Run r = dayRuns.runs.get(i);
                        int rDistance = (int) Math.ceil(r
                                .getDistanceValue(distanceUnit) * totalHeight / maxDistance);
                        if (arg1.getY() > totalDimension - rDistance) {
                            listener.runSelected(dayRuns.runs.get(i));
                            return true;
                        }
                        totalDimension -= rDistance;
                    }
                }
        }
        return true;
    }
}
