/*
 * Merges step-counter reports with location fixes into running totals and publishes each change as
 * a SensorSnapshot delta to one SnapshotConsumer. Step data arrives through processStep while step
 * listening is on (the state.paused flag, toggled by setTrackingState). Fixes arrive through
 * processLocation while tracking and active. Both add into snapshot and into segment accumulators,
 * and each fix folds those in by comparing GPS distance with step distance. publish derives speed
 * through computeSpeed, sets status bits, subtracts previousSnapshot to emit deltas, then copies
 * snapshot over previousSnapshot; the entry points that change totals synchronize on the instance,
 * and start must run before fixes or steps are accepted.
 */
package com.telnonex.location;

import com.telnonex.activityengine.CoreWrapper;
import com.telnonex.environment.PressureSensor;
import com.telnonex.support.Logger;

import java.lang.reflect.Method;

import unnamed.AsyncEventSink;
import unnamed.GeoMath;
import unnamed.SensorEvent2;
import unnamed.StateChangeListener;
import unnamed.StateInfo;
import unnamed.StepData;
import unnamed.StepDataListener;
import unnamed.HistogramValueSetter;
import unnamed.SensorSnapshot;
import unnamed.SnapshotConsumer;
import unnamed.Combiner;
import unnamed.LocationSample;
import unnamed.PressureListener;

public class HybridProcessor implements AsyncEventSink, LocationProcessor.TimeListener, StateChangeListener, StepDataListener, HistogramValueSetter, PressureListener
{
    /**
     * Selects the cap applied to a step-distance correction in computeStepDistance: 0, 1 and 2
     * give 20, 30 and 40, any other value 50; being static, it is shared by every instance.
     */
    private static int mode = 0;

    private static final Logger LOG = Logger.getLogger(HybridProcessor.class);

    public static void setMode(int mode) {
        HybridProcessor.mode = mode;
    }

    /**
     * Static, so the DataCollector lookup happens once per class load, on the first notification
     * from any instance.
     */
    private static boolean reflectionLoaded = false;
    private static Class dataCollectorClass = null;

    /**
     * Receives every published snapshot; while this is null, publish returns at once and
     * previousSnapshot is not advanced, so deltas keep growing.
     */
    private SnapshotConsumer listener;

    public void setListener(SnapshotConsumer listener) {
        this.listener = listener;
    }

    /**
     * Without core, manager or stride model, step listeners and manager registration are skipped
     * and GPS step estimates fall back to each fix's mode.
     */
    public HybridProcessor() {
        this(null, null, null);
    }

    /**
     * Flags and pending step totals: paused is true while step data is being listened to, tracking
     * gates fixes and manager registration, active is set by start and cleared by stop, and
     * distance and steps hold step totals gathered since the last accepted fix.
     */
    @SuppressWarnings("WeakerAccess")
    public class ProcessorState {
        public boolean tracking;
        public boolean active;
        public boolean paused;
        public double distance;
        public int steps;
        public LocationSample lastFix = new LocationSample();

        ProcessorState() {}
    }

    @SuppressWarnings("WeakerAccess")
    public HybridProcessor(CoreWrapper core,
                           LocationManager2 manager,
                           Combiner strideModel)
    {
        state = new ProcessorState();
        state.active = false;
        state.paused = false;
        state.tracking = false;
        state.distance = 0;
        state.steps = 0;
        stepCount = 0;
        sessionDistance = 0;

        this.core = core;
        this.manager = manager;
        this.strideModel = strideModel;
        paused = false;
        accelActive = false;
        justResumed = false;
        moving = false;
        segmentDistance = 0;
        segmentBase = 0;
        segmentSteps = 0;
        segmentCount = 0;
        idleTime = 0;
        snapshot = new SensorSnapshot();
        previousSnapshot = new SensorSnapshot();
        lastPoint = new LocationSample();
        // Negative infinity until deliverPressureBasedAltitude supplies a reading; processLocation
        // stamps this value on each published fix.
        altitude = Double.NEGATIVE_INFINITY;

        // Ring of the last 150 per-step speed samples read by computeCadence.
        history = new PressureSample[150];
        for(int i = 0; i < 150; i++) {
            history[i] = new PressureSample();
        }

        // Ten-slot ring of per-fix segments used by computeStepDistance.
        buckets = new StepBucket[10];
        for(int i = 0; i < 10; i++) {
            buckets[i] = new StepBucket();
        }
        resetSegment();
    }

