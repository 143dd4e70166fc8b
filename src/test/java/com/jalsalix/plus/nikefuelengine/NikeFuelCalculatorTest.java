/*
 * Checks NikeFuelCalculator's fuel for one interval, for several back-to-back intervals summed
 * into a total, and for no intervals. It also checks which NikeFuelError each bad input raises,
 * and how normalizeSamples splits overlapping samples into fragments. Expected numbers come from
 * the linear formulas traced in the tests.
 */
package com.jalsalix.plus.nikefuelengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NikeFuelCalculatorTest {

    private static final double DELTA = 1e-9;

    /**
     * Sets only the interval's bounds and returns the builder, so each test adds just the metrics
     * it needs.
     */
    private static SampleMetricsForInterval.Builder interval(long start, long end) {
        return SampleMetricsForInterval.builder().startTime(start).endTime(end);
    }

    @Test
    public void fuelForOneInterval() throws NikeFuelException {
        // Speed 120 lies in the middle band: -34.7377 + 0.5234 * 120 + 0.1 * 1.1536 * 120 = 41.9135
        // per minute, over 180 s (3 minutes).
        NikeFuel fuel = NikeFuelCalculator.nikeFuel(ActivityType.RUN, BodyMetrics.builder().build(),
                interval(0, 180).speed(120).grade(0.1).build());
        assertEquals(41.9135, fuel.rate, DELTA);
        // The value is the per-minute rate times the minutes: 41.9135 * 3 = 125.7405.
        assertEquals(125.7405, fuel.value, DELTA);
        assertEquals(180, fuel.endTime);
    }

    @Test
    public void fuelForSeveralIntervals() throws NikeFuelException {
        // 100 watts: 10.0786 + 0.219 * 100 = 31.9786 for 1 minute; 2 METs: 4.4861 * 2 = 8.9722 for
        // 2 minutes. The second interval starts where the first ends.
        NikeFuelMetrics metrics = NikeFuelCalculator.nikeFuel(ActivityType.CYCLE, BodyMetrics.builder().build(),
                interval(0, 60).watts(100).build(), interval(60, 180).mets(2).build());
        assertEquals(2, metrics.values.size());
        assertEquals(31.9786, metrics.values.get(0).value, DELTA);
        // 8.9722 * 2 minutes = 17.9444.
        assertEquals(17.9444, metrics.values.get(1).value, DELTA);
        // 31.9786 + 17.9444 = 49.923.
        assertEquals(49.923, metrics.total.value, DELTA);
        // The total rate is the plain mean of the interval rates (20.4754), not weighted by
        // duration, which would give 49.923 / 3 = 16.641.
        assertEquals((31.9786 + 8.9722) / 2, metrics.total.rate, DELTA);
        assertEquals(0, metrics.total.startTime);
        assertEquals(180, metrics.total.endTime);
    }

    @Test
    public void noIntervalsGiveAnEmptyResult() throws NikeFuelException {
        // No intervals give a zeroed total rather than an error.
        NikeFuelMetrics metrics = NikeFuelCalculator.nikeFuel(ActivityType.RUN, BodyMetrics.builder().build());
        assertEquals(0, metrics.values.size());
        assertEquals(0.0, metrics.total.value, DELTA);
        assertEquals(0.0, metrics.total.rate, DELTA);
    }

    @Test
    public void errors() {
        BodyMetrics body = BodyMetrics.builder().build();
        // A null activity type is refused even though the interval itself is usable.
        assertError(NikeFuelError.UNSUPPORTED_ACTIVITY_TYPE, null, body, interval(0, 60).speed(100).build());
        // Running ignores watts, and without weight or heart rate data nothing else is usable.
        assertError(NikeFuelError.INSUFFICIENT_METRICS, ActivityType.RUN, body, interval(0, 60).watts(100).build());
        // An interval with start equal to end is invalid.
        assertError(NikeFuelError.INVALID_INTERVAL, ActivityType.RUN, body, interval(10, 10).speed(100).build());
        // A later interval starting before the earlier one is unsorted; the next call's starts
        // inside the previous one, so they overlap.
        assertError(NikeFuelError.UNSORTED_INTERVAL, ActivityType.RUN, body,
                interval(10, 20).speed(100).build(), interval(0, 5).speed(100).build());
        assertError(NikeFuelError.OVERLAPPING_INTERVAL, ActivityType.RUN, body,
                interval(0, 10).speed(100).build(), interval(5, 15).speed(100).build());
    }

    /**
     * fail throws an AssertionError, not a NikeFuelException, so a call that succeeds is not
     * caught and fails the test.
     */
    private static void assertError(NikeFuelError expected, ActivityType type, BodyMetrics body, SampleMetricsForInterval... intervals) {
        try {
            NikeFuelCalculator.nikeFuel(type, body, intervals);
            fail("expected " + expected);
        } catch (NikeFuelException e) {
            assertEquals(expected, e.getError());
        }
    }

    @Test
    public void normalizeSamplesKeepsTheMaximumOfOverlappingSamples() {
        // [10,20] and [15,30] give the fragments [10,15], [15,20] (both samples) and [20,30].
        SampleMetricsForInterval[] result = NikeFuelCalculator.normalizeSamples(new SampleMetricsForInterval[] {
                interval(10, 20).speed(100).grade(0.05).build(),
                interval(15, 30).speed(80).heartRate(150).build()});
        assertEquals(3, result.length);
        // A metric that no covering sample has reads -1 for heart rate and NaN for the double
        // metrics.
        assertFragment(result[0], 10, 15, 100, 0.05, -1);
        // Where both samples cover a fragment, speed keeps the larger 100 over 80, and each other
        // metric comes from the sample that has it.
        assertFragment(result[1], 15, 20, 100, 0.05, 150);
        assertFragment(result[2], 20, 30, 80, Double.NaN, 150);
    }

    private static void assertFragment(SampleMetricsForInterval fragment, long start, long end, double speed, double grade, int heartRate) {
        assertEquals(start, fragment.startTime);
        assertEquals(end, fragment.endTime);
        assertEquals(speed, fragment.speed, DELTA);
        assertEquals(grade, fragment.grade, DELTA);
        assertEquals(heartRate, fragment.heartRate);
        // Neither sample sets watts. JUnit's assertEquals for doubles counts NaN as equal to NaN.
        assertEquals(Double.NaN, fragment.watts, DELTA);
    }
}
