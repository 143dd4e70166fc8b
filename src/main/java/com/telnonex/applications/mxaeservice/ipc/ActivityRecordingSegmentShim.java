/*
 * Client-side view of a remote segment: each ActivityRecordingSegment call is forwarded to an
 * IActivityRecordingSegment, and any RemoteException is dropped without logging. Failures
 * therefore look like ordinary answers: 0 for ids and counts, null for state and summary, and an
 * empty array for slots and locations. Those same defaults also stand in for a null reply.
 * Summaries, slots and locations are returned as the remote produced them, typed as their plain
 * interfaces.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.RemoteException;

import com.telnonex.mxae.ActivityLocation;
import com.telnonex.mxae.ActivityRecordState;
import com.telnonex.mxae.ActivityRecordingSegment;
import com.telnonex.mxae.ActivityRecordingSlot;
import com.telnonex.mxae.ActivityRecordingSummary;
import com.telnonex.mxae.SlotResolution;
import com.telnonex.support.Logger;

class ActivityRecordingSegmentShim implements ActivityRecordingSegment{

    private static final Logger log = Logger.getLogger(ActivityRecordingSegmentShim.class);

    private final IActivityRecordingSegment remote;
    
    public ActivityRecordingSegmentShim(IActivityRecordingSegment segment){
        remote = segment;
        if (remote == null){
            throw new IllegalArgumentException("ActivityRecordingSegmentShim CONSTRUCTOR: cannot construct with null IActivityRecordingSegment");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getId() {
        long result = 0;
        try {
            // A failed call also yields 0, so a returned 0 does not prove the segment's id is 0.
            result = remote.getId();
        } catch (RemoteException e) {} 
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActivityRecordState getState() {
        ActivityRecordState result = null;
        try {
            RemoteableActivityRecordState state = remote.getState();
            // A null state reply raises NullPointerException here. It is caught, so the method
            // gives null, the same as for a RemoteException.
            result = state.getState();
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActivityRecordingSummary getSummary() {
        RemoteableActivityRecordingSummary result = null;
        try {
            result = remote.getSummary();
        } catch (RemoteException e) {
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActivityRecordingSlot[] getSlots(SlotResolution slotResolution) {
        ActivityRecordingSlot[] remoteSlots = null;
        try {
            // The resolution is wrapped for the binder. A failure and a null reply both become a
            // length-0 array, never null.
            RemoteableSlotResolution rsr = new RemoteableSlotResolution(slotResolution);
            if (rsr != null) {
                remoteSlots = remote.getSlots(rsr);
            }
        } catch (RemoteException e) {
        }
        return remoteSlots == null ? new ActivityRecordingSlot[0] : remoteSlots; 
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getLocationCount() {
        int count = 0;
        if (remote != null) {
            try {
                // A count of 0 is also what the caller gets when the call fails.
                count = remote.getLocationCount();
            } catch (RemoteException e) {} 
        }
        return count;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActivityLocation[] getLocations() {
        ActivityLocation[] remoteLocs = null;
        try {
            remoteLocs = remote.getLocations();
        } catch (RemoteException e) {        }
        return remoteLocs == null ? new ActivityLocation[0] : remoteLocs; 
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActivityLocation[] getLocations(int startIndex, int endIndex) {
        ActivityLocation[] remoteLocs = null;
        try {
            // The range goes to getLocationsInRange as given, with no bounds check on this side.
            remoteLocs = remote.getLocationsInRange(startIndex, endIndex);
        } catch (RemoteException e) {        }
        return remoteLocs == null ? new ActivityLocation[0] : remoteLocs; 
    }
}
