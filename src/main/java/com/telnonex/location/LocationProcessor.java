/*
 * Turns raw position fixes, accelerometer samples and step events into a stream of filtered
 * location samples for a LocationManager2 receiver. In position mode 3, pushSample runs each fix
 * through a four-state signal machine (idle, no signal, acquiring, active) held in mGPSState and
 * mirrored in the low bits of mStatusFlags. Once a fix is active it passes through preProcess,
 * filterSample (a four-state Kalman filter over lat, lon and their rates), postProcess and
 * pushOutput, which appends a sample to mOutputBuffer. Step, activity and state callbacks can
 * force extra points through forceOutputAt, and outputs wait in the buffer until drainOutputs
 * delivers them. Other position modes skip the machine and go through pushWps.
 */
package com.telnonex.location;

import com.telnonex.support.DigitalFilter;
import com.telnonex.support.Logger;
import com.telnonex.support.MathUtils;
import com.telnonex.support.MathUtils2;
import com.telnonex.support.Matrix;
import com.telnonex.support.RollingStats;

import unnamed.BitMask;
import unnamed.CalorieCalibrator;
import unnamed.GeoMath;
import unnamed.GpsFixImpl;
import unnamed.LocationSample;
import unnamed.SensorRegistry;

public class LocationProcessor {
    private static final Logger logger = Logger.getLogger(LocationProcessor.class);

    // Kalman covariance noise config
    private static final double[][] noiseData = new double[][]{{0.1,0.0,0.015,0.0},{0.0,0.1,0.0,0.015},{0.015,0.0,0.032,0.0},{0.0,0.015,0.0,0.032}};
    /**
     * Used only in beginActive, scaled by 2, as the starting state covariance. The state order is
     * lat, lon, lat rate, lon rate, so the 0.015 off-diagonal entries pair each position with its
     * own rate.
     */
    private static final Matrix noiseCovariance = new Matrix(4,4,noiseData);
    /**
     * Numerator and denominator coefficients, in the order DigitalFilter takes them, for
     * mAltitudeFilter, which pushOutput applies to the median altitude.
     */
    private static final double[] filterNumerator = new double[]{0.138177932834176,0.255986968759325,0.138177932834176};
    private static final double[] filterDenominator = new double[]{1.0,-0.751966810569996,0.284922880273996};

    /**
     * onMessage compares these codes by reference, so callers must pass these exact Integer
     * objects; an equal value boxed elsewhere matches no branch.
     */
    static final Integer MESSAGE_PAUSE = new Integer(-10);
    static final Integer MESSAGE_RESUME = new Integer(-11);
    static final Integer MESSAGE_SUSPEND = new Integer(-12);
    static final Integer MESSAGE_UPDATE_TIME = new Integer(-13);

    // State Variables
    double mMaxSampleDtWallTime;
    /**
     * GPS state as setGPSState logs it: 0 idle, 1 no signal, 2 acquiring, 3 active; only
     * setGPSState and pushWps write it.
     */
    private int mGPSState;
    CalorieCalibrator mCalorieCalibrator;
    /**
     * Called at most once per output gap from updateTime; null means no notification.
     */
    TimeListener timeListener;
    private LocationSample mPhonePositionRecord;
    private GpsFixImpl mOutRawData;
    /**
     * Wall-clock seconds of the previous fix, used by pushSample to track the largest wall-clock
     * gap between fixes.
     */
    double mLastRawTime;
    private GpsFixImpl mLastRawData;
    /**
     * When set, the first fix with no output yet goes straight to ACTIVE in pushSample, skipping
     * the accuracy gates.
     */
    private boolean mForceActive;
    /**
     * Largest fix-time gap between consecutive fixes since the last non-static output; pushOutput
     * stores it as a bin and zeroes it.
     */
    double mMaxSampleDt;
    private int mAcquireCount;
    private GpsFixImpl mCurrentRawData;
    /**
     * Becomes true the first time preProcess sees a fix with a heading or one far enough from
     * mOutRawData; until then ACTIVE fixes are ignored.
     */
    private boolean mProcessingStarted;
    double mCurrentRawTime;
    private int mNoSignalCount;
    private boolean mUserModeViolating;
    private int mUserMode;
    private GpsFixImpl mLastInputData;
    private boolean mPowerSaver;
    private boolean mIsStopped;
    private double mAcquireStartTime;
    private int mCountStopped;
    private boolean mIsFastMoving;
    private double mNoSignalStartTime;
    private int mCountFastMoving;
    private boolean mIsFlagAActive;
    private double mUserModeViolationStartTime;
    private int mInputCount;
    private boolean mIsFlagCActive;
    private double mStoppedAvgTime;
    private int mValidCadence;
    private boolean mIsFlagBActive;
    private double mFastMovingAvgTime;
    private int mStepCount;
    private boolean mHasElevation;
    private double mFlagAAvgTime;
    private int mStepStateCount;
    /**
     * Only when this is true does filterSample write the filtered lat and lon into the output;
     * speed and heading are always filtered.
     */
    private boolean mKalmanFilterFlag;
    private double mFlagCAvgTime;
    /**
     * True when an accelerometer sample arrived within 2 s of the last updateTime; pushOutput sets
     * bit 27 when it is false.
     */
    private boolean mLastActiveState;
    /**
     * Set by forceOutput so that the next ordinary point in postProcess bypasses the time and
     * distance throttle once.
     */
    private boolean mSkipNextOutput;
    private double mSmoothAltitude;
    private double mKalmanSpeed;
    private boolean mHasFixSample;
    private double mStepDistance;
    /**
     * Time of the most recent point postProcess or pushWps chose to emit; the throttle measures
     * getMinOutputInterval from it.
     */
    private double mLastOutputTime;
    /**
     * Bit field copied into each output's startMins: bits 0-3 one-hot state (1 idle, 2 acquiring,
     * 4 active, 8 no signal), bit 4 slow, bits 5-6 speed class, bit 7 stopped hysteresis, bit 8
     * stopped output, bits 10-14 user mode, bits 24-25 position mode, bit 26 set only during the
     * forced point on leaving active, bit 27 no recent accelerometer sample, bit 28 GPS lost, bit
     * 29 not moving.
     */
    private int mStatusFlags = 1;
    private final SignalQuality mSignalQuality = new SignalQuality();
    private ProfileTable mProfileTable = new ProfileTable();
    /**
     * Three views of the same fixes: bulk sees every fix, segment only fixes while bulk is not
     * stationary, spaced only fixes at least 3 s and 10 m apart.
     */
    private TrackFilter mBulkTracking = new TrackFilter();
    private TrackFilter mSegmentTracking = new TrackFilter();
    private TrackFilter mSpacedTracking = new TrackFilter();
    /**
     * Previous accepted fix in pushWps, for its point-to-point speed; a zero timeSec means none
     * yet.
     */
    private GpsFixImpl mFirstGPSData = new GpsFixImpl();
    private SpeedEstimator mSpeedEstimator = new SpeedEstimator();
    private MovementStateTracker mLocationStateTracking = new MovementStateTracker();
    /**
     * Last position postProcess handled with an existing output; forceOutput re-emits it, and a
     * zero timeSec means nothing to re-emit.
     */
    private GpsFixImpl mLastSegmentOutData = new GpsFixImpl();
    /**
     * Speed in m/s and heading in degrees that pushOutput stamps on every output; heading -1 means
     * none known.
     */
    private SpeedHeading mCurrentLocationSpeed = new SpeedHeading();
    private double[] mFilterHistory = new double[10];
    /**
     * Guards creating, replacing and shutting down mLocationPusher, which enableSamples and
     * onMessage do from different threads.
     */
    private Object mMutex = new Object();
    private LocationManager2 mCoreReceiver;
    private RollingStats mAltitudeAverage;
    private DigitalFilter mAltitudeFilter;
    private RollingStats mSpeedAverage;
    private KalmanFilter mKalmanFilter;
    private Matrix mKalmanTransition;
    private Matrix mKalmanMeasurementH;
    private Matrix mKalmanMeasurement;
    private Matrix mKalmanZ;
    private Matrix mKalmanZSmall;
    /**
     * Holds up to four input fixes; preProcess appends and filterSample drains them in arrival
     * order.
     */
    private SampleBuffer mInputBuffer;
    /**
     * Up to 15 outputs awaiting delivery; its latest entry is the reference for every distance,
     * time and stopped check.
     */
    private LocationRingBuffer mOutputBuffer;
    private RollingStats mOutCalAverage;
    private RollingStats mFixSpeedHistory;
    private RollingStats mCurveAverage;
    private double mCurrentTime;
    private double mPreviousTime;
    private double mLastAccelSampleTime;
    private int mOutputCount;
    /**
     * Set the first time ACTIVE output begins so the seed point is added once;
     * initLocationVariables does not clear it. The second flag chooses between replaying
     * mPhonePositionRecord and building the seed from the fix.
     */
    private boolean mHasDeliveredReference;
    private boolean mHasDeliveryReference;
    private int mPositionMode;
    /**
     * Metres within which postProcess snaps a fix onto the last output or, for ordinary points,
     * suppresses it.
     */
    private double mMatchRadius;
    private double mMinOutputDelta;
    private double mMinMoveDistance;
    /**
     * Set when the time listener fires in updateTime and cleared by every pushOutput, so the
     * listener fires at most once between outputs.
     */
    boolean startNotified;
    private LocationSampler mInternalPositioning;
    private LocationSampler mInternalNonGPSPositioning;
    private LocationPusher mLocationPusher;

    public interface TimeListener {
        void onTime( double timeSec );
    }

    /**
     * Has no body, so every call below has no effect whatever its argument.
     */
    private void onGpsHint(boolean processed) {

    }

    // Converts a velocity in degrees/sec (lat, lon) to a speed in m/s and a heading in degrees
    private static SpeedHeading projectVelocity( double speedLat, double speedLon, double lat ) {
        SpeedHeading result = new SpeedHeading();
        // North and east components in m/s: a lat rate of 1e-5 deg/s gives about 1.113 m/s north,
        // and the east term is scaled by cos(lat) because a degree of longitude narrows away from
        // the equator.
        double north = Math.toRadians(speedLat) * 6378137.0d;
        double east = Math.cos(Math.toRadians(lat)) * 6378137.0d * Math.toRadians(speedLon);
        double speed = Math.sqrt(north * north + east * east);
        double angle = MathUtils2.atan2(east, north) * 180.0d / 3.141592653589793d;
        // Negative angles are wrapped by adding 360, so -90 becomes 270 and the heading stays in
        // the 0 to 360 range.
        double heading = angle < 0.0d ? angle + 360.0d : angle;
        result.speed = speed;
        result.heading = heading;
        result.valid = false;
        return result;
    }

    // Private Classes

    private static class SpeedHeading {
        double speed;
        boolean valid;
        double heading;
    }

    /**
     * Defaults to position mode 3, the only mode that runs the GPS state machine and the Kalman
     * path.
     */
    LocationProcessor( LocationManager2 coreReceiver ) {
        this(coreReceiver, 3);
    }