    /**
     * Adds one step report, but only while step listening is on and start has run. getStepCount is
     * scaled by 0.01 to a distance and getCalories by 1e-6 to a duration in seconds, so 150 and
     * 2,000,000 give 1.5 over 2.0 s, a recorded speed of 0.75 and a timestamp 2.0 s before now.
     */
    void processStep(StepData stepData) {
        boolean init = false;
        synchronized (this) {
            if (state.paused && state.active) {
                // With no previous fix the step goes straight into the published totals.
                if (lastPoint.startMins == 0.0) {
                    init = true;
                }
                double now = 0.001 * System.currentTimeMillis();
                double dur = 0.000001 * stepData.getCalories();
                double timeStamp = now - dur;
                double dist = 0.01 * stepData.getStepCount();
                // Credits the current bucket so computeStepDistance can weigh step distance
                // against the GPS stride.
                buckets[bucketIndex].steps += dist;
                state.distance += dist;
                state.steps += stepData.getActivityTime();
                segmentDistance += dist;
                segmentSteps += stepData.getActivityTime();
                sessionDistance += dist;
                stepCount++;
                recordSample(now, dur != 0.0 ? (dist / dur) : 0.0);
                // During a fix sequence, steps only enter the totals when not moving; while moving
                // they wait in the segment accumulators until the next fix or pause folds them in.
                // Otherwise the segment accumulators are zeroed and the step counts at once.
                if (!init && state.tracking && !paused) {
                    if (!moving) {
                        snapshot.alt += dist;
                        snapshot.calories += stepData.getActivityTime();
                    }
                } else {
                    segmentDistance = 0.0;
                    segmentBase = 0.0;
                    segmentSteps = 0;
                    segmentCount = 0;
                    snapshot.alt += dist;
                    snapshot.calories += stepData.getActivityTime();
                }
                // Publishes stamped with the back-dated start of the step period.
                publish(timeStamp, new SensorSnapshot(stepData));
            }
        }
    }

    /**
     * Acts only while step listening is on: 0 sets bit 0x800, empties the speed history and
     * publishes; 1 clears that bit and publishes with bit 1 only when the last published speed was
     * zero; other values are ignored. The int parameter shadows the state field, hence this.state.
     */
    void handleStepState(int state, double time) {
        synchronized (this) {
            if (this.state.paused) {
                switch (state) {
                    case 0:
                        snapshot.sats = snapshot.sats | 0x800;
                        clearHistory();
                        publish(time, new SensorSnapshot(state));
                        break;
                    case 1:
                        snapshot.sats = snapshot.sats & 0xFFFFF7FF;
                        if (previousSnapshot.lat == 0.0) {
                            snapshot.sats |= 1;
                            publish(time, new SensorSnapshot(state));
                        }
                        break;
                }
            }
        }
    }

    /**
     * A time tick clears idleTime and, while moving, adds the time since the last fix to vAcc and
     * advances the stored fix time, so the next fix's elapsed time does not count it again; then
     * it publishes an empty snapshot.
     */
    @Override
    public void onTime(double value) {
        synchronized (this) {
            idleTime = 0.0;
            if (moving) {
                double dur = value - lastPoint.altitudeBaro;
                snapshot.vAcc += dur;
                lastPoint.altitudeBaro = value;
            }
            emit(0.0);
        }
    }

