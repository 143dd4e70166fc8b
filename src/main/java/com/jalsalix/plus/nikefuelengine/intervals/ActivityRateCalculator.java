/*
 * Chooses which formula from RateFormulas turns a sample into a NikeFuel rate, based on the
 * activity type and on which metrics are present. A missing double is detected as NaN, and a
 * missing integer as NikeFuelCalculator.INTEGER_NaN (-1). The first usable metric in a fixed
 * priority order wins, and when none is usable an INSUFFICIENT_METRICS NikeFuelException is
 * thrown. NikeFuelCalculator calls isInvalidInterval to reject an interval before it is rated.
 */
package com.jalsalix.plus.nikefuelengine.intervals;

import com.jalsalix.plus.nikefuelengine.ActivityType;
import com.jalsalix.plus.nikefuelengine.BodyMetrics;
import com.jalsalix.plus.nikefuelengine.NikeFuelCalculator;
import com.jalsalix.plus.nikefuelengine.NikeFuelError;
import com.jalsalix.plus.nikefuelengine.NikeFuelException;
import com.jalsalix.plus.nikefuelengine.SampleMetrics;
import com.jalsalix.plus.nikefuelengine.SampleMetricsForInterval;

/**
 * Extends RateFormulas so that its protected static formulas can be called directly.
 */
public final class ActivityRateCalculator extends RateFormulas {

    /**
     * Returns the rate of NikeFuel for a sample that occurs during an activity of the given
     * type, for the given body metrics.
     *
     * @throws NikeFuelException if the rate cannot be calculated, for instance if not enough sample data is provided
     */
    public static double calculateRate(ActivityType activityType, BodyMetrics bodyMetrics, SampleMetrics sample) throws NikeFuelException {
        double rate;
        // Cycling order is watts, VO2, METs, calorie rate with weight, heart-rate data, and
        // finally speed, grade and weight together.
        if (ActivityType.CYCLE == activityType) {
            if (!Double.isNaN(sample.watts)) { // watts are preferred for cycling
                rate = wattsRate(sample.watts);
            } else if (hasVo2(sample)) {
                rate = vo2Rate(sample.vo2);
            } else if (hasMets(sample)) {
                rate = metsRate(sample.mets);
            } else if (hasCalorieAndWeight(bodyMetrics, sample)) {
                rate = caloriesPerWeightRate(bodyMetrics.weight, sample.calorieRate);
            } else if (hasHeartRateData(bodyMetrics, sample)) {
                rate = heartRateFuelRate(bodyMetrics.age, bodyMetrics.restingHeartRate, sample.heartRate,
                        bodyMetrics.height, bodyMetrics.gender);
            } else if (!Double.isNaN(sample.speed) && !Double.isNaN(sample.grade) && !Double.isNaN(bodyMetrics.weight)) {
                // fall back to speed, grade and weight
                rate = weightGradeSpeedRate(bodyMetrics.weight, sample.grade, sample.speed);
            } else {
                throw new NikeFuelException(NikeFuelError.INSUFFICIENT_METRICS);
            }
        } else if (ActivityType.WALK == activityType || ActivityType.RUN == activityType) {
            // Walking and running try speed first. Grade may be NaN here, because speedGradeRate
            // treats a NaN grade as 0. For example, speed 80 with a NaN grade gives 4.4861 +
            // 0.1282 * 80 = 14.7421.
            if (!Double.isNaN(sample.speed)) { // speed is preferred for walking and running
                rate = speedGradeRate(sample.speed, sample.grade);
            } else if (hasVo2(sample)) {
                rate = vo2Rate(sample.vo2);
            } else if (hasMets(sample)) {
                rate = metsRate(sample.mets);
            } else if (hasCalorieAndWeight(bodyMetrics, sample)) {
                rate = caloriesPerWeightRate(bodyMetrics.weight, sample.calorieRate);
            } else if (hasHeartRateData(bodyMetrics, sample)) {
                rate = heartRateFuelRate(bodyMetrics.age, bodyMetrics.restingHeartRate, sample.heartRate,
                        bodyMetrics.height, bodyMetrics.gender);
            } else {
                throw new NikeFuelException(NikeFuelError.INSUFFICIENT_METRICS);
            }
        } else {
            // Any other activity type skips watts and speed and starts at VO2.
            if (hasVo2(sample)) {
                rate = vo2Rate(sample.vo2);
            } else if (hasMets(sample)) {
                rate = metsRate(sample.mets);
            } else if (hasCalorieAndWeight(bodyMetrics, sample)) {
                rate = caloriesPerWeightRate(bodyMetrics.weight, sample.calorieRate);
            } else if (hasHeartRateData(bodyMetrics, sample)) {
                rate = heartRateFuelRate(bodyMetrics.age, bodyMetrics.restingHeartRate, sample.heartRate,
                        bodyMetrics.height, bodyMetrics.gender);
            } else {
                throw new NikeFuelException(NikeFuelError.INSUFFICIENT_METRICS);
            }
        }
        return rate;
    }

    private static boolean hasCalorieAndWeight(BodyMetrics bodyMetrics, SampleMetrics sample) {
        // Both values are required because the formula divides the calorie rate by the weight.
        return !Double.isNaN(sample.calorieRate) && !Double.isNaN(bodyMetrics.weight);
    }

    private static boolean hasMets(SampleMetrics sample) {
        return !Double.isNaN(sample.mets);
    }

    private static boolean hasVo2(SampleMetrics sample) {
        return !Double.isNaN(sample.vo2);
    }

    private static boolean hasHeartRateData(BodyMetrics bodyMetrics, SampleMetrics sample) {
        // This only checks that all five inputs are present. Zero, negative and out-of-range
        // values still pass and are handled by heartRateFuelRate, which returns 0 for them.
        return sample.heartRate != NikeFuelCalculator.INTEGER_NaN && bodyMetrics.age != NikeFuelCalculator.INTEGER_NaN && bodyMetrics.restingHeartRate != NikeFuelCalculator.INTEGER_NaN && !Double.isNaN(bodyMetrics.height) && bodyMetrics.gender != null;
    }

    /** Returns true if the time interval given does not have a calculable duration */
    public static boolean isInvalidInterval(final SampleMetricsForInterval st) {
        // An end equal to the start is also invalid, so every accepted interval has a positive
        // duration; for example, start 100 and end 100 is rejected. Because -1 is the sentinel, a
        // real time of -1 is treated as missing.
        return st.startTime == NikeFuelCalculator.INTEGER_NaN || st.endTime == NikeFuelCalculator.INTEGER_NaN || st.endTime <= st.startTime;
    }

}
