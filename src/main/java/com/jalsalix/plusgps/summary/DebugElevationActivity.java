/*
 * Shows a debugging screen that plots a run's waypoint elevations twice and reports three ascent
 * totals. The first plot uses the raw distance-versus-elevation points; the second is downsampled,
 * optionally normalized and drawn with Bezier segments. onCreate reads the Run extra, builds
 * rawCurvePoints and the elevation extremes once, then calls setCurveData. Every later edit to a
 * number field or change of unit calls setCurveData again, which re-reads the fields and pushes
 * converted copies of the points into both ElevationCurveView instances. The tuning values are
 * static fields, so they outlive the activity and reappear the next time the screen opens.
 */
package com.jalsalix.plusgps.summary;

import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.WayPoint;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.util.GraphUtil;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.List;

public class DebugElevationActivity extends NikePlusActivity implements TextWatcher, AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = DebugElevationActivity.class.getSimpleName();

    /**
     * Intent extra key holding the Run; onCreate fetches it with Bundle.get and casts it to Run.
     */
    public static final String RUN_EXTRA = "run_model";

    private Run run;

    /**
     * Receives every raw point at its true range with no normalization; interpolatedElevationCurve
     * gets the downsampled, normalized Bezier version.
     */
    private ElevationCurveView rawElevationCurve;
    private ElevationCurveView interpolatedElevationCurve;

    // User input fields
    private EditText targetPointsEditText;
    private EditText minElevationDataEditText;
    private EditText normalizeDepthEditText;
    private EditText ascentLargeThresholdEditText;
    private EditText ascentSmallThresholdEditText;
    private EditText ascentDepthdEditText;
    private TextView ascentMSPTextView;
    private TextView ascentRawTextView;
    private TextView ascentSmoothTextView;
    private TextView totalPointsTextView;
    private Spinner unitSpinner;

    // Unit names for display
    private static List<String> unitList = new ArrayList<String>();
    static {
        // Spinner positions follow this order: position 0 means meters and 1 means feet, as
        // onCreate and onItemSelected assume.
        unitList.add("Meters");
        unitList.add("Feet");
    }

    // Computed raw points for curve
    private Point[] rawCurvePoints;

    // Local copies of user input fields that impact the display
    private static Unit elevationUnits = Unit.ft;
    /**
     * Defaults shown in the fields; afterTextChanged overwrites them with whatever the fields
     * parse to. setCurveData reads the target point count from its field directly, not from
     * targetPointCount.
     */
    private static int targetPointCount = 300;
    /**
     * Smallest vertical span of the interpolated curve, kept in feet; in meter mode setCurveData
     * converts it, e.g. 200 ft is 60.96 m, plus 0.5 truncated to 61.
     */
    private static int minElevationDelta = 200;
    /**
     * Thresholds and window size for smoothElevationGain, compared with raw waypoint elevations
     * whatever unit the spinner shows.
     */
    private static int ascentLargeThreshold = 3;
    private static int ascentSmallThreshold = 1;
    private static int ascentDepth = 10;
    private static int normalizeDepth = 3;
    /**
     * Elevation extremes found by buildRawElevationCurvePoints, which setCurveData treats as
     * meters; the sentinels remain if the waypoint list is empty.
     */
    private int maxElevation = Integer.MIN_VALUE;
    private int minElevation = Integer.MAX_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_elevation_layout_activity);

        Bundle extras;
        // Without the extra, run stays null; then no curve points are built and setCurveData does
        // nothing.
        if (((extras = getIntent().getExtras()) != null) && extras.containsKey(RUN_EXTRA)) {
            run = (Run) extras.get(RUN_EXTRA);
        }

        Button doneButt = (Button) findViewById(R.id.debug_elevation_done_button);
        doneButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rawElevationCurve = (ElevationCurveView) findViewById(R.id.debug_elevation_raw_curve);
        interpolatedElevationCurve = (ElevationCurveView) findViewById(R.id.debug_elevation_curve);

        targetPointsEditText = (EditText) findViewById(R.id.debug_elevation_target_points);
        minElevationDataEditText = (EditText) findViewById(R.id.debug_elevation_med);
        normalizeDepthEditText = (EditText) findViewById(R.id.debug_elevation_norm_depth);
        unitSpinner = (Spinner) findViewById(R.id.debug_elevation_units_spinner);
        ascentMSPTextView = (TextView) findViewById(R.id.debug_elevation_ascent_msp);
        ascentRawTextView = (TextView) findViewById(R.id.debug_elevation_ascent_raw);
        ascentSmoothTextView = (TextView) findViewById(R.id.debug_elevation_ascent_smooth);
        totalPointsTextView = (TextView) findViewById(R.id.debug_elevation_total_points);
        ascentLargeThresholdEditText = (EditText) findViewById(R.id.debug_elevation_ascent_largethreshold);
        ascentSmallThresholdEditText = (EditText) findViewById(R.id.debug_elevation_ascent_smallthreshold);
        ascentDepthdEditText = (EditText) findViewById(R.id.debug_elevation_ascent_depth);

        // Setup the spinner for unit selection
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.small_spinner_item, unitList);
        unitSpinner.setAdapter(dataAdapter);
        // Position 1 is Feet in unitList.
        unitSpinner.setSelection((elevationUnits == Unit.ft) ? 1 : 0);
        dataAdapter.notifyDataSetChanged();
        unitSpinner.setOnItemSelectedListener(this);

        // Configure input boxes and attach listeners
        normalizeDepthEditText.setText(String.valueOf(normalizeDepth));
        normalizeDepthEditText.addTextChangedListener(this);

        targetPointsEditText.setText(String.valueOf(targetPointCount));
        targetPointsEditText.addTextChangedListener(this);

        minElevationDataEditText.setText(String.valueOf(minElevationDelta));
        minElevationDataEditText.addTextChangedListener(this);

        ascentLargeThresholdEditText.setText(String.valueOf(ascentLargeThreshold));
        ascentLargeThresholdEditText.addTextChangedListener(this);

        ascentSmallThresholdEditText.setText(String.valueOf(ascentSmallThreshold));
        ascentSmallThresholdEditText.addTextChangedListener(this);

        ascentDepthdEditText.setText(String.valueOf(ascentDepth));
        ascentDepthdEditText.addTextChangedListener(this);

        // setCurveData repeats these three checks and reads rawCurvePoints only when they pass.
        if ((run != null) && (run.getGeo() != null) && (run.getGeo().getWaypoints() != null)) {
            buildRawElevationCurvePoints();
        }

        setupActionBar(getResources().getString(R.string.debug_elevation_activity_title));
        // Not wrapped in a try because the target field was just filled with a valid integer.
        setCurveData();
    }

    /**
     * Rebuilds both curves and the three ascent labels from the current fields. Integer.parseInt
     * throws NumberFormatException on an empty or non-numeric target field; the input listeners
     * that call this catch it.
     */
    private void setCurveData() {
        if ((run != null) && (run.getGeo() != null) && (run.getGeo().getWaypoints() != null)) {

            int numPoints = Integer.parseInt(targetPointsEditText.getText().toString());
            Point[] points = rawCurvePoints;
            // Zero, or a count not below the raw length, keeps every raw point; e.g. 300 requested
            // of 1200 raw points downsamples to 300, while 300 of 250 keeps all 250.
            if (numPoints != 0 && numPoints < rawCurvePoints.length) {
                points = GraphUtil.downsample(rawCurvePoints, numPoints);
            }

            int localElevationDelta = minElevationDelta;
            int localMinElevation = minElevation;
            int localMaxElevation = maxElevation;
            Point[] localpointsRaw = new Point[rawCurvePoints.length];
            Point[] localpoints = new Point[points.length];

            // Check if units changed, apply conversion
            if (elevationUnits == Unit.ft) {
                localMinElevation = (int) (UnitValue.convert(Unit.m, localMinElevation, elevationUnits) + 0.5f);
                localMaxElevation = (int) (UnitValue.convert(Unit.m, localMaxElevation, elevationUnits) + 0.5f);
                for (int i = 0; i < rawCurvePoints.length; i++) {
                    Point point = rawCurvePoints[i];
                    localpointsRaw[i] = new Point((int) (UnitValue.convert(Unit.m, point.x, elevationUnits) + 0.5f),
                            (int) (UnitValue.convert(Unit.m, point.y, elevationUnits) + 0.5f));
                }
                for (int i = 0; i < points.length; i++) {
                    Point point = points[i];
                    localpoints[i] = new Point((int) (UnitValue.convert(Unit.m, point.x, elevationUnits) + 0.5f),
                            (int) (UnitValue.convert(Unit.m, point.y, elevationUnits) + 0.5f));
                }
            } else {
                System.arraycopy(rawCurvePoints, 0, localpointsRaw, 0, localpointsRaw.length);
                System.arraycopy(points, 0, localpoints, 0, localpoints.length);
                // Only the delta needs converting here, since it is kept in feet while the points
                // and extremes are already meters.
                localElevationDelta = (int) (UnitValue.convert(Unit.ft, localElevationDelta, elevationUnits) + 0.5f);
            }

            // Set the data on the curve
            rawElevationCurve.setData(localpointsRaw, localMinElevation, localMaxElevation, localMaxElevation
                    - localMinElevation, 0, false);
            interpolatedElevationCurve.setData(localpoints, localMinElevation, localMaxElevation,
                    localElevationDelta, normalizeDepth, true);

            // Set ascent display values
            ascentMSPTextView.setText(String.valueOf((int) (UnitValue.convert(Unit.m, run.getGeo().elevationGain,
                    elevationUnits) + 0.5f)));
            ascentRawTextView.setText(String.valueOf((int) (UnitValue.convert(Unit.m,
                    rawElevationGain(run.getGeo().getWaypoints()), elevationUnits) + 0.5f)));
            ascentSmoothTextView.setText(String.valueOf((int) (UnitValue.convert(Unit.m,
                    smoothElevationGain(run.getGeo().getWaypoints(), ascentLargeThreshold, ascentSmallThreshold,
                            ascentDepth), elevationUnits) + 0.5f)));
            // Shows the raw point count in brackets, not the downsampled count.
            totalPointsTextView.setText(String.format("(%d)", rawCurvePoints.length));
        }
    }

    /**
     * Scans raw data to determine the maximum elevation and minimum elevation, and then builds the raw elevation curve
     * points.
     */
    private void buildRawElevationCurvePoints() {

        // Extremes are reset so a rebuild starts fresh; each point's x is cumulative ground
        // distance and its y the elevation truncated toward zero.
        maxElevation = Integer.MIN_VALUE;
        minElevation = Integer.MAX_VALUE;
        List<WayPoint> points = run.getGeo().getWaypoints();
        rawCurvePoints = new Point[points.size()];

        WayPoint prevPoint = null;
        float totalDistance = 0.0f;
        // Location.distanceBetween writes the distance in meters into element 0 of this array,
        // which is reused for every pair.
        float[] distance = new float[1];
        int elevation;
        for (int i = 0; i < points.size(); i++) {
            WayPoint point = points.get(i);

            // The first waypoint has no predecessor, so it sits at x = 0; the float total is
            // truncated for each point, e.g. 12.9 m becomes 12.
            if (prevPoint != null) {
                Location.distanceBetween(point.getLat(), point.getLon(), prevPoint.getLat(), prevPoint.getLon(),
                        distance);
                totalDistance += distance[0];
            }

            // Extract elevation point and update seen elevation extremes
            elevation = (int) point.getEle();
            minElevation = Math.min(elevation, minElevation);
            maxElevation = Math.max(elevation, maxElevation);
            rawCurvePoints[i] = new Point((int) totalDistance, elevation);
            prevPoint = point;
        }
    }

    protected void setupActionBar(String title) {
        final ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(R.drawable.menu_home);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Recomputes both curves from the current fields.
        setCurveData();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is Meters and any other position is Feet, matching unitList.
        elevationUnits = (position == 0) ? Unit.m : Unit.ft;
        // An empty target field makes setCurveData throw; the error is logged and the curves are
        // not updated.
        try {
            setCurveData();
        } catch (NumberFormatException e) {
            Log.e(TAG, "Error changing units", e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every field is parsed before the redraw, so one empty or non-numeric field aborts the
        // whole update, while fields parsed before it keep their new values.
        try {
            targetPointCount = Integer.parseInt(targetPointsEditText.getText().toString());
            minElevationDelta = Integer.parseInt(minElevationDataEditText.getText().toString());
            ascentLargeThreshold = Integer.parseInt(ascentLargeThresholdEditText.getText().toString());
            ascentSmallThreshold = Integer.parseInt(ascentSmallThresholdEditText.getText().toString());
            ascentDepth = Integer.parseInt(ascentDepthdEditText.getText().toString());
            normalizeDepth = Integer.parseInt(normalizeDepthEditText.getText().toString());
            setCurveData();
        } catch (Exception e) {
            Log.e(TAG, "Error changing text", e);
        }
    }

    /**
     * Sums each positive step between consecutive waypoints and ignores drops: elevations 10, 12,
     * 11, 15 give 2 + 0 + 4 = 6. Lists of zero or one waypoint give 0.
     */
    private static float rawElevationGain(List<WayPoint> points) {
        float gain = 0.0f;
        float startEle;
        float endEle;
        for (int i = 0; i < points.size(); i++) {
            // The last index has no successor and is skipped.
            if (i != (points.size() - 1)) {
                startEle = points.get(i).getEle();
                endEle = points.get(i + 1).getEle();
                gain += ((endEle > startEle) ? endEle - startEle : 0.0f);
            }
        }

        return gain;
    }

    /**
     * Gain with hysteresis: each step compares the mean of a trailing window of up to slice
     * waypoints, ending at the current one, against the last accepted level. Continuing the
     * current direction, or starting with no direction, needs a move beyond thresholdLow;
     * reversing needs a move beyond thresholdHigh. Only accepted rises add to the gain. With slice
     * 1, low 1 and high 3, elevations 100, 102, 101, 104, 98 add 2 at 102, ignore 101, add 2 at
     * 104, then accept the fall to 98 without gain: 4 in total.
     */
    private static float smoothElevationGain(List<WayPoint> points, int thresholdHigh, int thresholdLow, int slice) {
        float gain = 0.0f;

        int size = points.size();
        // Fewer than two waypoints give 0.
        if (size >= 2) {
            float currentElevation = points.get(0).getEle();
            float elevation;
            float median;
            float average;
            int sliceMax = slice;
            int elevDirection = 0;
            int count;

            for (int i = 1; i < size; i++) {
                // Sum the elevations of the trailing slice
                count = 0;
                median = 0.0f;
                // Near the start the window is cut at index 0, e.g. at i = 2 with slice 10 it
                // averages just three points; a slice of zero or less leaves count at 0 and the
                // average at 0.
                while ((count < sliceMax) && (i - count >= 0)) {
                    elevation = points.get(i - count).getEle();
                    median += elevation;
                    count++;
                }

                // Average over the slice
                average = (count > 1) ? (median / count) : median;

                // Comparisons are strict, so a move exactly equal to a threshold is ignored.
                if ((average > currentElevation + thresholdLow && elevDirection >= 0)
                        || (average < currentElevation - thresholdLow && elevDirection <= 0)
                        || (average > currentElevation + thresholdHigh && elevDirection < 0)
                        || (average < currentElevation - thresholdHigh && elevDirection > 0)) {
                    if (average > currentElevation) {
                        gain += (average - currentElevation);
                        currentElevation = average;
                        elevDirection = 1;
                    } else {
                        currentElevation = average;
                        elevDirection = -1;
                    }
                }
            }
        }

        return gain;
    }
}
