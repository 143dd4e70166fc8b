/*
 * Client-side ActivityMonitor that forwards each call to a remote ActivityMonitor2, whose method
 * names differ from the local ones. Every RemoteException is recorded through
 * AppEnvironment.saveError instead of being thrown. The caller then gets a fallback: nothing for
 * the void calls, and false, -1 or null for the rest.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.RemoteException;

import com.telnonex.mxae.ActivityMonitor;
import com.telnonex.mxae.ActivitySummary;
import com.telnonex.mxae.Slot;
import com.telnonex.mxae.SlotResolution;
import com.telnonex.support.AppEnvironment;
import com.telnonex.support.Logger;

/**
 *
 * Implementation of IActivityMonitor for use on client (UI) side of IPC.
 *
 *
 * @see com.telnonex.applications.mxaeservice.ipc.ActivityEngineShim
 */
class ActivityMonitorShim implements ActivityMonitor {


    /**
     * Assigns first, then rejects null, so the final field is non-null in every constructed shim.
     */
    public ActivityMonitorShim(ActivityMonitor2 iam) {
        this.service = iam;
        if (iam == null) {
            throw new IllegalArgumentException("ActivityMonitorShim CONSTRUCTOR: cannot construct with null IActivityMonitor");
        }

    }

    @Override
    public void enableMonitoring() {
        try {
            // A failure is only recorded, so callers cannot tell from the return that monitoring
            // did not start.
            this.service.start();
        }
        catch (RemoteException rex) {
            AppEnvironment.saveError("ActivityMonitorShim", "enableMonitoring got exception", rex);
        }
    }

    @Override
    public boolean isMonitoring() {
        // A failed call reads as not monitoring.
        boolean result = false;
        try {
            result = this.service.isActive();
        }
        catch (RemoteException rex) {
            AppEnvironment.saveError("ActivityMonitorShim", "isMonitoring got exception", rex);
        }
        return result;
    }

    @Override
    public void disableMonitoring() {
        try {
            this.service.stop();
        }
        catch (RemoteException rex) {
            AppEnvironment.saveError("ActivityMonitorShim", "disableMonitoring got exception", rex);
        }
    }

    @Override
    public void resetActivityMonitor() {
        try {
            this.service.reset();
        }
        catch (RemoteException rex) {
            AppEnvironment.saveError("ActivityMonitorShim", "resetActivityMonitor got exception", rex);
        }
    }

    @Override
    public int getStartTimeUtcSecs() {
        // -1 marks a failed call, whereas the server side answers 0 when no start time has been
        // stored.
        int result = -1;
        try {
            result = this.service.getStartTimeUtcSecs();
        }
        catch (RemoteException rex) {
            AppEnvironment.saveError("ActivityMonitorShim", "getStartTimeUtcSecs got exception", rex);
        }
        return result;
    }

    @Override
    public ActivitySummary getDayActivitySummary() {
        ActivitySummary result = null;
        try {
            // Maps to the remote getSummary, which the server fills from the monitor's day
            // summary; returns null on failure.
            result = this.service.getSummary();
        }
        catch (RemoteException rex) {
            AppEnvironment.saveError("ActivityMonitorShim", "getDayActivitySummary got exception", rex);
        }
        return result;
    }
    @Override
    public ActivitySummary getActivitySummary() {
        ActivitySummary result = null;
        try {
            // Maps to the remote getLastSummary, which the server fills from getActivitySummary
            // rather than from the day summary.
            result = this.service.getLastSummary();
        }
        catch (RemoteException rex) {
            AppEnvironment.saveError("ActivityMonitorShim", "getActivitySummary got exception", rex);
        }
        return result;
    }

    @Override
    public Slot[] getActivitySlots(SlotResolution resolution, int startTimeUtcSecs, int slotCount) {
        Slot[] result = null;
        try {
            // The resolution is wrapped in a parcelable form for the call; null comes back if the
            // call fails.
            RemoteableSlotResolution rres = new RemoteableSlotResolution(resolution);
            if (rres != null) {
                result = this.service.getSlots(rres, startTimeUtcSecs, slotCount);
            }
        }
        catch (RemoteException rex) {
            AppEnvironment.saveError("ActivityMonitorShim", "getActivitySlots got exception", rex);
        }
        return result;
    }

    private final ActivityMonitor2 service;

    private final static Logger log = Logger.getLogger(ActivityMonitorShim.class);

}
