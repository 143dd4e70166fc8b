/*
 * Detects a gesture of alternating acceleration swings on one of three axes and reports it to the
 * host as one of twelve event codes. onSample first passes the sample through a state machine that
 * pauses detection while the summed absolute axis values stay small and then large again. It then
 * feeds each axis to updateAxis, whose per-axis state machine works on deltas between successive
 * samples and keeps swing count and energy in AxisState. When an axis completes and no other axis
 * is mid-gesture, the strongest axis is encoded and sent to notifyEvent. All axes are then reset
 * and the host is marked idle.
 */
package unnamed;

final class AuxTracker {

    private final Pedometer host;
    private final AxisState[] axes;
    /**
     * Gait gate state: 76 lets samples reach the axes, 77 is a short quiet spell, 78 stops
     * detection until motion returns, and 79 is a pause after that.
     */
    private int gaitState = 76;
    private int stateTimestamp;

    private static final com.telnonex.support.Logger log = com.telnonex.support.Logger.getLogger(AuxTracker.class);
    /**
     * Indexed by axis*4 + (swingCount-2)*2 + (1 for a positive first swing), so the index always
     * falls in 0..11.
     */
    private static final int[] stepCodes =
            new int[] { 1, 2, 25, 26, 17, 18, 27, 28, 20, 19, 30, 29 };

    AuxTracker(Pedometer host) {
        this.host = host;
        axes = new AxisState[3];
        for (int i = 0; i < 3; i++) {
            axes[i] = new AxisState();
        }
    }

    /**
     * True when the middle delta is a local extreme. Example: oldest 500, middle 900, latest 300
     * is a positive peak. A tie with the oldest counts, but a tie with the latest does not.
     */
    private boolean isPeak(AxisState state) {
        int o = state.oldestDelta;
        int m = state.middleDelta;
        int la = state.latestDelta;
        boolean positivePeak = m > 0 && m >= o && (m > la);
        boolean negativePeak = m < 0 && m <= o && (m < la);
        return positivePeak || negativePeak;
    }

    /**
     * Shifts the three-delta window and advances this axis's phase: 0 idle, 1 first swing seen, 3
     * waiting for a further swing, 2 further swing seen, 4 done. Returns true only while the axis
     * is in phase 4.
     */
    private boolean updateAxis(int axisIndex, AccelSample sample) {
        AxisState state = axes[axisIndex];
        state.ticksInPhase++;
        state.oldestDelta = state.middleDelta;
        state.middleDelta = state.latestDelta;
        state.latestDelta = sample.axes[axisIndex] - state.lastRaw;
        state.lastRaw = sample.axes[axisIndex];
        int m = state.middleDelta;
        boolean peak = isPeak(state);
        switch (state.phase) {
            case 0:
                // A gesture must open with a peak delta above 800 in either direction. The sign of
                // that peak fixes direction for the rest of the gesture.
                if (peak && Math.abs(m) > 800) {
                    state.phase = 1;
                    state.direction = (m > 0) ? 1 : -1;
                    state.ticksInPhase = 0;
                    state.startAmplitude = state.direction * m;
                }
                break;
            case 1:
                // An opposite peak beyond 400 must follow within two ticks. Energy adds both
                // magnitudes: a start of 900 and m = -500 with direction 1 give 900 + 500 = 1400.
                if (peak && state.direction * m < -400) {
                    state.startTime = host.getTimeSlot();
                    state.phase = 3;
                    state.energy = state.startAmplitude - state.direction * m;
                    state.swingCount = 1;
                } else if (state.ticksInPhase > 2) {
                    state.phase = 0;
                }
                break;
            case 2:
                // Each further back swing beyond 300 adds one swing. With swingCount counted from
                // 1, the third swing ends the gesture in phase 4.
                if (peak && state.direction * m < -300) {
                    state.startTime = host.getTimeSlot();
                    state.swingCount++;
                    state.phase = state.swingCount >= 3 ? 4 : 3;
                    state.energy = state.energy + (state.startAmplitude - m * state.direction);
                    if (state.phase == 4) {
                        return true;
                    }
                } else if (state.ticksInPhase > 2) {
                    // If the back swing does not come within two ticks, the axis returns to
                    // waiting. Energy and swing count are kept.
                    state.phase = 3;
                }
                break;
            case 3:
                int elapsed = host.getTimeSlot() - state.startTime;
                // A new forward swing above 700 counts only after the shorter minimum gap. Past
                // the longer limit, the gesture ends: it succeeds with two or more swings and
                // starts over with one.
                if (peak && elapsed >= Pedometer.unpackSteps(150000) && state.direction * m > 700) {
                    state.phase = 2;
                    state.ticksInPhase = 0;
                    state.startAmplitude = state.direction * m;
                    break;
                }
                if (elapsed < Pedometer.unpackSteps(475000)) break;
                if (state.swingCount > 1) {
                    state.phase = 4;
                    return true;
                }
                state.phase = 0;
                break;
            case 4:
                return true;
        }
        return false;
    }


