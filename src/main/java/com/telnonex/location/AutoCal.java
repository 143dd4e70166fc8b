/*
 * Splits a stream of location samples into calibration segments and keeps only those whose
 * measured length agrees with a step-based sum. The caller runs start(), then feeds update() with
 * each location sample and onLocation() with step data. onLocation() grows rateSum and
 * pathSampleCount, which update() snapshots and compares when a segment closes. update() ends a
 * segment on a steep grade, a sharp or accumulated turn, a time gap, or bad-signal and flag
 * counts, then either stores a CalSegment (AUTOCAL_CREATE) or drops it (AUTOCAL_FAIL). A 32-row
 * histogram from MotionServices is snapshotted on each sample and folded into histogramTable at
 * each segment boundary; stop() hands back the collected segments.
 */
package com.telnonex.location;

import com.telnonex.services.MotionServices;
import com.telnonex.support.Logger;

import java.util.ArrayList;

import unnamed.BitFields;
import unnamed.CalorieCalibrator;
import unnamed.GeoMath;
import unnamed.LocationSample;
import unnamed.MotionServicesApi;
import unnamed.StepData;

public class AutoCal
{
    private static final Logger log;
    /**
     * Holds altitudeBaro of the latest sample given to update, set even when the run is inactive
     * or paused.
     */
    private double startTime;
    private int sampleCount;
    private LocationSample lastSample;
    private String statusMessage;
    private boolean active;
    /**
     * 0.0 means unset; the first active sample fills it and seeds the altitude extremes.
     */
    private double firstTime;
    /**
     * Zero makes the next update restart the segment at that sample; pause() sets it back to zero.
     */
    private int segmentSampleCount;
    private boolean paused;
    private double stickyDuration;
    private int badSignalCount;
    /**
     * Pending request to close the current segment; update acts on it and clears it after the
     * close.
     */
    private boolean segmentBreak;
    private double stickyStart;
    private int gpsRejectCount;
    private double totalTurn;
    private int stickyCount;
    private double lastHeading;
    private int notAgpsCount;
    private double lastRate;
    private int flagCount;
    private double speed;
    private int flagCountA;
    /**
     * Snapshot of rateSum as of the last moved sample, or of the sample a walk-back break rewinds
     * to, so a close compares sums that stop before the current step.
     */
    private double segmentDistance;
    private int flagCountB;
    /**
     * Snapshot of pathSampleCount, taken at the same points as segmentDistance.
     */
    private double segmentSpan;
    private int autoCalMode;
    /**
     * Sum of step distances since the segment start; a walk-back break subtracts the trimmed tail.
     */
    private double pathDistance;
    private int pathSampleCount;
    private double rateSum;
    private double meanAltitude;
    private double maxAltitude;
    private double minAltitude;
    private double segmentStartTime;
    private double segmentEndTime;
    /**
     * Null until start() allocates 32 rows of two ints; addHistogramEntry overwrites column 0 and
     * sums column 1.
     */
    private int[][] histogramTable;
    private int[][] lastHistogram;
    /**
     * Window of at most 20 CalSample entries, oldest first, walked backwards to find a break.
     */
    private final ArrayList recentSamples;
    private final ArrayList segments;
    private boolean enabled;
    private CalorieCalibrator motionControl;
    private long startTimeMillis;
    private long lastHistogramTime;

    /**
     * histogramTable stays null and update does nothing until start() runs.
     */
    public AutoCal(final boolean enabled, final CalorieCalibrator motionControl) {
        this.histogramTable = null;
        this.lastHistogram = null;
        this.recentSamples = new ArrayList(20);
        this.segments = new ArrayList();
        this.enabled = enabled;
        this.motionControl = motionControl;
        MotionServices.getInstance().resetHistogram();
        this.startTimeMillis = System.currentTimeMillis();
        this.lastHistogramTime = 0L;
        Logger.setGlobalLevel(Logger.LogLevel.LOG_LEVEL_VERBOSE);
    }

