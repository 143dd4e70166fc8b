/*
 * Client-side view of a remote recording: each ActivityRecording call is forwarded to an
 * IActivityRecording, and RemoteExceptions are swallowed without logging. Segment handles are
 * wrapped in a new ActivityRecordingSegmentShim on each call. Summaries, slots and graph samples
 * come back as the Remoteable objects the remote returned, typed as their plain interfaces.
 * Failures yield 0, false or null. The void calls give the caller no sign that they failed.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.RemoteException;

import com.telnonex.mxae.ActivityRecordState;
import com.telnonex.mxae.ActivityRecording;
import com.telnonex.mxae.ActivityRecordingGraphSample;
import com.telnonex.mxae.ActivityRecordingSegment;
import com.telnonex.mxae.ActivityRecordingSlot;
import com.telnonex.mxae.ActivityRecordingSummary;
import com.telnonex.mxae.RecordingType;
import com.telnonex.mxae.SlotResolution;
import com.telnonex.support.Logger;

import java.util.Map;

class ActivityRecordingShim implements ActivityRecording {

    private static final Logger log = Logger.getLogger(ActivityRecordingShim.class);

    private final IActivityRecording remote;

    public ActivityRecordingShim(IActivityRecording recording) {
        remote = recording; 
        if (remote == null){
            throw new IllegalArgumentException("ActivityRecordingShim CONSTRUCTOR: cannot construct with null IActivityRecording");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getId() {
        long result = 0;
        try {
            result = remote.getId();
        } catch (RemoteException e) {        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RecordingType getType() {
        RecordingType result = null;
        try {
            RemoteableRecordingType rtype = remote.getType();
            // A null type reply is caught as NullPointerException and gives null, the same as a
            // failed call.
            result = rtype.getRecordingType();
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pause() {
        // A failed pause cannot be told apart from a successful one here; the same holds for
        // resume and finish.
        try { remote.pause(); } catch (RemoteException e) {}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resume() {
        try { remote.resume(); } catch (RemoteException e) {}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finish() {
        try { remote.finish(); } catch (RemoteException e) {}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActivityRecordingSegment getCurrentSegment() {
        ActivityRecordingSegment result = null;
        try {
            // A new shim is made on each call, so two calls give distinct objects around the
            // remote handle.
            IActivityRecordingSegment isegment = remote.getCurrentSegment();
            if (isegment != null){
                result = new ActivityRecordingSegmentShim(isegment);
            }
        } catch (RemoteException e) {}
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNumberOfSegments() {
        int result = 0;
        try {
            result = remote.getNumberOfSegments();
        } catch (RemoteException e) {}
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActivityRecordingSegment getSegment(int i) {
        ActivityRecordingSegmentShim result = null;
        try {
            // The index is sent as given; a null reply or a failed call yields null.
            IActivityRecordingSegment isegment = remote.getSegment(i);
            if (isegment != null){
                result = new ActivityRecordingSegmentShim(isegment);
            }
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
    	public ActivityRecordingSummary getSummary() 
    	{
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
        RemoteableActivityRecordingSlot[] remoteSlots = null;
        try {
            RemoteableSlotResolution rsr = new RemoteableSlotResolution(slotResolution);
            if (rsr != null) {
                // Unlike ActivityRecordingSegmentShim, a failure or a null reply is returned as
                // null, not as an empty array.
                remoteSlots = remote.getSlots(rsr);
            }
        } catch (RemoteException e) {
        }
        return remoteSlots;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSuitableForCalibration() {
        boolean canCalibrate = false;
        try{
            canCalibrate = remote.isSuitableForCalibration(); 
        } catch(RemoteException e) {}
        return canCalibrate;
    }

    @Override
    public ActivityRecordingSummary getSummaryAtDistance(double distance) {
        RemoteableActivityRecordingSummary result = null;
        try {
            result = remote.getSummaryAtDistance(distance);
        } catch (RemoteException e) {
        }
        return result;
    }

    @Override
	public void setDataCollectionMetaData(Map map) {
        try {
            remote.setDataCollectionMetaData(map);
        } catch (RemoteException e) {
        }
    }

    @Override
    public void saveRecordingData(String logName) {
        try {
            remote.saveRecordingData(logName); 
        } catch (RemoteException e) {
        }
    }

	@Override
	public ActivityRecordingGraphSample[] getGraphSamples(
			double graphIndex, double deltaIndex, int sampleCount) {
		ActivityRecordingGraphSample[] result = null;
		try {
			// The same array reference the remote returned is handed back; after a failed call the
			// result is null.
			RemoteableActivityRecordingGraphSample[] samples = remote.getGraphSamples(graphIndex, deltaIndex, sampleCount);
			result = samples;
		} catch (RemoteException e) {
		}
		
		return result;
	}

	@Override
	public void setDescription(String desc){
		try {
			// A null description is not sent, so the call does nothing.
			if (desc != null){ remote.setDescription(desc);}
		} catch (RemoteException e) {
		}
	}

 
}