    LocationProcessor( LocationManager2 coreReceiver, int mode ) {
        this.mCoreReceiver = coreReceiver;
        // Window sizes: 7 altitudes for the median, 40 raw speeds whose maximum selects the Kalman
        // noise regime, 2 fix speeds for the previous-value lookup, 7 output speeds for the
        // increase limit, and 6 bearing changes for curve detection.
        this.mAltitudeAverage = new RollingStats(7);
        this.mAltitudeFilter = new DigitalFilter(filterNumerator, filterDenominator);
        this.mSpeedAverage = new RollingStats(40);
        this.mKalmanFilter = new KalmanFilter(4);
        this.mKalmanTransition = Matrix.identity(4);
        this.mKalmanMeasurementH = Matrix.identity(4);
        this.mKalmanMeasurement = Matrix.identityRectangular(2, 4);
        this.mKalmanZ = new Matrix(4, 1);
        this.mKalmanZSmall = new Matrix(2, 1);
        this.mInputBuffer = new SampleBuffer(4);
        this.mOutputBuffer = new LocationRingBuffer(15);
        this.mOutCalAverage = new RollingStats(7);
        this.mFixSpeedHistory = new RollingStats(2);
        this.mCurveAverage = new RollingStats(6);
        this.mCurrentTime = 0.0d;
        this.mPreviousTime = 0.0d;
        this.mLastAccelSampleTime = 0.0d;
        this.mOutputCount = 0;
        this.mHasDeliveredReference = false;
        this.mHasDeliveryReference = false;
        this.mOutputBuffer.clear();
        this.mStatusFlags = 0;
        // setGPSEnabled runs before setGPSState because updateFlags reads the signal limits.
        // mStatusFlags is zeroed just above so the flags are rebuilt from scratch.
        setGPSEnabled(false);
        // mGPSState is still 0, so this takes only the IDLE branch, which reads no fix; the
        // NO_SIGNAL and ACQUIRING branches read mCurrentRawData, which stays null until pushSample
        // runs.
        setGPSState(0);
        setUserMode(2);
        this.mPositionMode = mode;
        this.mMatchRadius = 10.0d;
        this.mMinOutputDelta = -1.0d;
        this.mLocationStateTracking.setThresholds(this.mProfileTable);
        // getMinMoveDistance is the distance an output must move to count as moved in pushOutput.
        this.mMinMoveDistance = this.mProfileTable.getMinMoveDistance();
        this.startNotified = false;
        initLocationVariables();
        // The two samplers are created with the ids that findSource maps back to them; only the
        // first gets the profile's max-speed filter.
        this.mInternalPositioning = new LocationSampler(this, -459);
        this.mInternalPositioning.setMaxSpeedFilter(this.mProfileTable);
        this.mInternalNonGPSPositioning = new LocationSampler(this, -460);
        // The pusher thread starts without pushing and blocks until startPushing is called from
        // onMessage, or until enableSamples replaces it.
        this.mLocationPusher = new LocationPusher();
        this.mLocationPusher.start();
    }

    /**
     * Maps the two source ids used in the constructor back to their samplers; any other id yields
     * null.
     */
    public LocationSampler findSource(int source) {
        switch (source) {
            case -460:
                return this.mInternalNonGPSPositioning;
            case -459:
                return this.mInternalPositioning;
            default:
                return null;
        }
    }

    public PulseListener getPulseListener() {
        return PulseListener.getInstance(this);
    }

    /**
     * Clears per-session state: input buffer, movement tracker, acquire and no-signal timers, step
     * data, hysteresis flags, gap trackers and speed statistics. The output buffer, Kalman filter,
     * TrackFilter instances, mGPSState, mStatusFlags, mProcessingStarted and
     * mHasDeliveredReference are left as they are, so their history carries across a reset.
     */
    private void initLocationVariables() {
        logger.debug("Resetting location processor");
        this.mInputBuffer.clear();
        this.mLocationStateTracking.reset();
        this.mAcquireStartTime = 0.0d;
        this.mAcquireCount = 0;
        this.mNoSignalStartTime = 0.0d;
        this.mNoSignalCount = 0;
        this.mCurrentLocationSpeed.speed = 0.0d;
        this.mCurrentLocationSpeed.heading = -1.0d;
        this.mCurrentLocationSpeed.valid = false;
        this.mKalmanSpeed = 0.0d;
        this.mStepCount = 0;
        this.mStepDistance = 0.0d;
        this.mValidCadence = 0;
        this.mSpeedAverage.clear();
        this.mIsStopped = false;
        this.mCountStopped = 0;
        this.mStoppedAvgTime = 0.0d;
        this.mIsFastMoving = false;
        this.mCountFastMoving = 0;
        this.mFastMovingAvgTime = 0.0d;
        this.mIsFlagAActive = false;
        this.mFlagAAvgTime = 0.0d;
        this.mIsFlagCActive = false;
        this.mFlagCAvgTime = 0.0d;
        this.mIsFlagBActive = false;
        this.mInputCount = 0;
        this.mMaxSampleDtWallTime = 0.0d;
        this.mLastRawTime = 0.0d;
        this.mMaxSampleDt = 0.0d;
        this.mCurrentRawTime = 0.0d;
        this.mUserModeViolating = false;
        this.mLastOutputTime = 0.0d;
        this.mLastSegmentOutData.clear();
        this.mSkipNextOutput = false;
        this.mFirstGPSData.clear();
    }

    int getPositionMode() {
        return this.mPositionMode;
    }

    /**
     * Stores the flag in mPowerSaver, which lets IDLE and NO_SIGNAL accept fixes with negative
     * speed. It switches the profile's fast mode before reading the active accuracy limits and max
     * gap from it, so the signal limits match the new mode.
     */
    void setGPSEnabled( boolean enabled ) {
        this.mPowerSaver = enabled;
        this.mProfileTable.setFastMode(enabled);
        this.mSignalQuality.setAccuracyLimits(this.mProfileTable.getActiveMaxHAcc(), this.mProfileTable.getActiveMaxVAcc());
        this.mSignalQuality.setMaxGap(this.mProfileTable.getDurationA());
    }

    /**
     * Selects the profile row and tracker mode for the user mode; postProcess calls it with 0
     * after a sustained speed violation. Setting the same mode again only adds a log line. With a
     * tracked profile, clearing mHasElevation makes the next pushOutput capture a new held
     * altitude.
     */
    void setUserMode( int userMode ) {
        logger.debug("LocationProcessor: User Mode Set to: " + userMode);
        if (this.mUserMode == userMode) {
            logger.debug("Possible bug: Setting to same mode as before");
        }
        this.mUserMode = userMode;
        this.mProfileTable.setCurrentIndex(userMode);
        this.mLocationStateTracking.setLocationMode(userMode);
        if (this.mProfileTable.isTracked()) {
            this.mHasElevation = false;
        }
    }

    int getUserMode() {
        return this.mUserMode;
    }

    /**
     * Builds an output sample from a fix: altitudeBaro carries the fix time, barSteps the speed in
     * rounded cm/s (1.234 m/s gives 123, a negative speed gives 0), flags the truncated cm/s as a
     * short, and type the heading truncated to whole degrees. Counts, quality and stride start at
     * zero, and pushOutput overwrites most of them afterwards.
     */
    private LocationSample toOutput( GpsFixImpl in ) {
        LocationSample outSample = new LocationSample();
        outSample.altitudeBaro = in.timeSec;
        outSample.fix = new GpsFixImpl(in);
        outSample.fix.satellites = 0;
        outSample.quality = 0;
        outSample.satellites = 0;
        outSample.barSteps = in.speed > 0.0d ? (int) ((in.speed * 100.0d) + 0.5d) : 0;
        outSample.flags = (short) ((int) (in.speed * 100.0d));
        outSample.type = (int) in.heading;
        outSample.stride = 0;
        outSample.speedRaw = 0.0d;
        outSample.startMins = 0;
        outSample.mode = 0;
        return outSample;
    }

    /**
     * Records mCurrentTime as the last accelerometer time, which updateTime uses to set
     * mLastActiveState. Only position mode 3 forwards the sample, with its millisecond time
     * converted to seconds.
     */
    synchronized void newSenorSamplePrivate( long timeMs, double accX, double accY, double accZ ) {
        this.mLastAccelSampleTime = this.mCurrentTime;
        if (this.mPositionMode == 3) {
            this.mLocationStateTracking.addAccelerometerSample(timeMs / 1000.0d, accX, accY, accZ);
        }
    }

    /**
     * Seeds the ACTIVE state from the fix that completed acquisition. It resets the input buffer,
     * sets the Kalman state and covariance, primes the movement tracker, adds the one-time
     * reference point, picks the tracker state and pushes a type-1 point. mOutRawData and
     * mLastOutputTime then anchor preProcess's start distance and postProcess's throttle.
     */
    void beginActive( GpsFixImpl in ) {
        boolean is_stopped = false;
        this.mInputBuffer.clear();
        SpeedHeading speedheading = new SpeedHeading();
        speedheading.heading = in.heading;
        speedheading.valid = false;
        // The reported speed counts only when both speed and heading are non-negative. It is then
        // capped at getMaxDelta and forced to 0 in user modes 1 and 2.
        speedheading.speed = !(in.speed < 0.0d) && !(in.heading < 0.0d) ? in.speed : 0.0d;
        if (speedheading.speed > this.mProfileTable.getMaxDelta()) {
            speedheading.speed = this.mProfileTable.getMaxDelta();
        }
        if (this.mUserMode == 1 || this.mUserMode == 2) {
            speedheading.speed = 0.0d;
        }
        this.mCurrentLocationSpeed = speedheading;
        // Converts m/s to degrees per second of arc, then splits the result by heading. For
        // example, 10 m/s due east gives about 9.0e-5 deg/s, all of it in the lon rate; dividing
        // by cos(lat) gives about 1.8e-4 deg/s at latitude 60.
        double speed_deg_sec = (speedheading.speed / 6378137.0d) * Math.toDegrees(1.0d);
        double speed_lat = Math.cos(Math.toRadians(speedheading.heading)) * speed_deg_sec;
        double speed_lon = (speed_deg_sec * Math.sin(Math.toRadians(speedheading.heading))) / Math.cos(Math.toRadians(in.lat));
        Matrix s = Matrix.vector(4);
        s.set(0, 0, in.lat);
        s.set(1, 0, in.lon);
        s.set(2, 0, speed_lat);
        s.set(3, 0, speed_lon);
        Matrix pk = noiseCovariance.scale(2.0d);
        this.mKalmanFilter.setState(s, pk);
        this.mInputBuffer.seedWith(in);
        this.mLocationStateTracking.updateSpeed(speedheading.speed, in.timeSec);
        this.mLocationStateTracking.processSample(in);
        // With a stored record, that record is replayed, and its stopped flag is inherited only
        // when this fix is within 100 m and 600 s of it. Otherwise the fix itself becomes the
        // seed, marked with bit 2, and is flagged stopped when its speed is not positive.
        if (!this.mHasDeliveredReference) {
            this.mHasDeliveredReference = true;
            if (this.mHasDeliveryReference) {
                this.mOutputBuffer.addAndDiscard(this.mPhonePositionRecord);
                double d = GeoMath.sphericalDistance(this.mPhonePositionRecord.getLat(), this.mPhonePositionRecord.getLon(), in.lat, in.lon);
                double dt = in.timeSec - this.mPhonePositionRecord.altitudeBaro;
                is_stopped = d < 100.0d && dt < 600.0d ? isStoppedFlag(this.mPhonePositionRecord.startMins) : false;
                logger.debug("Ref. Location: " + Logger.formatDouble(this.mPhonePositionRecord.getAltitudeBaro(), 5) + " s: (" + Logger.formatDouble(this.mPhonePositionRecord.getLat(), 6) + ", " + Logger.formatDouble(this.mPhonePositionRecord.getLon(), 6) + ")");
            } else {
                LocationSample out = toOutput(in);
                out.startMins |= 4;
                if (in.speed <= 0.0d) {
                    is_stopped = true;
                }
                out.startMins = withStoppedFlag(out.startMins, is_stopped);
                this.mOutputBuffer.addAndDiscard(out);
            }
        }
        // The tracker state follows the seed: stopped gives 90, user modes other than 1 and 2 give
        // 92, and modes 1 and 2 give 91.
        if (is_stopped) {
            this.mLocationStateTracking.setState(90, in.timeSec);
        } else if (this.mUserMode != 1 && this.mUserMode != 2) {
            this.mLocationStateTracking.setState(92, in.timeSec);
        } else {
            this.mLocationStateTracking.setState(91, in.timeSec);
        }
        // Type 1 point at the seed position; pushOutput's debug log labels type 1 as START and
        // type 2 as END.
        pushOutput2(in, 1, is_stopped);
        this.mOutRawData = new GpsFixImpl(in);
        this.mLastOutputTime = in.timeSec;
    }

