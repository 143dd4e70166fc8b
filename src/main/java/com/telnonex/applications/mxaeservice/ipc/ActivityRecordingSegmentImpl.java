/*
 * Serves one local ActivityRecordingSegment over the binder, forwarding each call and converting
 * states, summaries, slots and locations into their Remoteable forms. Unlike
 * ActivityRecordingImpl, no call is guarded here. Any exception from the segment or from a
 * conversion therefore propagates straight to the binder, and no crash trace is saved.
 */
package com.telnonex.applications.mxaeservice.ipc;

import com.telnonex.mxae.ActivityLocation;
import com.telnonex.mxae.ActivityRecordState;
import com.telnonex.mxae.ActivityRecordingSegment;
import com.telnonex.mxae.ActivityRecordingSlot;
import com.telnonex.mxae.ActivityRecordingSummary;
import com.telnonex.support.Logger;

class ActivityRecordingSegmentImpl extends IActivityRecordingSegment.ActivityRecordingSegmentStub {

    private static final Logger log = Logger.getLogger(ActivityRecordingSegmentImpl.class);

    private ActivityRecordingSegment segment = null;

    /**
     * The segment is required, and null is rejected at construction, so later calls need no check.
     */
    public ActivityRecordingSegmentImpl(ActivityRecordingSegment segment){
        this.segment = segment;
        if (this.segment == null){
            throw new IllegalArgumentException("ActivityRecordingSegmentImpl CONSTRUCTOR: cannot construct with null ActivityRecordingSegment");
        }
    }

    @Override
    public long getId() {
        return segment.getId();
    }

    @Override
    public RemoteableActivityRecordState getState() {
        ActivityRecordState segmentState = segment.getState();
        return new RemoteableActivityRecordState(segmentState);
    }

    @Override
    public RemoteableActivityRecordingSummary getSummary() {
        ActivityRecordingSummary summary = segment.getSummary();
        return new RemoteableActivityRecordingSummary(summary);
    }

    @Override
    public RemoteableActivityRecordingSlot[] getSlots(RemoteableSlotResolution desiredResolution) {
        // A null resolution or a null slot array throws NullPointerException; otherwise the slots
        // are converted one to one, in order.
        ActivityRecordingSlot[] slots = segment.getSlots(desiredResolution.getResolution());
        RemoteableActivityRecordingSlot[] remoteableSlots = new RemoteableActivityRecordingSlot[slots.length];
        for(int i = 0; i < slots.length; i++) {
            remoteableSlots[i] = new RemoteableActivityRecordingSlot(slots[i]);
        }
        return remoteableSlots;
    }

    @Override
    public int getLocationCount() {
        return segment.getLocationCount();
    }

    @Override
    public RemoteableActivityLocation[] getLocations() {
        // The result has exactly as many entries as the segment returns, each wrapped at the same
        // index.
        ActivityLocation[] locs = segment.getLocations();
        RemoteableActivityLocation[] retval = new RemoteableActivityLocation[locs.length];
        for (int i=0; i < locs.length; ++i) {
            retval[i] = new RemoteableActivityLocation(locs[i]);
        }
        return retval;
    }

    @Override
    public RemoteableActivityLocation[] getLocationsInRange(int startIndex, int endIndex) {
        // The ranged request maps onto the segment's two-argument getLocations. The indexes pass
        // through unchecked, and the length of the result is whatever the segment returns.
        ActivityLocation[] locs = segment.getLocations(startIndex, endIndex);
        RemoteableActivityLocation[] retval = new RemoteableActivityLocation[locs.length];
        for (int i=0; i < locs.length; ++i) {
            retval[i] = new RemoteableActivityLocation(locs[i]);
        }
        return retval;
    }
}
