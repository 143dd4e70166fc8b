/*
 * Builds a running fuel total from cumulative distance and time readings. Each update scores only
 * the change since the previous reading with the engine's calculator and adds that score to the
 * total, so one instance must receive readings in order.
 */
package com.jalsalix.plusgps.util;

import com.jalsalix.plus.nikefuelengine.ActivityType;
import com.jalsalix.plus.nikefuelengine.BodyMetrics;
import com.jalsalix.plus.nikefuelengine.NikeFuelCalculator;
import com.jalsalix.plus.nikefuelengine.NikeFuelException;
import com.jalsalix.plus.nikefuelengine.SampleMetricsForInterval;
import com.jalsalix.temp.Log;

public class FuelCalculator {
    private static final String TAG = FuelCalculator.class.getSimpleName();
    private double fuel = 0d;
    /**
     * The last cumulative readings start at zero, so the first update scores all distance and time
     * up to that reading.
     */
    private float lastDistance;
    private float lastTime;

    public void updateFuel(float distance, float runTime) {
        // A zero or negative change scores zero but still moves the stored readings forward.
        fuel += calculateFuel((distance - lastDistance), (runTime - lastTime));
        lastDistance = distance;
        lastTime = runTime;
    }

    public double getFuel() {
        return fuel;
    }

    public static double calculateFuel(float distance, float runTime) {
        double nikeFuel = 0d;
        if ((distance > 0) && (runTime > 0)) {
            // Divides the distance by runTime over 60; for example, 0.5 over 120 gives 0.25.
            final float speed = distance / (runTime / ((float) 60));
            try {
                final SampleMetricsForInterval sampleMetricsForInterval = SampleMetricsForInterval.builder()
                        .speed(speed)
                        .startTime(0L)
                        .endTime(Math.round(runTime))
                        .build();

                // Body metrics are built with no values set. If the engine throws, the error is
                // logged and the interval adds zero.
                nikeFuel = NikeFuelCalculator.nikeFuel(ActivityType.RUN, BodyMetrics.builder().build(), sampleMetricsForInterval).value;
            } catch (NikeFuelException ex) {
                Log.e(TAG, "It is not possible to calculate NikeFuel.", ex);
            }
        }
        return nikeFuel;
    }
}