    /**
     * Changes mGPSState and rebuilds the state bits. Leaving ACTIVE for NO_SIGNAL first pushes a
     * forced type-2 point at the current fix time, reusing the last output speed, and restarts
     * altitude smoothing. Bit 26 is set before that point so pushOutput marks it as GPS lost and
     * not moving, and the mask below clears it again, so only that point carries it.
     */
    private void setGPSState( int state ) {
        if (this.mGPSState == 3 && state == 1) {
            this.mStatusFlags |= 67108864;
            forceOutputAt(this.mCurrentRawData.timeSec, 2, -1.0d, 1);
            this.mAltitudeAverage.clear();
            this.mAltitudeFilter.reset();
        }
        this.mGPSState = state;
        // updateFlags runs after mGPSState changes because the speed class it writes depends on
        // the new state.
        updateFlags();
        // Clears the four one-hot state bits and bit 26 before setting the bit for the new state.
        this.mStatusFlags &= -16;
        this.mStatusFlags &= -67108865;
        switch (state) {
            case 0:
                Logger.audioLog("GPS IDLE");
                this.mStatusFlags |= 1;
                logger.debug("State = IDLE, flags = " + this.mStatusFlags);
                return;
            case 1:
                Logger.audioLog("GPS NO_SIGNAL");
                this.mStatusFlags |= 8;
                logger.debug("State = NO_SIGNAL, flags = " + this.mStatusFlags);
                // NO_SIGNAL restarts its timer at the current fix and wipes session state through
                // initLocationVariables. That also zeroes mInputCount, so the next accepted fix
                // counts as the first.
                this.mNoSignalStartTime = this.mCurrentRawData.timeSec;
                this.mNoSignalCount = 0;
                initLocationVariables();
                return;
            case 2:
                this.mStatusFlags |= 2;
                logger.debug("State = ACQUIRING, flags = " + this.mStatusFlags);
                this.mAcquireStartTime = this.mCurrentRawData.timeSec;
                this.mAcquireCount = 0;
                return;
            case 3:
                Logger.audioLog("GPS ACTIVE");
                this.mStatusFlags |= 4;
                logger.debug("State = ACTIVE, flags = " + this.mStatusFlags);
                return;
            default:
                return;
        }
    }

    /**
     * Feeds each fix to the TrackFilter views and updates the hysteresis flags: mIsFlagCActive
     * from vertical accuracy, mIsStopped from abrupt fix speed changes, and, while the bulk
     * tracker is not stationary, mIsFastMoving, mIsFlagAActive and mIsFlagBActive. All timing uses
     * mCurrentTime, so the flags age with fix time, not wall time.
     */
    void updateSpeedStats( GpsFixImpl d ) {
        this.mBulkTracking.update(d);
        Logger.audioLogWithArgs("Apple V", new Double[]{new Double(2.23693629d * d.getSpeed())});
        Logger.audioLogWithArgs("Raw dist", new Double[]{new Double(this.mBulkTracking.segmentDistance)});
        Logger.audioLogWithArgs("Raw dT (cs)", new Double[]{new Double(this.mBulkTracking.timeDelta * 100.0d)});
        Logger.audioLogWithArgs("Raw V (mph)", new Double[]{new Double(2.23693629d * this.mBulkTracking.lastSpeed)});
        Logger.audioLogWithArgs("Raw Vavg (mph)", new Double[]{new Double(2.23693629d * this.mBulkTracking.filteredSpeed)});
        Logger.audioLogWithArgs("Raw dV (mph)", new Double[]{new Double(2.23693629d * this.mBulkTracking.speedDelta)});
        Logger.audioLogWithArgs("RAW a (mps2)", new Double[]{new Double(Math.abs(this.mBulkTracking.accelRate))});
        // Flag C has no hold time: it follows each fix's vertical accuracy against the acquire
        // limit, and mFlagCAvgTime records only when it last switched on.
        boolean is_poor_vacc = d.vAcc > this.mProfileTable.getAcquireMaxVAcc();
        if (!this.mIsFlagCActive) {
            if (is_poor_vacc) {
                this.mIsFlagCActive = true;
                this.mFlagCAvgTime = this.mCurrentTime;
            }
        } else if (!is_poor_vacc) {
            this.mIsFlagCActive = false;
        }
        this.mSpeedAverage.add(d.speed);
        int count = this.mBulkTracking.sampleCount;
        double last_fix_speed = this.mBulkTracking.lastFixSpeed;
        double fix_speed_spread = this.mBulkTracking.fixSpeedStats.getStdDev();
        double speed_delta = this.mBulkTracking.speedDelta;
        double a = this.mBulkTracking.accelRate;
        this.mFixSpeedHistory.add(this.mBulkTracking.lastFixSpeed);
        double prev_fix_speed = this.mFixSpeedHistory.sampleAt(-1);
        double max_fix_speed = Math.max(prev_fix_speed, this.mBulkTracking.lastFixSpeed);
        boolean is_stopped;
        // Thresholds are in m/s: 13.4112 is 30 mph, 17.8816 is 40 mph, 6.7056 is 15 mph and 4.4704
        // is 10 mph. The first branch fires when lastFixSpeed drops to zero from a positive
        // previous value with a large change.
        if ((count > 0 && ((last_fix_speed == 0.0d && prev_fix_speed > 0.0d && Math.abs(speed_delta) > 13.4112d) || ((max_fix_speed >= 17.8816d && Math.abs(speed_delta) >= 6.7056d && Math.abs(a) > 4.0d) || (max_fix_speed >= 17.8816d && Math.abs(speed_delta) >= 4.4704d && Math.abs(a) > 7.0d))))) {
            is_stopped = true;
        } else {
            is_stopped = false;
        }
        // Once set, mIsStopped holds while triggers continue, and each trigger restarts its timer
        // and count. It clears after 25 s without a trigger, or after 10 s with more than four
        // non-triggering fixes and a fix speed spread under 1.34112. For example, with a trigger
        // at 100 s and quiet fixes each second after it, the fix at 111 s has dt 11 and count 11,
        // so a low spread clears the flag.
        if (!this.mIsStopped) {
            if (is_stopped) {
                this.mIsStopped = true;
                this.mStoppedAvgTime = this.mCurrentTime;
                this.mCountStopped = 0;
            }
        } else if (!is_stopped) {
            double dt_stopped = this.mCurrentTime - this.mStoppedAvgTime;
            this.mCountStopped++;
            if (dt_stopped > 25.0d) {
                this.mIsStopped = false;
            } else if (dt_stopped > 10.0d && this.mCountStopped > 4 && fix_speed_spread < 1.34112d) {
                this.mIsStopped = false;
            }
        } else {
            this.mStoppedAvgTime = this.mCurrentTime;
            this.mCountStopped = 0;
        }
        // Mirrors mIsStopped into bit 7 of mStatusFlags.
        setSlowFlag(this.mIsStopped);
        if (!this.mBulkTracking.stationary) {
            this.mSegmentTracking.update(d);
            double unqV = this.mSegmentTracking.lastSpeed;
            double unqAvg = this.mSegmentTracking.filteredSpeed;
            double unqA = this.mSegmentTracking.accelRate;
            Logger.audioLogWithArgs("Unique V (mph)", new Double[]{new Double(2.23693629d * unqV)});
            Logger.audioLogWithArgs("Unique VAvg (mph)", new Double[]{new Double(2.23693629d * unqAvg)});
            Logger.audioLogWithArgs("Unique A (mps2)", new Double[]{new Double(unqA)});
            double speed_diff = Math.abs(unqV - unqAvg);
            double abs_accel = Math.abs(unqA);
            // Fast movement means the segment speed differs from its filtered average by at least
            // the cruise speed, or the acceleration exceeds the profile limit.
            boolean is_fast_moving = speed_diff >= this.mProfileTable.getCruiseSpeed() || abs_accel > this.mProfileTable.getAccelLimit();
            Logger.audioLogWithArgs("Unique dV (mph)", new Double[]{new Double(speed_diff * 2.23693629d)});
            // The flag clears only after more than 10 s since the last trigger together with more
            // than four non-triggering fixes; each trigger restarts both.
            if (!this.mIsFastMoving) {
                if (is_fast_moving) {
                    this.mIsFastMoving = true;
                    this.mFastMovingAvgTime = this.mCurrentTime;
                    this.mCountFastMoving = 0;
                }
            } else if (!is_fast_moving) {
                double delta = this.mCurrentTime - this.mFastMovingAvgTime;
                this.mCountFastMoving++;
                if (delta > 10.0d && this.mCountFastMoving > 4) {
                    this.mIsFastMoving = false;
                }
            } else {
                this.mFastMovingAvgTime = this.mCurrentTime;
                this.mCountFastMoving = 0;
            }
            // Flag A trips when fix speed is under 10 while the segment tracker's segmentDistance
            // exceeds 15. It clears once 10 s pass with no new trigger.
            boolean is_bad_speed_time = d.speed < 10.0d && this.mSegmentTracking.segmentDistance > 15.0d;
            if (!this.mIsFlagAActive) {
                if (is_bad_speed_time) {
                    this.mIsFlagAActive = true;
                    this.mFlagAAvgTime = this.mCurrentTime;
                    Logger.audioLog("Sticky Start");
                    logger.debug("Sticky Start: " + Logger.formatDouble(this.mCurrentTime, 6));
                }
            } else if (is_bad_speed_time) {
                this.mFlagAAvgTime = this.mCurrentTime;
            } else if (this.mCurrentTime - this.mFlagAAvgTime > 10.0d) {
                this.mIsFlagAActive = false;
                Logger.audioLog("Sticky End");
                logger.debug("Sticky End: " + Logger.formatDouble(this.mCurrentTime, 6));
            }
            int spaced_count = this.mSpacedTracking.sampleCount;
            double delta_sec = spaced_count == 0 ? 0.0d : d.timeSec - this.mLastRawData.timeSec;
            double a_dist = spaced_count == 0 ? 0.0d : GeoMath.distance(this.mLastRawData, d);
            // The first fix always enters; later ones need at least 3 s and at least 10 m from the
            // last spaced fix. So 2 s and 20 m is skipped, as is 5 s and 6 m.
            if (spaced_count == 0 || !(delta_sec < 3.0d) && !(a_dist < 10.0d)) {
                this.mLastRawData = new GpsFixImpl(d);
                this.mSpacedTracking.update(d);
                this.mSpeedEstimator.updateSpeed(this.mSpacedTracking);
                Logger.audioLogWithArgs("Spaced V (mph)", new Double[]{new Double(2.23693629d * this.mSpacedTracking.lastSpeed)});
                Logger.audioLogWithArgs("Spaced VAvg (mph)", new Double[]{new Double(2.23693629d * this.mSpacedTracking.filteredSpeed)});
                Logger.audioLogWithArgs("Spaced a (mps2)", new Double[]{new Double(this.mSpacedTracking.accelRate)});
                this.mCurveAverage.add(this.mSpacedTracking.bearingDelta);
                // A curve needs three strong bearing changes, all in the same direction
                boolean is_curve = true;
                if (this.mCurveAverage.getCount() >= 3) {
                    boolean first_positive = false;
                    for (int i = 0; i < 3; i++) {
                        double average = this.mCurveAverage.sampleAt(-i);
                        if (Math.abs(average) < 10.0d) {
                            is_curve = false;
                            break;
                        }
                        boolean is_positive = average > 0.0d;
                        if (i == 0) {
                            first_positive = is_positive;
                        } else if (is_positive != first_positive) {
                            is_curve = false;
                            break;
                        }
                    }
                } else {
                    is_curve = false;
                }
                if (is_curve) {
                    logger.debug("Curve @ " + Logger.formatDouble(this.mSpacedTracking.lastTime, 5) + " secs:");
                    for (int i2 = 0; i2 < 3; i2++) {
                        logger.debug(Integer.toString(-i2) + ": " + Logger.formatDouble(this.mCurveAverage.sampleAt(-i2), 1));
                    }
                }
                // Flag B is refreshed only on spaced fixes, so it keeps its last value between
                // them.
                this.mIsFlagBActive = is_curve;
            }
        }
    }

