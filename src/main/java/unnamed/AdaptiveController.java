/*
 * Runs a three-phase step detector driven by tick. PHASE_DETECT waits for a first accepted step,
 * PHASE_DESCEND times the interval to each next step and learns target as the mean interval, and
 * PHASE_RESUME waits for a step to restart with the config values. updateTarget applies a subState
 * gate on the tracker's signal, then the subclass's validate, and adapts threshold.
 * isOverThreshold sets the minimum interval before a step is tried, and setState moves subState
 * between 0, 1 and 2, saving and restoring learned values around 2. reset must run before the
 * first tick, as it allocates history.
 */
package unnamed;

import com.telnonex.support.Logger;

/**
 * Base adaptive step-detection controller. Tracks the time between detected
 * steps and adjusts the detection threshold based on recent step intervals.
 */
abstract class AdaptiveController {
    private static final Logger log = Logger.getLogger(AdaptiveController.class);

    abstract protected boolean validate(int[] bias);
    abstract protected void notifyPhase(int phase);

    /**
     * Selects the threshold table in updateTarget; averageHistory never falls back while it is 2.
     */
    int mode;
    int[] history;
    int count;
    /**
     * Time since the last accepted step or phase change, in the units tick receives.
     */
    int elapsed;
    int target;
    int threshold;
    int phase;
    int subState;
    /**
     * Interval at which the last step was accepted, used by isOverThreshold to size the next
     * minimum interval.
     */
    int lastElapsed;
    int limit;
    int historyIndex;

    private int savedLimit;
    private int savedThreshold;
    private int savedTarget;

    /** Threshold override that {@link #validate} may fill in; used when positive. */
    final int[] biasThreshold = new int[1];

    final MotionTracker wave;
    final Pedometer events;
    private final PostureDetector posture;

    final static int PHASE_DETECT = 0;
    final static int PHASE_DESCEND = 1;
    final static int PHASE_RESUME = 2;

    static final int INDEX_BASE = 0;
    static final int INDEX_SCRATCH = 1;
    static final int INDEX_RATIO = 2;
    static final int INDEX_SLACK = 3;

    /** { history size, initial target, initial threshold, initial limit } */
    private final int[] defaults = { 4, 400000, 250000, 900000 };
    /**
     * Subclasses may replace config. Its first entry is both the history length read by
     * averageHistory and the number of steps before threshold starts adapting.
     */
    int[] config = defaults;

    AdaptiveController(Pedometer events, MotionTracker wave) {
        this.wave = wave;
        this.events = events;
        this.posture = this.events.getPostureDetector();
    }

    public void reset() {
        count = 0;
        phase = 0;
        target = config[INDEX_SCRATCH];
        limit = config[INDEX_SLACK];
        threshold = config[INDEX_RATIO];
        subState = 0;
        elapsed = 0;
        history = new int[config[INDEX_BASE]];
        for (int i = 0; i < history.length; ++i) {
            history[i] = target;
        }
    }

    void setState(int state) {
        switch (state) {
        // Code 11 returns to subState 0 with the config values, dropping anything learned.
        case 11:
            target = config[INDEX_SCRATCH];
            limit = config[INDEX_SLACK];
            threshold = config[INDEX_RATIO];
            subState = 0;
            count = 0;
            break;
        case 12:
            // Entering subState 1 from 2 restores the values saved by code 13; from other
            // subStates the learned values are kept.
            if (subState == 2) {
                target = savedTarget;
                limit = savedLimit;
                threshold = savedThreshold;
                count = 0;
            }
            subState = 1;
            break;
        case 13:
            subState = 2;
            savedTarget = target;
            savedLimit = limit;
            savedThreshold = threshold;
            target = config[INDEX_SCRATCH];
            limit = config[INDEX_SLACK];
            threshold = config[INDEX_RATIO];
            break;
        }
    }

    /**
     * Checks whether the current sample is a step. On success the threshold is
     * adapted to the current signal range.
     */
    boolean updateTarget() {
        boolean isValid = false;
        int magnitude = wave.getRange();
        int axis = wave.peakAxis();
        // Each subState first requires enough signal before validate is asked; subState 1 needs a
        // wider axis span but less range than 0.
        switch (subState) {
        case 0:
            if (wave.axisSpan(axis) >= 60
                    && (magnitude >= 60 || wave.smoothedValue() >= 150)) {
                break;
            }
            return isValid;
        case 1:
            if (wave.axisSpan(axis) >= 70
                    && (magnitude >= 45 || wave.smoothedValue() >= 150)) {
                break;
            }
            return isValid;
        case 2:
            if (magnitude < 65 && wave.smoothedValue() < 150) {
                return isValid;
            }
            break;
        }
        isValid = validate(biasThreshold);
        if (isValid) {
            if (biasThreshold[0] > 0) {
                threshold = biasThreshold[0];
            } else if (count >= config[INDEX_BASE]) {
                int nominal;
                if (mode == 1) {
                    if (magnitude > 320) {
                        nominal = 225000;
                    } else if (magnitude > 220) {
                        nominal = 320000;
                    } else {
                        nominal = 330000;
                    }
                    // In mode 1 the threshold is first capped 200000 below target, e.g. target
                    // 380000 caps it at 180000.
                    if (target - 200000 < threshold) {
                        threshold = target - 200000;
                    }
                } else {
                    if (magnitude > 320) {
                        nominal = 225000;
                    } else if (magnitude > 220) {
                        nominal = 250000;
                    } else {
                        nominal = 330000;
                    }
                }
                // Weak signals (range under 180) take the nominal value at once; otherwise
                // threshold rises at most 25000 per step but falls at once. E.g. mode 0, threshold
                // 250000, range 200: nominal 330000 exceeds 275000, so threshold becomes 275000.
                if (magnitude < 180) {
                    threshold = nominal;
                } else if (nominal > threshold + 25000) {
                    threshold = threshold + 25000;
                } else if (nominal < threshold) {
                    threshold = nominal;
                }
                threshold = Math.min(Math.max(threshold, 200000), 400000);
            }
            lastElapsed = elapsed;
        }
        return isValid;
    }