    /**
     * The GPS distance between accepted fixes goes into hAcc and segmentBase. A fix after a
     * stationary stretch adds only the GPS distance not already covered by steps (segmentBase 30
     * with segmentDistance 22 adds 8); a fix during movement adds the full GPS distance and step
     * estimate. The altitudeBaro field of a sample serves throughout as its timestamp.
     */
    void processLocation(LocationSample location) {
        synchronized (this) {
            if (!state.tracking || !state.active)
                return;

            double distance = 0.0;
            int steps = 0;
            double elapsed = 0.0;
            // Position mode, transition and lost flags are all packed into startMins.
            int pos = LocationProcessor.extractPositionMode(location.startMins);
            boolean posAccept = pos == 0;
            // a fix is usable when it carries a position mode and is not a transition
            boolean usable = !LocationProcessor.isTransitionFlag(location.startMins) && !posAccept;
            boolean lost = LocationProcessor.isGpsLostFlag(location.startMins);
            // A lost flag rejects the fix unless the accelerometer uptime is -1; such a fix is
            // processed but leaves moving false afterward.
            if (usable) {
                boolean accelDown = core != null && core.getAccelUptime() == -1;
                if (lost && !accelDown) {
                    usable = false;
                }
            }
            boolean init = lastPoint.startMins == 0.0;
            boolean publish = false;
            boolean cancel = false;
            // A rejected fix ends the segment: if moving, the steps gathered in it are credited,
            // cadence is incremented and the rest of the fix handling is skipped.
            if (!usable) {
                resetSegment();
                if (moving) {
                    idleTime = 0.0;
                    snapshot.cadence++;
                    snapshot.calories += segmentSteps;
                    snapshot.alt += segmentDistance;
                    publish = true;
                }
                cancel = true;
            }

            if (!cancel) {
                if (!paused) {
                    // The first fix after a reset has no predecessor, so no GPS distance is
                    // measured.
                    if (!init) {
                        double gpsDistance = GeoMath.distance(lastPoint.getFix(), location.getFix());
                        int c1 = location.mode;
                        elapsed = location.altitudeBaro - lastPoint.altitudeBaro;
                        // The stride model turns GPS distance and elapsed time into a step
                        // estimate; without one, the fix's own mode is used.
                        int c2 = (int) (strideModel != null ? strideModel.combine(gpsDistance, elapsed) : c1);
                        if(lastPoint.flagB) {
                            gpsDistance *= 1.0;
                        }
                        snapshot.hAcc += gpsDistance;
                        segmentBase = gpsDistance + segmentBase;
                        segmentCount = c2 + segmentCount;
                        publish = true;
                    }
                    // Coming out of a stationary stretch, step totals gathered during a resume
                    // replace the segment step totals before the comparison.
                    if (!moving) {
                        resetSegment();

                        if(justResumed) {
                            segmentDistance = state.distance;
                            segmentSteps = state.steps;
                        }

                        // Only GPS distance beyond what steps covered, and steps beyond those
                        // counted, are credited; a lost fix adds nothing here.
                        if (!lost && segmentDistance < segmentBase) {
                            distance = segmentBase - segmentDistance;
                            if (segmentCount > segmentSteps) {
                                steps = segmentCount - segmentSteps;
                            } else {
                                steps = 0;
                            }
                        } else {
                            steps = 0;
                        }
                        publish = true;
                    } else {
                        // While moving, the whole GPS segment and step estimate count, elapsed
                        // time adds to vAcc, and idleTime grows only when the previous fix carried
                        // a nonzero count.
                        distance = segmentBase;
                        steps = segmentCount;
                        snapshot.vAcc += elapsed;
                        if(lastPoint.count != 0) {
                            idleTime += elapsed;
                        }
                    }
                } else if (!moving) {
                    // While paused, a fix after a stationary stretch still publishes but adds no
                    // distance.
                    publish = true;
                }

                // Stores a new LocationSample built from this fix as the reference for the next
                // GPS distance and elapsed time.
                lastPoint = new LocationSample(location);
                // A fix without the lost flag closes the segment and may add the turn correction
                // from computeStepDistance.
                if (!lost) {
                    segmentDistance = 0.0;
                    segmentBase = 0.0;
                    segmentSteps = 0;
                    segmentCount = 0;
                    distance += computeStepDistance(location);
                }

                paused = false;
                // After a resume, lastPoint.count holds speed in hundredths: 8 over 4 s gives 200,
                // which computeSpeed reads back as 2.0.
                if(justResumed && elapsed != 0.0) {
                    lastPoint.count = (int) (distance / elapsed * 100.0);
                }
                justResumed = false;
                state.lastFix = new LocationSample(location);
                // Pending step totals are consumed by this fix.
                state.distance = 0.0;
                state.steps = 0;

                if (distance != 0.0) {
                    snapshot.alt = distance + snapshot.alt;
                    snapshot.calories = steps + snapshot.calories;
                    publish = true;
                }

                snapshot.stepCount += 1;
            }

            // Only a usable fix without the lost flag leaves the processor moving, which decides
            // the branch taken by the next fix and by steps.
            moving = !lost && usable;

            if (publish) {
                location.fix.setBarAlt(altitude);
                publish(0.0, new SensorSnapshot(location));
            }
        }
    }

