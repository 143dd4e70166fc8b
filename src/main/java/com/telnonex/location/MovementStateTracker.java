/*
 * Classifies the user as stopped (90), moving on foot (91) or moving in a vehicle (92) from GPS
 * fixes, accelerometer samples, speed updates and step events. addAccelerometerSample turns raw
 * axis values into spread figures (accDelta and accTrend). onStepsActive and onPauseEvent set the
 * step state, and updateSpeed keeps the latest speed and a smoothed speed. processSample refreshes
 * the clock and accelerometer freshness, stores the fix and runs updateState, which applies
 * per-state transition rules using the distance from referenceSample. setThresholds must be called
 * before updateSpeed or updateState read the stop speed, because thresholds starts out null.
 */
package com.telnonex.location;

import com.telnonex.support.FixedPoint;
import com.telnonex.support.Logger;
import com.telnonex.support.RollingStats;
import com.telnonex.support.SampleBuffer;

import unnamed.GeoMath;
import unnamed.GpsFixImpl;

class MovementStateTracker
{
    private static final Logger log = Logger.getLogger(MovementStateTracker.class);
    /**
     * Seven-sample windows, one per axis; each accelerometer sample goes into all three, and their
     * combined values form the vector whose squared length feeds magnitudeFilter.
     */
    private SampleBuffer xWindow = new SampleBuffer(7);
    private SampleBuffer yWindow = new SampleBuffer(7);
    private SampleBuffer zWindow = new SampleBuffer(7);
    private double accTrend;
    private RollingStats magnitudeFilter;
    private double accDelta;
    private RollingStats deltaFilter;
    private double accSlope;
    private double accIntervalMs;
    private double accTime;
    private double lastAccTime;
    private boolean accUsable;
    private boolean accelerometerOverride;
    /**
     * Only updateState's rules, updateSpeed before the first fix, and setState write this field.
     */
    private int state;
    private double stateChangeTime;
    private int previousState;
    private double speed;
    private ProfileTable thresholds;
    private GpsFixImpl referenceSample;
    private GpsFixImpl currentSample;
    private GpsFixImpl previousSample;
    /**
     * Set to 190 by reset and onPauseEvent and to 191 by onStepsActive; updateStepsActive only
     * checks whether it is 190.
     */
    private int stepsState;
    private int locationMode;
    /**
     * Receives currentTimeUtc, not the sample's accTime, each time an accelerometer sample
     * arrives, so onTimeUpdate measures freshness on the tracker's own clock.
     */
    private double prevAccTime;
    private boolean stepsActive;
    private boolean motionAllowed;
    private int walkStepCount;
    private int pauseCount;
    private double lastStepTime;
    private double accumulatedDelta;
    private double lastUpdateTime;
    private double currentTimeUtc;
    private double smoothedSpeed;
    private RollingStats speedFilter;
    private RollingStats intervalFilter;
    private int sampleCounter;
    private boolean initialized;
    private double defaultInterval;
    private double startTime;
    private double stepFactor;
    
    /**
     * Filter sizes are 41 magnitudes, 81 spreads, 50 speeds and 9 intervals; reset runs before
     * setLocationMode(0), so a new tracker starts stopped with motionAllowed true.
     */
    MovementStateTracker() {
        this.magnitudeFilter = new RollingStats(41);
        this.deltaFilter = new RollingStats(81);
        this.speedFilter = new RollingStats(50);
        this.intervalFilter = new RollingStats(9);
        this.currentSample = new GpsFixImpl();
        this.previousSample = new GpsFixImpl();
        this.referenceSample = new GpsFixImpl();
        this.reset();
        this.setLocationMode(0);
    }
    
    /**
     * Clears timing, state, step and accelerometer bookkeeping, but leaves the axis windows, all
     * four RollingStats, thresholds, locationMode, speed, stepFactor and the stored fixes
     * untouched, so old samples still shape accDelta and smoothedSpeed afterwards; initialized
     * goes false, so the next processSample re-seeds the fixes.
     */
    void reset() {
        this.stateChangeTime = 0.0;
        this.accDelta = 0.0;
        this.currentTimeUtc = -1.0;
        this.lastUpdateTime = -1.0;
        this.startTime = -1.0;
        this.state = 90;
        this.previousState = 90;
        this.initialized = false;
        this.smoothedSpeed = 0.0;
        this.sampleCounter = 0;
        this.walkStepCount = 0;
        this.pauseCount = 0;
        this.lastStepTime = 0.0;
        this.stepsState = 190;
        this.accUsable = false;
        this.accelerometerOverride = false;
        this.accumulatedDelta = 0.0;
        this.accIntervalMs = 0.0;
        this.prevAccTime = -1.0;
        this.accTime = -1.0;
        this.lastAccTime = -1.0;
        this.defaultInterval = 25.0;
    }
    
