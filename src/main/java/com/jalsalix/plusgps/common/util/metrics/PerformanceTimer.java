package com.jalsalix.plusgps.common.util.metrics;

import com.jalsalix.plusgps.util.NikeProperties;
import com.jalsalix.temp.Log;

import java.util.HashMap;

/**
 * A performance timer to measure the network and total time of scenarios.
 *
 */
public class PerformanceTimer {

    /**
     * -1 marks a field as unset. All three at -1 is the reset state that start() re-initialises.
     */
    private long startTimeNetwork = -1;
    private long startTimeTotal = -1;
    private long endTime = -1;

    private static boolean sIsEnabled = false;

    private static HashMap<Scenario, PerformanceTimer> sPerformanceTimers = new HashMap<Scenario, PerformanceTimer>();
    private static final String TAG = PerformanceTimer.class.getSimpleName();

	private PerformanceTimer() {
        init();
	}

	private void init() {
        startTimeTotal = startTimeNetwork = System.currentTimeMillis();
	}

    /**
     * Starts measuring the network section of the scenario.
     * @param scenario the enum for scenario to track
     * @return the start time of the scenario
     */
	public static long start(Scenario scenario) {
        if(!isPerformanceEnabled())
            return -1;

        if(sPerformanceTimers.containsKey(scenario)) {
            PerformanceTimer pt = sPerformanceTimers.get(scenario);
            // Running means started but not paused, since pause() sets endTime. A second start()
            // only logs and leaves the timer unchanged.
            if (pt.endTime == -1 && pt.startTimeNetwork != -1) {
                Log.w(TAG, "The PerformanceTimer is already started for " + scenario);
            } else if (pt.startTimeNetwork == -1 && pt.startTimeTotal == -1) {
                // It was reset()
                pt.init();
            } else {
                // Resuming after pause() moves the network start forward by the paused span, so
                // network time leaves out pauses and total time keeps them. Start 1000, pause
                // 1500, resume 2000 gives network start 1500; stop at 2300 gives network 800 and
                // total 1300.
                pt.startTimeNetwork += (System.currentTimeMillis() - pt.endTime);
                pt.endTime = -1;
            }
        } else {
            sPerformanceTimers.put(scenario, new PerformanceTimer());
        }
        // After a resume this is the shifted network start, not the first start time.
        return sPerformanceTimers.get(scenario).startTimeNetwork;
	}

    /**
     * Pauses the current scenario's network measurement.
     * @param scenario enum for scenario to pause.
     * @return the current network and total scenario time.
     */
    public static long[] pause(Scenario scenario){
        return PerformanceTimer.stop(scenario, false);
    }

    /**
     * Returns the difference between current time and the start time of the
     * {@link Scenario} passed in, then resets the timer.
     * @param scenario the enum for scenario to stop
     * @return the total difference
     */
	public static long[] stop(Scenario scenario) {
        // Resetting after the final stop makes the next start() re-initialise both start times
        // instead of resuming.
        long[] times = PerformanceTimer.stop(scenario, true);
        PerformanceTimer.reset(scenario);
		return times;
	}

    /**
     * Clears the start time of the scenario so that you cannot pause or end the scenario before
     * starting again.
     * @param scenario scenario to reset
     */
    public static void reset(Scenario scenario) {
        if (isPerformanceEnabled() && sPerformanceTimers.containsKey(scenario)) {
            PerformanceTimer pt = sPerformanceTimers.get(scenario);
            pt.endTime = -1;
            pt.startTimeNetwork = -1;
            pt.startTimeTotal = -1;
        }
    }

    /**
     * Only a full stop logs and writes the times; pause() just returns them. The result is
     * {network, total}, both -1 when disabled and both 0 when the scenario was never started or
     * was reset.
     */
    private static long[] stop(Scenario scenario, boolean shouldSave) {
        long[] times = new long[2];
        if(!isPerformanceEnabled()) {
            times[0] = times[1] = -1;
           return times;
        }
        if (sPerformanceTimers.containsKey(scenario) && sPerformanceTimers.get(scenario).startTimeNetwork != -1) {
            PerformanceTimer pt = sPerformanceTimers.get(scenario);
            long timeNetwork;
            long timeTotal;
            pt.endTime = System.currentTimeMillis();
            timeNetwork = (pt.endTime - pt.startTimeNetwork);
            timeTotal = (pt.endTime - pt.startTimeTotal);

			if(shouldSave) {
                Log.d(TAG, scenario + " - network_time:" + timeNetwork + " total_time:" + timeTotal);
				MetricsFileWriter.write(scenario, timeNetwork, timeTotal);
			}

            times[0] = timeNetwork;
            times[1] = timeTotal;
		} else {
            times[0] = times[1] = 0;
        }
        return times;
	}

    private static boolean isPerformanceEnabled() {
        // Once enabled, the property is not read again. While disabled, it is re-read on every
        // call.
        if(!sIsEnabled) {
            sIsEnabled = NikeProperties.getBooleanProperty("performance", false);
        }
        return sIsEnabled;
    }

    public static void setEnabled(boolean isEnabled) {
        sIsEnabled = isEnabled;
    }
}
