package com.jalsalix.plus.nikefuelengine;

import com.jalsalix.plus.nikefuelengine.intervals.ActivityRateCalculator;
import com.jalsalix.plus.nikefuelengine.intervals.IntervalMerger;

/**
 * A calculator of NikeFuel burnt within and across intervals.
 * <p>
 * This class should be used to compute the instantaneous rate of NikeFuel burnt, or to compute the total
 * amount of NikeFuel burnt over a period of time.
 * <p>
 * Note that this class does not maintain any state.
 */
public class NikeFuelCalculator {

    /** Marker for an integer metric that has no value. */
    public static final int INTEGER_NaN = -1;

    /**
     * Returns a version string for a particular build of the engine.
     */
    public static String nikeFuelEngineVersion() {
        return "1.0-A5.0";
    }

    /**
     * Returns the rate at which NikeFuel is being burnt for a given {@link ActivityType}, {@link BodyMetrics},
     * and {@link SampleMetrics}.
     *
     * @throws NikeFuelException if the rate cannot be calculated, for instance if no activity type or not enough sample data is provided
     */
    public static double nikeFuelRate(ActivityType activityType, BodyMetrics bodyMetrics, SampleMetrics
            sampleMetrics) throws NikeFuelException {
        // Without this check a null type would fall through to the generic formulas in
        // calculateRate instead of being rejected.
        if (activityType == null) {
            throw new NikeFuelException(NikeFuelError.UNSUPPORTED_ACTIVITY_TYPE);
        }
        return ActivityRateCalculator.calculateRate(activityType, bodyMetrics, sampleMetrics);
    }

    /**
     * Computes the NikeFuel earned for a given activity type and body metrics for a single interval.
     *
     * @throws NikeFuelException if the interval cannot be calculated, for example if the interval data is insufficient or has invalid values
     */
    public static NikeFuel nikeFuel(ActivityType activityType, final BodyMetrics bodyMetrics, final SampleMetricsForInterval
            interval) throws NikeFuelException {
        // This overload does not check that the end is after the start; the array overload checks
        // that before calling it.
        final NikeFuel.Builder b = NikeFuel.builder().startTime(interval.startTime).endTime(interval.endTime);
        final double nfRate = nikeFuelRate(activityType, bodyMetrics, interval);
        b.rate(nfRate);
        final long secondsOfInterval = interval.endTime - interval.startTime;
        final double minutesOfInterval = secondsOfInterval / 60.0;
        final double converted = nfRate * minutesOfInterval;
        b.value(converted);
        return b.build();
    }

    /**
     * Computes the NikeFuel earned for all the intervals that make up an activity with the given type and
     * body metrics, together with a total whose rate is the mean of the interval rates.
     * <p>
     * All intervals must be valid, sorted in ascending start-time order and must not overlap.
     *
     * @throws NikeFuelException if an interval cannot be calculated, for example if the interval data is insufficient, unsorted, overlapping or has invalid values
     */
    public static NikeFuelMetrics nikeFuel(ActivityType activityType, BodyMetrics bodyMetrics, SampleMetricsForInterval... intervals) throws NikeFuelException {
        // Intervals are checked and computed one at a time in order, so the first bad one ends the
        // whole call and reports its index.
        final NikeFuelMetrics.Builder nfm = NikeFuelMetrics.builder();
        final NikeFuel.Builder total = NikeFuel.builder();
        total.value(0.0);
        total.rate(0.0);
        for (int i = 0; i < intervals.length; i++) {
            addIntervalValue(activityType, bodyMetrics, nfm, i, intervals);
            total.value(total.value + nfm.getValue(i).value);
            total.rate(total.rate + nfm.getValue(i).rate);
        }
        // No intervals give no values and a total of 0 from time 0 to 0.
        if (nfm.valuesSize() == 0) {
            return nfm.total(total.build()).build();
        }
        // The total rate is the plain mean of the interval rates, not weighted by duration: rates
        // 2 and 4 over 1 and 3 minutes give 3.
        total.rate(total.rate / nfm.valuesSize());
        // The total runs from the first interval's start to the last interval's end, with any gaps
        // included.
        total.startTime(nfm.getValue(0).startTime);
        total.endTime(nfm.getValue(nfm.valuesSize() - 1).endTime);
        nfm.total(total.build());
        return nfm.build();
    }

    /** Compute the value for the interval indexed at i and add it to the set of computed values */
    private static void addIntervalValue(ActivityType activityType, BodyMetrics bodyMetrics, NikeFuelMetrics.Builder fuel, int i, SampleMetricsForInterval... ints) throws NikeFuelException {
        final NikeFuel.Builder weCareAbout = NikeFuel.builder();
        weCareAbout.startTime(ints[i].startTime);
        weCareAbout.endTime(ints[i].endTime);
        // Checked before ordering, so an interval with unset times reports INVALID_INTERVAL even
        // when it is also out of order.
        if (ActivityRateCalculator.isInvalidInterval(ints[i])) {
            throw new NikeFuelException(i, ints[i], NikeFuelError.INVALID_INTERVAL);
        }
        // Only the previous interval is compared, and unsorted wins when both checks fail. An
        // interval may start exactly where the previous one ends: 0–10 then 10–20 passes, but 0–10
        // then 5–15 overlaps.
        boolean unsorted = i > 0 && ints[i].startTime < ints[i - 1].startTime;
        boolean overlapping = i > 0 && ints[i].startTime < ints[i - 1].endTime;
        if (unsorted) {
            throw new NikeFuelException(i, ints[i], NikeFuelError.UNSORTED_INTERVAL);
        } else if (overlapping) {
            throw new NikeFuelException(i, ints[i], NikeFuelError.OVERLAPPING_INTERVAL);
        }
        try {
            fuel.addValue(nikeFuel(activityType, bodyMetrics, ints[i]));
        } catch (NikeFuelException ex) {
            throw new NikeFuelException(i, ints[i], ex.getError());
        }
    }

    /** Normalizes the given samples over the whole time range */
    public static SampleMetricsForInterval[] normalizeSamples(SampleMetricsForInterval[] samples) {
        // The range 0 to Long.MAX_VALUE spans every non-negative timestamp.
        return new IntervalMerger(samples, 0L, Long.MAX_VALUE).collectIntervals();
    }

}