    /**
     * Only modes 0, 1 and 2 allow the pedestrian state; with any other mode the stopped-state
     * rules that need motionAllowed are skipped, and state 91 is forced to 92 at the next
     * evaluation.
     */
    public void setLocationMode(final int locationMode) {
        this.locationMode = locationMode;
        this.motionAllowed = (this.locationMode == 1 || this.locationMode == 2 || this.locationMode == 0);
    }
    
    /**
     * accTime is in seconds and the interval is kept in milliseconds; the first sample after reset
     * uses defaultInterval (25), otherwise samples at 10.00 and 10.02 give 20, which is logged as
     * 0.2.
     */
    void addAccelerometerSample(final double accTime, final double x, final double y, final double z) {
        this.accTime = accTime;
        double accIntervalMs;
        if (this.lastAccTime < 0.0) {
            accIntervalMs = this.defaultInterval;
        }
        else {
            accIntervalMs = (this.accTime - this.lastAccTime) * 1000.0;
        }
        this.accIntervalMs = accIntervalMs;
        this.intervalFilter.add(this.accIntervalMs);
        Logger.audioLogWithArgs("User Acc Rate Ds", new Double[] { new Double(this.accIntervalMs / 100.0) });
        // onTimeUpdate treats the accelerometer as usable while the next time update comes less
        // than 3 seconds after this stamp.
        this.prevAccTime = this.currentTimeUtc;
        this.lastAccTime = this.accTime;
        final FixedPoint xSample = new FixedPoint(x, 12);
        final FixedPoint ySample = new FixedPoint(y, 12);
        final FixedPoint zSample = new FixedPoint(z, 12);
        this.xWindow.add(xSample);
        this.yWindow.add(ySample);
        this.zWindow.add(zSample);
        final FixedPoint xCombined = this.xWindow.combineAll();
        final FixedPoint yCombined = this.yWindow.combineAll();
        final FixedPoint zCombined = this.zWindow.combineAll();
        // squared magnitude of the windowed acceleration vector
        final FixedPoint magnitude = xCombined.multiply(xCombined).add(yCombined.multiply(yCombined)).add(zCombined.multiply(zCombined));
        // accDelta is the spread (max minus min) of the magnitudes magnitudeFilter holds, so a
        // still device gives a spread near zero and shaking raises it.
        this.magnitudeFilter.add(magnitude.toDouble());
        this.accDelta = this.magnitudeFilter.getMax() - this.magnitudeFilter.getMin();
        this.deltaFilter.add(this.accDelta);
        // accSlope is the largest recent spread and accTrend the smallest, so accTrend stays high
        // only while every spread deltaFilter holds is high; updateState compares accTrend with
        // 0.45 and accDelta with 0.1 and 0.25.
        this.accSlope = this.deltaFilter.getMax();
        this.accTrend = this.deltaFilter.getMin();
    }
    
    void processSample(final GpsFixImpl fix) {
        // onTimeUpdate runs first so that accUsable reflects this fix's time; on the first call
        // after reset, stateChangeTime is then seeded with the current time, so that call's
        // updateState is held and changes nothing.
        this.onTimeUpdate(fix.timeSec);
        if (!this.initialized) {
            this.lastUpdateTime = this.currentTimeUtc;
            this.stateChangeTime = this.currentTimeUtc;
            this.currentSample = new GpsFixImpl(fix);
            this.referenceSample = new GpsFixImpl(fix);
            this.startTime = this.currentTimeUtc;
            this.initialized = true;
        }
        this.previousSample = null;
        // Shifts the stored fix into previousSample and keeps a fresh copy of fix; on the first
        // call both hold the same position.
        this.previousSample = this.currentSample;
        this.currentSample = null;
        this.currentSample = new GpsFixImpl(fix);
        this.updateState();
    }
    
    /**
     * Before the first fix, the state is chosen only by comparing speed with the stop speed, and
     * neither speed nor time is stored. After that, every call stores both, but only calls where
     * sampleCounter was 0, 4, 8 and so on feed speedFilter; smoothedSpeed is the maximum the
     * filter holds, so one fast sample keeps it high while it stays there.
     */
    void updateSpeed(final double speed, final double currentTimeUtc) {
        if (!this.initialized) {
            this.state = (speed > this.thresholds.getStopSpeed()) ? 92 : 90;
        }
        else {
            this.currentTimeUtc = currentTimeUtc;
            this.speed = speed;
            // the speed filter is only fed every fourth sample
            if (this.sampleCounter++ % 4 == 0) {
                this.speedFilter.add(this.speed);
                this.smoothedSpeed = this.speedFilter.getMax();
            }
        }
    }
    