    /**
     * Clears per-run state, including the same segments list that stop() returned, so a list
     * handed out earlier empties on the next start().
     */
    private void reset() {
        this.startTime = 0.0;
        this.firstTime = 0.0;
        this.sampleCount = 0;
        this.segmentSampleCount = 0;
        this.rateSum = 0.0;
        this.pathDistance = 0.0;
        this.meanAltitude = 0.0;
        this.maxAltitude = 0.0;
        this.minAltitude = 0.0;
        this.lastHeading = -1.0;
        this.totalTurn = 0.0;
        this.gpsRejectCount = 0;
        this.notAgpsCount = 0;
        this.stickyCount = 0;
        this.flagCount = 0;
        this.flagCountA = 0;
        this.flagCountB = 0;
        this.stickyDuration = 0.0;
        this.stickyStart = 0.0;
        this.badSignalCount = 0;
        this.active = false;
        this.paused = false;
        this.segmentBreak = false;
        this.statusMessage = "";
        this.pathSampleCount = 0;
        this.speed = 0.0;
        this.lastRate = 0.0;
        this.segmentSpan = 0.0;
        this.segmentDistance = 0.0;
        this.autoCalMode = 0;
        this.segmentStartTime = 0.0;
        this.segmentEndTime = 0.0;
        this.segments.clear();
        this.recentSamples.clear();
        MotionServices.getInstance().resetHistogram();
        this.startTimeMillis = System.currentTimeMillis();
        this.lastHistogramTime = 0L;
    }

