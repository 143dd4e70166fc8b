/*
 * Serves one local ActivityRecording over the binder: each remote call is forwarded to the wrapped
 * recording and its result converted into a Remoteable type, with segments wrapped in
 * ActivityRecordingSegmentImpl stubs. Every forwarded call except getId sits in a try whose
 * RuntimeException and Error handlers go to logAndRethrow. That method saves a crash stack trace
 * and throws the same object again, so failures still reach the caller. The pause, resume and
 * finish calls also refresh the restart alarm held by the service options after the recording
 * changes state.
 */
package com.telnonex.applications.mxaeservice.ipc;

import com.telnonex.activityengine.DataCollectionBridge;
import com.telnonex.mxae.ActivityRecordState;
import com.telnonex.mxae.ActivityRecording;
import com.telnonex.mxae.ActivityRecordingGraphSample;
import com.telnonex.mxae.ActivityRecordingSegment;
import com.telnonex.mxae.ActivityRecordingSlot;
import com.telnonex.mxae.ActivityRecordingSummary;
import com.telnonex.mxae.RecordingType;
import com.telnonex.support.Logger;

import java.util.Map;

class ActivityRecordingImpl extends IActivityRecording.ActivityRecordingStub {

    private static final Logger log = Logger.getLogger(ActivityRecordingImpl.class);

    private ActivityRecording recording = null;
    /**
     * Used only to refresh the restart alarm after pause, resume and finish; the constructor
     * requires it to be non-null.
     */
    private ActivityEngineServiceOptions options; 

    /**
     * The recording is checked before the options, so when both are null the recording message is
     * the one raised.
     */
    public ActivityRecordingImpl(ActivityRecording recording, ActivityEngineServiceOptions options){
        this.recording = recording;
        if (this.recording == null){
            throw new IllegalArgumentException("ActivityRecordingImpl CONSTRUCTOR: cannot construct with null ActivityRecording");
        }
        if(options == null) {
            throw new IllegalArgumentException("ActivityRecordingShim CONSTRUCTOR: cannot construct with null ActivityEngineOptions");
        }
        this.options = options;
    }

    @Override
    public long getId() {
        return recording.getId();
    }

    @Override
    public RemoteableRecordingType getType(){
        // The initial null exists only because the compiler cannot see that logAndRethrow always
        // throws. A failure never returns it.
        RemoteableRecordingType returnValue = null;
        try{
            RecordingType type = recording.getType();
             returnValue = new RemoteableRecordingType(type);
        }
        catch(RuntimeException x){ logAndRethrow(x); }
        catch(Error e){ logAndRethrow(e); }

        return returnValue;
    }

    @Override
    public void pause() {
        try{
            recording.pause();
            // The alarm is refreshed only after pause returns; if pause throws, the alarm is left
            // as it was.
            options.updateRestartAlarm();
        }
        catch(RuntimeException x){ logAndRethrow(x); }
        catch(Error e){ logAndRethrow(e); }
    }

    @Override
    public void resume() {
        try{
            recording.resume();
            options.updateRestartAlarm();
        }
        catch(RuntimeException x){ logAndRethrow(x); }
        catch(Error e){ logAndRethrow(e); }
    }

    @Override
    public void finish() {
        try{
            recording.finish();
            options.updateRestartAlarm();
        }
        catch(RuntimeException x){ logAndRethrow(x); }
        catch(Error e){ logAndRethrow(e); }
    }

    @Override
    public IActivityRecordingSegment getCurrentSegment() {
        IActivityRecordingSegment returnValue = null;
        try{
            ActivityRecordingSegment segment = recording.getCurrentSegment(); 
            returnValue = wrapSegment(segment);
        }
        catch(RuntimeException x){ logAndRethrow(x); }
        catch(Error e){ logAndRethrow(e); }
        return returnValue;
    }

    @Override
    public int getNumberOfSegments() {
        int result = 0;
        try{
            result = recording.getNumberOfSegments();
        }
        catch(RuntimeException x){ logAndRethrow(x); }
        catch(Error e){ logAndRethrow(e); }
        return result;
    }

    @Override
    public IActivityRecordingSegment getSegment(int segment) {
        IActivityRecordingSegment returnValue = null;
        try{
            // The index is passed through unchecked, and a null segment comes back as null by way
            // of wrapSegment.
            returnValue = wrapSegment(recording.getSegment(segment));
        }
        catch(RuntimeException x){ logAndRethrow(x); }
        catch(Error e){ logAndRethrow(e); }
        return returnValue;
    }

    @Override
    public RemoteableActivityRecordState getState() {
        RemoteableActivityRecordState returnValue = null;
        ActivityRecordState ar = null; 
        try{
            ar = recording.getState();
             returnValue = new RemoteableActivityRecordState(ar);
        }
        catch(RuntimeException x){ logAndRethrow(x); }
        catch(Error e){ logAndRethrow(e); }
        return returnValue;
    }

