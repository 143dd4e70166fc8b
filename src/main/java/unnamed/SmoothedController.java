/*
 * Reuses the base phase machine with its own tick, updateTarget and minimum-interval rule, in mode
 * 2 with a two-entry history and longer config values. Each tick rotates the three-sample changes
 * of axes 0 and 1 by the posture tilt and averages the result over eight ticks into smooth. It
 * also tracks the largest magnitude in windows of at least 200 counts of events.getPhaseCount().
 * validate accepts an upward crossing of smooth through zero, subject to subState gates, and
 * updateTarget adapts threshold between config[2] and 800000. Phase changes are reported as events
 * 8, 9 and 10.
 */
package unnamed;

import com.telnonex.support.Logger;

class SmoothedController extends AdaptiveController {

    private static final Logger log = Logger.getLogger(SmoothedController.class);

    private int prevTrend;
    private int trend;
    private int sampleIndex;
    private int peak;
    private int lastPeak;
    private int lastPeakTime;
    private final int[] samples = new int[8];
    private final PostureDetector filter;
    private int prevSmooth;
    private int smooth;

    public SmoothedController(Pedometer events, MotionTracker wave) {
        super(events, wave);
        filter = events.getPostureDetector();
        config = new int[] { 2, 1000000, 650000, 1800000 };
        mode = 2;
        prevSmooth = 16384;
        smooth = 16384;
    }

    @Override
    protected boolean validate(int[] bias) {
        int magnitude = wave.getRange();
        int axis = wave.peakAxis();
        // trend is set to 0 every tick, so this tests that smooth is at or above zero while smooth
        // from two ticks earlier was at or below it.
        int level = trend;
        int prev = prevTrend;
        boolean isValid = smooth >= level && prev <= level;
        switch (subState) {
        case 0:
            // In subState 0 the largest magnitude of the last completed window must reach 30.
            if (lastPeak < 30) {
                isValid = false;
            } else if (wave.axisSpan(axis) < 60) {
                isValid = false;
            } else if (magnitude < 60 && wave.smoothedValue() < 150) {
                isValid = false;
            }
            break;
        case 1:
            if (wave.axisSpan(axis) < 70) {
                isValid = false;
            } else if (magnitude < 45 && wave.smoothedValue() < 150) {
                isValid = false;
            }
            break;
        case 2:
            if (magnitude < 50 && wave.smoothedValue() < 140) {
                isValid = false;
            }
            break;
        }
        return isValid;
    }

    @Override
    public void reset() {
        // Also clears the peak window, so lastPeak gates anew.
        super.reset();
        lastPeakTime = 0;
        lastPeak = 0;
        peak = 0;
    }

    @Override
    protected void notifyPhase(int phase) {
        switch (phase) {
        case PHASE_DETECT:
            events.queueEvent(8);
            break;
        case PHASE_DESCEND:
            events.queueEvent(9);
            break;
        case PHASE_RESUME:
            events.queueEvent(10);
            break;
        }
    }

    @Override
    protected boolean updateTarget() {
        int magnitude = wave.getRange();
        // No subState gate runs before validate here; validate does its own gating.
        boolean changed = validate(biasThreshold);
        if (changed) {
            if (biasThreshold[0] > 0) {
                threshold = biasThreshold[0];
            } else if (count >= config[0]) {
                // This local target is config[2], not the field; ranges over 220 use it as the
                // nominal, weaker ones use 720000.
                int target = config[2];
                int nominal;
                if (magnitude > 320) {
                    nominal = target;
                } else if (magnitude > 220) {
                    nominal = target;
                } else {
                    nominal = 720000;
                }
                // Threshold rises at most 50000 per step and falls at once, clamped to config[2]
                // through 800000; e.g. from 650000 with range 100 it goes to 700000, then 720000.
                if (nominal > threshold + 50000) {
                    threshold = threshold + 50000;
                } else if (nominal < threshold) {
                    threshold = nominal;
                }
                threshold = Math.min(Math.max(threshold, target), 800000);
            }
            lastElapsed = elapsed;
        }
        return changed;
    }