    /**
     * Returns AUTOCAL_NONE unless this sample closed a segment, and returns it at once when
     * inactive or paused. Sample times are read from altitudeBaro.
     */
    public AutocalState update(final LocationSample locationSample) {
        AutocalState autocalState = AutocalState.AUTOCAL_NONE;
        this.startTime = locationSample.altitudeBaro;
        if (this.active && !this.paused) {
            if (this.firstTime == 0.0) {
                this.firstTime = locationSample.altitudeBaro;
                this.maxAltitude = locationSample.fix.alt;
                this.minAltitude = locationSample.fix.alt;
            }

            // First sample after start() or resume: it becomes the reference point and segment
            // start, and no distance is measured.
            if (this.segmentSampleCount == 0) {
                this.lastSample = locationSample;
                this.restartWith(locationSample);
                ++this.sampleCount;
                ++this.segmentSampleCount;
                return autocalState;
            }

            // Measured from the last sample that moved, not necessarily the previous call, since
            // lastSample is only replaced when moved.
            double stepDistance = GeoMath.distance(lastSample.fix.lat, lastSample.fix.lon, locationSample.fix.lat, locationSample.fix.lon);
            boolean moved;
            // Steps under 0.001 count as standing still: no turn, distance or CalSample is added.
            if (stepDistance >= 0.001) {
                moved = true;
            } else {
                moved = false;
            }
            if (LocationProcessor.isTransitionFlag(locationSample.startMins)) {
                ++this.badSignalCount;
                this.statusMessage = "AUTOCAL: BadSignal Count: " + this.badSignalCount;
            }
            if (locationSample.flagA && this.lastSample != null && !this.lastSample.flagA) {
                ++this.stickyCount;
                this.stickyStart = locationSample.altitudeBaro;
                this.statusMessage = "AUTOCAL: StickyCount: " + this.stickyCount;
            }
            if (!locationSample.flagA && this.lastSample != null && lastSample.flagA) {
                // Accumulates over the whole run the time from flagA turning on to turning off;
                // only reset() zeroes it.
                this.stickyDuration = locationSample.altitudeBaro - this.stickyStart + this.stickyDuration;
            }
            // Counted only; unlike the counters below it never forces a break.
            if (LocationProcessor.extractPositionMode(locationSample.startMins) != 3) {
                ++this.notAgpsCount;
                this.statusMessage = "AUTOCAL: Not in AGPS Count: " + this.notAgpsCount;
            }
            // flagCount, flagCountA and flagCountB each force a break further down as soon as they
            // are non-zero.
            if ((locationSample.stopMins & 0x200) != 0x0) {
                ++this.flagCount;
            }
            if (BitFields.extractMode(locationSample.stopMins) > 1) {
                ++this.flagCountA;
            }
            if (BitFields.extractMode(locationSample.stopMins) != 0) {
                ++this.flagCountB;
            }
            // Taken on every call but kept only when this sample moved.
            int[][] histogramTable = this.takeHistogramSnapshot();
            final long currentTimeMillis = System.currentTimeMillis();

            if (moved) {
                double turn = 0.0;
                double heading = -1.0;
                // A heading is taken only for GPS fixes (satellites 0) and steps over 5. Otherwise -1 is stored,
                // so no turn is measured across that gap.
                if (locationSample.fix.satellites == 0 && stepDistance > 5.0) {
                    heading = GeoMath.bearing(lastSample.fix.lat, lastSample.fix.lon, locationSample.fix.lat, locationSample.fix.lon);
                    if (heading >= 0.0 && this.lastHeading >= 0.0) {
                        turn = GeoMath.angleDifference(this.lastHeading, heading);
                    }
                }
                if (locationSample.fix.alt > this.maxAltitude) {
                    this.maxAltitude = locationSample.fix.alt;
                }
                if (locationSample.fix.alt < this.minAltitude) {
                    this.minAltitude = locationSample.fix.alt;
                }
                this.lastHeading = heading;
                this.totalTurn += turn;
                this.pathDistance += stepDistance;
                // Field use here: time holds altitudeBaro, turn holds the heading change,
                // distance the step distance. The walk below reads them that way.
                final CalSample calSample = new CalSample();
                calSample.setTime(locationSample.altitudeBaro);
                calSample.setTurn(turn);
                calSample.setDistance(stepDistance);
                calSample.setRateSum(this.rateSum);
                calSample.setCount(this.pathSampleCount);
                calSample.setAltitude(locationSample.fix.alt);
                calSample.setHistogram(histogramTable, this.startTimeMillis, currentTimeMillis);
                // Prefers the barometric difference when both samples carry barAlt
                // (NEGATIVE_INFINITY marks it missing), otherwise the fix altitude.
                if (locationSample.fix.barAlt != Double.NEGATIVE_INFINITY && lastSample.fix.barAlt != Double.NEGATIVE_INFINITY) {
                    calSample.setDeltaAltitude(locationSample.fix.barAlt - lastSample.fix.barAlt);
                } else {
                    calSample.setDeltaAltitude(locationSample.fix.alt - lastSample.fix.alt);
                }
                if (this.recentSamples.size() >= 20) {
                    this.recentSamples.remove(0);
                }
                this.recentSamples.add(calSample);
                double turnSum = 0.0;
                // A single turn above 30 closes the segment without trimming it.
                if (Math.abs(turn) > 30.0) {
                    this.segmentBreak = true;
                }
                double altitudeChange = 0.0;
                double walkDistance = 0.0;
                boolean breakFound = false;
                // Walk back over the recent samples; a steep grade or a large accumulated turn ends the segment
                for (int i = this.recentSamples.size() - 1; i > 0; --i) {
                    final CalSample calSample2 = (CalSample)this.recentSamples.get(i);
                    turnSum += calSample2.getTurn();
                    walkDistance += calSample2.getDistance();
                    altitudeChange += calSample2.getDeltaAltitude();
                    // The loop stops at index 1, so there is always an earlier entry to rewind the
                    // segment end to.
                    final CalSample calSample3 = (CalSample)this.recentSamples.get(i - 1);
                    // A rise of 5 or more breaks unless spread over more than 100 at a grade under
                    // 0.05: 6 over 80 breaks, 6 over 150 (0.04) does not, 6 over 110 (about 0.055)
                    // does. Drops use -9 and -0.09, turns 75 and 0.75.
                    if (altitudeChange >= 5.0 && (!(walkDistance > 100.0) || !(altitudeChange / walkDistance < 0.05))) {
                        breakFound = true;
                    }
                    if (altitudeChange <= -9.0 && (!(walkDistance > 100.0) || !(altitudeChange / walkDistance > -0.09))) {
                        breakFound = true;
                    }
                    if (Math.abs(turnSum) >= 75.0 && (!(walkDistance > 100.0) || !(Math.abs(turnSum / walkDistance) < 0.75))) {
                        breakFound = true;
                    }
                    // Trims the segment back to calSample3: its time becomes the end, the walked
                    // distance (which includes this step) is removed, and its rateSum, count and
                    // histogram become the close values. stepDistance is zeroed since this step
                    // was already subtracted.
                    if (breakFound) {
                        this.segmentBreak = true;
                        this.segmentEndTime = calSample3.getTime();
                        this.pathDistance -= walkDistance;
                        this.segmentDistance = calSample3.getRateSum();
                        this.segmentSpan = calSample3.getCount();
                        this.lastHistogram = calSample3.getHistogram();
                        this.startTimeMillis = calSample3.getStartTime();
                        this.lastHistogramTime = calSample3.getEndTime();
                        stepDistance = 0.0;
                        break;
                    }
                }
                // Checked only for moved samples.
                if (locationSample.count > 894.0799999999999) {
                    this.segmentBreak = true;
                }
            }
            // The gap is measured from the last moved sample, so standing still for more than 15
            // also ends the segment.
            if (locationSample.altitudeBaro - this.lastSample.altitudeBaro > 15.0) {
                this.segmentBreak = true;
            }
            if (this.stickyCount > 5) {
                this.segmentBreak = true;
            }
            if (this.flagCount > 0) {
                this.segmentBreak = true;
            }
            if (this.flagCountA > 0) {
                this.segmentBreak = true;
            }
            if (this.flagCountB > 0) {
                this.segmentBreak = true;
            }
            if (this.badSignalCount > 0) {
                this.segmentBreak = true;
            }
            // Zero after a close on the previous sample; restartWith starts the new segment here
            // and zeroes pathDistance, dropping the step just added.
            if (this.segmentStartTime == 0.0) {
                this.restartWith(locationSample);
            }
            // Leaves out the current step so length matches segmentEndTime, segmentSpan and
            // segmentDistance, which still describe the previous sample.
            final double segmentLength = this.pathDistance - stepDistance;
            final double segmentDuration = this.segmentEndTime - this.segmentStartTime;
            if (this.segmentBreak) {
                // Segments shorter than 300 fail outright.
                if (segmentLength >= 300.0) {
                    boolean validSegment = true;
                    // Faster segments need more step samples: length 400 over duration 100 gives
                    // 2.23693629 × 4 ≈ 8.9 > 6, so segmentSpan must reach 200; over duration 200
                    // (≈4.5) the 1.5 rule needs 300.
                    if (2.23693629 * (segmentLength / segmentDuration) > 6.0) {
                        if (this.segmentSpan < segmentDuration * 2.0) {
                            validSegment = false;
                        }
                    } else if (this.segmentSpan < segmentDuration * 1.5) {
                        validSegment = false;
                    }
                    // Rejects a length over three times rateSum or under a third of it; with
                    // rateSum 100, length 400 fails.
                    if (validSegment && (segmentLength > 3.0 * this.segmentDistance || this.segmentDistance > 3.0 * segmentLength)) {
                        validSegment = false;
                    }
                    if (validSegment) {
                        final CalSegment calSegment = new CalSegment();
                        calSegment.setStartTime(this.segmentStartTime);
                        calSegment.setEndTime(this.segmentEndTime);
                        // Clamps the stored distance to 0.5–2 times rateSum: with rateSum 250,
                        // length 400 is kept and length 600 is stored as 500.
                        if (segmentLength > 2.0 * this.segmentDistance) {
                            calSegment.setDistance(2.0 * this.segmentDistance);
                        }
                        else if (segmentLength < 0.5 * this.segmentDistance) {
                            calSegment.setDistance(0.5 * this.segmentDistance);
                        } else {
                            calSegment.setDistance(segmentLength);
                        }
                        calSegment.setHistogram(this.lastHistogram);
                        this.segments.add(calSegment);
                        autocalState = AutocalState.AUTOCAL_CREATE;
                    } else {
                        autocalState = AutocalState.AUTOCAL_FAIL;
                    }
                } else {
                    autocalState = AutocalState.AUTOCAL_FAIL;
                }
                // Every close, accepted or failed, clears per-segment counters and the window and
                // folds the histogram into histogramTable before resetting it.
                this.pathDistance = 0.0;
                this.segmentStartTime = 0.0;
                this.stickyCount = 0;
                this.flagCount = 0;
                this.flagCountA = 0;
                this.flagCountB = 0;
                this.badSignalCount = 0;
                this.maxAltitude = locationSample.fix.alt;
                this.minAltitude = locationSample.fix.alt;
                this.totalTurn = 0.0;
                this.recentSamples.clear();
                this.pathSampleCount = 0;
                this.rateSum = 0.0;
                this.segmentBreak = false;
                this.accumulateHistogram();
                MotionServices.getInstance().resetHistogram();
                this.startTimeMillis = System.currentTimeMillis();
                this.lastHistogramTime = 0L;
            } else {
                // With no break the segment end moves up to this sample.
                this.segmentEndTime = locationSample.altitudeBaro;
                if (moved) {
                    this.lastHistogram = histogramTable;
                    this.lastHistogramTime = currentTimeMillis;
                }
            }
            // Set after any close, so right after one they read 0; the next close sees values as
            // of this sample.
            if (moved) {
                this.segmentSpan = this.pathSampleCount;
                this.segmentDistance = this.rateSum;
                this.lastSample = locationSample;
            }
            ++this.sampleCount;
            ++this.segmentSampleCount;
            return autocalState;
        }
        return autocalState;
    }

