/*
 * Timer task that runs ActivityTracker.flushSlots on each tick of the tracker's fixed-rate
 * schedule.
 */
package com.telnonex.activityengine;

import java.util.TimerTask;

class FlushTask extends TimerTask {
    final ActivityTracker tracker;

    FlushTask(ActivityTracker tracker) {
        super();
        this.tracker = tracker;
    }

    @Override
    public void run() {
        this.tracker.flushSlots();
    }
}