    /**
     * Entry point for each fix. Modes other than 3 divert to pushWps. Otherwise it updates timing
     * and signal statistics, may force ACTIVE on the first output, and applies the accuracy gates
     * and the first state switch. Surviving fixes reach updateSpeedStats and, after the input
     * throttle, a second switch that counts acquisition progress and feeds preProcess. It is
     * synchronized with updateTime and the step callbacks, which share these fields.
     */
    synchronized void pushSample( GpsFixImpl d ) {
        logger.debug("In push(LocationSample)(): " + d.getTimeSec() + "s");
        if (this.mPositionMode != 3) {
            pushWps(d);
            return;
        }
        // Once a real fix has arrived, the non-GPS sampler is switched off, and enableSamples no
        // longer switches it back on.
        if (this.mHasFixSample && this.mInternalNonGPSPositioning.isEnabled()) {
            this.mInternalNonGPSPositioning.enableSamples(false);
        }
        // Fixes with satellites 10004 are wrapped and delivered at once. They skip the state
        // machine and the output buffer, and they do not set mHasFixSample.
        if (d.satellites == 10004) {
            LocationSample testSample = toOutput(d);
            testSample.fix.satellites = 10004;
            logger.debug("1: time: " + testSample.fix.timeSec + " lat: " + testSample.fix.lat + " lon: " + testSample.fix.lon);
            this.mCoreReceiver.deliverLocation(testSample);
            return;
        } else if (d.timeSec <= 0.0d) {
            setGPSState(0);
            initLocationVariables();
            return;
        }
        double now = ((double) System.currentTimeMillis()) * 0.001d;
        if (d.satellites != 10004) {
            this.mHasFixSample = true;
        }
        this.mCurrentRawData = new GpsFixImpl(d);
        this.mCurrentTime = d.timeSec;
        // Tracks the largest gap between consecutive fixes in fix time, and separately on the wall
        // clock in whole seconds, truncated by the long cast (1.9 s counts as 1). pushOutput
        // reports and resets the fix-time value.
        if (this.mCurrentRawTime != 0.0d) {
            double delta = d.timeSec - this.mCurrentRawTime;
            this.mMaxSampleDt = !(delta > this.mMaxSampleDt) ? this.mMaxSampleDt : delta;
        }
        this.mCurrentRawTime = d.timeSec;
        if (this.mLastRawTime != 0.0d) {
            long wallDelta = (long) (now - this.mLastRawTime);
            this.mMaxSampleDtWallTime = wallDelta > this.mMaxSampleDtWallTime ? wallDelta : this.mMaxSampleDtWallTime;
        }
        this.mLastRawTime = now;
        this.mSignalQuality.updateFix(d);
        updateFlags();
        // With mForceActive set and nothing output yet, the first fix jumps straight to ACTIVE and
        // seeds the filter without any accuracy check.
        if (this.mForceActive && this.mOutputCount == 0) {
            setGPSState(3);
            beginActive(d);
            return;
        }
        // Negative accuracies count as unknown and fail both gates. acquirable uses getAcquireMaxHAcc
        // and getAcquireMaxVAcc; trackable uses the getActiveMaxHAcc and getActiveMaxVAcc limits.
        boolean acquirable = d.getHAcc() >= 0.0d && d.getVAcc() >= 0.0d && d.getHAcc() <= this.mProfileTable.getAcquireMaxHAcc() && d.getVAcc() <= this.mProfileTable.getAcquireMaxVAcc();
        boolean trackable = d.getHAcc() >= 0.0d && d.getVAcc() >= 0.0d && d.getHAcc() <= this.mProfileTable.getActiveMaxHAcc() && d.getVAcc() <= this.mProfileTable.getActiveMaxVAcc();
        double timeAverage = this.mSignalQuality.getTimeAverage();
        // IDLE moves to ACQUIRING and returns, so that fix never reaches updateSpeedStats.
        // NO_SIGNAL continues only when the same entry test passes; otherwise its timer restarts.
        // ACQUIRING drops to NO_SIGNAL on a fix that is not acquirable and returns. ACTIVE drops
        // to NO_SIGNAL on an untrackable fix but keeps going, so that fix is then handled by the
        // NO_SIGNAL case below.
        switch (this.mGPSState) {
            case 0:
                // mPowerSaver waives the non-negative speed requirement, and a signal time average
                // above getDurationB blocks entry.
                if (acquirable && (this.mPowerSaver || !(d.speed < 0.0d)) && !(timeAverage > this.mProfileTable.getDurationB())) {
                    setGPSState(2);
                }
                return;
            case 1:
                if (acquirable && (this.mPowerSaver || !(d.speed < 0.0d)) && !(timeAverage > this.mProfileTable.getDurationB())) {
                    break;
                }
                this.mNoSignalStartTime = d.timeSec;
                this.mNoSignalCount = 0;
                return;
            case 2:
                if (!acquirable) {
                    setGPSState(1);
                    return;
                }
                break;
            case 3:
                if (!trackable) {
                    setGPSState(1);
                }
                break;
            default:
                break;
        }
        if (this.mGPSState != 0) {
            updateSpeedStats(d);
            // The rest is skipped only when all of these hold together: bulk tracker stationary,
            // state ACTIVE, user mode 1 or 2, and steps active.
            if (!this.mBulkTracking.stationary || this.mGPSState != 3 || this.mUserMode != 2 && this.mUserMode != 1 || !this.mLocationStateTracking.isStepsActive()) {
                // A zero tracker delta counts as 0.3 s, which is above the 0.299999 cut below, so
                // such a fix is never dropped by that test.
                double delta = this.mBulkTracking.timeDelta == 0.0d ? 0.3d : this.mBulkTracking.timeDelta;
                // The first accepted input measures dt from time zero, and mLastInputData is only
                // set once a fix is accepted.
                double dt = this.mInputCount == 0 ? d.timeSec : d.timeSec - this.mLastInputData.timeSec;
                double min_dt = this.mProfileTable.getMinInputInterval();
                // After the first input, a point is dropped when it is closer than getMinInputInterval
                // seconds to the last accepted input and the tracker delta is under 0.3 s. Dropped
                // points have still reached updateSpeedStats above.
                if (this.mInputCount > 0 && dt < min_dt && delta < 0.299999d) {
                    logger.debug("Noise Control Input: Drop point: " + Logger.formatDouble(delta, 1) + " s < " + Logger.formatDouble(0.3d, 1));
                } else {
                    this.mInputCount++;
                    this.mLastInputData = new GpsFixImpl(d);
                    double currentTimeAverage = this.mSignalQuality.getTimeAverage();
                    double speed_diff = Math.abs(this.mSegmentTracking.lastSpeed - this.mSegmentTracking.filteredSpeed);
                    switch (this.mGPSState) {
                        case 0:
                            logger.error("push mGPSState cannot be IDLE");
                            onGpsHint(false);
                            break;
                        case 1:
                            this.mNoSignalCount++;
                            // Promotion to ACQUIRING needs more than 5 s since NO_SIGNAL began or
                            // last restarted, more than three counted fixes, and the segment
                            // speed, segment speed deviation, spaced speed and spaced acceleration
                            // all under the profile limits for index 0.
                            if (d.timeSec - this.mNoSignalStartTime > 5.0d && this.mNoSignalCount > 3 && this.mSegmentTracking.lastSpeed < this.mProfileTable.getPeakValue() && speed_diff < this.mProfileTable.getAvgSpeed()
                                    && this.mSpacedTracking.lastSpeed < this.mProfileTable.getRangeLimit(0) && Math.abs(this.mSpacedTracking.accelRate) < this.mProfileTable.getMaxAccel(0)) {
                                setGPSState(2);
                            }
                            break;
                        case 2:
                            if (acquirable && !(this.mSegmentTracking.lastSpeed >= this.mProfileTable.getPeakValue()) && !(speed_diff >= this.mProfileTable.getAvgSpeed())
                                    && !(this.mSpacedTracking.lastSpeed >= this.mProfileTable.getRangeLimit(0)) && !(Math.abs(this.mSpacedTracking.accelRate) >= this.mProfileTable.getMaxAccel(0))) {
                                // The acquire clock starts at the fix that entered ACQUIRING. With
                                // entry at 100 s, promotion needs a fix after 104 s, a fifth
                                // counted fix and a time average under getDurationC. Failing the
                                // accuracy gate or any speed limit drops back to NO_SIGNAL.
                                double acquire_dt = d.timeSec - this.mAcquireStartTime;
                                this.mAcquireCount++;
                                if (acquire_dt > 4.0d && this.mAcquireCount > 4 && currentTimeAverage < this.mProfileTable.getDurationC()) {
                                    setGPSState(3);
                                    beginActive(d);
                                }
                                break;
                            }
                            setGPSState(1);
                            break;
                        case 3:
                            // Active fixes within the accuracy and speed limits go to preProcess;
                            // any violation drops to NO_SIGNAL.
                            if (trackable && !(this.mSegmentTracking.lastSpeed >= this.mProfileTable.getPeakValue()) && !(this.mSpacedTracking.lastSpeed >= this.mProfileTable.getRangeLimit(0))
                                    && !(Math.abs(this.mSpacedTracking.accelRate) > this.mProfileTable.getMaxAccel(0))) {
                                preProcess(d);
                                break;
                            }
                            setGPSState(1);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * PAUSE, SUSPEND and RESUME all start the pusher's one-second timer. UPDATE_TIME stops it and
     * then, outside the lock, delivers a status sample with the current flags. Every pusher access
     * holds mMutex because enableSamples may replace or null the thread.
     */
    void onMessage( Integer n_in ) {
        boolean emitStatus = false;
        if (n_in == MESSAGE_PAUSE) {
            synchronized (this.mMutex) {
                if (this.mLocationPusher != null) {
                    this.mLocationPusher.startPushing();
                }
            }
        } else if (n_in == MESSAGE_SUSPEND) {
            synchronized (this.mMutex) {
                if (this.mLocationPusher != null) {
                    this.mLocationPusher.startPushing();
                }
            }
        } else if (n_in == MESSAGE_RESUME) {
            synchronized (this.mMutex) {
                if (this.mLocationPusher != null) {
                    this.mLocationPusher.startPushing();
                }
            }
        } else if (n_in == MESSAGE_UPDATE_TIME) {
            synchronized (this.mMutex) {
                if (this.mLocationPusher != null) {
                    this.mLocationPusher.stopPushing();
                }
                emitStatus = true;
            }
        }
        if (emitStatus) {
            emitStatusOutput();
        }
    }

    /**
     * Acts only in ACTIVE. Until processing has started, a fix is ignored unless it carries a
     * heading, or more than 10 steps were counted and it lies beyond the step start distance from
     * mOutRawData, or it lies beyond the plain start distance. Afterwards each accepted fix is
     * queued, and the queue is drained through filterSample in arrival order.
     */
    private void preProcess( GpsFixImpl init_d ) {
        logger.debug("In preProcess(): " + init_d.getTimeSec() + "s");
        if (this.mGPSState == 3) {
            if (!this.mProcessingStarted) {
                double delta = GeoMath.distance(this.mOutRawData, init_d);
                if (init_d.heading >= 0.0d || ((this.mStepCount > 10 && delta > this.mProfileTable.getStepStartDistance()) || delta > this.mProfileTable.getStartDistance())) {
                    this.mProcessingStarted = true;
                    Logger.audioLog("GPS PROC");
                } else {
                    return;
                }
            }
            LocationSample lastData = this.mOutputBuffer.getLatest();
            GpsFixImpl last_gps = new GpsFixImpl(lastData);
            // A fix within 5 m of a latest output that is flagged stopped (bit 8 of its
            // getTimestamp value) is dropped.
            if (isStoppedFlag(lastData.getTimestamp()) && GeoMath.distance(last_gps, init_d) < 5.0d) {
                return;
            }
            this.mInputBuffer.addSample(new GpsFixImpl(init_d));
            // The buffer's own lock keeps the drain loop from interleaving with other users of the
            // same buffer.
            synchronized (this.mInputBuffer) {
                while (this.mInputBuffer.hasSamples()) {
                    filterSample(this.mInputBuffer.removeOldest());
                }
            }
        }
    }

    /**
     * Chooses process noise q (var_accel for positions, var_vel for rates) and measurement noise r
     * (var_accel_prof for positions, var_vel_prof for rates) from the movement regime. It then
     * runs one predict and correct step and hands the filtered speed and heading to postProcess.
     * Larger r entries trust the measurement less, and use_velocity decides whether the reported
     * speed and heading enter the correction.
     */
    private void filterSample( GpsFixImpl in ) {
        logger.debug("In filter(): " + in.getTimeSec() + " s");
        // The largest of the last 40 raw fix speeds decides between the moving and fallback
        // regimes below.
        double max_average = this.mSpeedAverage.getMax();
        boolean still_act = this.mLocationStateTracking.isPaused();
        boolean high_accel = this.mProfileTable.isFlagged();
        double var_accel;
        double var_vel;
        double var_accel_prof;
        double var_vel_prof;
        boolean use_velocity;
        // Paused regime: small process noise, position noise 20 and rate noise 2, with velocity
        // used only at 2.68224 m/s and above.
        if (still_act) {
            var_accel = 0.05d;
            var_vel = 0.05d;
            var_accel_prof = 20.0d;
            var_vel_prof = 0.1d * 20.0d;
            if (in.speed < 2.68224d) {
                use_velocity = false;
            } else {
                use_velocity = true;
            }
        } else if (!(in.heading < 0.0d) && !(in.speed < 0.0d) && !(max_average < 2.68224d)) {
            if (max_average < 4.4704d) {
                var_accel = this.mIsFastMoving ? 0.1d : 0.15d;
                var_vel = this.mIsFastMoving ? 0.1d : 0.15d;
                if (this.mIsFastMoving) {
                    var_accel_prof = 200.0d;
                } else {
                    var_accel_prof = 100.0d;
                }
                if (in.speed > 0.89408d) {
                    use_velocity = true;
                } else {
                    use_velocity = false;
                }
                // Without the profile flag: not fast moving gives var_accel_prof 100 and
                // var_vel_prof 100; fast moving gives 200 and 2.
                var_vel_prof = this.mIsFastMoving ? 0.01d * var_accel_prof : var_accel_prof;
                if (high_accel) {
                    var_accel = this.mIsFastMoving ? 0.05d : 0.025d;
                    var_vel = this.mIsFastMoving ? 0.05d : 0.025d;
                    if (this.mIsFastMoving) {
                        var_vel_prof = 200.0d;
                    } else {
                        var_vel_prof = 100.0d;
                    }
                    var_accel_prof = var_vel_prof;
                }
            } else {
                var_accel = 1.0d;
                if (this.mIsFastMoving) {
                    var_accel_prof = 50.0d;
                } else {
                    var_accel_prof = 20.0d;
                }
                var_vel_prof = 0.1d * var_accel_prof;
                var_vel = 1.0d;
                use_velocity = true;
            }
        } else {
            // Fallback for slow or headingless fixes: position noise 200, with velocity used only
            // above 0.89408, giving rate noise 0.2 when used and 20 otherwise. With the profile
            // flag, velocity is used whenever speed is positive, with rate noise 4 or 20.
            var_accel = this.mIsFastMoving ? 0.025d : 0.05d;
            var_vel = this.mIsFastMoving ? 0.025d : 0.05d;
            if (this.mIsFastMoving) {
                var_accel_prof = 200.0d;
            } else {
                var_accel_prof = 200.0d;
            }
            if (in.speed > 0.89408d) {
                use_velocity = true;
            } else {
                use_velocity = false;
            }
            var_vel_prof = use_velocity ? 0.001d * 200.0d : 0.1d * 200.0d;
            if (high_accel) {
                if (in.speed <= 0.0d) {
                    use_velocity = false;
                } else {
                    use_velocity = true;
                }
                var_accel = this.mIsFastMoving ? 0.0125d : 0.025d;
                var_vel = this.mIsFastMoving ? 0.0125d : 0.035d;
                var_vel_prof = use_velocity ? 0.02d * 200.0d : 0.1d * 200.0d;
                var_accel_prof = 200.0d;
            }
        }
        GpsFixImpl lastInGps = this.mInputBuffer.getSample(-1);
        // dt is measured from the sample that getSample(-1) returns, and it sets the transition
        // step for this prediction.
        double dt = in.timeSec - lastInGps.timeSec;
        // Constant-velocity transition: lat += lat rate times dt and lon += lon rate times dt,
        // with the rates unchanged. With dt 1 s and a lat rate of 1e-5 deg/s, the predicted lat
        // moves by 1e-5 deg.
        this.mKalmanTransition.set(0, 2, dt);
        this.mKalmanTransition.set(1, 3, dt);
        logger.debug("In filter(): Dt = " + Logger.formatDouble(dt, 7) + " s");
        Matrix q = Matrix.diagonal(new double[]{var_accel, var_accel, var_vel, var_vel});
        this.mKalmanFilter.predict(this.mKalmanTransition, q);
        this.mKalmanZSmall.set(0, 0, in.lat);
        this.mKalmanZSmall.set(1, 0, in.lon);
        this.mKalmanZ.set(0, 0, in.lat);
        this.mKalmanZ.set(1, 0, in.lon);
        // Measured rates use the same m/s to deg/s split as beginActive, so filter state and
        // measurement share units.
        double speed_deg_sec = (in.speed / 6378137.0d) * Math.toDegrees(1.0d);
        this.mKalmanZ.set(2, 0, Math.cos(Math.toRadians(in.heading)) * speed_deg_sec);
        this.mKalmanZ.set(3, 0, (speed_deg_sec * Math.sin(Math.toRadians(in.heading))) / Math.cos(Math.toRadians(in.lat)));
        double[] r = new double[]{var_accel_prof, var_accel_prof * 1.0d, var_vel_prof, var_vel_prof * 1.0d};
        // Both noise matrices come from the same four values: the full one uses all four, the
        // small one only the two position entries.
        Matrix r2 = Matrix.diagonal(r, 4);
        Matrix rSmall = Matrix.diagonal(r, 2);
        // When use_velocity is true, the reported velocity is fed in too; when false, the correction
        // uses position only.
        if (use_velocity) {
            this.mKalmanFilter.correct(this.mKalmanZ, this.mKalmanMeasurementH, r2);
        } else {
            this.mKalmanFilter.correct(this.mKalmanZSmall, this.mKalmanMeasurement, rSmall);
        }
        Matrix state = this.mKalmanFilter.getState();
        GpsFixImpl out = new GpsFixImpl(in);
        // Only with mKalmanFilterFlag set are the filtered lat and lon written out; otherwise the
        // raw position is kept, while speed and heading always come from the filtered rates.
        if (this.mKalmanFilterFlag) {
            out.lat = state.get(0, 0);
            out.lon = state.get(1, 0);
        }
        double speed_lat = state.get(2, 0);
        double speed_lon = state.get(3, 0);
        SpeedHeading speed_heading = projectVelocity(speed_lat, speed_lon, out.lat);
        double speed_mps = speed_heading.speed;
        logger.debug("In filter(): v = " + Logger.formatDouble(speed_mps, 7) + " s, lat =" + Logger.formatDouble(speed_lat, 8) + ", lon =" + Logger.formatDouble(speed_lon, 8));
        // At or below 0.5588 m/s the heading is -1, so setSpeedHeading keeps the previous heading.
        double heading = speed_mps > 0.5588d ? speed_heading.heading : -1.0d;
        this.mKalmanSpeed = speed_mps;
        Logger.audioLogWithArgs("Kalman Speed", new Double[]{new Double(this.mKalmanSpeed)});
        // The tracker gets the filtered speed only while not in the stopped hysteresis, and it
        // always gets the raw fix.
        if (!this.mIsStopped) {
            this.mLocationStateTracking.updateSpeed(speed_mps, out.timeSec);
        }
        this.mLocationStateTracking.processSample(in);
        postProcess(out, speed_mps, heading);
    }

    /**
     * Decides which output points a filtered fix produces. It first tracks sustained over-speed to
     * fall back to user mode 0. Once an output exists, it adjusts speed for step states and
     * compares the fix with the latest output to emit a stop (type 2), a resume (type 1 plus a
     * position) or a throttled ordinary point.
     */
    private void postProcess( GpsFixImpl in, double speed_mps, double heading ) {
        logger.debug("In postProcess: " + in.timeSec + " s");
        boolean status_cal = speed_mps > this.mProfileTable.getMaxDelta();
        // The violation must be continuous: one sample at or under getMaxDelta clears it. After
        // more than 10 s of it in a non-zero mode, the mode becomes 0. For example, a start at 200
        // s followed by over-limit samples at 205 s and 211 s switches the mode at 211 s.
        if (!this.mUserModeViolating) {
            if (status_cal) {
                this.mUserModeViolating = true;
                this.mUserModeViolationStartTime = this.mCurrentTime;
            }
        } else if (status_cal) {
            double d = this.mCurrentTime - this.mUserModeViolationStartTime;
            if (this.mUserMode != 0 && d > 10.0d) {
                logger.debug("LocationProcessor: Exceeded 10 secs in User Mode Violation changing user mode " + Integer.toString(this.mUserMode) + " to AUTO");
                setUserMode(0);
            }
        } else {
            this.mUserModeViolating = false;
        }
        if (this.mOutputBuffer.isModified()) {
            LocationSample lastOut = this.mOutputBuffer.getRecent(0);
            GpsFixImpl last_gps = new GpsFixImpl(lastOut);
            double dx = GeoMath.distance(last_gps, in);
            double dt = in.timeSec - last_gps.timeSec;
            // In user modes 1 and 2, tracker state 91 replaces the speed with the step distance
            // (at least 0.67056) and state 92 forces it to 0.
            if ((this.mUserMode == 2 || this.mUserMode == 1) && this.mLocationStateTracking.getState() == 91) {
                speed_mps = this.mStepDistance <= 0.67056d ? 0.67056d : this.mStepDistance;
            }
            if ((this.mUserMode == 1 || this.mUserMode == 2) && this.mLocationStateTracking.getState() == 92) {
                speed_mps = 0.0d;
            }
            if (speed_mps < 0.0d) {
                speed_mps = 0.0d;
            }
            this.mLastSegmentOutData = new GpsFixImpl(in);
            int last_status = lastOut.getFix().getSatellites();
            // With the tracker stopped: if the latest output is already type 2, only the speed is
            // refreshed. Within mMatchRadius the fix is snapped onto the last output, and a
            // stopped type-2 point with static type 4 is pushed. Further away, a moving position
            // point is pushed first, then the stopped type-2 point.
            if (this.mLocationStateTracking.isStopped()) {
                if (last_status == 2) {
                    setSpeedHeading(0.0d, heading);
                } else if (dx < this.mMatchRadius) {
                    in.lat = last_gps.lat;
                    in.lon = last_gps.lon;
                    in.alt = last_gps.alt;
                    in.hAcc = last_gps.hAcc;
                    in.vAcc = last_gps.vAcc;
                    in.speed = last_gps.speed;
                    in.heading = last_gps.heading;
                    setSpeedHeading(0.0d, heading);
                    pushOutput(in, 2, true, true, 4);
                } else {
                    setSpeedHeading(0.0d, heading);
                    pushOutput2(in, 0, false);
                    // Stamping the stop 1 ms later keeps it strictly after the position point just
                    // pushed.
                    in.timeSec += 0.001d;
                    pushOutput(in, 2, true, true, 4);
                }
            } else if (last_status == 2) {
                if (!this.mLocationStateTracking.isStopped()) {
                    boolean inGpsLostState;
                    if (dx < this.mMatchRadius) {
                        in.lat = last_gps.lat;
                        in.lon = last_gps.lon;
                        in.alt = last_gps.alt;
                        in.hAcc = last_gps.hAcc;
                        in.vAcc = last_gps.vAcc;
                        in.speed = last_gps.speed;
                        in.heading = last_gps.heading;
                        inGpsLostState = true;
                    } else {
                        inGpsLostState = false;
                    }
                    if (speed_mps > 0.0d) {
                        // Back-dates a start point by the time the distance would take at the
                        // current speed, capped at 0.1 s before this fix. For dx 20 m at 2 m/s the
                        // estimate is 10 s; if dt is only 8 s it becomes 7.9 s, so the type-1
                        // point is stamped 7.9 s before this fix. A non-positive estimate skips
                        // the start point.
                        double dt_est = dx / speed_mps;
                        if (dt_est >= dt) {
                            dt_est = dt - 0.1d;
                        }
                        if (dt_est > 0.0d) {
                            GpsFixImpl ip = new GpsFixImpl(last_gps);
                            ip.timeSec = in.timeSec - dt_est;
                            setSpeedHeading(0.0d, heading);
                            this.mLastOutputTime = ip.timeSec;
                            pushOutput(ip, 1, true, true, 2);
                        }
                        setSpeedHeading(speed_mps, heading);
                        this.mLastOutputTime = in.timeSec;
                        if (inGpsLostState) {
                            pushOutput(in, 0, false, true, 256);
                        } else {
                            pushOutput2(in, 0, false);
                        }
                    } else {
                        // With zero speed the resume is a single stopped type-1 point at the
                        // current position.
                        setSpeedHeading(speed_mps, heading);
                        pushOutput2(in, 1, true);
                    }
                }
            } else {
                setSpeedHeading(speed_mps, heading);
                // A point right after forceOutput skips the throttle once.
                if (this.mSkipNextOutput) {
                    this.mSkipNextOutput = false;
                } else {
                    // Ordinary points are throttled. They need at least getMinOutputInterval seconds
                    // since the last output, a dt not below mMinOutputDelta (default -1, never
                    // binding), and at least mMatchRadius metres moved. After forceOutput, one
                    // point skips these checks.
                    double mindt = this.mProfileTable.getMinOutputInterval();
                    if (in.timeSec - this.mLastOutputTime < mindt || dt < this.mMinOutputDelta || dx < this.mMatchRadius) {
                        return;
                    }
                }
                this.mLastOutputTime = in.timeSec;
                pushOutput2(in, 0, false);
            }
        }
    }

    /**
     * Non-static output; the static type is written only for static points, so the 1 passed here
     * is unused unless pushOutput itself switches to a held repeat with type 512.
     */
    private void pushOutput2( GpsFixImpl input, int pointType, boolean override_stop ) {
        pushOutput(input, pointType, override_stop, false, 1);
    }

    /**
     * Same as pushOutput2, except the caller decides whether the point is static; the static type
     * stays 1.
     */
    private void pushOutputFlagged( GpsFixImpl input, int pointType, boolean override_stop, boolean staticValid ) {
        pushOutput(input, pointType, override_stop, staticValid, 1);
    }

    /**
     * Builds one output sample and appends it to mOutputBuffer; it never delivers directly. Speed
     * and heading come from mCurrentLocationSpeed, which callers set first through setSpeedHeading
     * or directly. Altitude is median filtered and clamped, speed is checked against the points
     * and rate limited, and the sample gets distance, time step, flags and either a static type or
     * a gap bin in stopMins.
     */
    private void pushOutput( GpsFixImpl input, int pointType, boolean override_stop, boolean staticValid, int staticType ) {
        double speed;
        if (this.mCurrentLocationSpeed.speed <= 0.0d) {
            speed = 0.0d;
        } else {
            speed = this.mCurrentLocationSpeed.speed;
        }
        double heading = this.mCurrentLocationSpeed.heading;
        logger.debug("In pushOutput(): " + Logger.formatDouble(input.timeSec, 7) + "s, stopped=" + (override_stop ? 1 : 0) + ", speed=" + Logger.formatDouble(speed, 2) + " mph");
        this.startNotified = false;
        boolean is_invalid_after_forced = isTransitionFlag(this.mStatusFlags);
        onGpsHint(is_invalid_after_forced ? staticValid : true);
        LocationSample lastData = new LocationSample(this.mOutputBuffer.getLatest());
        GpsFixImpl last_gps = new GpsFixImpl(lastData);
        double timeToLastOut = input.timeSec - lastData.altitudeBaro;
        // A point earlier than the latest output is always rejected. One at the same time passes
        // only when it is static or the buffer has no output yet; for example, a non-static input
        // at 50.0 s after an output at 50.0 s is dropped.
        if (!(timeToLastOut < 0.0d) && (timeToLastOut != 0.0d || staticValid || !this.mOutputBuffer.isModified())) {
            double dx = GeoMath.distance(last_gps, input);
            boolean moved = dx > this.mMinMoveDistance;
            boolean gps_lost = input.hAcc > this.mProfileTable.getGpsLostHAcc();
            boolean last_lost = isGpsLostFlag(lastData.startMins);
            boolean moving;
            // The output right after a bit-26 point is always treated as moving, while the bit-26
            // point itself is forced to not moving and GPS lost.
            if (isTransitionFlag(lastData.startMins)) {
                moving = true;
            } else if (is_invalid_after_forced) {
                moving = false;
                gps_lost = true;
            } else {
                // While the previous output was GPS lost, points that have not moved beyond
                // mMinMoveDistance are dropped.
                if (last_lost && !moved) {
                    return;
                }
                if (!last_lost && gps_lost && !moved) {
                    // Accuracy dropped without real movement: repeat the last output position
                    moving = false;
                    // The held repeat keeps the new time but the old position, with zero distance
                    // and static type 512.
                    double temp_dt = input.timeSec;
                    input = new GpsFixImpl(last_gps);
                    input.timeSec = temp_dt;
                    staticValid = true;
                    staticType = 512;
                    dx = 0.0d;
                } else {
                    moving = true;
                }
            }
            // Static points are never marked as moving, which sets bit 29 below.
            boolean is_moving = staticValid ? false : moving;
            LocationSample sample = toOutput(input);
            // Altitude path: median of the last seven inputs, then the digital filter, then a
            // clamp to the profile range. In a tracked profile, the first clamped altitude is held
            // for every later output, and a first value under 80 is held as 0.
            this.mAltitudeAverage.add(input.alt);
            double avg_alt = this.mAltitudeAverage.getMedian();
            double filter_alt = this.mAltitudeFilter.filter(avg_alt);
            double clamped_alt = MathUtils.clamp(filter_alt, this.mProfileTable.getMinAltitude(), this.mProfileTable.getMaxAltitude());
            sample.fix.alt = clamped_alt;
            Logger.audioLogWithArgs("Altitude Raw", new String[]{Logger.formatDouble(input.alt, 1)});
            Logger.audioLogWithArgs("Altitude Median", new String[]{Logger.formatDouble(avg_alt, 1)});
            Logger.audioLogWithArgs("Altitude Filt", new String[]{Logger.formatDouble(filter_alt, 1)});
            if (this.mProfileTable.isTracked()) {
                if (!this.mHasElevation) {
                    double alt = sample.getAlt();
                    this.mSmoothAltitude = alt < 80.0d ? 0.0d : alt;
                    this.mHasElevation = true;
                }
                sample.fix.alt = this.mSmoothAltitude;
            }
            // Bit 8 of mStatusFlags records whether this output is a stop; the log below fires
            // when it differs from the latest output.
            if (override_stop) {
                setStoppedFlag(true);
            } else {
                setStoppedFlag(false);
            }
            if (isStoppedFlag(lastData.getTimestamp()) != override_stop) {
                Logger.audioLog(override_stop ? "STOP" : "START");
            }
            // satellites carries the distance in whole cm and quality the time step in whole ms:
            // 12.345 m over 1.5 s gives 1234 and 1500.
            double distanceCm = 100.0d * dx;
            double dt = GeoMath.timeDelta(last_gps, input);
            sample.satellites = (int) distanceCm;
            sample.quality = (int) (1000.0d * dt);
            sample.type = (int) (heading < 0.0d ? 0.0d : heading);
            // A speed more than 44.704 above the point-to-point speed is replaced by the latest
            // output's speed. With dt 0 the ratio is NaN or infinite, the test is false and
            // nothing is replaced.
            double speedFromPoints = dx / dt;
            logger.debug("LocationProcessor.pushOutput - speedFromPoints: " + speedFromPoints);
            if (speed - speedFromPoints > 44.704d) {
                speed = 0.01d * lastData.barSteps;
                if (speed <= 0.0d) {
                    speed = 0.0d;
                }
            }
            // Once seven speeds are held, an increase above their mean by more than getMinStep is
            // cut to the mean plus getMinStep: mean 3.0, step 0.5 and speed 5.0 give 3.5. The
            // uncut speed is what enters the average.
            if (this.mOutCalAverage.isFilled()) {
                double mean = this.mOutCalAverage.getMean();
                this.mOutCalAverage.add(speed);
                if (speed - mean > this.mProfileTable.getMinStep()) {
                    speed = this.mProfileTable.getMinStep() + mean;
                }
            } else {
                this.mOutCalAverage.add(speed);
            }
            if (speed > this.mProfileTable.getMaxDelta()) {
                speed = this.mProfileTable.getMaxDelta();
            }
            // Rounded cm/s: 3.456 m/s becomes 346, and any non-positive speed becomes 0.
            sample.barSteps = (int) (speed <= 0.0d ? 0.0d : 100.0d * speed + 0.5d);
            if (sample.barSteps == -1) {
                logger.debug("In pushOutput(): bad speedCMSec of " + Integer.toString(sample.barSteps) + ", converted from speedMeterSec of " + Double.toString(speed));
                sample.barSteps = 0;
            }
            Logger.audioLogWithArgs("OUT SPEED", new String[]{Double.toString(0.01d * sample.barSteps)});
            sample.count = (int) ((this.mSpeedEstimator.getSpeed() * 100.0d) + 0.5d);
            sample.mode = (int) (this.mCalorieCalibrator == null ? 0.0d : this.mCalorieCalibrator.caloriesBurned(dx, dt));
            sample.flagA = this.mIsFlagAActive;
            sample.flagB = this.mIsFlagBActive;
            sample.flagC = this.mIsFlagCActive;
            sample.speedRaw = getSpeedConfidence();
            // The point type goes into fix.satellites, where postProcess, forceOutput and
            // onStepMeasurement read it back.
            sample.fix.satellites = pointType;
            // These setters write bits 28, 29, 27, 10-14 and 24-25 of mStatusFlags before the
            // snapshot below.
            setGpsLostFlag(gps_lost);
            setMoveFlag(!is_moving);
            setHasFixFlag(!this.mLastActiveState);
            setModeBits(this.mUserMode);
            onGpsHint(getModeBits() == getUserMode());
            setPositionModeBits(this.mPositionMode);
            logger.debug("Setting position mode to " + this.mPositionMode);
            onGpsHint(getPositionModeBits() == getPositionMode());
            logger.debug("Setting started flag");
            setStartedFlag(pointType == 1);
            // startMins gets a snapshot of mStatusFlags with every bit set above; later outputs
            // read the GPS lost and bit-26 flags back from it.
            sample.startMins = this.mStatusFlags;
            onGpsHint(isActiveFlag(sample.startMins));
            sample.stopMins = BitMask.emptyMask(sample.stopMins);
            // Static points store their type as a mask in stopMins, and their valid field is set.
            if (staticValid) {
                onGpsHint(BitMask.isSmallPowerOfTwo(staticType));
                sample.valid = staticValid;
                sample.stopMins = BitMask.addMask(sample.stopMins, staticType);
                onGpsHint(BitMask.isValidField(sample.stopMins));
            }
            // Non-static points store a gap bin: a largest fix gap up to 1.1 s gives 0, up to 2.5
            // s gives 1, up to 5 s gives 2, and longer gives 3, so 3.2 s gives 2. Both gap
            // trackers restart after each such point.
            if (!staticValid) {
                int debug_field;
                if (this.mMaxSampleDt <= 1.1d) {
                    debug_field = 0;
                } else if (this.mMaxSampleDt <= 2.5d) {
                    debug_field = 1;
                } else if (this.mMaxSampleDt <= 5.0d) {
                    debug_field = 2;
                } else {
                    debug_field = 3;
                }
                sample.stopMins = BitMask.packField(sample.stopMins, debug_field);
                logger.debug("DtMaxSample=%.2f s (bin=%d)", Double.valueOf(this.mMaxSampleDt), Integer.valueOf(debug_field));
                this.mMaxSampleDtWallTime = 0.0d;
                this.mMaxSampleDt = 0.0d;
            }
            // The sample waits here until drainOutputs delivers it.
            this.mOutputBuffer.add(sample);
            this.mOutputCount++;
            logger.debug("In pushOutput(): " + Logger.formatDouble(sample.getAltitudeBaro(), 7) + "s, outData: speedCMSec=" + sample.barSteps + "   distanceCm=" + sample.satellites + ", isStopped=" + ((sample.startMins & 0x100) != 0 ? "YES" : "NO"));
            logger.debug("OUT: " + this.mOutputCount + "," + input.getTimeSec() + ", " + input.getLat() + ", " + input.getLon() + ", " + input.getAlt() + ", delta dist = " + (sample.satellites / 100.0d) + " m, time " + (sample.quality * 0.001d) + " s, speed " + (sample.barSteps * 0.0223693629d) + " (" + (GeoMath.distance(lastData.getFix(), sample.getFix()) / GeoMath.timeDelta(lastData, sample) * 2.23693629d) + ") mph (st:" + sample.startMins + ") " + (sample.getFix().getSatellites() == 1 ? "START" : sample.getFix().getSatellites() == 2 ? "END" : sample.getFix().getSatellites() == 0 ? "POSITION" : ""));
        } else {
            logger.debug("pushOutput returning without pushing a point.  timeToLastOut = %f, isForced = %s, isActiveToNoSignalPoint = %s", timeToLastOut, staticValid, is_invalid_after_forced);
        }
    }

    /**
     * Re-emits the last segment point only in ACTIVE, when one exists and the requested time is
     * not before it. A latest output flagged stopped is re-stamped at the requested time;
     * otherwise the segment point keeps its own time. The next ordinary point then skips
     * postProcess's throttle, and the buffer is drained at once.
     */
    void forceOutput( double filter_elapsedtime ) {
        if (this.mGPSState != 3) {
            logger.debug("force output: Not in ACTIVE - so not outputing " + filter_elapsedtime);
        } else if (this.mLastSegmentOutData.timeSec == 0.0d) {
            logger.debug("force output: Nothing to output at " + Logger.formatDouble(filter_elapsedtime, 5) + "s");
        } else if (filter_elapsedtime < this.mLastSegmentOutData.timeSec) {
            logger.debug("force output: Cannot output a point from the past " + Logger.formatDouble(filter_elapsedtime, 5) + "s (current time=" + Logger.formatDouble(this.mCurrentTime, 5) + "s)");
        } else {
            GpsFixImpl in = new GpsFixImpl(this.mLastSegmentOutData);
            LocationSample o = this.mOutputBuffer.getLatest();
            int lastStatType = o.getFix().getSatellites();
            boolean stopped = isStoppedFlag(o.getTimestamp());
            in.timeSec = !stopped ? this.mLastSegmentOutData.timeSec : filter_elapsedtime;
            pushOutput2(in, lastStatType, stopped);
            this.mSkipNextOutput = true;
            drainOutputs();
        }
    }

    /**
     * Clones the latest output at time t, which must not precede it; nothing happens before the
     * first output. A negative speed reuses the last output's speed and stopped flag, zero marks a
     * stop, and a positive value marks a moving point. The point is always static with the given
     * type and reuses the last output's heading.
     */
    void forceOutputAt( double t, int pointType, double speedMetersSec, int staticType ) {
        if (this.mOutputBuffer.isModified()) {
            LocationSample last = this.mOutputBuffer.getLatest();
            if (!(t < last.altitudeBaro)) {
                GpsFixImpl in = new GpsFixImpl(last);
                in.timeSec = t;
                boolean is_stop;
                if (speedMetersSec < 0.0d) {
                    double lastSpeed = 0.01d * last.barSteps;
                    setSpeedHeading(lastSpeed < 0.0d ? 0.0d : lastSpeed, 1.0d * last.type);
                    is_stop = isStoppedFlag(last.getTimestamp());
                } else if (speedMetersSec == 0.0d) {
                    setSpeedHeading(0.0d, 1.0d * last.type);
                    is_stop = true;
                } else {
                    setSpeedHeading(speedMetersSec, 1.0d * last.type);
                    is_stop = false;
                }
                pushOutput(in, pointType, is_stop, true, staticType);
            }
        }
    }

    /**
     * Advances the processor clock. delta is the spacing between calls, taken as 1 s on the first
     * call. mLastActiveState is true when an accelerometer sample arrived within 2 s. In mode 3,
     * while acquiring or active, it may notify the time listener and lets the signal quality
     * decay, dropping to NO_SIGNAL below 0.1.
     */
    synchronized void updateTime( double t ) {
        logger.debug("In updateTime: " + Logger.formatDouble(t, 7) + "s");
        double delta;
        if (this.mPreviousTime <= 0.0d) {
            delta = 1.0d;
        } else {
            delta = t - this.mPreviousTime;
        }
        this.mPreviousTime = t;
        this.mCurrentTime = t;
        this.mLastActiveState = t - this.mLastAccelSampleTime < 2.0d;
        this.mLocationStateTracking.onTimeUpdate(t);
        this.mSpeedEstimator.setCurrentTime(t);
        if (this.mPositionMode == 3 && this.mGPSState != 0 && this.mGPSState != 1) {
            // Fires once until the next output resets startNotified: only in ACTIVE with an
            // output, when calls arrive 0.5 to 2 s apart and more than 30 s have passed since the
            // latest output. It passes the latest fix time, not t.
            if (!this.startNotified && this.mGPSState == 3 && this.mOutputBuffer.isModified() && delta >= 0.5d && delta < 2.0d && t - this.mOutputBuffer.getLatest().altitudeBaro > 30.0d) {
                this.startNotified = true;
                if (this.timeListener != null) {
                    this.timeListener.onTime(this.mCurrentRawData.timeSec);
                }
            }
            this.mSignalQuality.updateTime(t);
            if (this.mSignalQuality.getSignal() < 0.1d) {
                setGPSState(1);
            }
        }
    }

    /**
     * Acts only in user modes 0, 1 and 2. Activity 0 clears cadence and step distance and pauses
     * the tracker. In ACTIVE, with an output and a tracker state other than 92, it also forces a
     * zero-speed stopped type-2 point with static type 8 at the current time. Activity 1 forwards
     * a step, and every activity reaches the speed estimator.
     */
    void onActivityChange( int activity ) {
        if (this.mUserMode == 1 || this.mUserMode == 2 || this.mUserMode == 0) {
            switch (activity) {
                case 0:
                    this.mValidCadence = 0;
                    this.mStepDistance = 0.0d;
                    this.mLocationStateTracking.onPauseEvent();
                    if (this.mGPSState == 3 && this.mLocationStateTracking.getState() != 92 && (this.mUserMode == 2 || this.mUserMode == 1 || this.mUserMode == 0) && this.mOutputBuffer.isModified()) {
                        forceOutputAt(this.mCurrentTime, 2, 0.0d, 8);
                        this.mLocationStateTracking.updateState();
                    }
                    break;
                case 1:
                    this.mLocationStateTracking.onStep();
                    break;
                default:
                    break;
            }
            this.mSpeedEstimator.onStepEvent(activity);
        }
    }

    /**
     * Records a step measurement, keeping the stride in metres (75 cm becomes 0.75), and forwards
     * it. When the estimator's step state changes, a point is forced at the latest fix time with
     * the stride as speed, unless the state is not ACTIVE, the new step state is 0, the latest
     * output is type 2 or steps are not active. Static types: 0 to 1 gives 64, 0 to 2 gives 128, 1
     * to 2 gives 16, 2 to 1 gives 32, and others 0.
     */
    synchronized void onStepMeasurement( int cm_steps_min, int stride_cm, int instant_sec, int numsteps ) {
        int i = 0;
        if (this.mUserMode == 1 || this.mUserMode == 2 || this.mUserMode == 0) {
            this.mStepCount++;
            this.mStepStateCount = cm_steps_min;
            this.mStepDistance = 0.01d * stride_cm;
            this.mValidCadence = 1;
            this.mLocationStateTracking.onStepsActive(cm_steps_min, stride_cm, instant_sec, numsteps);
            int state1 = this.mSpeedEstimator.getStepState();
            this.mSpeedEstimator.updateCadence(cm_steps_min, stride_cm, instant_sec, numsteps);
            int state2 = this.mSpeedEstimator.getStepState();
            if (state1 != state2) {
                logger.debug("stepMeasurement FPLocationSpeed state change: %s -> %s", new Object[]{state1 == 0 ? "STOP" : state1 == 1 ? "WALK" : "RUN", state2 == 0 ? "STOP" : state2 == 1 ? "WALK" : "RUN"});
                if (this.mGPSState != 3) {
                    logger.debug("stepMeasurement Not forcing a point: Not in GPS ACTIVE state");
                } else if (state2 == 0) {
                    logger.debug("stepMeasurement Not forcing a point: moving to STOP state");
                } else if (this.mOutputBuffer.getLatest().getFix().getSatellites() == 2) {
                    logger.debug("stepMeasurement Not forcing a point: prev output is an END_POSITION");
                } else if (!this.mLocationStateTracking.isStepsActive()) {
                    logger.debug("stepMeasurement Not forcing a point: User is not stepping");
                } else {
                    if (state1 == 0 && state2 == 1) {
                        i = 64;
                    } else if (state1 == 0 && state2 == 2) {
                        i = 128;
                    } else if (state1 == 1 && state2 == 2) {
                        i = 16;
                    } else if (state1 == 2 && state2 == 1) {
                        i = 32;
                    } else {
                        onGpsHint(false);
                    }
                    forceOutputAt(this.mCurrentRawData.timeSec, 0, this.mStepDistance, i);
                }
            }
        }
    }

    int getFlags() {
        return this.mStatusFlags;
    }

    /**
     * Caps the signal by state: at most 0.1 when idle, 0.4 with no signal and 0.65 while
     * acquiring; active raises it to at least 0.41. Modes other than 3 report 0.65. For example,
     * acquiring with signal 0.9 gives 0.65.
     */
    double getSpeedConfidence() {
        double confidence;
        if (this.mPositionMode != 3) {
            return 0.65d;
        }
        confidence = this.mSignalQuality.getSignal();
        switch (this.mGPSState) {
            case 0:
                return Math.min(confidence, 0.1d);
            case 1:
                return Math.min(confidence, 0.4d);
            case 2:
                return Math.min(confidence, 0.65d);
            case 3:
                return Math.max(confidence, 0.41000000000000003d);
            default:
                return confidence;
        }
    }

    /**
     * Maps confidence onto classes 0 to 3 at the 0.1, 0.4 and 0.65 cuts. Because active confidence
     * is at least 0.41, ACTIVE always yields class 2 or 3, NO_SIGNAL at most 1 and IDLE 0.
     */
    int getSpeedClass() {
        if (this.mPositionMode != 3) {
            return 2;
        }
        double confidence = getSpeedConfidence();
        if (confidence <= 0.1d) {
            return 0;
        }
        if (confidence <= 0.4d) {
            return 1;
        }
        if (confidence <= 0.65d) {
            return 2;
        }
        return 3;
    }

    /**
     * True for every mode other than 3, and in mode 3 for classes 0 and 1. So IDLE and NO_SIGNAL
     * always count as slow, and ACTIVE never does.
     */
    boolean isSlow() {
        if (this.mPositionMode != 3 || getSpeedClass() <= 1) {
            return true;
        }
        return false;
    }

    /**
     * Writes the speed class into bits 5-6 and the slow state into bit 4.
     */
    void updateFlags() {
        int speedClass = getSpeedClass();
        boolean slow = isSlow();
        setSpeedClassBits(speedClass);
        if (slow) {
            this.mStatusFlags |= 16;
        } else {
            this.mStatusFlags &= -17;
        }
    }

    /**
     * While mIsStopped holds, speed and heading stay frozen and valid is set. Otherwise speed is
     * floored at 0, and a negative heading keeps the previous one.
     */
    void setSpeedHeading( double speed, double heading ) {
        this.mCurrentLocationSpeed.valid = this.mIsStopped;
        if (!this.mIsStopped) {
            this.mCurrentLocationSpeed.speed = speed <= 0.0d ? 0.0d : speed;
            if (heading >= 0.0d) {
                this.mCurrentLocationSpeed.heading = heading;
            }
        }
    }

    /**
     * Enabling replaces any running pusher with a fresh thread that starts pushing at once.
     * Disabling shuts the pusher down, nulls it so onMessage skips it, and resets session state.
     * The non-GPS sampler follows the setting only until a real fix has arrived.
     */
    public void enableSamples( boolean enabled ) {
        logger.debug("enableLocationSamples enable: " + enabled);
        this.mInternalPositioning.enableSamples(enabled);
        if (!this.mHasFixSample) {
            this.mInternalNonGPSPositioning.enableSamples(enabled);
        }
        if (enabled) {
            synchronized (this.mMutex) {
                if (this.mLocationPusher != null) {
                    logger.error("got enableLocationSamples(true) but already have a locationPusher?!?");
                    this.mLocationPusher.shutDown();
                }
                this.mLocationPusher = new LocationPusher();
                this.mLocationPusher.start();
                this.mLocationPusher.startPushing();
            }
            return;
        }
        synchronized (this.mMutex) {
            if (this.mLocationPusher != null) {
                this.mLocationPusher.shutDown();
                this.mLocationPusher = null;
            } else {
                logger.error("got enableLocationSamples(false) but don't have a locationPusher?!?");
            }
        }
        initLocationVariables();
    }

    /**
     * Handles fixes in position modes other than 3. It marks ACTIVE directly, without setGPSState,
     * and emits output with no Kalman filtering and no time throttle. A fix is skipped when its
     * hAcc exceeds 300 with a negative vAcc, when it is more than 7 s older than mCurrentTime,
     * when cadence is valid and it implies more than 8.9408 m/s, or when it lies within 100 m of
     * the latest output.
     */
    synchronized void pushWps( GpsFixImpl in ) {
        boolean is_stopped = true;
        logger.debug("In pushWPS(LocationRaw)(): " + Logger.formatDouble(in.timeSec, 7) + "s");
        this.mStatusFlags &= -16;
        this.mStatusFlags |= 4;
        this.mGPSState = 3;
        if (!(in.hAcc > 300.0d) || !(in.vAcc < 0.0d)) {
            this.mCurrentRawData = new GpsFixImpl(in);
            double sinceCurrent = in.timeSec - this.mCurrentTime;
            if (this.mCurrentTime != 0.0d && sinceCurrent < -7.0d) {
                logger.debug("Stale point at " + Logger.formatDouble(this.mCurrentTime, 5) + ": t=" + Logger.formatDouble(in.timeSec, 5) + ", (lat,lon)=(" + Logger.formatDouble(in.lat, 6) + "," + Logger.formatDouble(in.lon, 6) + ")");
            } else {
                // Speed is measured from the previous accepted fix, and 0 for the first: 200 m in
                // 20 s gives 10 m/s, which is rejected when cadence is valid. mFirstGPSData is
                // updated before that test, so a rejected fix still becomes the next reference.
                double deltaTravel = this.mFirstGPSData.timeSec == 0.0d ? 0.0d : GeoMath.distance(this.mFirstGPSData, in);
                double deltaTime = this.mFirstGPSData.timeSec == 0.0d ? 0.0d : in.timeSec - this.mFirstGPSData.timeSec;
                double speed = this.mFirstGPSData.timeSec == 0.0d ? 0.0d : deltaTravel / deltaTime;
                this.mFirstGPSData = new GpsFixImpl(in);
                if (this.mValidCadence != 1 || !(speed > 8.9408d)) {
                    boolean hasOutput = this.mOutputBuffer.isModified();
                    LocationSample lastData = this.mOutputBuffer.getLatest();
                    GpsFixImpl last_gps = new GpsFixImpl(lastData);
                    double outputTravel = hasOutput ? GeoMath.distance(last_gps, in) : 0.0d;
                    if (!hasOutput || !(outputTravel < 100.0d)) {
                        // Seeds the buffer once, as in beginActive: a replayed record passes on
                        // its stopped flag within 100 m and 600 s, and a fix-built seed counts as
                        // stopped unless its speed is positive.
                        if (!this.mHasDeliveredReference) {
                            this.mHasDeliveredReference = true;
                            if (this.mHasDeliveryReference) {
                                this.mOutputBuffer.addAndDiscard(this.mPhonePositionRecord);
                                double refTravel = GeoMath.sphericalDistance(this.mPhonePositionRecord.getLat(), this.mPhonePositionRecord.getLon(), in.lat, in.lon);
                                double refTime = in.timeSec - this.mPhonePositionRecord.altitudeBaro;
                                if (refTravel < 100.0d && refTime < 600.0d) {
                                    is_stopped = isStoppedFlag(this.mPhonePositionRecord.getTimestamp());
                                } else {
                                    is_stopped = false;
                                }
                                logger.debug("Ref. Location: " + Logger.formatDouble(this.mPhonePositionRecord.getAltitudeBaro(), 5) + "s: (" + Logger.formatDouble(this.mPhonePositionRecord.getLat(), 6) + ", " + Logger.formatDouble(this.mPhonePositionRecord.getLon(), 6) + ")");
                            } else {
                                LocationSample out = toOutput(in);
                                out.startMins |= 4;
                                if (!(in.speed <= 0.0d)) {
                                    is_stopped = false;
                                }
                                out.startMins = withStoppedFlag(out.startMins, is_stopped);
                                this.mOutputBuffer.addAndDiscard(out);
                            }
                        } else {
                            is_stopped = false;
                        }
                        this.mCurrentLocationSpeed.speed = in.speed;
                        this.mCurrentLocationSpeed.heading = in.heading;
                        this.mLastOutputTime = in.timeSec;
                        // The first output is type 1 and also sets mOutRawData; later outputs are
                        // type 0.
                        if (!hasOutput) {
                            pushOutputFlagged(in, 1, is_stopped, false);
                            this.mOutRawData = new GpsFixImpl(in);
                        } else {
                            pushOutputFlagged(in, 0, is_stopped, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Delivers every buffered output, oldest first, while holding the buffer's lock; called from
     * forceOutput, onDeliveredTime and the pusher thread.
     */
    void drainOutputs() {
        synchronized (this.mOutputBuffer) {
            while (this.mOutputBuffer.hasEntries()) {
                this.mCoreReceiver.deliverLocation(this.mOutputBuffer.removeOldest());
            }
        }
    }

    // Flag bits 5-6 hold the speed class
    private void setSpeedClassBits( int bitsSpeedClass ) {
        // -97 clears bits 5 and 6; only the low two bits of the class are stored.
        this.mStatusFlags &= -97;
        this.mStatusFlags |= (bitsSpeedClass & 3) << 5;
    }

    // Flag bits 10-14 hold the user mode
    private int getModeBits() {
        return (this.mStatusFlags >> 10) & 31;
    }

    private void setModeBits( int bitsMode ) {
        // -31745 clears bits 10-14; a mode above 31 loses its high bits, and getModeBits reads the
        // same five bits back.
        this.mStatusFlags &= -31745;
        this.mStatusFlags |= 31744 & (bitsMode << 10);
    }

    private int getPositionModeBits() {
        return extractPositionMode(this.mStatusFlags);
    }

    // Flag bits 24-25 hold the position mode
    static int extractPositionMode( int flags ) {
        return (flags >> 24) & 3;
    }

    private void setPositionModeBits( int position_mode ) {
        // -50331649 clears bits 24-25, and only the low two bits of the mode are kept.
        this.mStatusFlags &= -50331649;
        this.mStatusFlags |= (position_mode & 3) << 24;
    }

    private boolean isStoppedFlag( int flags ) {
        // Reads bit 8, the stopped flag that withStoppedFlag writes.
        return ((flags >> 8) & 1) == 1;
    }

    private void setStoppedFlag( boolean stopped ) {
        this.mStatusFlags = withStoppedFlag(this.mStatusFlags, stopped);
    }

    private int withStoppedFlag( int flags, boolean stopped ) {
        // 256 is bit 8; -257 clears that bit and leaves the rest.
        return stopped ? 256 | flags : flags & -257;
    }

    private boolean isActiveFlag( int flags ) {
        // Reads bit 2, the one-hot ACTIVE state bit that setGPSState and pushWps set.
        return ((flags >> 2) & 1) == 1;
    }

    static boolean isTransitionFlag( int flags ) {
        // Reads bit 26, which setGPSState sets only while pushing the forced point on leaving
        // ACTIVE.
        return ((flags >> 26) & 1) == 1;
    }

    private void setHasFixFlag( boolean has_fix ) {
        if (has_fix) {
            // Bit 27; pushOutput sets it when no accelerometer sample arrived within 2 s of the
            // last updateTime.
            this.mStatusFlags |= 134217728;
        } else {
            this.mStatusFlags &= -134217729;
        }
    }

    static boolean isGpsLostFlag( int flags ) {
        // Reads bit 28, the GPS lost flag that setGPSLostFlag writes.
        return ((flags >> 28) & 1) == 1;
    }

    private void setGpsLostFlag( boolean gps_lost ) {
        if (gps_lost) {
            this.mStatusFlags |= 268435456;
        } else {
            this.mStatusFlags &= -268435457;
        }
    }

    private void setStartedFlag( boolean bStarted ) {
    }

    private void setMoveFlag( boolean stationary ) {
        if (stationary) {
            // Bit 29 marks an output that is not moving, including every static point.
            this.mStatusFlags |= 536870912;
        } else {
            this.mStatusFlags &= -536870913;
        }
    }

    private void setSlowFlag( boolean slow_state ) {
        if (slow_state) {
            // Bit 7 mirrors the stopped hysteresis from updateSpeedStats.
            this.mStatusFlags |= 128;
        } else {
            this.mStatusFlags &= -129;
        }
    }

    /**
     * Delivers a sample at once, bypassing the output buffer: a fix built with the first value
     * 10003 and zeros elsewhere, carrying the current flags in startMins.
     */
    private void emitStatusOutput() {
        GpsFixImpl statusFix = new GpsFixImpl(10003, 0.0d, 0.0d, 0.0d, 0.0F, 0.0F, 0.0F, 0.0F, 0, 0L);
        LocationSample testSample = new LocationSample(statusFix);
        testSample.startMins = getFlags();
        if (testSample != null) {
            logger.debug("3: time: " + testSample.fix.timeSec + " lat: " + testSample.fix.lat + " lon: " + testSample.fix.lon);
            this.mCoreReceiver.deliverLocation(testSample);
        }
    }

    /**
     * Advances the clock to the delivered time before draining, so any state change updateTime
     * triggers is buffered and delivered in the same call.
     */
    public void onDeliveredTime( double time ) {
        logger.debug("delivered time: " + time);
        updateTime(time);
        drainOutputs();
    }

    /**
     * Background clock. While pushing it wakes at least once a second and, when SensorRegistry
     * reports disabled, drives updateTime with wall-clock seconds and drains outputs; while not
     * pushing it waits until notified. Pushing and StopPush are touched only under the thread
     * object's monitor, which wait releases so that the control methods can enter.
     */
    private class LocationPusher extends Thread {
        private boolean Pushing;
        private boolean StopPush;

        @Override
        public void run() {
            synchronized (this) {
                while (!this.StopPush) {
                    try {
                        if (this.Pushing) {
                            wait(1000L);
                        } else {
                            // Without pushing there is no timeout, so the loop sleeps until
                            // startPushing, stopPushing or shutDown notifies it.
                            wait();
                        }
                    } catch (InterruptedException ignored) {
                    }
                    // Any wake-up, including an interrupt or a notify, runs one tick when pushing
                    // is on.
                    if (this.Pushing && !SensorRegistry.isEnabled()) {
                        LocationProcessor.this.updateTime(((double) System.currentTimeMillis()) * 0.001d);
                        LocationProcessor.this.drainOutputs();
                    }
                }
            }
        }

        private synchronized void startPushing() {
            if (!this.Pushing) {
                this.Pushing = true;
                notify();
            }
        }

        private synchronized void stopPushing() {
            if (this.Pushing) {
                this.Pushing = false;
                notify();
            }
        }

        /**
         * Sets StopPush and notifies, so the loop ends after its current wait; the thread is not
         * joined.
         */
        private synchronized void shutDown() {
            this.StopPush = true;
            this.Pushing = false;
            notify();
        }
    }
}