    /**
     * If already active, only re-registers with the manager; otherwise clears every total, history
     * and segment and registers only when tracking is on.
     */
    public synchronized void start() {
        initial = false;
        if (state.active) {
            if (manager != null) manager.registerListener(this);
        } else {
            state.active = true;
            snapshot.clear();
            previousSnapshot.clear();
            lastPoint.reset();
            segmentDistance = 0.0;
            segmentBase = 0.0;
            segmentSteps = 0;
            segmentCount = 0;
            stepCount = 0;
            sessionDistance = 0.0;
            idleTime = 0.0;
            moving = false;
            paused = false;
            accelActive = false;
            clearHistory();
            resetSegment();
            if (manager != null && state.tracking) {
                manager.registerListener(this);
            }
        }
    }

    /**
     * Marks a resume, so the first fix after it takes over the step totals gathered meanwhile.
     */
    public synchronized void prepare() {
        justResumed = true;
    }

    /**
     * Folds any open segment into the totals through pause before deactivating, after which
     * processStep and processLocation ignore input.
     */
    public synchronized void stop() {
        pause();
        state.active = false;
    }

    private void emit(double time) {
        publish(time, new SensorSnapshot());
   }

    /**
     * Output fields are differences from the last publish: with snapshot.alt 105.0 and
     * previousSnapshot.alt 100.0 the output carries 5.0, and copying snapshot into
     * previousSnapshot afterward keeps the next output from repeating it.
     */
    private void publish(double time, SensorSnapshot output) {
        if (listener == null) {
            return;
        }

        if(time == 0.0) {
            time = 0.001 * System.currentTimeMillis();
        }

        // computeSpeed may set further status bits, so it runs before the bits are copied out.
        snapshot.lat = computeSpeed();
        // Bit 2 marks a drop to zero speed; bits 4, 8 and 0x10 mirror moving, step listening and
        // tracking.
        if (previousSnapshot.lat > 0.0 && snapshot.lat == 0.0) {
            snapshot.sats |= 2;
        }
        snapshot.sats = moving ? snapshot.sats | 4 : snapshot.sats & 0xFFFFFFFB;
        snapshot.sats = state.paused ? snapshot.sats | 8 : snapshot.sats & 0xFFFFFFF7;
        snapshot.sats = state.tracking ? snapshot.sats | 0x10 : snapshot.sats & 0xFFFFFFEF;

        output.lon = time;
        output.lat = snapshot.lat;
        output.sats = snapshot.sats;
        output.alt = snapshot.alt - previousSnapshot.alt;
        output.hAcc = snapshot.hAcc - previousSnapshot.hAcc;
        output.vAcc = snapshot.vAcc - previousSnapshot.vAcc;
        output.stepCount = snapshot.stepCount - previousSnapshot.stepCount;
        output.cadence = snapshot.cadence - previousSnapshot.cadence;
        output.calories = snapshot.calories - previousSnapshot.calories;

        // For kind 3, the attached location sample gets speed and distance delta in hundredths
        // rounded down after adding 0.5 (1.234 gives 123), and the calorie delta in its mode
        // field.
        if (output.kind == 3) {
            snapshot.barAlt = snapshot.alt;
            LocationSample location = output.locationSample;
            location.barSteps = (int) (output.lat * 100.0 + 0.5);
            location.satellites = (int) ((snapshot.barAlt - previousSnapshot.barAlt) * 100.0 + 0.5);
            snapshot.distance = snapshot.calories;
            output.locationSample.mode = snapshot.distance - previousSnapshot.distance;
        }

        previousSnapshot.copyFrom(snapshot);
        previousSnapshot.lon = time;
        // Status bits last for a single publish while totals persist.
        snapshot.sats = 0;
        listener.consume(output);

        // The helper is called only when a location was sent or distance or calories changed.
        if(output.kind == 3 || output.alt != 0.0 || output.calories != 0) {
            notifyAltitudeHelper(this, output);
        }
    }

