/*
 * Exposes a local ActivityRecorder to remote callers. Calls that start a recording or simulation
 * wrap the resulting ActivityRecording in an ActivityRecordingImpl that shares this options
 * object, then refresh the restart alarm. Lookup calls wrap results the same way without touching
 * the alarm. The other calls pass ids, arrays and paths through unchanged, and errors and
 * snapshots are wrapped in Remoteable types.
 */
package com.telnonex.applications.mxaeservice.ipc;

import com.telnonex.mxae.ActivityRecorder;
import com.telnonex.mxae.ActivityRecording;
import com.telnonex.mxae.ActivityRecordingSnapshot;
import com.telnonex.mxae.MXError;
import com.telnonex.support.Logger;

import unnamed.SortField;

/**
 *
 * Implementation of IActivityRecorder for use in an IPC server.
 *
 *
 * @see com.telnonex.mxae.ActivityRecorder
 */
class ActivityRecorderImpl extends ActivityRecorder2.Stub {

    /**
     * Both arguments must be non-null; options is passed on to every recording wrapper this stub
     * creates.
     */
    public ActivityRecorderImpl(ActivityRecorder _recorder, ActivityEngineServiceOptions _options) {
        if (_recorder != null) {
            this.recorder = _recorder;
        }
        else {
            throw new IllegalArgumentException("ActivityRecorderImpl CONSTRUCTOR: cannot construct with null ActivityRecorder");
        }
        if (_options != null) {
            this.options = _options;
        }
        else {
            throw new IllegalArgumentException("ActivityRecorderImpl CONSTRUCTOR: cannot construct with null ActivityEngineOptions");
        }
    }

    @Override
    public IActivityRecording startRecording(RemoteableRecordingType type) {
        ActivityRecording r = this.recorder.startNewRecording(type.getRecordingType());
        IActivityRecording result = this.wrapRecording(r);
        // Runs after the start so the alarm check sees the new recording, and runs even when the
        // recorder returned no recording.
        this.options.updateRestartAlarm();
        return result;
    }

    @Override
    public IActivityRecording startRealtimeSimulation(String filename) {
        IActivityRecording result = null;
        try {
            // Any exception from the start is printed and turned into a null result, and the alarm
            // is then not updated.
            ActivityRecording ar = this.recorder.startRealtimeSimulation(filename);
            result = this.wrapRecording(ar);
            this.options.updateRestartAlarm();
        }
        catch(Exception ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    public IActivityRecording startSimulation(String filename, float playbackRate) {
        IActivityRecording result = null;
        try {
            // Handled the same way as the realtime simulation; playbackRate passes through
            // unchanged.
            ActivityRecording ar = this.recorder.startSimulation(filename, playbackRate);
            result = this.wrapRecording(ar);
            this.options.updateRestartAlarm();
        }
        catch(Exception ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    public IActivityRecording getRecordingById(long recordingID) {
        IActivityRecording result = null;
        ActivityRecording ar = this.recorder.getRecordingById(recordingID);
        // wrapRecording maps a null recording to a null result, so a null from the recorder
        // reaches the caller as null.
        result = this.wrapRecording(ar);
        return result;
    }

    @Override
    public boolean isRecording() {
        return this.recorder.isRecording();
    }

    @Override
    public IActivityRecording getCurrentRecording() {
        IActivityRecording result = null;

        ActivityRecording ar = this.recorder.getCurrentRecording();
        result = this.wrapRecording(ar);

        return result;
    }

    @Override
    public RemoteableActivityRecordingSnapshot getSnapshot() {
        RemoteableActivityRecordingSnapshot result = null;
        ActivityRecordingSnapshot wrapee = this.recorder.getCurrentSnapshot();
        result = new RemoteableActivityRecordingSnapshot(wrapee);
        return result;
    }

    @Override
    public long[] getRecordingIds() {
        return this.recorder.getAllRecordingIds();
    }

    @Override
    public String[] getDataCollectionFilePaths() {
        return this.recorder.getDataCollectionFilePaths();
    }

    @Override
    public long[] listRecordings(int sortFieldOrdinal, boolean ascending) {
        // The ordinal indexes SortField.values(), so it must lie between 0 and one less than the
        // number of fields; any other value throws ArrayIndexOutOfBoundsException.
        return this.recorder.getSortedRecordings(SortField.values()[sortFieldOrdinal], ascending);
    }

    // deletes the recording and returns the resulting error
    @Override
    public RemoteableMXError deleteRecording(long id) {
        RemoteableMXError result = null;
        MXError e = this.recorder.deleteRecording(id);
        // A new RemoteableMXError is built on every call, so the result is never null.
        result = new RemoteableMXError(e);
        return result;
    }

    /**
     * Builds a new ActivityRecordingImpl on every call, so two lookups of one recording give two
     * separate wrappers sharing this stub's options.
     */
    private IActivityRecording wrapRecording(ActivityRecording ar) {
        IActivityRecording result = null;
        if (ar != null) {
            result = IActivityRecording.ActivityRecordingStub.asInterface(new ActivityRecordingImpl(ar, this.options));
        }
        return result;
    }


    private ActivityRecorder recorder = null;
    private ActivityEngineServiceOptions options;

    private final static Logger log = Logger.getLogger(ActivityRecorderImpl.class);

}
