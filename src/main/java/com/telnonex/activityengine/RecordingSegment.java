/*
 * Holds one recording segment's summary, times its runs across pause and resume, and reads its
 * slots and locations through the RecordingManager. The summary is held as a separate object.
 * durationS accumulates only completed runs, while runStartMs marks when the current run began;
 * getSummary adds the live run on a new summary. pause and resume write the state through
 * setSegmentState. finish runs the store's altitude passes and closes the duration. Location reads
 * first flush the recorder's buffered locations while the segment is PAUSED or RECORDING.
 */
package com.telnonex.activityengine;

import com.telnonex.mxae.ActivityLocation;
import com.telnonex.mxae.ActivityRecordState;
import com.telnonex.mxae.ActivityRecordingSegment;
import com.telnonex.mxae.ActivityRecordingSlot;
import com.telnonex.mxae.ActivityRecordingSummary;
import com.telnonex.mxae.MXError;
import com.telnonex.mxae.SlotResolution;
import com.telnonex.support.Logger;

import unnamed.SensorRegistry;
import unnamed.SensorSnapshot;
import unnamed.SensorType;
import unnamed.StepData;

public final class RecordingSegment implements ActivityRecordingSegment {
	private static final Logger logger = Logger.getLogger(RecordingSegment.class);

	private RecordingManager store = null;
	private final long segmentId;
	final ActivityRecordingSummary summary;
	/**
	 * Epoch ms at which the current run began; the live run's length is measured from here.
	 */
	private long runStartMs;

	RecordingSegment(long segmentId, ActivityRecordingSummary summary, RecordingManager store) {
		super();
		this.store = store;
		this.segmentId = segmentId;
		this.summary = new ActivityRecordingSummary(summary);
		// A segment built in any other state keeps runStartMs at 0 until resume sets it.
		if (summary.state == ActivityRecordState.RECORDING) {
			this.runStartMs = (long) (summary.startTimeUtcS * 1000.0);
		}
	}

	@Override
	public long getId() {
		return segmentId;
	}

	@Override
	public ActivityRecordState getState() {
		return summary.state;
	}

	@Override
	public ActivityRecordingSummary getSummary() {
		// Builds a new summary from the stored one. FINISHED and PAUSED report the stored
		// duration, INVALID and NO_STATE report 0, and any other state adds the live run, so 120 s
		// stored plus a run begun 30 s ago gives 150.
		ActivityRecordingSummary result = new ActivityRecordingSummary(
				summary);
		if (result.state != ActivityRecordState.FINISHED) {
			ActivityRecordState recordingState = result.state;
			if (recordingState != ActivityRecordState.PAUSED) {
				recordingState = result.state;
				if (recordingState != ActivityRecordState.INVALID) {
					recordingState = result.state;
					if (recordingState != ActivityRecordState.NO_STATE) {
						long currentMs = System.currentTimeMillis();
						result.durationS = summary.durationS
								+ (double) (currentMs - runStartMs) * 0.001;
					} else {
						result.durationS = 0.0;
					}
				} else {
					result.durationS = 0.0;
				}
			} else {
				result.durationS = summary.durationS;
			}
		} else {
			result.durationS = summary.durationS;
		}
		return result;
	}

	@Override
	public ActivityRecordingSlot[] getSlots(SlotResolution slotResolution) {
		return store
				.getSlotsByTime(segmentId, slotResolution);
	}

	@Override
	public int getLocationCount() {
		syncLocations();
		return store.getLocationCount(segmentId);
	}

	@Override
	public ActivityLocation[] getLocations() {
		syncLocations();
		return store.getLocations(segmentId);
	}

	@Override
	public ActivityLocation[] getLocations(int offset, int limit) {
		syncLocations();
		return store.getLocationRange(segmentId, offset, limit);
	}

	/**
	 * Folds the current run into durationS when leaving RECORDING; the state is written to the
	 * store even when it did not change.
	 */
	void pause() {
		if (summary.state == ActivityRecordState.RECORDING) {
			summary.state = ActivityRecordState.PAUSED;
			long now = System.currentTimeMillis();
			summary.durationS += (double) (now - runStartMs) * 0.001;
		}
		store.setSegmentState(segmentId, summary.state.getIntValue());
	}

	/**
	 * Starting a new run resets runStartMs; as in pause, the state is stored either way.
	 */
	void resume() {
		if (summary.state == ActivityRecordState.PAUSED) {
			summary.state = ActivityRecordState.RECORDING;
			runStartMs = System.currentTimeMillis();
		}
		store.setSegmentState(segmentId, summary.state.getIntValue());
	}

	/**
	 * The pressure offset correction runs only while a pressure sensor is active; interpolation
	 * and ascent/descent computation follow. Only a PAUSED or RECORDING segment becomes FINISHED,
	 * and the live run is added only if it was recording. The new state is not written through
	 * setSegmentState here.
	 */
	void finish() {
		if (SensorRegistry.isActive(SensorType.PRESSURE)) {
			MXError corrected = store.correctAltitudeOffset(getId());
			if (MXError.OK != corrected) {
			}
		}
		store.interpolateAltitudes(getId());
		store.computeAscentDescent(getId(), summary);
		ActivityRecordState recordingState = summary.state;
		if (recordingState == ActivityRecordState.PAUSED
				|| recordingState == ActivityRecordState.RECORDING) {
			recordingState = summary.state;
			if (recordingState != ActivityRecordState.PAUSED) {
				long now = System.currentTimeMillis();
				summary.durationS += (double) (now - runStartMs) * 0.001;
			}
			summary.state = ActivityRecordState.FINISHED;
		}
	}

	/**
	 * Adds the snapshot's alt as distance, its calories, and its vAcc as active time, under this
	 * segment's monitor.
	 */
	synchronized void accumulate(SensorSnapshot snapshot) {
		this.summary.distanceM += snapshot.alt;
		this.summary.calories += snapshot.calories;
		this.summary.activeTimeS += snapshot.vAcc;
	}

	/**
	 * Steps are counted only while RECORDING.
	 */
	void countStep(StepData sample) {
		if (summary.state == ActivityRecordState.RECORDING) {
			++summary.stepCount;
		}
	}

	/**
	 * Only a PAUSED or RECORDING segment asks the recorder to flush its current recording's
	 * locations before the store is read.
	 */
	private void syncLocations() {
		ActivityRecordState recordingState = summary.state;
		if (recordingState == ActivityRecordState.PAUSED
				|| recordingState == ActivityRecordState.RECORDING) {
			ActivityRecorderImpl recorder = (ActivityRecorderImpl) ActivityEngineCore
					.getRecorder();
			// With no recorder, reads go straight to the store.
			if (recorder != null) {
				recorder.flushCurrentLocations();
			}
		}
	}

}