    /**
     * Sets bit 0x1000, which state 6510 in reportStateChange clears; discards a pending resume
     * with its gathered step totals, and when moving credits the segment's step totals and
     * publishes.
     */
    public synchronized void pause() {
        paused = true;
        snapshot.sats = snapshot.sats | 0x1000;
        resetSegment();

        if(justResumed) {
            justResumed = false;
            state.distance = 0.0;
            state.steps = 0;
            state.lastFix.reset();
            lastPoint.reset();
        }
        if (moving) {
            snapshot.calories += segmentSteps;
            snapshot.alt += segmentDistance;
            segmentDistance = 0.0;
            segmentBase = 0.0;
            segmentSteps = 0;
            segmentCount = 0;
            emit(0.0);
        }
    }

    /**
     * Acts only on a real change; switching off without retain also pauses and wipes movement
     * state and reference fixes, so tracking restarts from nothing.
     */
    public synchronized void setAvailable(boolean tracking, boolean retain) {
        if (state.tracking != tracking) {
            state.tracking = tracking;
            if (manager != null && state.tracking) {
                manager.registerListener(this);
            }
            if (manager != null && !state.tracking) {
                manager.unregisterListener(this);
            }
            if (!tracking && !retain) {
                pause();
                state.distance = 0.0;
                state.steps = 0;
                paused = false;
                justResumed = false;
                moving = false;
                accelActive = false;
                idleTime = 0.0;
                lastPoint.reset();
                state.lastFix.reset();
            }
        }
    }

    public void setTracking(boolean stepListening, boolean removeStateListener) {
        setTrackingState(stepListening, removeStateListener, true);
    }

    /**
     * state.paused is the step listening flag. removeStateListener drops the state change listener
     * first; syncListeners false leaves core registrations alone and is what reportStateChange
     * passes. Turning listening off without removeStateListener also empties the speed history and
     * segment step totals.
     */
    public synchronized void setTrackingState(boolean stepListening, boolean removeStateListener, boolean syncListeners) {
        if (this.state.paused != stepListening) {
            this.state.paused = stepListening;
            if(removeStateListener && core != null) {
                core.removeStateChangeListener(this);
            }
            if(syncListeners) {
                updateStepListeners();
            }

            if (!stepListening && !removeStateListener) {
                clearHistory();
                segmentSteps = 0;
                segmentDistance = 0.0;
            }
        }
    }

    /**
     * Registers step, step-state and state-change listeners while step listening; otherwise
     * removes the step ones and keeps the state-change listener while active.
     */
    private void updateStepListeners() {
        if (core == null)
            return;

        if (state.paused) {
            core.addStepListener(this);
            core.addStepStateListener(this);
            core.addStateChangeListener(this);
        } else {
            core.removeStepListener(this);
            core.removeStepStateListener(this);
            if(!state.active) {
                core.removeStateChangeListener(this);
            }
        }
    }

	/**
	 * Registers or unregisters with the shared PressureSensor instance, which then calls
	 * deliverPressureBasedAltitude.
	 */
	public void setPressureUpdates(boolean b){
        pressureSensor = PressureSensor.getInstance();
        if(b) {
            pressureSensor.registerForUpdates(this);
        } else {
            pressureSensor.unregisterForUpdates(this);
        }

    }

