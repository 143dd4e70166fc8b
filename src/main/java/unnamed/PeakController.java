/*
 * Detects a step when a four-sample average of the peak axis rises to or above a level taken from
 * an earlier trough, while the average from two ticks before was below it. tick refreshes these
 * values and then runs the shared phase machine in mode 1, reporting phase changes as events 2, 3
 * and 4.
 */
package unnamed;

import com.telnonex.support.Logger;

class PeakController extends AdaptiveController {

    private static final Logger log = Logger.getLogger(PeakController.class);

    private int prevRaw;
    private int prevPrevSmoothed;
    private int smoothed;
    private int raw;
    private int level;
    private int prevSmoothed;

    public PeakController(Pedometer events, MotionTracker wave) {
        super(events, wave);
        mode = 1;
        prevSmoothed = 16384;
        smoothed = 16384;
    }

    @Override
    protected boolean validate(int[] bias) {
        int magnitude = wave.getRange();
        int smoothedLevel = wave.smoothedValue();
        int threshold = level;
        if (smoothedLevel > 450 && threshold > 275) {
            threshold = threshold > 300 ? 475 : 400;
        } else if (magnitude > 320) {
            threshold += 30;
        }
        int prev = prevPrevSmoothed;
        return smoothed >= threshold && prev < threshold;
    }

    @Override
    protected void notifyPhase(int phase) {
        switch (phase) {
        case PHASE_DETECT:
            events.queueEvent(2);
            break;
        case PHASE_DESCEND:
            events.queueEvent(3);
            break;
        case PHASE_RESUME:
            events.queueEvent(4);
            break;
        }
    }

    @Override
    protected void tick(int sampleMicros) {
        int axis = wave.peakAxis();
        // level is the trough from two ticks back, made positive and offset by
        // events.getAxisValue(0). The sign also aligns the four newest peak-axis samples, whose
        // mean becomes smoothed, e.g. 100, 120, 140 and 160 give 130.
        level = prevRaw;
        prevRaw = raw;
        raw = wave.axisTrough(axis);
        int sign = level >= 0 ? 1 : -1;
        level *= sign;
        level += events.getAxisValue(0);
        int v0 = wave.axisSample(axis, 0) * sign;
        int v1 = wave.axisSample(axis, -1) * sign;
        int v2 = wave.axisSample(axis, -2) * sign;
        int v3 = wave.axisSample(axis, -3) * sign;
        int magnitude = v1 + v0 + v2;
        magnitude = (magnitude + v3) / 4;
        prevPrevSmoothed = prevSmoothed;
        prevSmoothed = smoothed;
        smoothed = magnitude;
        super.tick(sampleMicros);
    }
}