    @Override
    public RemoteableActivityRecordingSummary getSummary() {
        RemoteableActivityRecordingSummary returnValue = null;
        try{
            ActivityRecordingSummary summary = recording.getSummary();
            returnValue = new RemoteableActivityRecordingSummary(summary);
        }
        catch(RuntimeException x){ logAndRethrow(x); }
        catch(Error e){ logAndRethrow(e); }
        return returnValue;
    }

    @Override
    public RemoteableActivityRecordingSlot[] getSlots(RemoteableSlotResolution desiredResolution) {
        RemoteableActivityRecordingSlot[] slots = null;
        try{
            // A null desiredResolution or a null slot array throws NullPointerException, which
            // counts as a RuntimeException and so is logged and rethrown. The result keeps the
            // order and length of the raw slots: three raw slots give three wrapped slots at the
            // same indexes.
            ActivityRecordingSlot[] rawslots = recording.getSlots(desiredResolution.getResolution());
            slots = new RemoteableActivityRecordingSlot[rawslots.length]; 
            for(int i = 0; i < slots.length; i++) {
                slots[i] = new RemoteableActivityRecordingSlot(rawslots[i]);
            }
        }
        catch(RuntimeException x){ logAndRethrow(x); }
        catch(Error e){ logAndRethrow(e); }
        return slots;
    }

    @Override
    public boolean isSuitableForCalibration() {
        boolean result = false;
        try{
            result = recording.isSuitableForCalibration();
        }
        catch(RuntimeException x){ logAndRethrow(x); }
        catch(Error e){ logAndRethrow(e); }
        return result;
    }

    private IActivityRecordingSegment wrapSegment(ActivityRecordingSegment segment){
        IActivityRecordingSegment result = null;
        // A null segment is passed on as null, so callers get null rather than an exception when
        // the recording returns none.
        if (segment != null){
            try{
                // The new stub is passed through asInterface to get the IActivityRecordingSegment
                // type that the binder methods return.
                result = IActivityRecordingSegment.ActivityRecordingSegmentStub.asInterface(
                     new ActivityRecordingSegmentImpl(segment));
            }
            catch(RuntimeException x){ logAndRethrow(x); }
            catch(Error e){ logAndRethrow(e); }
        }
        return result;
    }

    @Override
    public RemoteableActivityRecordingSummary getSummaryAtDistance(double distance) {
        RemoteableActivityRecordingSummary returnValue = null;
        ActivityRecordingSummary summary = null;
        try{
            summary = recording.getSummaryAtDistance(distance);
            // Unlike getSummary, a null summary here gives null instead of being wrapped.
            if (summary != null) {
                returnValue = new RemoteableActivityRecordingSummary(summary);
            }
        }
        catch(RuntimeException x){ logAndRethrow(x); }
        catch(Error e){ logAndRethrow(e); }
        return returnValue;
    }

    @Override
    public void setDataCollectionMetaData(Map map) {
        try{
            recording.setDataCollectionMetaData(map);
        }
        catch(RuntimeException x){ logAndRethrow(x); }
        catch(Error e){ logAndRethrow(e); }
    }

    @Override
    public void saveRecordingData(String logName) {
        try {
            recording.saveRecordingData(logName);
        }
        catch(RuntimeException x) {logAndRethrow(x); }
        catch(Error e) { logAndRethrow(e);}
    }

    /**
     * Two overloads cover the two unchecked throwable families that the forwarded calls can raise.
     * saveCrashStackTrace takes no argument, so the exception is not handed to it. The same object
     * is then rethrown unchanged.
     */
    private void logAndRethrow(
            final RuntimeException    aException)
    {
        DataCollectionBridge.saveCrashStackTrace();
        throw aException;
    }

    private void logAndRethrow(
            final Error    aError)
    {
        DataCollectionBridge.saveCrashStackTrace();
        throw aError;
    }

	@Override
	public RemoteableActivityRecordingGraphSample[] getGraphSamples(double index, double deltaT, int sampleCount) {
		RemoteableActivityRecordingGraphSample[] rSamples = null;
		try {
			ActivityRecordingGraphSample samples[] = recording.getGraphSamples(index, deltaT, sampleCount);
			if (samples != null) {
				// The result is sized by sampleCount, and entry i wraps samples[i]. A null samples array
				// gives null, not an empty array.
				rSamples = new RemoteableActivityRecordingGraphSample[sampleCount];
				// sampleCount entries are read from samples, so it must hold at least that many.
				// With sampleCount 5 and four samples, samples[4] throws
				// ArrayIndexOutOfBoundsException, which is logged and rethrown.
				for (int i = 0; i < sampleCount; i++) {
					rSamples[i] = new RemoteableActivityRecordingGraphSample(samples[i]);
				}
			}
		}
        catch(RuntimeException x){ logAndRethrow(x); }
        catch(Error e){ logAndRethrow(e); }
		return rSamples;
	}

	@Override
	public void setDescription(String desc){
		try {
			// Unlike ActivityRecordingShim, this side forwards a null description unchanged.
			recording.setDescription(desc);
		} catch (RuntimeException e) {
			logAndRethrow(e);
		} catch (Error e) {
			logAndRethrow(e);
		}
	}


}
