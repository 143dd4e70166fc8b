/*
 * Timer task whose each run archives the monitor's finished activity slots.
 */
package com.telnonex.activityengine;

import java.util.TimerTask;

class ArchiveTask extends TimerTask {

    final ActivityMonitorImpl	monitor;

    ArchiveTask(final ActivityMonitorImpl monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.writeSlots(false);
    }

}
