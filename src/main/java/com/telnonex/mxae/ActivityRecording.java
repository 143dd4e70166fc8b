/*
 * Represents one recording split into indexed segments, with finish, pause and resume, a state and
 * type, summaries overall or at a distance, slots at a resolution, graph samples over a time
 * range, metadata and saving to a path.
 */
package com.telnonex.mxae;

import java.util.Map;

public interface ActivityRecording {
    void finish();

    ActivityRecordingSegment getCurrentSegment();

    ActivityRecordingSegment getSegment(int index);

    long getId();

    int getNumberOfSegments();

    ActivityRecordingSummary getSummary();

    ActivityRecordingSummary getSummaryAtDistance(double distanceMeters);

    boolean isSuitableForCalibration();

    ActivityRecordState getState();

    RecordingType getType();

    void pause();

    void resume();

    void saveRecordingData(String path);

    void setDataCollectionMetaData(Map metaData);

    void setDescription(String description);

    ActivityRecordingSlot[] getSlots(SlotResolution slotResolution);

    ActivityRecordingGraphSample[] getGraphSamples(double startTime, double endTime, int sampleCount);
}
