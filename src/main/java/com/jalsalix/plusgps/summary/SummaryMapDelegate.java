package com.jalsalix.plusgps.summary;

import android.content.Context;

import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.Details;
import com.jalsalix.plusgps.model.Geo;
import com.jalsalix.plusgps.model.Interval;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Base class for the summary map delegates. This class implements most of the common functionality that the RunSummaryMap needs
 */
public abstract class SummaryMapDelegate {
	protected Context context;
	
	protected ProfileDao profileDao; 
	protected List<Float> mDistances;
    protected ArrayList<Double> mSpeeds;
    protected double slowestSpeed = 0.0;
    /**
     * Start values sit beyond any real speed or pace so the first Math.max or Math.min in
     * normalizeSpeeds replaces them.
     */
    protected double fastestSpeed = (double)Integer.MAX_VALUE;
	protected double slowestPace = 0.0;
	protected double fastestPace = (double)Integer.MAX_VALUE;
	
    /**
     * Bounds start inverted (max at -2147483648, min at 2147483647) so the first point passed to
     * determineCameraBounds sets both ends.
     */
    protected double maxLat = Integer.MIN_VALUE;
    protected double minLat = Integer.MAX_VALUE;
    protected double maxLon = Integer.MIN_VALUE;
    protected double minLon = Integer.MAX_VALUE;
    
    /**
     * Initializes the delegate
     * @param context   {@link Context}
     */
    public void init(Context context) {
    	this.context = context;

        profileDao = ProfileDao.getInstance(context);
    }
    
    /**
     * Initializes the speed segments from a geo and details object. Use this method when you want to recreate
     * the speed segments for a given run.
     * @param geo
     * @param details
     */
    public void setupSpeedSegments(Geo geo, Details details) {
        // Reset the bounds so points from a route set up earlier don't widen this one.
        maxLat = Integer.MIN_VALUE;
        minLat = Integer.MAX_VALUE;
        maxLon = Integer.MIN_VALUE;
        minLon = Integer.MAX_VALUE;
        slowestSpeed = 0.0;
        fastestSpeed = (double)Integer.MAX_VALUE;
        slowestPace = 0.0;
        fastestPace = (double)Integer.MAX_VALUE;

        // Initialize the speeds
        mSpeeds = new ArrayList<Double>();
        
        // Get the details
        Interval tempIntervals = details.getIntervalByType(
            Details.IntervalType.DISTANCE);
        // Without a distance interval, mDistances keeps whatever it held before, which may be
        // null.
        if (tempIntervals != null) {
            mDistances = tempIntervals.getValues();
        }

        Vector<Double> speedSegments = null;
        if ((mDistances == null) || (mDistances.size() <= 0)) {
            speedSegments = new Vector<Double>();
        } else {
            // The size is only a capacity hint; the vector still starts empty.
            speedSegments = new Vector<Double>(mDistances.size());
        }

        calculateSpeedSegments(speedSegments);
        

        // Remove outliers:
        // 1) Find mean x := (x_1 + x_2 + ...) / n
        // 2) Find standard deviation s := sqrt( ( (x_1-x)^2 + (x_2-x)^2 + (x_3-x)^2 + ...) / n )
        // 3) Move everything back 3 s. [ 3 s is called the three sigma rule and includes 99.7% of the values. ]
        double mean = MapUtils.getMean(speedSegments);
        double stdDeviation = MapUtils.getStandardDeviation(speedSegments,
                mean);
        double sigmaCap = 3 * stdDeviation;
        // The lower cap never drops below 1.0. Example: mean 10 and deviation 4 give a top of 22
        // and a bottom of max(-2, 1) = 1.
        normalizeSpeeds(speedSegments, mean + sigmaCap, Math.max((mean - sigmaCap), 1.0));
    }

    
    /**
     * Calculate the speed segments from the distance intervals.
     */
    private void calculateSpeedSegments(List<Double> speedSegments) {
        // At least two samples are needed. With fewer, the list stays empty and normalizeSpeeds
        // adds a single placeholder.
        if ((mDistances != null) && (mDistances.size() > 1)) {
            double lastPoint = 0.0;
            for (int i = 0; i < mDistances.size(); i++) {
                double curPoint = mDistances.get(i);
                // Negative samples count as 0. The first segment is measured from 0, so it uses
                // the first sample itself. Example: samples 0.01 then 0.02 give 0.01 * 360 = 3.6
                // for each segment.
                lastPoint = lastPoint < 0.0 ? 0.0 : lastPoint;
                curPoint = curPoint < 0.0 ? 0.0 : curPoint;
                speedSegments.add((curPoint - lastPoint) * 6f * 60f);
                lastPoint = curPoint;
            }
        }
    }

