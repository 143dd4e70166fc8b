/*
 * Represents one recording segment: id, state, locations whole or by index range, summary and
 * slots.
 */
package com.telnonex.mxae;

public interface ActivityRecordingSegment {
    long getId();

    ActivityRecordState getState();

    int getLocationCount();

    ActivityLocation[] getLocations();

    ActivityLocation[] getLocations(int fromIndex, int toIndex);

    ActivityRecordingSummary getSummary();

    ActivityRecordingSlot[] getSlots(SlotResolution slotResolution);
}