    /**
     * Returns the mean of the recorded step intervals. When their sum is below
     * 960000 (except in mode 2) the controller falls back to the resume phase.
     */
    int averageHistory() {
        int avg = 0;
        int samples = config[INDEX_BASE];
        for (int i = 0; i < samples; ++i) {
            avg += history[i];
        }
        // The sum is compared, not the mean: with the default four entries, a mean under 240000
        // sends the controller to PHASE_RESUME, with a notification only when subState is not 0.
        if (mode != 2 && avg < 960000) {
            if (subState != 0) {
                count = 0;
                elapsed = 0;
                notifyPhase(PHASE_DESCEND);
            }
            phase = PHASE_RESUME;
        }
        return avg / samples;
    }

    private boolean isOverThreshold() {
        int threshold = this.threshold;
        if ((subState == 0 && count >= config[INDEX_BASE])
                || subState == 1) {
            int smoothed = wave.smoothedValue();
            if (smoothed < 150) {
                // The candidate minimum is a fixed span minus the last interval, smaller for
                // stronger smoothed values; e.g. smoothed 140 and lastElapsed 300000 give 540000.
                smoothed = 840000 - lastElapsed;
            } else if (smoothed < 170) {
                smoothed = 820000 - lastElapsed;
            } else if (smoothed < 190) {
                smoothed = 720000 - lastElapsed;
            } else {
                smoothed = this.threshold;
            }
            // Only when not upright does the candidate raise the threshold, never below 440000 -
            // lastElapsed; the cap after it applies whenever this block runs.
            if (!posture.isUpright()) {
                threshold = Math.max(threshold, lastElapsed + smoothed < 440000 ? (440000 - lastElapsed) : smoothed);
            }
            if (target > 500000) {
                threshold = Math.min(threshold, 450000);
            } else {
                threshold = Math.min(threshold, 400000);
            }
        }
        return elapsed > threshold;
    }

    void tick(int sampleMicros) {
        switch (phase) {
        // waiting for a first step
        case PHASE_DETECT:
            // A first step starts interval timing with count 0.
            if (this.updateTarget()) {
                notifyPhase(PHASE_DETECT);
                this.count = 0;
                this.elapsed = 0;
                phase = PHASE_DESCEND;
            }
            break;
        // counting steps until the limit runs out
        case PHASE_DESCEND:
            this.elapsed += sampleMicros;
            // No step within limit ends the run: count and elapsed reset, and the controller waits
            // in PHASE_RESUME.
            if (this.elapsed > limit) {
                this.count = 0;
                this.elapsed = 0;
                notifyPhase(PHASE_DESCEND);
                phase = PHASE_RESUME;
                break;
            }
            if (isOverThreshold() && this.updateTarget()) {
                // The mask makes history a four-entry ring.
                history[historyIndex++ & 3] = elapsed;
                int cap = config[INDEX_BASE];
                if (count < cap) {
                    ++this.count;
                }
                if (subState != 2 && count >= cap) {
                    target = averageHistory();
                }
                // averageHistory may have switched to PHASE_RESUME; in subState 0 counting carries
                // on, otherwise the controller stays there.
                if (phase != PHASE_RESUME) {
                    if (subState == 1) {
                        // Limit follows the cadence as target * 5 / 3, clamped between half and
                        // all of config[INDEX_SLACK], e.g. target 450000 gives 750000.
                        limit = Math.max(Math.min(target * 5 / 3, config[INDEX_SLACK]), config[INDEX_SLACK] >> 1);
                    }
                    this.elapsed = 0;
                    notifyPhase(PHASE_DETECT);
                } else if (phase == PHASE_RESUME && subState == 0) {
                    phase = PHASE_DESCEND;
                }
            }
            break;
        // looking for a step to restart counting
        case PHASE_RESUME:
            this.elapsed += sampleMicros;
            // After 1000000 without a step, the controller returns to PHASE_DETECT.
            if (this.elapsed > 1000000) {
                notifyPhase(PHASE_RESUME);
                phase = PHASE_DETECT;
                break;
            }
            if (updateTarget()) {
                notifyPhase(PHASE_DETECT);
                // A step here restarts timing with count 1 and discards learned values.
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