    /**
     * Chooses between the fix-derived speed (lastPoint.count / 100) and the step history average
     * through the first matching rule, each setting accelActive and perhaps a status bit. If none
     * matches, the interval 60000 / cadence decides: above 550 ms or zero chooses the history,
     * below 490 ms the fix speed, and 490 to 550 keeps the previous choice, so cadence 120 (500
     * ms) keeps it. Speeds under 0.44 become 0.
     */
    public double computeSpeed() {
        double accelSpeed;
        double speed = 0.0;
        double uptime;
        int cadence = 0;
        boolean done = false;

        if ((state.paused || state.tracking || state.active)) {
            // While stationary with bit 0x800 set, the fix-derived speed is discarded.
            if (!moving &&
                    (snapshot.sats | 0x0800) == snapshot.sats) {
                lastPoint.count = 0;
            }
            accelSpeed = 0.01 * lastPoint.count;
            double[] speeds = {0};
            int[] cadences = {0};
            computeCadence(speeds, cadences);
            double historySpeed = speeds[0];
            cadence = cadences[0];
            int interval = cadence == 0 ? 0 : 60000 / cadence;

            uptime = core != null ? core.getAccelUptime() : 0;
            // With step listening off, the fix-derived speed is used.
            if (!done && !state.paused) {
                accelActive = true;
                done = true;
            }
            if (!done && !state.tracking) {
                accelActive = false;
                done = true;
            }
            if (!done && lastPoint.startMins == 0.0) {
                snapshot.sats |= 0x40;
                accelActive = false;
                done = true;
            }
            if (!done && uptime == -1) {
                snapshot.sats |= 0x20;
                accelActive = true;
                done = true;
            }
            if (!done && !moving) {
                accelActive = false;
                done = true;
            }
            if (!done && idleTime < 25.0) {
                snapshot.sats |= 0x80;
                accelActive = false;
                done = true;
            }
            // A low accelerometer uptime with an empty step history also selects the fix speed.
            if (!done && core != null && uptime < 8000.0 && historySpeed == 0.0) {
                snapshot.sats |= 0x100;
                accelActive = true;
                done = true;
            }
            if(!done && (interval > 550 || interval == 0)) {
                snapshot.sats |= 0x200;
                accelActive = false;
            } else if(!done && interval < 490 && interval > 0) {
                snapshot.sats |= 0x400;
                accelActive = true;
            }

            if(!accelActive) {
                accelSpeed = historySpeed;
            }
            speed = accelSpeed < 0.44 ? 0.0 : accelSpeed;
        }
        return speed;
    }

    /**
     * Averages the speed history over samples within 30 s of the newest, walking back through the
     * 150-slot ring until it wraps or a sample is older. Cadence is samples per minute over that
     * span: 20 samples spanning 10 s give 120. A newest sample over 30 s before now empties the
     * history and returns zeros.
     */
    void computeCadence(double[] speeds, int[] cadences) {
        speeds[0] = 0.0;
        cadences[0] = 0;
        if(historyCount == 0)
            return;

        int start = historyCount - 1;
        int index = start % 150;
        double last = history[index].time;
        double earliest = last;
        double total = 0.0;
        double time = 0.001 * System.currentTimeMillis();
        if(time - last > 30) {
            clearHistory();
            return;
        }

        int i;
        for(i = start; i >= 0; i--) {
            int p = Math.abs(i) % 150;
            if(start != i) {
                if(index == p)
                    break;
            }

            PressureSample s = history[p];
            if(last - s.time > 30)
                break;

            total += s.speed;
            earliest = s.time;
        }

        // When the loop runs out, i is -1 and amount counts every visited sample.
        int amount = start - i;
        speeds[0] = amount > 0 ? total / (double)amount : 0;
        double difference = last - earliest;
        if(difference > 0) {
            cadences[0] = (int) (((double) amount) / difference * 60.0);
        }
    }

    /**
     * historyCount keeps growing; the modulo picks the slot, so after 150 entries the oldest is
     * overwritten.
     */
    void recordSample(double time, double speed) {
        int curIndex = (historyCount++ % 150);
        PressureSample curS = history[curIndex];
        curS.time = time;
        curS.speed = speed;
    }

    void clearHistory() {
        for(int i = 0; i < 150; i++) {
            history[i].reset();
        }
        historyCount = 0;
    }

