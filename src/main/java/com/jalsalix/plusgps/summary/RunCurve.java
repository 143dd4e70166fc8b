/*
 * Plots a run's per-interval distance as a smoothed curve over dashed distance-split markers.
 * setData takes the first DISTANCE interval, turns its values into metres covered per step,
 * smooths them with a moving average and records their extremes. init then maps the values to
 * pixel points, keeps only end and peak points, thins them and builds the paints. init runs from
 * both setData and onSizeChanged but only does work once a width and a split list exist, and only
 * once, so the later of those two calls builds the curve. onDraw paints the split lines first and
 * then the curve with an offset shadow.
 */
package com.jalsalix.plusgps.summary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.Details;
import com.jalsalix.plusgps.model.DistanceSplit;
import com.jalsalix.plusgps.model.Interval;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Class that displays a graphical representation (curve of peaks) of the user's speed data from
 * {@link Details#getIntervals()}
 */
public class RunCurve extends View {
    private static final String TAG = RunCurve.class.getSimpleName();

    /**
     * ProfileDao
     */
    private ProfileDao profileDao;

    private boolean isEnabledToDraw = false;

    // Splits
    private List<DistanceSplit> distanceSplits;
    // Unit
    private Unit defaultUnit;
    // List holding the x and y for the points in the path
    private List<RunPoint> runPoints;
    /**
     * Horizontal pixel gap between consecutive values before thinning: newWidth spread over size -
     * 1 gaps.
     */
    private float pointsXDistance;
    private float speedInterval;
    /**
     * getValuesFromDistance widens these with max and min, so slowestSpeed ends as the largest
     * value seen and fastestSpeed as the smallest; nothing resets them, so a second setData call
     * keeps extremes from earlier data.
     */
    private float slowestSpeed = Float.MIN_VALUE, fastestSpeed = Float.MAX_VALUE;
    /**
     * Drawing width, which is the view width less MARGIN_LEFT_RIGHT times density; drawSplits
     * centres it by shifting half the difference.
     */
    private float newWidth;
    // Splits stats
    private int nrSplits;
    /**
     * Pixels per one distance unit, truncated to int; split i is drawn at lineDistance * (i + 1).
     */
    private int lineDistance;
    /**
     * Total run distance in the profile's unit; dividing newWidth by it gives lineDistance.
     */
    private float runDistance;

    /**
     * Smoothed per-interval values from setData; setPoints turns each one into a RunPoint.
     */
    private List<Float> intervalValues;
    private float intervalValue;

    // Paints
    private Paint curveLinePaint;
    private Paint shadowCurveLinePaint;
    private Paint distanceLinePaint;
    private TextPaint textPaint;

    private int colorRed, colorYellow, colorGreen;

    // Logic vars
    private boolean initiated = false;

    // Padding params
    private static final float MARGIN_LEFT_RIGHT = 40;
    private static final float MARGIN_TOP_BOTTOM = 40;

    // Run points
    private RunPoint slowestPoint, fastestPoint;

    /**
     * Display density, multiplied into margins, stroke widths and shadow offsets so they keep
     * their size across screens.
     */
    private float scale;

    public RunCurve(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Init DAOs
        profileDao = ProfileDao.getInstance(context);
        // Density scale
        scale = getResources().getDisplayMetrics().density;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        colorRed = getResources().getColor(R.color.map_red);
        colorYellow = getResources().getColor(R.color.map_yellow);
        colorGreen = getResources().getColor(R.color.map_green);
    }

    /**
     * Sets the data to be drawn from the {@link Details}
     */
    public void setData(Details details, UnitValue runDistanceUV) {
        // A null details leaves the view unchanged, and so do missing intervals, because that
        // return comes before any field is set.
        if (details != null) {
            List<Interval> intervals = details.getIntervals();
            if (intervals == null || intervals.size() == 0)
                return;

            Log.w(TAG, "RUN CURVE - DETAILS " + details.getIntervals().size());

            defaultUnit = profileDao.getDistanceUnit();
            runDistance = runDistanceUV.convertTo(profileDao.getDistanceUnit());

            // Only mi and km pick a split list; for any other unit, or when the matching list is
            // null, distanceSplits keeps its previous value, and while it is null init does
            // nothing.
            switch (defaultUnit) {
                case mi:
                    if (details.getMileSplits() != null)
                        distanceSplits = details.getMileSplits();
                    break;
                case km:
                    if (details.getKilometerSplits() != null)
                        distanceSplits = details.getKilometerSplits();
                    break;
            }

            Interval distanceInterval = getDistanceInterval(intervals);

            intervalValues = getSpeedIntervals(distanceInterval);
            Log.w(TAG, "RUN CURVE - INTERVAL VALUES SIZE " + intervalValues.size());

            // init needs at least one value; with an empty list the view keeps whatever state it
            // had.
            if (intervalValues != null && intervalValues.size() != 0)
                init();
        }

    }

    /**
     * Return the distance interval if found in list
     */
    private Interval getDistanceInterval(List<Interval> intervals) {
        if (intervals != null) {
            for (int i = 0; i < intervals.size(); i++) {
                // valueOf throws IllegalArgumentException if a type string matches no IntervalType
                // constant.
                if (Details.IntervalType.valueOf(intervals.get(i).getType()) == Details.IntervalType.DISTANCE)
                    return intervals.get(i);
            }
        }
        return null;
    }

    /**
     * Get speed intervals from distance
     */
    private List<Float> getSpeedIntervals(Interval distanceInterval) {
        if (distanceInterval == null)
            return new ArrayList<>();
        // Distance values are all in km
        List<Float> values = distanceInterval.getValues();
        intervalValue = (float) distanceInterval.getIntervalValue();

        // Convert values to speed values
        ArrayList<Float> speeds = new ArrayList<>();
        // Each step takes the difference from the previous value and scales it by 1000, e.g. 0.25
        // then 0.52 gives 250 then 270; zero steps are dropped, so they leave no point.
        for (int i = 0; i < values.size(); i++) {
            // Get previous value
            float previousValue = i == 0 ? 0 : values.get(i - 1);
            // Get current value and calculate speed
            float distance = (values.get(i) - previousValue) * 1000;
            if (distance != 0)
                speeds.add(distance);
        }

        // If still no valid speed then use distance values
        if (speeds.size() == 0 && values.size() > 0)
            speeds.add(values.get(0));

        return getValuesFromDistance(speeds);
    }

    /**
     * Smooths the speeds with a moving average if there is enough speed data
     */
    private ArrayList<Float> getValuesFromDistance(ArrayList<Float> speeds) {
        ArrayList<Float> vs = new ArrayList<>();

        // Average each value with its neighbours
        if (speeds.size() > 5) {
            for (int i = 0; i < speeds.size(); i++) {
                int j = Math.max(i - 5, 0);
                float value = 0, totalValue = 0;

                while (j < Math.min(i + 5, speeds.size())) {
                    value += (float) speeds.get(j);
                    totalValue++;
                    j++;
                }

                float finalValue = value / totalValue;
                vs.add(finalValue);

                // Calculate fastest and slowest for scale independent of unit
                slowestSpeed = Math.max(slowestSpeed, finalValue);
                fastestSpeed = Math.min(fastestSpeed, finalValue);
            }
        } else {
            // Five or fewer values are used as they are; vs becomes the same list object as
            // speeds.
            vs = speeds;

            // Calculate fastest and slowest for scale independent of unit
            for (int i = 0; i < speeds.size(); i++) {
                slowestSpeed = Math.max(slowestSpeed, (float) speeds.get(i));
                fastestSpeed = Math.min(fastestSpeed, (float) speeds.get(i));
            }
        }

        return vs;
    }

    /**
     * Init stats
     */
    private void init() {
        // The initiated flag makes the body run once, so later setData or size changes rebuild
        // neither points nor paints.
        if (getWidth() != 0 && distanceSplits != null) {
            if (!initiated) {
                setPoints();
                initiated = true;
            } else {
                return;
            }

            // Init distance splits
            distanceLinePaint = new Paint();
            distanceLinePaint.setColor(getResources().getColor(R.color.nike_lightgray));
            distanceLinePaint.setStyle(Paint.Style.STROKE);
            // A dash pattern of 1 px on and 3 px off gives a dotted split line.
            distanceLinePaint.setPathEffect(new DashPathEffect(new float[]{1, 3}, 0));

            // Init curve paint
            curveLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG);
            curveLinePaint.setStrokeWidth(5f * scale);
            curveLinePaint.setStyle(Paint.Style.STROKE);

            // Init shadow paint
            shadowCurveLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG);
            shadowCurveLinePaint.setStrokeWidth(5f * scale);
            shadowCurveLinePaint.setStyle(Paint.Style.STROKE);

            // Init text paint
            textPaint = new TextPaint(
                    TextPaint.ANTI_ALIAS_FLAG | TextPaint.FAKE_BOLD_TEXT_FLAG);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(getResources().getDimension(R.dimen.textsize_4pt));
            textPaint.setColor(getResources().getColor(R.color.nike_lightgray));

            // The gradient runs vertically from the smallest value's point (red) to the largest's
            // (green), with yellow halfway; CLAMP extends the end colours beyond those y
            // positions.
            if (slowestPoint != null && fastestPoint != null) {

                Shader shader = new LinearGradient(0f, slowestPoint.y, 0f, fastestPoint.y, new int[]{
                        colorRed,
                        colorYellow, colorGreen}, new float[]{0.0f, 0.5f,
                        1.0f}, Shader.TileMode.CLAMP);
                curveLinePaint.setShader(shader);

            }

            shadowCurveLinePaint.setColor(getResources().getColor(R.color.shadow_curve_line));
            // A curve needs at least two points; with one, onDraw stays blank.
            if (runPoints.size() > 1) {
                isEnabledToDraw = true;
            }
        }
    }

    /**
     * Computes the curve points from the interval values
     */
    private void setPoints() {

        newWidth = getWidth() - MARGIN_LEFT_RIGHT * scale;

        nrSplits = distanceSplits.size();
        // Example: a newWidth of 960 px and a runDistance of 5 give 192 px per unit.
        lineDistance = (int) (newWidth / runDistance);

        Log.d(TAG, "GET WIDTH " + getWidth() + " NR SPLITS " + nrSplits + " NEW WIDTH "
                + newWidth);

        runPoints = new ArrayList<>();
        Log.d(TAG, "SLOWEST " + slowestSpeed + " FASTEST " + fastestSpeed);

        if (intervalValues != null && intervalValues.size() > 0) {
            pointsXDistance = newWidth / (intervalValues.size() - 1);
            // The largest minus the smallest value is the vertical range that percYPos is measured
            // against.
            speedInterval = slowestSpeed - fastestSpeed;

            Log.w(TAG, "INTERVAL VALUES SiZE " + intervalValues.size() + " " + pointsXDistance);

            float marginTopBottom = MARGIN_TOP_BOTTOM * scale;
            float height = getHeight() - marginTopBottom;
            for (int i = 0; i < intervalValues.size(); i++) {
                float speedValue = intervalValues.get(i);

                RunPoint point = new RunPoint();
                point.speed = speedValue;

                float percYPos = 0.5f;
                // Set percentangePos if speed interval is not zero to be able to divide
                if (speedInterval != 0)
                    percYPos = (speedValue - fastestSpeed) / speedInterval;
                point.x = pointsXDistance * i;
                // y is flipped so that larger values sit higher; with getHeight 300 and density 1,
                // height is 260, so percYPos 0 gives y 280 and 1 gives y 20, leaving half the
                // margin at each edge, and a zero range puts every point at mid-height.
                point.y = height - percYPos * height + marginTopBottom / 2;

                runPoints.add(point);
            }

            Log.w(TAG, "RUN CURVE - runPOints " + runPoints.size());
            // Cuts the points down to the two ends and the local extremes before thinning.
            runPoints = createDataMap(runPoints);
            Log.w(TAG, "RUN CURVE - runPOints " + runPoints.size());
            // Each pass drops some interior points, and passes repeat until at most 150 remain or
            // a pass removes nothing.
            while (runPoints.size() > 150) {
                // Ends the loop when a pass removes nothing, for example when every odd interior
                // point holds an extreme speed, which would otherwise repeat forever.
                int sizeBefore = runPoints.size();
                smoothData(runPoints);
                if (runPoints.size() == sizeBefore)
                    break;
            }

            // Runs after thinning, so the gradient ends are picked from the points that are
            // actually drawn.
            calculateStats();
        }
    }

    /**
     * Keep only the first, the last and the peak points
     */
    private List<RunPoint> createDataMap(List<RunPoint> list) {
        // A Vector is returned, and smoothData later removes from it in place.
        List<RunPoint> tempList = new Vector<>();
        for (int i = 0; i < list.size(); i++) {
            float y = list.get(i).y;
            float prevY = i > 0 ? list.get(i - 1).y : 0;
            float nextY = i < list.size() - 1 ? list.get(i + 1).y : 0;

            // Interior points qualify when their y is at or above both neighbours, or at or below
            // both, so plateau points count too; the 0 defaults for missing neighbours only reach
            // the end points, which are kept anyway.
            if (i == 0 || i == list.size() - 1 || isPeak(y, prevY, nextY))
                tempList.add(list.get(i));
        }
        return tempList;
    }

    /**
     * Return true if location is peak
     */
    private boolean isPeak(float y, float prevY, float nextY) {
        return (y >= prevY && y >= nextY) || (y <= prevY && y <= nextY);
    }

    /**
     * Smooth out data if we have too many points
     */
    private void smoothData(List<RunPoint> list) {
        // Walking backwards means a removal only shifts indices already visited, so the lower
        // indices still to be checked stay in place.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (i == 0 || i == list.size() - 1)
                continue;
            // Check if we should smooth out the values (even values)
            if (i % 2 == 0) {
                list.get(i).y = (list.get(i).y + list.get(i - 1).y) / 2;
            } else {
                // Remove point if not the max or minimum value
                if (list.get(i).speed == fastestSpeed || list.get(i).speed == slowestSpeed)
                    continue;

                list.remove(i);
            }

        }
    }

    /**
     * Generates stats based on paces and values
     */
    private void calculateStats() {
        Log.d(TAG, "CALCULATE STATS /SLOWEST SPEED " + slowestSpeed + " FASTEST SPEED "
                + fastestSpeed);

        if (runPoints.size() > 0) {
            Log.d(TAG, "RUN CURVE " + runPoints.size());
            // Both start at the first point; the loop then keeps the point with the smallest speed
            // as slowestPoint and the one with the largest as fastestPoint.
            slowestPoint = fastestPoint = runPoints
                    .get(0);
        }

        for (int i = 1; i < runPoints.size(); i++) {
            RunPoint point = runPoints.get(i);
            Log.d(TAG, "RUN POINT SPEED " + point.speed
                    + " SLOWEST SPEED " + slowestSpeed
                    + " FASTEST SPEED " + fastestSpeed);

            // else-if is enough because a point below the current minimum cannot also be above the
            // current maximum, since both began at the same point.
            if (point.speed < slowestPoint.speed) {
                slowestPoint = point;
            } else if (point.speed > fastestPoint.speed) {
                fastestPoint = point;
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Sizes are zero before layout; this call builds the curve when setData ran first.
        if (w != 0 && h != 0) {
            init();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isEnabledToDraw) {
            // Draw distance splits
            drawSplits(canvas);
            // Order matters: drawSplits leaves its canvas translation in place, so the curve is
            // drawn shifted by the same half margin and 8 px as the split lines.
            drawPath(canvas);
        }

    }

    /**
     * Draw run curve
     */
    private void drawPath(Canvas canvas) {

        Path path = new Path();
        // The first point has x 0, so this lineTo adds a zero-length segment before the curves.
        path.moveTo(0, runPoints.get(0).y);
        path.lineTo(runPoints.get(0).x, runPoints.get(0).y);

        for (int i = 1; i < runPoints.size(); i++) {
            RunPoint p0 = runPoints.get(i - 1);
            RunPoint p1 = runPoints.get(i);

            // Both control points share the midpoint x and take the start and end y, which gives
            // horizontal tangents at each data point and an S-shaped join between them.
            RunPoint p = new RunPoint((p0.x + p1.x) / 2, (p0.y + p1.y) / 2);

            // middle control points
            path.cubicTo(p.x, p0.y, p.x, p1.y, p1.x, p1.y);
        }

        float xOffset = 5f * scale;
        float yOffset = 15f * scale;

        // Draw shadow path behind
        canvas.translate(xOffset, yOffset);
        canvas.drawPath(path, shadowCurveLinePaint);
        canvas.translate(-xOffset, -yOffset);

        // Draw main path
        canvas.drawPath(path, curveLinePaint);
    }

    /**
     * Draws the distance split lines and labels
     */
    private void drawSplits(Canvas canvas) {
        // Draw and calculate slope line values
        canvas.translate((getWidth() - newWidth) / 2, 8);
        // Split i sits at lineDistance * (i + 1), the end of unit i + 1, labelled with that number
        // at baseline 15 and lined from y 30 to 10 px above the bottom.
        for (int i = 0; i < nrSplits; i++) {
            // Under 30 px per unit the labels would crowd, so only every third split is drawn,
            // labelled 1, 4, 7 and so on; e.g. 960 px over 42 units gives 22 px.
            if (lineDistance < 30) {
                if (i % 3 == 0) {
                    // Draw text
                    canvas.drawText(
                            (i + 1)
                                    + " "
                                    + ValueUtil.StringSource.getUnitName(
                                    getContext(), defaultUnit)
                            , lineDistance
                                    + (lineDistance * i), 15, textPaint);
                    // Draw lines
                    canvas.drawLine(lineDistance + (lineDistance * i), 30, lineDistance
                            + (lineDistance * i), getHeight() - 10, distanceLinePaint);
                }
            } else {
                Log.d(TAG, "LINE DISTANCE " + lineDistance + " X:" + i + " - "
                        + (lineDistance + (lineDistance * i)) + " / offset "
                        + (getWidth() - newWidth) / 2
                );
                // Draw text
                canvas.drawText(
                        (i + 1)
                                + " "
                                + ValueUtil.StringSource.getUnitName(
                                getContext(), defaultUnit)
                        , lineDistance
                                + (lineDistance * i), 15, textPaint);
                // Draw lines
                canvas.drawLine(lineDistance + (lineDistance * i), 30, lineDistance
                        + (lineDistance * i), getHeight() - 10, distanceLinePaint);
            }
        }
    }

    /**
     * A point of the curve with its speed
     */
    public class RunPoint {
        /**
         * A curve point in pixel coordinates with the value it plots; as an inner class, each
         * instance holds a reference to the enclosing view.
         */
        public RunPoint() {
        }

        public RunPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float x, y;
        public double speed;
    }

}
