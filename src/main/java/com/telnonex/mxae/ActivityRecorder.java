/*
 * Manages recordings by long id: listing, sorting by a field, lookup, the current recording and
 * snapshot, starting live or simulated recordings, and deletion, which reports an MXError;
 * realtime simulation may throw IOException.
 */
package com.telnonex.mxae;

import java.io.IOException;

import unnamed.SortField;

public interface ActivityRecorder {
    long[] getAllRecordingIds();

    String[] getDataCollectionFilePaths();

    ActivityRecording getCurrentRecording();

    ActivityRecordingSnapshot getCurrentSnapshot();

    ActivityRecording getRecordingById(long recordingId);

    long[] getSortedRecordings(SortField sortField, boolean ascending);

    boolean isRecording();

    ActivityRecording startNewRecording(RecordingType recordingType);

    ActivityRecording startRealtimeSimulation(String path) throws IOException;

    ActivityRecording startSimulation(String path, float speedFactor);

    MXError deleteRecording(long recordingId);
}