    /**
     * Starts a segment at this sample's time, zeroes the distance and step sums, and folds the
     * histogram into histogramTable before resetting it; histogramTable must already exist.
     */
    private void restartWith(final LocationSample locationSample) {
        this.segmentStartTime = locationSample.altitudeBaro;
        this.pathDistance = 0.0;
        this.accumulateHistogram();
        MotionServices.getInstance().resetHistogram();
        this.startTimeMillis = System.currentTimeMillis();
        this.lastHistogramTime = 0L;
        this.pathSampleCount = 0;
        this.rateSum = 0.0;
    }

    /**
     * Holds whatever getHistogramEntry returns for each of the 32 rows; CalSample.setHistogram
     * copies the rows when it stores one.
     */
    private int[][] takeHistogramSnapshot() {
        final MotionServicesApi instance = MotionServices.getInstance();
        final int[][] array = new int[32][];
        for (int i = 0; i < 32; ++i) {
            array[i] = instance.getHistogramEntry(i);
        }
        return array;
    }

    /**
     * Throws if histogramTable has not been allocated by start().
     */
    private void accumulateHistogram() {
        final MotionServicesApi instance = MotionServices.getInstance();
        for (int i = 0; i < 32; ++i) {
            this.addHistogramEntry(i, instance.getHistogramEntry(i));
        }
    }