    /**
     * Does nothing within 3 seconds of the last state change, so each state lasts at least that
     * long. Otherwise it refreshes stepsActive, measures the distance from referenceSample and
     * tests the current state's rules in order; the first rule that matches sets the new state.
     */
    void updateState() {
        final int state = this.state;
        final double currentTimeUtc = this.currentTimeUtc;
        final double stateChangeTime = this.stateChangeTime;
        final boolean withinHoldTime = currentTimeUtc - stateChangeTime < 3.0;
        if (!withinHoldTime) {
            final double distance = GeoMath.distance(this.currentSample, this.referenceSample);
            this.updateStepsActive();
            // 90 = stopped, 91 = pedestrian move, 92 = vehicle move
            switch (this.state) {
                // Pedestrian rules come before vehicle rules. Example: a fresh accelerometer in
                // mode 0 with no steps, accTrend 0.3, accDelta 0.15 and distance 22 fails the
                // first three rules, and the fourth sets 92.
                case 90: {
                    if (this.motionAllowed && this.accUsable && this.stepsActive && distance > 5.0) {
                        this.state = 91;
                        break;
                    }
                    if (this.motionAllowed && this.accUsable && this.accTrend >= 0.45 && distance > 25.0) {
                        this.state = 91;
                        break;
                    }
                    if (this.accUsable && this.accDelta > 0.1 && distance > 25.0 && (this.locationMode == 2 || this.locationMode == 1)) {
                        this.state = 91;
                        break;
                    }
                    if (this.accUsable && this.accDelta > 0.1 && distance > 20.0 && this.locationMode != 2 && this.locationMode != 1) {
                        this.state = 92;
                        break;
                    }
                    if (this.accUsable && this.accDelta > 0.25 && distance > 50.0) {
                        this.state = 92;
                        break;
                    }
                    if (!this.accUsable && (this.locationMode == 2 || this.locationMode == 1) && distance > 15.0) {
                        this.state = 92;
                        break;
                    }
                    if (!this.accUsable && this.locationMode != 2 && this.locationMode != 1 && distance > 20.0) {
                        this.state = 92;
                        break;
                    }
                    if (distance > 100.0) {
                        this.state = 92;
                        break;
                    }
                    if (this.speed >= 2.2352 && distance > 15.0) {
                        this.state = 92;
                        break;
                    }
                    break;
                }
                // Leaves for 92 when motion is not allowed, when speed reaches the mode's limit
                // (6.7056 in mode 0, 8.9408 in modes 1 and 2), or when the accelerometer is stale;
                // with a fresh accelerometer and no steps it returns to 90.
                case 91: {
                    if (!this.motionAllowed) {
                        this.state = 92;
                        break;
                    }
                    if (this.locationMode == 0 && this.speed >= 6.7056) {
                        this.state = 92;
                        break;
                    }
                    if ((this.locationMode == 1 || this.locationMode == 2) && this.speed >= 8.9408) {
                        this.state = 92;
                        break;
                    }
                    if (this.accUsable && !this.stepsActive) {
                        this.state = 90;
                        break;
                    }
                    if (!this.accUsable) {
                        this.state = 92;
                        break;
                    }
                    if (!this.stepsActive && this.speed <= 0.5588 && this.currentTimeUtc - this.stateChangeTime > 10.0) {
                        this.state = 90;
                        break;
                    }
                    break;
                }
                // Returns to 91 when steps are active with a fresh accelerometer, in mode 0 only
                // while smoothedSpeed is below 4.4704; goes to 90 once speed is at or below the
                // stop speed more than 3 seconds after the last change.
                case 92: {
                    if (this.motionAllowed && this.accUsable && this.stepsActive && this.locationMode == 0 && this.smoothedSpeed < 4.4704) {
                        this.state = 91;
                        break;
                    }
                    if (this.motionAllowed && this.accUsable && this.stepsActive && (this.locationMode == 1 || this.locationMode == 2)) {
                        this.state = 91;
                        break;
                    }
                    if (this.speed <= this.thresholds.getStopSpeed() && this.currentTimeUtc - this.stateChangeTime > 3.0) {
                        this.state = 90;
                        break;
                    }
                    break;
                }
            }
            // stateChangeTime moves only on a real transition, and that restarts the 3-second
            // hold.
            if (this.state != state) {
                this.stateChangeTime = this.currentTimeUtc;
            }
            // On entering 90, the stop point becomes the new reference, so later distance checks
            // measure how far the user has gone since stopping; the object is shared, not copied,
            // but processSample replaces currentSample with a new object on each call.
            if (this.state != this.previousState && this.isStopped()) {
                this.referenceSample = null;
                this.referenceSample = this.currentSample;
            }
            // logStateChange compares against previousState, so it must run before previousState
            // is updated on the next lines.
            this.logStateChange();
            this.lastUpdateTime = this.currentTimeUtc;
            this.previousState = this.state;
        }
    }
    