    /**
     * Call once per sample. Samples are ignored entirely while host.isMoving() is false.
     */
    void onSample(AccelSample sample) {
        if (!host.isMoving()) return;

        int totalDisplacement = 0;
        for (int i = 0; i < 3; i++) {
            totalDisplacement += Math.abs(sample.axes[i]);
        }

        // States 78 and 79 return before any axis update, so the axes see no samples until the
        // gate is back in 76. States 76 and 77 fall through and still update the axes.
        switch (gaitState) {
            case 76:
                if (totalDisplacement < 128) {
                    gaitState = 77;
                    stateTimestamp = host.getClock();
                }
                break;
            case 77:
                if (totalDisplacement >= 128) {
                    gaitState = 76;
                    break;
                }
                // A quiet spell that lasts more than 25000 clock units counts as rest. The next
                // sample with a summed value of at least 128 then starts a pause of 2000000 units
                // before detection resumes.
                if (host.getClock() - stateTimestamp > 25000) {
                    gaitState = 78;
                }
                break;
            case 78:
                if (totalDisplacement >= 128) {
                    gaitState = 79;
                    stateTimestamp = host.getClock();
                }
                return;
            case 79:
                if (host.getClock() - stateTimestamp >= 2000000) {
                    gaitState = 76;
                }
                return;
        }

        boolean readyToClassify = false;
        // Every axis is updated even after one returns true, so all three windows stay in step
        // with the samples.
        for (int i = 0; i < 3; i++) {
            if (updateAxis(i, sample)) {
                readyToClassify = true;
            }
        }

        if (!readyToClassify) return;

        // Any axis in phases 1 to 3 delays the decision until it either finishes or falls back to
        // 0. Among the phase-4 axes, the one with the highest energy wins.
        int bestAxis = 0;
        int bestEnergy = 0;
        for (int i = 0; i < 3; i++) {
            AxisState s = axes[i];
            switch (s.phase) {
                case 0:
                    break;
                case 4:
                    if (s.energy > bestEnergy) {
                        bestEnergy = s.energy;
                        bestAxis = i;
                    }
                    break;
                default:
                    return;
            }
        }

        // Example: axis 1 with a positive first swing and three swings gives 4 + 1 + 2 = 7, so
        // stepCodes[7] is reported.
        int code = (bestAxis << 2) + ((axes[bestAxis].direction > 0) ? 1 : 0);
        code += (axes[bestAxis].swingCount - 2) << 1;

        host.notifyEvent(stepCodes[code]);
        reset();
        host.markIdle();
    }


    /**
     * Clears the phase, the delta window, lastRaw and energy on each axis. The other fields are
     * set again on the way out of phase 0 or 1 before they are read.
     */
    void reset() {
        for (int i = 0; i < 3; i++) {
            AxisState state = axes[i];
            state.phase = 0;
            state.lastRaw = 0;
            state.energy = 0;
            state.oldestDelta = 0;
            state.middleDelta = 0;
            state.latestDelta = 0;
        }
    }

    class AxisState {
        int phase;
        int startTime;
        int swingCount;
        int lastRaw;
        int direction;
        int oldestDelta;
        int middleDelta;
        int latestDelta;
        int ticksInPhase;
        int startAmplitude;
        int energy;
    }
}