    /**
     * Each fix fills the current bucket with the GPS hop from lastFix and a stride of count times
     * elapsed time / 100, while processStep adds step distance. Walking back from the newest
     * bucket, once hops pass 50 with turning above 75 before reaching 100, steps beyond stride
     * form the result. Only the part beyond 10 is kept, capped by mode: 45 under mode 0 gives 35,
     * cut to 20.
     */
    double computeStepDistance(LocationSample location) {
        double result = 0;
        double bearing = GeoMath.bearing(this.lastFix.getFix(), location.getFix());
        // A zero time means no reference yet: this fix only becomes the reference, held as the
        // passed sample itself rather than a copy.
        if (this.lastFix.altitudeBaro == 0.0) {
            this.lastFix = location;
            lastBearing = Double.NaN;
        } else {
            double dist = GeoMath.distance(this.lastFix.getFix(), location.getFix());
            // A zero hop adds nothing and keeps the reference.
            if(dist <= 0.0)
                return 0;

            StepBucket s = buckets[bucketIndex];
            s.startTime = this.lastFix.altitudeBaro;
            s.endTime = location.altitudeBaro;
            s.distance = dist;
            s.bearing = bearing;
            s.stride = ((double) location.count) * (location.altitudeBaro - this.lastFix.altitudeBaro) / 100.0;

            double totalDist = 0.0;
            double totalSteps = 0.0;
            double totalDiff = 0.0;
            double prevBearing = 0.0;
            double totalStride = 0.0;

            for (int i = 0; i < 10; i++) {
                int index = (bucketIndex - i + 10) % 10;
                StepBucket sample = buckets[index];
                // A startTime at or below 0.1 marks an empty bucket and ends the history.
                if (sample.startTime <= 0.1)
                    break;

                if (i != 0) {
                    totalDiff += GeoMath.angleDifference(sample.bearing, prevBearing);
                }

                totalDist += sample.distance;
                totalSteps += sample.steps;
                totalStride += sample.stride;
                if (totalDist > 100.0)
                    break;

                if (totalDist > 50.0 && Math.abs(totalDiff) > 75.0) {
                    if (totalSteps > totalStride) {
                        result = totalSteps - totalStride;
                    }
                    break;
                }

                prevBearing = sample.bearing;
            }

            // Without a correction the ring advances to a fresh bucket; a correction clears all
            // buckets so the same turn is not counted again.
            if (result == 0.0) {
                bucketIndex = (bucketIndex + 1) % 10;
                buckets[bucketIndex].reset();
            } else {
                double disY = GeoMath.distance(lastPoint.getFix(), location.getFix());
                int c1 = location.mode;
                double dz = location.altitudeBaro - lastPoint.altitudeBaro;

                double cap = 0;
                switch(mode) {
                    case 0: {
                        cap = 20.0;
                        break;
                    }
                    case 1: {
                        cap = 30.0;
                        break;
                    }
                    case 2: {
                        cap = 40.0;
                        break;
                    }
                    default:
                        cap = 50.0;
                }

                double extra = 0.0;
                if (result >= 10.0) {
                    extra = Math.max(0.0, (result - 10.0) * 1.0);
                }
                if(extra > cap) {
                    extra = cap;
                }
                result = extra;
                clearBuckets();
            }
            this.lastFix = location;
            lastBearing = bearing;
        }
        return result;
    }

    /**
     * Drops the bucket history and resets the reference fix used by computeStepDistance.
     */
    void resetSegment() {
        clearBuckets();
        if(lastFix != null) {
            lastFix.reset();
        }
        lastBearing = 0.0;
    }

    void clearBuckets() {
        for(int i = 0; i < 10; i++) {
            buckets[i].reset();
        }
        bucketIndex = 0;
    }

    /**
     * Returns the averaged step speed and writes cadence into cadences[0] when the caller passes
     * an array, otherwise into a discarded one; computeCadence overwrites the -1 start value, so
     * an empty history gives 0.
     */
    public synchronized double getSpeed(int[] cadences) {
        double[] speeds = new double[]{-1.0};
        if (cadences == null || cadences.length == 0) {
            cadences = new int[1];
        }
        computeCadence(speeds, cadences);
        return speeds[0];
    }

    @Override public void reportStepData(StepData step) {
        processStep(step);
    }

    @Override public String getClientName() {
        return "MotionX HybridProcessor";
    }

    @Override public void deliverAsyncEvent(SensorEvent2 sensorEvent2) {
        processLocation((LocationSample) sensorEvent2);
    }

    @Override public void setSlotValue(int state, double time) {
        handleStepState(state, time);
    }