    /**
     * Forces a state without applying the rules; it logs the change and syncs previousState but
     * leaves stateChangeTime and referenceSample alone, so the hold still counts from the last
     * rule-driven change.
     */
    void setState(final int state, final double lastUpdateTime) {
        this.state = state;
        this.logStateChange();
        this.lastUpdateTime = lastUpdateTime;
        this.previousState = this.state;
    }
    
    void logStateChange() {
        if (this.state != this.previousState) {
            switch (this.state) {
                case 90: {
                    MovementStateTracker.log.debug("User STOP @ " + this.currentTimeUtc);
                    Logger.audioLog("User STOP");
                    break;
                }
                case 91: {
                    MovementStateTracker.log.debug("User P.MOVE @ " + this.currentTimeUtc);
                    Logger.audioLog("User PMOVE");
                    break;
                }
                case 92: {
                    MovementStateTracker.log.debug("User V.MOVE @ " + this.currentTimeUtc);
                    Logger.audioLog("User VMOVE");
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
    
    boolean isStopped() {
        return this.state == 90;
    }
    
    /**
     * Only counts steps and leaves stepsState unchanged, so single steps never make stepsActive
     * true.
     */
    void onStep() {
        ++this.walkStepCount;
        Logger.audioLogWithArgs("LOC STEPS STATE", new Integer[] { new Integer(2) });
    }
    
    /**
     * Marks steps inactive; stepsActive itself turns false at the next updateState call that runs
     * past the hold.
     */
    void onPauseEvent() {
        this.lastStepTime = this.currentTimeUtc;
        this.stepsState = 190;
        ++this.pauseCount;
        Logger.audioLogWithArgs("LOC STEPS STATE", new Integer[] { new Integer(0) });
    }
    
    /**
     * Marks steps active and sets stepFactor from a percentage, so 85 gives 0.85; stepsActive
     * follows only at the next updateState call past the hold.
     */
    void onStepsActive(final int type, final int stepFactorPercent, final int count, final int duration) {
        this.lastStepTime = this.currentTimeUtc;
        this.stepsState = 191;
        this.stepFactor = 0.01 * stepFactorPercent;
        Logger.audioLogWithArgs("LOC STEPS STATE", new Integer[] { new Integer(4) });
    }
    
    boolean isStepsActive() {
        return this.stepsActive;
    }
    
    /**
     * Steps count only while the accelerometer is fresh, and any stepsState other than 190 counts
     * as active.
     */
    void updateStepsActive() {
        if (!this.accUsable) {
            this.stepsActive = false;
        }
        else if (this.stepsState == 190) {
            this.stepsActive = false;
        }
        else {
            this.stepsActive = true;
        }
    }
    
    boolean isPaused() {
        return this.state == 91 || (this.state == 90 && this.previousState == 91);
    }
    
    /**
     * After reset, prevAccTime is -1, so delta is currentTimeUtc + 1; from a time of 2 onward the
     * accelerometer stays unusable until a sample arrives. accelerometerOverride forces it
     * unusable however fresh the data.
     */
    void onTimeUpdate(final double currentTimeUtc) {
        this.currentTimeUtc = currentTimeUtc;
        final double delta = this.currentTimeUtc - this.prevAccTime;
        if (delta < 3.0 && !this.accelerometerOverride) {
            this.accUsable = true;
            MovementStateTracker.log.debug("mTimeUTC=" + Logger.formatDouble(this.currentTimeUtc, 5) + ", mTimeLastAcc=" + Logger.formatDouble(this.prevAccTime, 5) + ", delta=" + Logger.formatDouble(delta, 1) + ": mIsAccUsable = true");
        }
        else {
            this.accUsable = false;
            MovementStateTracker.log.debug("mTimeUTC=" + Logger.formatDouble(this.currentTimeUtc, 5) + ", mTimeLastAcc=" + Logger.formatDouble(this.prevAccTime, 5) + ", delta=" + Logger.formatDouble(delta, 1) + ": mIsAccUsable = false");
        }
    }
    
    int getState() {
        return this.state;
    }
    
    void setThresholds(final ProfileTable thresholds) {
        this.thresholds = thresholds;
    }
}
