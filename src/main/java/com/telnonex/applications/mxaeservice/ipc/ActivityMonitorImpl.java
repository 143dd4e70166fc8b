/*
 * Exposes a local ActivityMonitor to remote callers and keeps the persisted monitor start time and
 * the restart alarm in step with it. start and stop forward to the monitor and then call
 * updateRestartAlarm. start also stamps a start time if none is stored, and reset either re-stamps
 * it or clears it to 0. Summaries and slots are wrapped in Remoteable types before they are
 * returned.
 */
package com.telnonex.applications.mxaeservice.ipc;

import com.telnonex.mxae.ActivityEngineOptions;
import com.telnonex.mxae.ActivityMonitor;
import com.telnonex.mxae.ActivitySummary;
import com.telnonex.mxae.Slot;
import com.telnonex.support.Logger;

/**
 *  Implementation of IActivityMonitor for use in an IPC server.
 */
class ActivityMonitorImpl extends ActivityMonitor2.Stub {

    /**
     * options is typed as ActivityEngineServiceOptions, which gives access to updateRestartAlarm,
     * a method that ActivityEngineOptions lacks. Both arguments must be non-null.
     */
    public ActivityMonitorImpl(ActivityMonitor _monitor, ActivityEngineServiceOptions _options) {

        if (_monitor != null) {
            this.monitor = _monitor;
        }
        else {
            throw new IllegalArgumentException("ActivityMonitorImpl CONSTRUCTOR: cannot construct with null ActivityMonitor");
        }

        if (_options != null) {
            this.options = _options;
        }
        else {
            throw new IllegalArgumentException("ActivityMonitorImpl CONSTRUCTOR: cannot construct with null ActivityEngineOptions");
        }
    }

    @Override
    public void start() {
        this.monitor.enableMonitoring();
        this.initStartTimeIfUnset();
        // Runs after the monitor change so the alarm check reads the new state.
        this.options.updateRestartAlarm();
    }
    @Override
    public void stop() {
        this.monitor.disableMonitoring();
        this.options.updateRestartAlarm();
    }

    @Override
    public boolean isActive() {
        return this.monitor.isMonitoring();
    }

    @Override
    public void reset() {
        // The start time is recomputed after the reset: the current time if monitoring continues,
        // else 0, which lets the next start stamp a fresh time.
        this.monitor.resetActivityMonitor();
        this.resetStartTime();
    }

    @Override
    public int getStartTimeUtcSecs() {
        return this.getStartTime();
    }

    @Override
    public RemoteableActivitySummary getSummary() {
        RemoteableActivitySummary result = null;
        ActivitySummary wrapee = this.monitor.getDayActivitySummary();
        result = new RemoteableActivitySummary(wrapee);
        return result;
    }

    @Override
    public RemoteableActivitySummary getLastSummary() {
        RemoteableActivitySummary result = null;
        ActivitySummary wrapee = this.monitor.getActivitySummary();
        result = new RemoteableActivitySummary(wrapee);
        return result;
    }



    /**
     * Arguments go to the monitor unchanged. Each returned Slot is wrapped one-to-one, so the
     * result keeps the same length and order.
     */
    @Override
    public RemoteableSlot[] getSlots(RemoteableSlotResolution resolution, int startTimeUtcSecs, int slotCount) {
        RemoteableSlot[] result = null;
        Slot[] wrappees = this.monitor.getActivitySlots(
                resolution.getResolution(),
                startTimeUtcSecs,
                slotCount
        );
        result = new RemoteableSlot[wrappees.length];
        for (int i = 0; i < result.length; ++i) {
            result[i] = new RemoteableSlot(wrappees[i]);
        }
        return result;
    }

    private void resetStartTime() {
        if (this.isActive()) {
            // Adding 500 ms before dividing rounds to the nearest second: 2,499 ms gives 2 and
            // 2,500 ms gives 3.
            int timeInSeconds = (int) ((System.currentTimeMillis() + 500) / 1000);
            this.setStartTime(timeInSeconds);
        }
        else {
            this.setStartTime(0);
        }
    }

    private void initStartTimeIfUnset() {
        // Only a stored value of 0 or below counts as unset, so starting again after stop keeps
        // the original start time.
        if (getStartTime() <= 0) {
            int timeInSeconds = (int)((System.currentTimeMillis() + 500) / 1000);
            this.setStartTime(timeInSeconds);
        }
    }

    // option 200: activity monitor start time
    private int getStartTime() {
        return this.options.getOption(ActivityEngineOptions.ACTIVITY_MONITOR_START_TIME_SECS);
    }

    private void setStartTime(int startTime) {
        this.options.setOption(ActivityEngineOptions.ACTIVITY_MONITOR_START_TIME_SECS, startTime);
    }


    private ActivityMonitor monitor = null;
    private ActivityEngineServiceOptions options;

    private final static Logger log = Logger.getLogger(ActivityMonitorImpl.class);
}