    /**
     * Entries {3,10} then {4,5} leave the row at {4,15}; entry needs at least two elements.
     */
    private void addHistogramEntry(final int index, final int[] entry) {
        this.histogramTable[index][0] = entry[0];
        final int[] row = this.histogramTable[index];
        final int column = 1;
        row[column] += entry[column];
    }

    /**
     * Counts step samples and sums steps/100 into rateSum, which update compares with path length;
     * 150 steps add 1.5. speed divides that by calories/1000, so zero calories gives an infinite
     * or NaN double.
     */
    public void onLocation(final StepData stepData) {
        if (this.active && !this.paused) {
            ++this.pathSampleCount;
            final double scaledCalories = stepData.getCalories() * 0.001;
            final double scaledSteps = stepData.getStepCount() * 0.01;
            this.speed = scaledSteps / scaledCalories;
            this.lastRate = scaledSteps;
            this.rateSum += this.lastRate;
        }
    }

    public void setMode(final int autoCalMode) {
        this.autoCalMode = autoCalMode;
    }

    /**
     * histogramTable is reallocated to zeros so each run accumulates afresh; active is set last.
     */
    public void start() {
        this.motionControl.reset();
        this.motionControl.reset();
        this.reset();
        MotionServices.getInstance().enableStorageProcessorHistogram(true);
        this.active = true;
        this.statusMessage = "AUTOCAL: Path Started";
        this.histogramTable = new int[32][2];
    }