    /** 
     * @param speedSegments                              Speed Segments.
     * @param sigmaTop                                   Outliers above are set to sigmaTop value. 
     * @param sigmaMin                                   Outliers below are set to sigmaMin value. 
     */
    private void normalizeSpeeds(List<Double> speedSegments, double sigmaTop, double sigmaMin) {

        // Iterate over the segments and cap any extreme outliers
        for (int i = 0; i < speedSegments.size(); i++) {
            double lapSpeed = speedSegments.get(i);
            if (lapSpeed > sigmaTop)
                lapSpeed = sigmaTop;
            else if (lapSpeed < sigmaMin)
                lapSpeed = sigmaMin;
            speedSegments.set(i, lapSpeed);
        }

        // Iterate over the segments and smooth out the data by average over a window
        for (int i = 0; i < speedSegments.size(); i++) {

            // Lap Speed Smoothing
            int start = Math.max(i - 5, 0);
            float lapSpeed = 0.0f;
            float avgCount = 0.0f;
            // The window runs from i-5 to i+4, so at most 10 values, and fewer at the ends.
            // Example: with 20 segments, i=0 averages indices 0..4 and i=10 averages 5..14.
            for (int j = start; j < Math.min(i + 5, speedSegments.size()); j++) {
                lapSpeed += speedSegments.get(j);
                avgCount++;
            }
            lapSpeed /= avgCount;
            mSpeeds.add((double) lapSpeed);
            slowestSpeed = Math.max(slowestSpeed, lapSpeed);
            fastestSpeed = Math.min(fastestSpeed, lapSpeed);

            // Pace
            double lapPace = calculatePace(lapSpeed);
            // A zero pace, which comes from zero speed, is skipped so it can't become the fastest
            // pace.
            if ((lapPace > 0.0) && (lapPace < Integer.MAX_VALUE)) {
                slowestPace = Math.max(slowestPace, lapPace);
                fastestPace = Math.min(fastestPace, lapPace);
            }
        }
        
        // Special case: no speed segments. Add at least one element so we can do some stuff
        if(speedSegments.size() == 0) {
            fastestSpeed = 1;
            slowestSpeed = 1.0;
            fastestPace = 0;
            slowestPace = 0;
            mSpeeds.add(1.0);
        }
    }
    
    /**
     * Widens the bounds to include both ends of one segment. Call it for each consecutive pair of
     * waypoints.
     */
    protected void determineCameraBounds(ClippableWayPoint lastPoint, ClippableWayPoint point) {
        // determine the min,max intervals
        maxLat = maxLat < lastPoint.getLat() ? lastPoint.getLat() : maxLat;
        maxLat = maxLat < point.getLat() ? point.getLat() : maxLat;
        minLat = minLat > lastPoint.getLat() ? lastPoint.getLat() : minLat;
        minLat = minLat > point.getLat() ? point.getLat() : minLat;

        maxLon = maxLon < lastPoint.getLon() ? lastPoint.getLon() : maxLon;
        maxLon = maxLon < point.getLon() ? point.getLon() : maxLon;
        minLon = minLon > lastPoint.getLon() ? lastPoint.getLon() : minLon;
        minLon = minLon > point.getLon() ? point.getLon() : minLon;
    }

    private float calculatePace(double speed) {

        float paceInMinutesPerRef;

        // If no distance was covered, don't divide by 0
        if( speed == 0.0 ) {
            paceInMinutesPerRef = 0.0f;
        } else {
            // The speed is converted from km into the profile's unit before dividing. Example: a
            // converted speed of 12 gives 3600 / 12 = 300.
            paceInMinutesPerRef = 3600f / UnitValue.convert(Unit.km, (float)speed, profileDao.getDistanceUnit());
        }
        return paceInMinutesPerRef;
    }

    public double getMaxLat() {
        return maxLat;
    }

    public double getMinLat() {
        return minLat;
    }

    public double getMaxLon() {
        return maxLon;
    }

    public double getMinLon() {
        return minLon;
    }

    public double getSlowestPace() {
        return slowestPace;
    }
    
    public double getFastestPace() {
        return fastestPace;
    }

    /**
     * Returns the stored list itself, null if no distance interval has been seen yet.
     */
    public List<Float> getDistances() {
        return mDistances;
    }
    
	protected abstract void calculateAndDrawColorizedRouteSegments(List<ClippableWayPoint> waypoints, boolean showMarkers);


}