    /**
     * State 6510 clears bit 0x1000 set by pause, ends the pause and turns step listening off; 6501
     * clears bit 0x20 and turns it on. Neither changes core listener registration.
     */
    @Override public synchronized void reportStateChange(StateInfo info) {
        switch(info.getState()) {
            case 6510:
                this.snapshot.sats = this.snapshot.sats & 0xFFFFEFFF;
                this.paused = false;
                this.setTrackingState(false, false, false);
                break;
            case 6501:
                this.snapshot.sats = this.snapshot.sats & 0xFFFFFFDF;
                this.setTrackingState(true, false, false);
                break;
        }
    }

    @Override
    public void deliverRawPressureData(double timestamp, double altitudeApprox, double pressure) {

    }

    /**
     * Holds the latest altitude for processLocation to attach to published fixes.
     */
    @Override public synchronized void deliverPressureBasedAltitude (double timestamp, double value){
        altitude = value;
    }

    /**
     * One entry of the step speed history: time in seconds and speed.
     */
    private class PressureSample {
        double time;
        double speed;

        void reset() {
            time = 0;
            speed = 0;
        }
    }

    /**
     * One segment between two fixes plus the step distance credited during it.
     */
    private class StepBucket {
        double startTime;
        double endTime;
        double distance;
        double stride;
        double bearing;
        double steps;

        void reset() {
            startTime = 0;
            endTime = 0;
            distance = 0;
            stride = 0;
            bearing = 0;
            steps = 0;
        }
    }

    double lastBearing;
    private CoreWrapper core;
    private final LocationManager2 manager;
    private int stepCount;
    private double sessionDistance;
    private Combiner strideModel;
    private boolean paused;
    private boolean accelActive;
    private boolean justResumed;
    private boolean moving;
    private double idleTime;
    private SensorSnapshot snapshot;
    private SensorSnapshot previousSnapshot;
    /**
     * Previous accepted fix for GPS distance and elapsed time; separate from lastFix, which
     * computeStepDistance uses and resetSegment resets.
     */
    private LocationSample lastPoint;
    /**
     * Step distance and count gathered since the last fix (segmentDistance, segmentSteps), against
     * GPS distance and step estimate (segmentBase, segmentCount).
     */
    private double segmentDistance;
    private double segmentBase;
    private int segmentSteps;
    private int segmentCount;
    private PressureSample[] history;
    private int historyCount;
    private double altitude;
    StepBucket[] buckets = null;
    int bucketIndex = 0;
    LocationSample lastFix = new LocationSample();
    PressureSensor pressureSensor = null;
    private Object altitudeHelper = null;
    private boolean initial = true;
    private ProcessorState state;

    /**
     * Only checks that the DataCollector class is present; the flag is set first, so a failed
     * lookup is not retried.
     */
    private static void loadDataCollector() {
        reflectionLoaded = true;

        try {
            dataCollectorClass = Class.forName("com.telnonex.datacollection.DataCollector");
        } catch (ClassNotFoundException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Runs only when DataCollector is present: looks up a static getInstance taking a
     * HybridProcessor and keeps what it returns; any failure leaves altitudeHelper null.
     */
    private void loadAltitudeHelper() {
        if(dataCollectorClass != null) {
            try {
                Class helperClass = Class.forName("com.telnonex.location.e");
                Method[] methods = helperClass.getDeclaredMethods();
                int i = 0;
                while (methods != null && i < methods.length) {
                    i++;
                }
                Method getInstanceMethod = helperClass.getDeclaredMethod("getInstance", HybridProcessor.class);
                Object instance = getInstanceMethod.invoke(null, this);
                altitudeHelper = instance;
            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (Exception e) {
            }
        }
    }

    /**
     * reflectionLoaded is static, so only the instance making the first call performs the lookups;
     * processSnapshot is then invoked reflectively on each notification and any exception is
     * ignored.
     */
    private void notifyAltitudeHelper(HybridProcessor hy, SensorSnapshot output) {
        if(!reflectionLoaded) {
            loadDataCollector();
            loadAltitudeHelper();
        }
        if(altitudeHelper != null) {
            try {
                altitudeHelper.getClass().getMethod("processSnapshot", SensorSnapshot.class).invoke(altitudeHelper, output);
            } catch (Exception e) {
            }
        }
    }
}