    /**
     * Zeroing segmentSampleCount makes the first sample after resume restart the segment; the
     * pending break then makes the second close one of length at most 0, reported as AUTOCAL_FAIL.
     * The segment open at the pause is never stored.
     */
    public void pause() {
        if (this.active) {
            this.paused = true;
            this.segmentSampleCount = 0;
            this.segmentBreak = true;
            this.statusMessage = "AUTOCAL: Path Paused";
        }
    }

    public void resume() {
        if (this.active) {
            this.paused = false;
            this.statusMessage = "AUTOCAL: Path Resumed";
        }
    }

    /**
     * Returns the live segments list or null when not running; the next start() clears that same
     * list.
     */
    public ArrayList stop() {
        if (this.active) {
            MotionServices.getInstance().enableStorageProcessorHistogram(false);
            this.statusMessage = "AUTOCAL: Path Stopped - SUCCESS - num cal segs: " + this.segments.size();
            this.active = false;
            this.accumulateHistogram();
            this.lastHistogram = null;
            return this.segments;
        }
        return null;
    }

    /**
     * Null before the first start(); this is the live table, not a copy.
     */
    public int[][] getHistogramTable() {
        return this.histogramTable;
    }

    static {
        log = Logger.getLogger(AutoCal.class);
    }

    /**
     * Window entry; the walk-back reads turn, distance and deltaAltitude, and a break rewinds to
     * one entry's time, rateSum, count, histogram and millisecond bounds.
     */
    private class CalSample
    {

        private double time;
        private double turn;
        private double distance;
        private double rateSum;
        private int count;
        private double altitude;
        private double deltaAltitude;
        private int[][] histogram;
        private long startTime;
        private long endTime;

        double getTime() {
            return this.time;
        }

        void setTime(final double time) {
            this.time = time;
        }

        double getTurn() {
            return this.turn;
        }

        void setTurn(final double turn) {
            this.turn = turn;
        }

        double getDistance() {
            return this.distance;
        }

        void setDistance(final double distance) {
            this.distance = distance;
        }

        double getRateSum() {
            return this.rateSum;
        }

        void setRateSum(final double rateSum) {
            this.rateSum = rateSum;
        }

        int getCount() {
            return this.count;
        }

        void setCount(final int count) {
            this.count = count;
        }

        void setAltitude(final double altitude) {
            this.altitude = altitude;
        }

        double getDeltaAltitude() {
            return this.deltaAltitude;
        }

        void setDeltaAltitude(final double deltaAltitude) {
            this.deltaAltitude = deltaAltitude;
        }

        int[][] getHistogram() {
            return this.histogram;
        }

        /**
         * Copies the outer array and each row, so the stored snapshot shares no row arrays with
         * the caller.
         */
        void setHistogram(final int[][] array, final long startTime, final long endTime) {
            final int[][] histogram = array.clone();
            for (int i = 0; i < array.length; ++i) {
                histogram[i] = array[i].clone();
            }
            this.histogram = histogram;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        long getStartTime() {
            return this.startTime;
        }

        long getEndTime() {
            return this.endTime;
        }
    }
}