    private boolean isOverThreshold() {
        int threshold = this.threshold;
        if ((subState == 0 && count >= config[0])
                || subState == 1) {
            // Minimum interval is target - 200000, clamped between config[2] and 900000, e.g.
            // target 1000000 gives 800000.
            threshold = Math.min(Math.max(target - 200000, config[2]), 900000);
        }
        return elapsed > threshold;
    }

    @Override
    protected void tick(int sampleMicros) {
        int trough0 = wave.axisTrough(0);
        int trough1 = wave.axisTrough(1);
        // Change over three samples on each axis, measured from that axis's trough.
        int change0 = wave.axisSample(0, -3) - trough0;
        int change1 = wave.axisSample(1, -3) - trough1;
        int angle = filter.getTilt();
        int clock = events.getPhaseCount();
        int cos = MathUtil.cos(angle);
        int sin = MathUtil.sin(angle);
        // The two axis changes over three samples are rotated by the tilt. force weights the
        // second rotated component twice.
        int rotationMag = change1 * cos / 128 + change0 * sin / 128;
        int rotationLag = change0 * cos / 128 - change1 * sin / 128;
        int force = rotationMag + (rotationLag << 1);
        // samples is an eight-entry ring, so smooth is the mean force of the last eight ticks.
        samples[sampleIndex & 7] = force;
        ++sampleIndex;
        // Shifting before the update leaves prevTrend holding smooth from two ticks back.
        prevTrend = prevSmooth;
        prevSmooth = smooth;
        int level = 0;
        for (int i = 0; i < 8; ++i) {
            level += samples[i];
        }
        level /= 8;
        smooth = level;
        peak = Math.max(Math.abs(level), peak);
        trend = 0;
        // Every 200 phase counts, the window's peak is kept in lastPeak for validate and a new
        // window starts.
        if (clock - lastPeakTime >= 200) {
            lastPeakTime = clock;
            lastPeak = peak;
            peak = 0;
        }
        switch (phase) {
        case PHASE_DETECT:
            if (this.updateTarget()) {
                notifyPhase(PHASE_DETECT);
                this.count = 0;
                this.elapsed = 0;
                phase = PHASE_DESCEND;
            }
            break;
        case PHASE_DESCEND:
            this.elapsed += sampleMicros;
            if (this.elapsed > limit) {
                this.count = 0;
                this.elapsed = 0;
                notifyPhase(PHASE_DESCEND);
                phase = PHASE_RESUME;
                break;
            }
            if (isOverThreshold() && this.updateTarget()) {
                // History has two entries, matching config[0]; averageHistory never changes phase
                // in mode 2, so no phase check follows.
                history[historyIndex++ & 1] = elapsed;
                int cap = config[INDEX_BASE];
                if (count < cap) {
                    ++this.count;
                }
                if (subState != 2 && count >= cap) {
                    target = averageHistory();
                }
                if (subState == 1) {
                    // Limit follows the cadence as target * 4 / 3, clamped to half and all of
                    // config[3], e.g. target 900000 gives 1200000.
                    limit = Math.max(Math.min(target * 4 / 3, config[INDEX_SLACK]), config[INDEX_SLACK] / 2);
                }
                this.elapsed = 0;
                notifyPhase(PHASE_DETECT);
            }
            break;
        case PHASE_RESUME:
            this.elapsed += sampleMicros;
            // Waits up to 2000000 here, against 1000000 in the base tick.
            if (this.elapsed > 2000000) {
                notifyPhase(PHASE_RESUME);
                phase = PHASE_DETECT;
                break;
            }
            if (updateTarget()) {
                notifyPhase(PHASE_DETECT);
                this.count = 1;
                this.elapsed = 0;
                phase = PHASE_DESCEND;
                target = config[INDEX_SCRATCH];
                limit = config[INDEX_SLACK];
                threshold = config[INDEX_RATIO];
            }
            break;
        }
    }
}
