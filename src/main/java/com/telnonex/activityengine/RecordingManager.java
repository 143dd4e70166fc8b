/*
 * Connects the activity engine's in-memory recordings to the DeviceApi storage. It creates,
 * restores, saves and deletes recordings, segments, slots, track points and engine events,
 * converting between summary units (seconds, calories) and row units (milliseconds, kilocalories).
 * Slot reads go through getSlots or getSlotsByTime, then readSlots, copyFromRecord and
 * resampleSlots, which bins the slots to the requested resolution and drops bins inside pauses,
 * and finally calibrateSlots. After recording, interpolateAltitudes, correctAltitudeOffset and
 * computeAscentDescent rework a segment's altitude profile in storage. The recording being
 * recorded is held in a static field, so every instance sees the same one.
 */
package com.telnonex.activityengine;

import com.telnonex.activityengine.ActivityRecordingImpl.PauseInterval;
import com.telnonex.datasimulation.SensorFile;
import com.telnonex.mxae.ActivityLocation;
import com.telnonex.mxae.ActivityRecordState;
import com.telnonex.mxae.ActivityRecordingSlot;
import com.telnonex.mxae.ActivityRecordingSummary;
import com.telnonex.mxae.MXError;
import com.telnonex.mxae.RecordingType;
import com.telnonex.mxae.SlotResolution;
import com.telnonex.support.Logger;
import com.telnonex.support.Logger.LogLevel;

import java.util.ArrayList;

import unnamed.ActivityReader;
import unnamed.ActivitySegment;
import unnamed.ActivityStats2;
import unnamed.ActivitySummary2;
import unnamed.DatabaseActivityStore;
import unnamed.DeviceApi;
import unnamed.EventRecord;
import unnamed.IdReader;
import unnamed.RecordingReader;
import unnamed.RecordingType2;
import unnamed.SensorRegistry;
import unnamed.SensorType;
import unnamed.SortField;
import unnamed.TrackPoint2;
import unnamed.TrackPointReader;

/**
 * Each instance gets its own session id and storage handle in the constructor. The current
 * recording is static and shared by all instances. Every storage call goes through the storage
 * handle.
 */
final class RecordingManager
{
	private final static Logger log = Logger.getLogger( RecordingManager.class );
	
	/**
	 * Holds the recording in RECORDING, PAUSED or AUTO_PAUSED state, or null. getCurrentRecording
	 * sets it back to null once the recording leaves those states, and getRecording returns this
	 * instance instead of reloading when the ids match.
	 */
	private static ActivityRecordingImpl currentRecording = null;

	public static SensorFile sensorFile = null;


	// The session id
	private long sessionId = 0;
	// Storage engine data base
	private DeviceApi storage = null;

	/**
	 * The constructor sets this when the recording it restores is still in RECORDING state;
	 * startRecording does not change it.
	 */
	private boolean recordingStarted = false;
	
	

	/**
	 * The storage handle and session id must be set before the lookup below, which asks storage
	 * for this session's unfinished recording. If storage reports none, any recording already held
	 * in the static field by another instance is kept and its state is handled the same way.
	 */
	RecordingManager()
	{
		// Initialize storage
		storage = ActivityEngineCore.getStorageDb();
		// Generate a session ID 
		sessionId = ActivityEngineCore.getFpGeneratorId();
		
		// Retrieve active recordings
		long unfinishedRecordId = storage.getActiveRecordingId( sessionId );
		// Only a positive id counts as an unfinished recording here.
		if ( unfinishedRecordId > 0 )
		{
			// Returns the shared instance if its id matches, otherwise builds a new one from
			// storage; null if the row cannot be loaded or its type code is rejected by
			// loadRecording.
			currentRecording = getRecording( unfinishedRecordId );
		}

		if ( currentRecording != null )
		{
			ActivityRecordState state = currentRecording.getState();

			// A recording that was RECORDING is resumed and marked started, an AUTO_PAUSED one
			// only restarts sensing, and a PAUSED one is left as it is.
			if ( state == ActivityRecordState.RECORDING )
			{
				recordingStarted = true;
				currentRecording.applyResume();
			}
			else if ( state == ActivityRecordState.AUTO_PAUSED )
			{
				currentRecording.startSensing();
			}
			
		}
	}

	/**
	 * Goes through getCurrentRecording so a recording that has finished is dropped first; with no
	 * current recording the result is NO_STATE.
	 */
	ActivityRecordState getCurrentState()
	{
		ActivityRecordState ret = ActivityRecordState.NO_STATE;

		ActivityRecordingImpl cr = getCurrentRecording();
		if ( cr != null )
		{
			ret = cr.getState();
		}
		
		return ret;
	}
	
	public boolean isRecordingStarted()
	{
		return recordingStarted;
	}

	/**
	 * PAUSED counts as inactive here, although getCurrentRecording still keeps a paused recording
	 * as current.
	 */
	boolean isActive()
	{
		ActivityRecordState state = getCurrentState();
		return ((state == ActivityRecordState.RECORDING) || (state == ActivityRecordState.AUTO_PAUSED));
	}

	/**
	 * Besides returning the current recording, this clears the shared field when the recording has
	 * moved to any state other than RECORDING, PAUSED or AUTO_PAUSED. The field is read again
	 * after the lock is released.
	 */
	ActivityRecordingImpl getCurrentRecording()
	{
		synchronized ( this )
		{
			if ( currentRecording != null )
			{
				ActivityRecordState state = currentRecording.getState();

				if ( (state != ActivityRecordState.RECORDING) && (state != ActivityRecordState.PAUSED) && (state != ActivityRecordState.AUTO_PAUSED) )
				{
					currentRecording = null;
				}
				else
				{
					currentRecording.getId();
				}
			}
		}

		return currentRecording;
	}


	/**
	 * Returns every recording id from storage's default query in cursor order, and never returns
	 * null. A null storage or cursor, or a cursor with no first row, gives an empty array. The
	 * cursor is closed once it has been opened.
	 */
	long[] listRecordingIds()
	{
		long[] ret = null;

		if ( storage != null )
		{
			IdReader cursor = storage.openQuery();
			if ( cursor != null )
			{
				boolean canProceed = true;

				if ( cursor != null )
				{
					canProceed = cursor.moveToFirst();
				}

				if ( canProceed )
				{
					int count = 0;
					if ( cursor != null )
					{
						count = cursor.getCount();
					}
					
					// The count is read after the first move, then the cursor is moved to the
					// first row again before the ids are read. A count of zero gives an empty
					// array without reading anything.
					if ( (count == 0) || cursor.moveToFirst() )
					{
						ret = new long[ count ];
						// Each pass reads the id at the cursor and then advances, so the array
						// keeps the cursor's row order.
						for ( int i = 0; i < ret.length; ++i )
						{
							long recordingId = cursor.getId();
							ret[ i ] = recordingId;
							cursor.moveToNext();
						}
					}
				}
				else
				{
					ret = new long[ 0 ];
				}

				cursor.close();
			}
		}

		// Covers a null storage handle or a null cursor.
		if ( ret == null )
		{
			ret = new long[ 0 ];
		}

		if ( log.isLoggable( LogLevel.LOG_LEVEL_DEBUG ) )
		{
			
		}

		return ret;
	}

	/**
	 * Works like listRecordingIds, but the cursor comes from getRecordingsSorted, so the ids
	 * follow sortField in the order set by ascending.
	 */
	public long[] listRecordingIdsFiltered( SortField sortField, boolean ascending )
	{
		long[] ret = null;

		if ( storage != null )
		{
			IdReader cursor = storage.getRecordingsSorted( sortField, ascending );
			if ( cursor != null )
			{
				boolean canProceed = true;

				if ( cursor != null )
				{
					canProceed = cursor.moveToFirst();
				}

				if ( canProceed )
				{
					int count = 0;
					if ( cursor != null )
					{
						count = cursor.getCount();
					}
					
					if ( (count == 0) || cursor.moveToFirst() )
					{
						ret = new long[ count ];
						for ( int i = 0; i < ret.length; ++i )
						{
							long recordingId = cursor.getId();
							ret[ i ] = recordingId;
							cursor.moveToNext();
						}
					}
				}
				else
				{
					ret = new long[ 0 ];
				}

				cursor.close();
			}
		}

		if ( ret == null )
		{
			ret = new long[ 0 ];
		}

		if ( log.isLoggable( LogLevel.LOG_LEVEL_DEBUG ) )
		{
			
		}

		return ret;
	}

	/**
	 * The live shared instance wins so callers act on the same object the engine is recording
	 * into. Any other id is rebuilt from storage, and each load creates a new
	 * ActivityRecordingImpl.
	 */
	ActivityRecordingImpl getRecording( long recordingId )
	{
		ActivityRecordingImpl ret = null;

		synchronized ( this )
		{
			if ( (currentRecording != null) && (currentRecording.getId() == recordingId) )
			{
				ret = currentRecording;
			}
		}

		if ( ret == null )
		{
			ret = loadRecording( recordingId );
		}

		return ret;
	}

	/**
	 * The whole sequence runs under the lock. It returns null if storage already has an active
	 * recording for this session, if storage rejects the recording row, or if the first segment or
	 * the in-memory recording cannot be created. In the last two cases the rows written so far are
	 * deleted again. The new recording starts in RECORDING state with the current UTC time and
	 * time zone offset.
	 */
	ActivityRecordingImpl startRecording( RecordingType2 recordingType )
	{
		ActivityRecordingImpl ret = null;
		synchronized ( this )
		{
			// The check asks storage, not the in-memory field, so a recording that is still active
			// in storage blocks a new one.
			boolean hasActiveRecording = hasActiveRecording();
			if ( hasActiveRecording == false )
			{
				long recordId = 0;
				ActivityRecordState state = ActivityRecordState.RECORDING;
				int stateValue = state.getIntValue();

				long currentTimestampUtcMilliSeconds = System.currentTimeMillis();
				int currentOffsetFromGmtMilliSeconds = ActivityEngineCore.getTimeZoneOffset();

				int recordingTypeValue = recordingType.getCode();

				// Save the recording to the database
				recordId = storage.startRecording( sessionId, recordingTypeValue, currentTimestampUtcMilliSeconds, currentOffsetFromGmtMilliSeconds, stateValue );
				if ( recordId > 0 )
				{
					// The first segment starts with the same timestamp and state as the recording.
					long segmentId = storage.startSegment( recordId, currentTimestampUtcMilliSeconds, stateValue );
					
					if (segmentId > 0)
					{
						// The id is new, so getRecording loads it from storage. loadRecording
						// picks up this segment as the latest one.
						currentRecording = getRecording( recordId );
					}
					else
					{
						currentRecording = null;
					}
					// The rollback deletes the segment row before the recording row.
					if ( currentRecording == null )
					{
						
						if (segmentId > 0)
						{ 
							//Delete row in the segment table
							deleteSegment( segmentId );
						}
						
						//Delete row in the recording session table
						deleteRecording( recordId );
					}
					// Null when the rollback ran, otherwise the new shared recording.
					ret = currentRecording;
				}
			}
		}

		return ret;
	}

	void deleteRecording( long recordingId )
	{
		if ( storage != null )
		{
			storage.deleteRecording( recordingId );
		}
	}

	/**
	 * Reads the engine events stored for a recording in cursor order, one new EventRecord per row.
	 * A null cursor gives null rather than an empty array. The cast means this only works when
	 * storage is a DatabaseActivityStore; any other implementation throws ClassCastException.
	 */
	EventRecord[] loadEngineEvents( long recordingId )
	{
		RecordingReader cursor = ((DatabaseActivityStore)storage).getEngineEvents( recordingId );
		EventRecord[] ret = null;

		if ( cursor != null )
		{
			int count = cursor.getCount();
			ret = new EventRecord[ count ];
			cursor.moveToFirst();
			for ( int i = 0; i < ret.length; ++i )
			{
				EventRecord rec = new EventRecord();
				cursor.readRecording( rec );
				ret[ i ] = rec;
				cursor.moveToNext();
			}
			cursor.close();
		}

		return ret;
	}

	/**
	 * readSlots applies the treadmill calibration factor to distance and speed and resamples the
	 * slots, and calibrateSlots then scales them to the summary totals only if that factor was
	 * 1.0. For example, a treadmill recording with a calibrated distance of 5000 m and a raw
	 * distance of 4000 m has its slot distances multiplied by 1.25 in readSlots, and
	 * calibrateSlots returns without changing them.
	 */
	ActivityRecordingSlot[] getSlots( long recordingId, SlotResolution desiredResolution )
	{
		ActivityReader reader = storage.getRecord( recordingId );
		ActivityRecordingSlot[] ret = readSlots( recordingId, reader, desiredResolution, getCalibrationFactorForId( recordingId ) );

		calibrateSlots( recordingId, ret );
		
		if ( log.isLoggable( LogLevel.LOG_LEVEL_DEBUG ) )
		{
			
		}

		return ret;
	}

	/**
	 * Maps a zero-based segment index to its row id. Null when storage returns no positive id or
	 * the segment cannot be loaded.
	 */
	RecordingSegment getSplitRecording( long recordingId, int segmentIndex )
	{
		RecordingSegment ret = null;
		
		long splitId = storage.getSegmentIdAt( recordingId, segmentIndex );
		if ( splitId > 0 )
		{
			ret = loadSplit( splitId );
		}
		return ret;
	}

	void deleteSegment( long segmentId )
	{
		storage.deleteSegment( segmentId );
	}

	/**
	 * Same pipeline as getSlots, but the slot rows come from storage's per-segment slot query for
	 * the recording.
	 */
	ActivityRecordingSlot[] getSlotsByTime( long recordingId, SlotResolution desiredResolution )
	{
		ActivityReader reader = storage.getSegmentSlots( recordingId );
		ActivityRecordingSlot[] ret = readSlots( recordingId, reader, desiredResolution, getCalibrationFactorForId( recordingId ) );

		calibrateSlots( recordingId, ret );
		
		if ( log.isLoggable( LogLevel.LOG_LEVEL_DEBUG ) )
		{
			
		}

		return ret;
	}
	
	/**
	 * Scales distance and calorie values in slot array to match the totals
	 * of the recording summary when no calibration factor applies.
	 * 
	 * @param recordingId Recording id that contains the slots
	 * @param slots Slots array to massage.
	 */
    private void calibrateSlots( long recordingId, ActivityRecordingSlot[] slots )
    {
		// If slots is null, do nothing
        if (slots == null) { return; }
        
        // Get the recording summary object--everything we need is there
        ActivityRecordingImpl recording = null;
        // A non-positive id loads nothing, so the method returns below without scaling.
        if (recordingId > 0) { recording = getRecording( recordingId ); }
        ActivityRecordingSummary recordingSummary = null;
        if (recording != null) { recordingSummary = recording.getSummary(); }

        // Slots already scaled by a calibration factor are left as they are
        double calibrationFactor = calculateCalibrationFactor(recordingSummary);
        // A factor other than 1.0 means readSlots already scaled the distances, so they are not
        // scaled again. Without a summary there are no totals to scale to.
        if ((recordingSummary == null) || (calibrationFactor != 1.0)) { return;}

        // Target values for calibration. If calibratedDistance is > 0, then
        // use it as target. Otherwise, use the uncorrected data.
	    double calibratedDistance = recordingSummary.calibratedDistanceM > 0 ? recordingSummary.calibratedDistanceM : recordingSummary.distanceM;
	    // The calorie target always comes from the summary; only distance has a calibrated
	    // alternative.
	    double calibratedCalories = recordingSummary.calories;
	    
	    // Current tallies 
	    double currentDistance = 0;
	    double currentCalories = 0;
	    
	    // Sum up totals for slots
	    for(ActivityRecordingSlot slot : slots) 
	    {
	    	currentDistance += slot.distanceM;
	    	currentCalories += slot.calories;
		}

	    // Generate ratios
	    double distanceRatio = (currentDistance != 0) ? calibratedDistance / currentDistance : 1.0;
	    double calorieRatio = (currentCalories != 0) ? calibratedCalories / currentCalories : 1.0;
	    
	    // If either ratio is something other then 1.0, we need to fiddle
	    // the slot distance values.
	    if ( (distanceRatio != 1.0) || (calorieRatio != 1.0) )
	    {
	    	// Loop through and adjust slots to match the target calibrated values
	    	for(ActivityRecordingSlot slot : slots)
	    	{
	    		slot.distanceM *= distanceRatio;
	    		// The int cast drops fractions, so the scaled calories can add up to slightly less
	    		// than the target.
	    		slot.calories = (int) (slot.calories * calorieRatio);
	        }
	    }
    }

	int getLocationCount( long segmentId )
	{
		return storage.getCount( segmentId );
	}

	/**
	 * Returns all track points of the segment; a null cursor gives an empty array. toLocationArray
	 * does not close the cursor, so it is closed here.
	 */
	ActivityLocation[] getLocations( long segmentId )
	{
		TrackPointReader cursor = storage.getSegmentLocations( segmentId );
		ActivityLocation[] ret = toLocationArray( cursor, 0, (cursor != null) ? cursor.getCount() : 0 );
		if ( cursor != null )
		{
			cursor.close();
		}
		return ret;
	}
	
	/**
	 * The range is read by storage, so the conversion starts at position 0 of the returned cursor
	 * and takes at most count points from it.
	 */
	ActivityLocation[] getLocationRange( long segmentId, int firstPosition, int count )
	{
		TrackPointReader cursor = storage.readRange( segmentId, firstPosition, count );
		ActivityLocation[] ret = toLocationArray( cursor, 0, count );
		if ( cursor != null )
		{
			cursor.close();
		}
		return ret;
	}

	/**
	 * Converts up to count rows starting at firstPosition. Milliseconds become seconds and
	 * kilocalories become calories. A null cursor or a negative argument gives an empty array, as
	 * does a position the cursor cannot move to. Example: 50 rows, firstPosition 40 and count 20
	 * give min(20, 10) = 10 locations.
	 */
	private ActivityLocation[] toLocationArray( TrackPointReader cursor, int firstPosition, int count )
	{
		ActivityLocation[] ret;
		if ( (cursor != null) && (count >= 0) && (firstPosition >= 0) )
		{
			int length = cursor.getCount();
			int realCount;

			// Move to the first position
			boolean moveSuccessful = cursor.moveToPosition( firstPosition );
			if ( moveSuccessful == false )
			{
				// Point to a position after the end of the recording
				realCount = 0;
			}
			else
			{
				realCount = Math.min( count, length - firstPosition);
			}
			
			ret = new ActivityLocation[ realCount ];
			// One TrackPoint2 buffer is refilled for each row; its values are copied into a new
			// ActivityLocation each time.
			TrackPoint2 location = new TrackPoint2();
			for ( int i = 0; i < ret.length; ++i )
			{
				cursor.readTrackPoint( location );
				ActivityLocation loc = new ActivityLocation( 0.001 * location.getTimestampMs(), location.getLatitudeDegrees(), location.getLongitudeDegrees(), location.getAltitudeMeters(), location.getPressureAltitudeMeters(), location.getSpeedMPS(),
						location.getDistance(), location.getKiloCalories() * 1000, location.getStatusFlags(), location.getExtendedStatusFlags(), location.getSignalStrength() );

				ret[ i ] = loc;
				cursor.moveToNext();
			}
		}
		else
		{
			ret = new ActivityLocation[ 0 ];
		}

		return ret;
	}

	// Changes the recording state
    MXError setRecordingState( long recordingId, int state )
    {
        // Storage reports success with 0; any other code becomes GENERAL_ERROR.
        MXError ret = MXError.GENERAL_ERROR;
        int rc = storage.setRecordingState( recordingId, state );
        if ( storage != null )
        {
        }
        if ( rc == 0 )
        {
            ret = MXError.OK;
        }
        return ret;
    }
    
    /**
     * The description is stored as the recording name, with the same return-code rule as
     * setRecordingState.
     */
    MXError setDescription( long recordingId, String description )
    {
        MXError ret = MXError.GENERAL_ERROR;
        int rc = storage.setRecordingName( recordingId, description );
        if ( storage != null )
        {
        }
        if ( rc == 0 )
        {
            ret = MXError.OK;
        }
        return ret;
    }

    /**
     * Loads the stored row first, so fields not copied here, such as the recording type and the
     * calibrated distance, keep their stored values. Calories are saved as kilocalories and
     * seconds as milliseconds. Returns GENERAL_ERROR if the row cannot be loaded or the save
     * returns a non-zero code.
     */
    MXError saveRecording( ActivityRecordingImpl rec )
    {
    	MXError ret = MXError.GENERAL_ERROR;
    	ActivitySummary2 newRecord = new ActivitySummary2();
    	int result = storage.loadRecording( rec.getId(), newRecord );
    	if ( result == 0 )
    	{
    		ActivityRecordingSummary recSummary = rec.getSummary();
    		newRecord.steps = recSummary.stepCount;
    		newRecord.distanceM = recSummary.distanceM;
    		newRecord.kiloCalories = 0.001*recSummary.calories;
    		// The int and long casts cut off any fraction of a millisecond.
    		newRecord.activeTimeMs = (int) (recSummary.activeTimeS*1000);
    		newRecord.state = recSummary.state.getIntValue();
    		newRecord.startTimeMs = (long) (recSummary.startTimeUtcS*1000);
    		newRecord.offsetFromGmtMs = recSummary.offsetFromGmtS*1000;

    		// The stop time is stamped only on the first save in FINISHED state; later saves keep
    		// the stored value.
    		if ( (newRecord.stopTimeMs == 0) && (recSummary.state == ActivityRecordState.FINISHED) )
    		{
    			newRecord.stopTimeMs = System.currentTimeMillis();
    		}
    		
    		newRecord.durationMs = (int) (recSummary.durationS*1000);
    		newRecord.ascentM = recSummary.totalAscentM;
    		newRecord.descentM = recSummary.totalDescentM;
    		newRecord.canUseToCalibrate = rec.isSuitableForCalibration();
    		newRecord.recordingName = recSummary.description;
    		
    		int saveResult = storage.saveRecording( newRecord );
    		if ( saveResult == 0 )
    		{
    			ret = MXError.OK;
    		}
    	}
    	return ret;
    }

	/**
	 * Same return-code rule as setRecordingState, applied to a segment row.
	 */
	MXError setSegmentState( long segmentId, int state )
	{
		MXError ret = MXError.GENERAL_ERROR;
		int result = storage.setSegmentState( segmentId, state );
		if ( storage != null )
		{
		}
		if ( result == 0 )
		{
			ret = MXError.OK;
		}
		return ret;
	}

    /**
     * Mirrors saveRecording for a segment row, which gets no time zone offset, calibration flag or
     * name.
     */
    MXError saveSplit( RecordingSegment split )
    {
    	MXError ret = MXError.GENERAL_ERROR;
    	long recordSegId = split.getId();
    	ActivitySegment newSegment = new ActivitySegment();
    	int result = storage.loadSegment( recordSegId, newSegment );
    	if ( result == 0 )
    	{
    		ActivityRecordingSummary splitSummary = split.getSummary();
    		
    		newSegment.steps = splitSummary.stepCount;
    		newSegment.distanceM = splitSummary.distanceM;
    		newSegment.kiloCalories = 0.001*splitSummary.calories;
    		newSegment.activeTimeMs = (int) (splitSummary.activeTimeS*1000);
    		newSegment.state = splitSummary.state.getIntValue();
    		newSegment.startTimeMs = (long) (splitSummary.startTimeUtcS*1000);

    		if ( (newSegment.stopTimeMs == 0) && (splitSummary.state == ActivityRecordState.FINISHED) )
    		{
    			newSegment.stopTimeMs = System.currentTimeMillis();
    		}
    		
    		newSegment.durationMs = (int) (splitSummary.durationS*1000);
    		newSegment.ascentM = splitSummary.totalAscentM;
    		newSegment.descentM = splitSummary.totalDescentM;
    		
    		int saveResult = storage.saveSegment( newSegment );
    		if ( saveResult == 0 )
    		{
    			ret = MXError.OK;
    		}
    	}
    	return ret;
    }
    
    /**
     * A currentSlotId of 0 inserts a new row with this session's generator id and a fresh unique
     * record id from storage. Any other id loads that row, overwrites it and updates it through
     * DatabaseActivityStore. Unlike the state setters, success here is any non-zero return code.
     */
    MXError saveSlot( long splitId, ActivityRecordingSlot slot, long currentSlotId )
    {
    	MXError ret = MXError.GENERAL_ERROR;
    	long rc = 0;
    	final ActivityStats2 newSlot = new ActivityStats2();
    	if ( currentSlotId == 0 )
    	{
    		newSlot.generatorId = sessionId;
    		newSlot.uniqueRecId = storage.nextUniqueRecordId( sessionId );
    		newSlot.stepRecordType = 1;
    		copyToRecord( newSlot, slot );
    		rc = storage.addSlotToSegment( newSlot, splitId );
    	}
    	else
    	{
    		storage.loadSlot( currentSlotId, newSlot );
    		copyToRecord( newSlot, slot );
    		rc = ((DatabaseActivityStore)storage).updateSlotById( newSlot );
    	}
    	if ( rc != 0 )
    	{
    		ret = MXError.OK;
    	}
    	return ret;
    }
    
    /**
     * Stores a named engine event for the recording; loadEngineEvents reads these back. A non-zero
     * result means success.
     */
    MXError addMetadata( long recordingId, String eventType, double timestampUtcSec )
    {
    	MXError ret = MXError.GENERAL_ERROR;
    	long result = ((DatabaseActivityStore)storage).addEngineEvent( recordingId, eventType, timestampUtcSec );
		if ( result != 0 )
		{
			ret = MXError.OK;
		}
		return ret;
    }
    
    /**
     * Appends a track point to the segment; a non-zero row result means success.
     */
    MXError addLocation( long segmentId, TrackPoint2 trackPoint )
    {
    	MXError ret = MXError.GENERAL_ERROR;
    	long rc = storage.insertLocation( trackPoint, segmentId );
    	if ( rc != 0 )
    	{
    		ret = MXError.OK;
    	}
    	return ret;
    }
    
    /**
     * Rewrites the altitude, or the pressure altitude when atmosphericPressure is true, of every
     * point in the cursor from sparse samples. Points before the first sample take its value,
     * points between two samples are interpolated by distance, and points after the last sample
     * take its value. The sample points keep their own values. Every changed point is written back
     * with updateLocationAltitude. An empty sample list changes nothing.
     */
    private void interpolateSeries( TrackPointReader cursor, ArrayList<Sample> samples, boolean atmosphericPressure )
    {
    	if ( samples.size() > 0 )
    	{
    		cursor.moveToFirst();
    		
    		// Extrapolate (hold) beginning data points
    		while ( cursor.getPosition() < samples.get( 0 ).position )
    		{
	    		TrackPoint2 tp = cursor.getTrackPoint();
	    		
	    		if ( atmosphericPressure )
	    		{
	    			tp.pressureAltitudeMeters = samples.get( 0 ).value;
	    		}
	    		else
	    		{
	    			tp.altitudeMeters = (int) samples.get( 0 ).value;
	    		}
	    		
	    		storage.updateLocationAltitude( tp );
	    		
	    		cursor.moveToNext();
    		}
    		
    		if ( cursor.getPosition() != samples.get( 0 ).position )
    		{
    		}
    		
    		// Steps past the first sample point so it is not rewritten.
    		cursor.moveToNext();
    		
    		for (int i = 0; i < (samples.size() - 1); i++)
    		{
    			Sample currentSample = samples.get( i );
    			Sample nextSample = samples.get( i + 1 );
    			
    			// A weight below 1.0 leaves no distance to interpolate
    			// against.  Skip the interpolation
    			if ( nextSample.weight < 1.0 )
    			{
    				continue;
    			}
    			
    			// Each pair repositions explicitly, so a pair skipped above leaves its points
    			// untouched without disturbing later pairs.
    			cursor.moveToPosition( currentSample.position + 1 );
    			double accumulatedDistance = 0.0;
    			
    			while ( cursor.getPosition() < nextSample.position )
    			{
	    			TrackPoint2 tp = cursor.getTrackPoint();
	    			
	    			// The fraction uses the distance accumulated since the current sample. Example:
	    			// values 100 and 110, weight 200 and accumulated distance 50 give 0.25, so the
	    			// value is 102.5. In the non-pressure branch, the int cast stores 102.
	    			accumulatedDistance += tp.distance;
	    			// The weight counts the distance of every point after the current sample up to
	    			// and including the next sample, so the points in between stay short of the
	    			// full step to the next value.
	    			double pctComplete = accumulatedDistance / nextSample.weight;
	    			double sampleInterpolation = currentSample.value + (pctComplete * (nextSample.value - currentSample.value));
	    			
	    			if ( atmosphericPressure )
	    			{
	    				tp.pressureAltitudeMeters = sampleInterpolation;
	    			}
	    			else
	    			{
	    				tp.altitudeMeters = (int) sampleInterpolation;
	    			}
	    			
	    			storage.updateLocationAltitude( tp );
	    			
	    			cursor.moveToNext();
    			}
    		}
    		
    		Sample lastSample = samples.get( samples.size() - 1 );
    		
    		// Fails when the last sample is the final point, so there is nothing to hold after it.
    		boolean moveSuccessful = cursor.moveToPosition( lastSample.position + 1 );
    		
    		while ( moveSuccessful )
    		{
				// extrapolate (hold) last point
    			TrackPoint2 tp = cursor.getTrackPoint();
    			
	    		if ( atmosphericPressure )
	    		{
	    			tp.pressureAltitudeMeters = lastSample.value;
	    		}
	    		else
	    		{
	    			tp.altitudeMeters = (int) lastSample.value;
	    		}
	    		
	    		storage.updateLocationAltitude( tp );
	    		
	    		moveSuccessful = cursor.moveToNext();
    		}
    	}
    }
    
    /**
     * Collects altitude samples in one pass over the segment's points and then interpolates
     * between them in storage. Points marked by one status bit feed the altitude series, and
     * points marked by another feed the pressure altitude series. The pressure series is applied
     * only when the pressure sensor is active. The result is OK also for an empty segment;
     * GENERAL_ERROR means a null cursor or an exception. The cursor is closed in every case.
     */
    MXError interpolateAltitudes( long segmentId )
    {
    	// Init return code
    	MXError ret = MXError.GENERAL_ERROR;
    	
    	// Open location cursor
    	TrackPointReader cursor = storage.getSegmentLocations( segmentId );
    	
    	if ( cursor != null )
    	{
    		try
    		{
    			if ( cursor.moveToFirst() )
    			{
    				// Declare distance and sample array variables
    				double twoHundredDistMeters = 0.0;
    				double halfKilometerDistance = 0.0;
    				ArrayList<Sample> twoHundredSamples = new ArrayList<Sample>();
    				ArrayList<Sample> halfKilometerSamples = new ArrayList<Sample>();

    				// Iterate the entire location list
    				do
    				{
    					// Retrieve next track point
    					TrackPoint2 someTp = cursor.getTrackPoint();

    					// Increment running distance tracks
    					twoHundredDistMeters += someTp.getDistance();
    					// Each series keeps its own distance since its last sample, and that
    					// distance becomes the new sample's weight.
    					halfKilometerDistance += someTp.getDistance();

    					// The two bits are tested independently, so one point can add a sample to
    					// both series.
    					if ( (someTp.getStatusFlags() & 0x40000000) != 0 )
    					{
    						twoHundredSamples.add( new Sample( someTp.getAltitudeMeters(), twoHundredDistMeters, cursor.getPosition() ) );
    						twoHundredDistMeters = 0.0;
    					}
    					
    					if ( (someTp.getStatusFlags() & 0x80000000) != 0 )
    					{
    						halfKilometerSamples.add( new Sample( someTp.getPressureAltitudeMeters(), halfKilometerDistance, cursor.getPosition() ) );
    						halfKilometerDistance = 0.0;
    					}
    					
    				} while ( cursor.moveToNext() );

    				// Perform interpolation
    				interpolateSeries( cursor, twoHundredSamples, false );
    				
    				if ( SensorRegistry.isActive( SensorType.PRESSURE ) )
    				{
    					interpolateSeries( cursor, halfKilometerSamples, true );
    				}
    			}
    			
    			ret = MXError.OK;
    		}
    		catch ( Exception ex )
    		{
    			ex.printStackTrace();
    		}
    		finally
    		{
    			// Close the cursor
    			cursor.close();
    		}
    	}
    	
		return ret;
    }
    
    /**
     * Adds up the rises and drops between consecutive points, using pressure altitude when the
     * pressure sensor is active and altitude otherwise. The totals are rounded to whole meters
     * into the summary. Example: altitudes 100, 104, 101 and 103 give an ascent of 4 + 2 = 6 and a
     * descent of 3. A null or empty cursor leaves the summary unchanged.
     */
    public void computeAscentDescent( long segmentId, ActivityRecordingSummary summary )
    {
		TrackPointReader cursor = storage.getSegmentLocations( segmentId );
		
		if ( (cursor != null) && (cursor.getCount() != 0) )
		{
		    boolean usePressureAlt = SensorRegistry.isActive( SensorType.PRESSURE );
			// Get the altitude of the first track point and store it in lastTrackPointAlt
			cursor.moveToFirst();
			
			double lastTrackPointAlt = 0.0;
			
			if ( usePressureAlt )
			{
				lastTrackPointAlt = cursor.getTrackPoint().getPressureAltitudeMeters();
			}
			else
			{
				lastTrackPointAlt = cursor.getTrackPoint().altitudeMeters;
			}
    	
			// Wind cursor back to top
			cursor.moveToFirst();
			
			boolean firstTrackPoint = true;
			
			double totalAscentM = 0.0;
			double totalDescentM = 0.0;
			double trackPointAlt = 0.0;

			do
			{
				// Pull the next track point
				TrackPoint2 tp = cursor.getTrackPoint();

				if ( usePressureAlt )
				{
					trackPointAlt = tp.getPressureAltitudeMeters();
				}
				else
				{
					trackPointAlt = tp.altitudeMeters;
				}
			
				// Skip the first track point -- no ascent and cannot descent from no where plus we need a valid
				// previous altitude to do ascent / descent detection.
				if ( firstTrackPoint == false )
				{
					if ( trackPointAlt > lastTrackPointAlt )
					{
						totalAscentM += (trackPointAlt - lastTrackPointAlt);
					}
					else if ( trackPointAlt < lastTrackPointAlt )
					{
						totalDescentM += (lastTrackPointAlt - trackPointAlt);
					}


					lastTrackPointAlt = trackPointAlt;
				}
				else
				{
					firstTrackPoint = false;
				}
			} while ( cursor.moveToNext() );

			// Adding 0.5 before the int cast rounds to the nearest meter; 5.5 becomes 6.
			summary.totalAscentM = (int) (0.5 + totalAscentM);
			summary.totalDescentM = (int) (totalDescentM + 0.5);

			cursor.close();
		}
		else if ( cursor != null )
		{
			cursor.close();
		}
    }
    
    /**
     * Walks backwards from the last point and takes altitude minus pressure altitude at the point
     * with the strongest signal. The walk stops at the first point whose strength reaches 1.0, and
     * that point's pressure altitude is not counted in the minimum. Only a positive offset is
     * applied. Each pressure altitude is shifted, rounded and clamped at 0. An empty segment
     * cannot move to position -1, so it returns OK unchanged.
     */
    MXError correctAltitudeOffset( long segmentId )
    {
		MXError ret = MXError.GENERAL_ERROR;

		TrackPointReader cursor = storage.getSegmentLocations( segmentId );
		if ( cursor != null )
		{
			try
			{
				if ( cursor.moveToPosition( cursor.getCount() - 1 ) )
				{
					double bestSignalStrength = 0.0;
					double bestOffset = 0.0;
					double lowestPressureAltitude = Double.MAX_VALUE;

					// Walk backwards and take the offset of the point with the best signal
					do
    				{
    					// Pull the next track point
    					TrackPoint2 tp = cursor.getTrackPoint();

    					if ( tp.signalStrength > bestSignalStrength )
    					{
    						bestSignalStrength = tp.signalStrength;
    						bestOffset = tp.altitudeMeters - tp.pressureAltitudeMeters;

    						if ( bestSignalStrength >= 1.0 )
    						{
    							break;
    						}
    					}

						lowestPressureAltitude = Math.min( lowestPressureAltitude, tp.pressureAltitudeMeters );
    				} while ( cursor.moveToPrevious() );

					//Special case: if the lowest altitude goes below zero and
					//the offset doesn't lift it back, stretch the altitude
					//profile back up to zero.
					if ( (lowestPressureAltitude < 0) && (bestOffset < -lowestPressureAltitude) )
					{
						bestOffset = -lowestPressureAltitude;
					}

					if ( bestOffset > 0 )
					{
						cursor.moveToFirst();
						do
						{
							// Pull the next track point
	    					TrackPoint2 tp = cursor.getTrackPoint();
	    					tp.pressureAltitudeMeters = Math.max( 0, Math.round( tp.pressureAltitudeMeters + bestOffset ) );
	    					if ( storage.updateLocationAltitude( tp ) != 0 )
	    					{
	    					}
						} while ( cursor.moveToNext() );
					}
				}

				ret = MXError.OK;
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}
			finally
			{
				cursor.close();
			}
		}
		return ret;
    }
    
    // private section
    
    private boolean hasActiveRecording()
    {
    	// Any non-zero id counts here, while the constructor only restores ids above zero.
    	return storage.getActiveRecordingId( sessionId ) != 0;
    }

    /**
     * Builds a recording from its stored row, converting kilocalories to calories and milliseconds
     * to seconds, and attaches the latest segment as the current one. Rows whose type code fails
     * isRunWalkOrTreadmill, or that cannot be loaded, give null. Example: 1200 steps over 600 s
     * give a cadence of 120 steps per minute, and 1500 m give a pace of 0.4 s/m.
     */
    private ActivityRecordingImpl loadRecording( long recordId )
    {
		ActivityRecordingImpl ret = null;
		ActivitySummary2 data = new ActivitySummary2();
		int result = storage.loadRecording( recordId, data );
		if ( result == 0 )
		{
			if ( isRunWalkOrTreadmill( data ) )
			{
				ActivityRecordingSummary rec = new ActivityRecordingSummary();
				rec.stepCount = data.steps;
				rec.distanceM = data.distanceM;
				rec.calories = (int) (data.kiloCalories * 1000);
				rec.activeTimeS = data.activeTimeMs*0.001;
				rec.type = RecordingType.getTypeFromInt( data.recordingType );
				rec.state = ActivityRecordState.getStateFromInt( data.state );
				// Integer division cuts the millisecond offset down to whole seconds.
				rec.offsetFromGmtS = data.offsetFromGmtMs / 1000;
				rec.startTimeUtcS = data.startTimeMs * .001;
				rec.durationS = data.durationMs * 0.001;
				// The division is done in double, so a zero duration gives infinity or NaN, which
				// the int cast turns into Integer.MAX_VALUE or 0.
				rec.averageCadence = (int) (rec.stepCount * 60 / rec.durationS);
				// Pace stays 0 unless more than one meter was covered.
				rec.paceSecsPerMeter = (rec.distanceM > 1.0) ? rec.durationS / rec.distanceM : 0.0;
				rec.totalAscentM = data.ascentM;
				rec.totalDescentM = data.descentM;
				rec.calibratedDistanceM = data.calibratedDistanceM;
				rec.description = data.recordingName;

				int splitCount = storage.countSegments( recordId );
				long segmentId = storage.getLatestSegmentId( recordId );
				RecordingSegment segment = null;
				if ( segmentId > 0 )
				{
					segment = loadSplit( segmentId );
				}
				ret = new ActivityRecordingImpl( recordId, splitCount, segment, rec, this );

				// Restore whether the recording may be used for calibration
				ret.setCalibrationSuitable( data.canUseToCalibrate );
			}
		}
		return ret;
    }

    /**
     * Builds a segment from its stored row with the same conversions as loadRecording, but without
     * a type, time zone offset or name. The calibrated distance is set to -1. Returns null when
     * the row cannot be loaded.
     */
    private RecordingSegment loadSplit( long recordSegId )
    {
    	RecordingSegment ret = null;
    	ActivitySegment splitStats = new ActivitySegment();
    	int result = storage.loadSegment( recordSegId, splitStats );
    	if ( result == 0 )
    	{
    		ActivityRecordingSummary rec = new ActivityRecordingSummary();
    		rec.stepCount = splitStats.steps;
    		rec.distanceM = splitStats.distanceM;
    		rec.calories = (int) (splitStats.kiloCalories * 1000);
    		rec.activeTimeS = splitStats.activeTimeMs*0.001;
    		rec.state = ActivityRecordState.getStateFromInt( splitStats.state );
    		rec.startTimeUtcS = splitStats.startTimeMs * .001;
    		rec.durationS = splitStats.durationMs * 0.001;
    		rec.averageCadence = (int) (rec.stepCount * 60 / rec.durationS);
    		rec.paceSecsPerMeter = (rec.distanceM > 1.0) ? rec.durationS / rec.distanceM : 0.0;
    		rec.totalAscentM = splitStats.ascentM;
    		rec.totalDescentM = splitStats.descentM;
    		rec.calibratedDistanceM = -1;
    		
    		ret = new RecordingSegment( recordSegId , rec, this);
    	}
    	return ret;
    }
    
    /**
     * The interval is cut to whole seconds, which picks the slot resolution and the cadence
     * divisor. Distance and speed are multiplied by distanceFactor. Example: a 10000 ms interval
     * with 25 steps gives a cadence of 150.
     */
    private void copyFromRecord( ActivityRecordingSlot slot, ActivityStats2 rec, double distanceFactor )
    {
    	int seconds = rec.getIntervalMs()/1000;
    	slot.slotResolution = SlotResolution.getResolutionFromSeconds( seconds );
    	slot.stepCount = rec.steps;
    	slot.distanceM = rec.distanceMeters * distanceFactor;
    	slot.altitudeM = rec.altitudeMeters;
    	slot.pressureAltitudeM = rec.pressureAltitudeMeters;
    	slot.calories = (int) (rec.kiloCalories * 1000);
    	slot.activeTimeS = rec.activeTimeMs*0.001;
    	slot.isAerobic = rec.isAerobic;
    	slot.startTimeUtcS = rec.startTimeUtcMs * 0.001;
    	slot.offsetFromGmtS = rec.offsetFromGmtMs / 1000;
    	slot.averageCadence = slot.stepCount * 60 / seconds;

    	slot.speedMetersPerSec = rec.speedMPS * distanceFactor;
    }
    
    /**
     * The reverse copy does not divide out any calibration factor, so distance and speed are
     * stored exactly as the slot holds them.
     */
    private void copyToRecord( ActivityStats2 rec, ActivityRecordingSlot slot )
    {
    	rec.steps = slot.stepCount;
    	rec.distanceMeters = slot.distanceM;
    	rec.altitudeMeters = slot.altitudeM;
    	rec.pressureAltitudeMeters = slot.pressureAltitudeM;
    	rec.kiloCalories = 0.001 * slot.calories;
    	rec.activeTimeMs = (int) (slot.activeTimeS * 1000);
    	rec.isAerobic = slot.isAerobic;
    	rec.startTimeUtcMs = (long) (slot.startTimeUtcS * 1000);
    	rec.offsetFromGmtMs = slot.offsetFromGmtS * 1000;

    	rec.speedMPS = slot.speedMetersPerSec;
    }

    /**
     * loadRecording accepts only the two type codes tested here.
     */
    private boolean isRunWalkOrTreadmill( ActivitySummary2 rec )
    {
    	return (rec.recordingType == 1) || (rec.recordingType == 3);
    }

    /**
     * First bins the source slots into bins of the resolution's width, starting at the first
     * slot's start time. Steps, distance, calories and active time are summed in each bin, and it
     * is aerobic if any source slot is. Then bins inside the recording's pause intervals are
     * dropped. The bin arithmetic treats the source slots as ten-second slots.
     */
    private ActivityRecordingSlot[] resampleSlots( long recordingId, ActivityRecordingSlot[] array, SlotResolution resolution )
    {
		int cnt = array.length;
    		for (int k=0; k < cnt; k++)
    		{
    			ActivityRecordingSlot slot=array[k];
    		}
    		
    	
    	ActivityRecordingSlot[] returnSlots = null;
    	int binWidth = resolution.getSeconds();
    	
    	cnt = 0;
    	if(array!=null)
    		cnt=array.length;

    	// An empty array is passed on as is and gives an empty result.
    	if (cnt == 0)
    		returnSlots = array;
    	else
    	{
	    	{
	    		double current_start = array[0].startTimeUtcS;
	    		int slots = array.length;
	    		// Number of ten-second source slots per bin; for example, a 60 s resolution gives
	    		// 6.
	    		int bin_multiple = binWidth / SlotResolution.TEN_SECONDS.getSeconds();
	
	    		// Spans from the first slot's start to the end of the last ten-second slot.
	    		// Example: a last start 115 s after the first gives 125 s, which with 60 s bins
	    		// rounds up to 3 bins.
	    		int endPoint = (int) (array[slots - 1].startTimeUtcS - current_start) + 10;
	    		int num_bins = (endPoint / binWidth) + ((endPoint % binWidth > 0) ? 1 : 0);
	    		ActivityRecordingSlot [] new_array = new ActivityRecordingSlot[num_bins];
	    		
	    		double prev_speed = 0.0, prev_dist_per_step = 0, prev_cal_per_step = 0.0;
	    	
	    		int slot = 0;	
		    	
	    		for (int bin = 0; bin < num_bins; ++bin)
	    		{
	    			new_array[bin] = new ActivityRecordingSlot();
		    		new_array[bin].startTimeUtcS = current_start;
		    		new_array[bin].offsetFromGmtS = array[slot].offsetFromGmtS;
		    		new_array[bin].slotResolution = resolution;
	    			current_start += binWidth;
		    	
	    			// Consumes every source slot that starts before the end of this bin; the index
	    			// carries over to the next bin.
	    			while (slot < slots && array[slot].startTimeUtcS < current_start)
	    			{
		    			new_array[bin].stepCount += array[slot].stepCount;
		    			new_array[bin].distanceM += array[slot].distanceM;
		    			new_array[bin].calories += array[slot].calories;
		    			new_array[bin].activeTimeS += array[slot].activeTimeS;
		    			new_array[bin].isAerobic = new_array[bin].isAerobic || array[slot].isAerobic;
	
		    			prev_speed = array[slot].speedMetersPerSec;
		    			slot++;
	    			}
		    	
		    	// When the running source index is not a multiple of bin_multiple, the cadence
		    	// divisor is that remainder times ten seconds instead of the full bin width, which
		    	// fits a shorter final bin.
		    	int mult = (slot % bin_multiple);
		    	new_array[bin].averageCadence = new_array[bin].stepCount * 60 / (mult == 0 ? binWidth : mult * 10);
		    	// A bin with steps and active time but no distance borrows the previous bin's
		    	// per-step rates. Example: 120 m over 100 steps gives 1.2 m per step, so a bin
		    	// with 50 steps gets 60 m.
		    	if (new_array[bin].stepCount > 0
		    			&& new_array[bin].activeTimeS > 0
		    			&& new_array[bin].distanceM == 0.0)
		    	{
		    		new_array[bin].distanceM = new_array[bin].stepCount
		    		* prev_dist_per_step;
		    		new_array[bin].calories = (int) prev_cal_per_step
		    		* new_array[bin].stepCount;
		    	}
		    	// Speed is taken from the last source slot consumed, or is 0 when the bin has no
		    	// distance.
		    	new_array[bin].speedMetersPerSec = new_array[bin].distanceM == 0.0 ? 0.0
		    		: prev_speed;
		    	
		    	// Only bins with steps update the rates, so a stepless bin passes the last rate
		    	// on.
		    	prev_dist_per_step = new_array[bin].stepCount == 0 ? prev_dist_per_step
		    		: new_array[bin].distanceM / new_array[bin].stepCount;
		    	prev_cal_per_step = new_array[bin].stepCount == 0 ? prev_cal_per_step
		    		: new_array[bin].calories / new_array[bin].stepCount;
	    		}
	 
	    		returnSlots = new_array;
	    	}
    	}

	    	array = returnSlots;
        	    		
	    // The recording's pause intervals drive the filtering below. A recording that cannot be
	    // loaded has none, so its slots are all kept.
	    ActivityRecordingImpl recording = getRecording( recordingId );
	    ArrayList<PauseInterval> intervals = (recording != null) ? recording.getPauseIntervals() : new ArrayList<PauseInterval>();

	    for ( PauseInterval interval : intervals )
	    {
	    }
	    
	    // Create a new slot list that we will populate with the true slots. This
	    // is necessary as the recording will potentially have 'empty' slots that
	    // are within an auto pause / resume range.
	    ArrayList<ActivityRecordingSlot> slotList = new ArrayList<ActivityRecordingSlot>();
	    
	    // Init current pause interval reference
	    PauseInterval currentInterval = null;
	    
	    // Iterate over the slots taking care of auto pauses
	    for (int i = 0; i < array.length; i++)
	    {
	    	// By default, include this slot
	    	boolean includeThisSlot = true;
	    	
	    	// Determine if we are currently in an auto pause or not
	    	if ( currentInterval == null ) // Not in a pause
	    	{
	    		
	    		// See if we should enter a pause
	    		boolean enterPause = false;
	    		// A pause starts in a bin when its pause time falls inside the bin and its resume
	    		// time is at or after the bin's end. Example with 60 s bins starting at 0, 60 and
	    		// 120 and a pause from 30 to 150: the bin at 0 enters the pause and is kept, the
	    		// bin at 60 is dropped, and the bin at 120 holds the resume time, so it exits the
	    		// pause and is kept.
	    		for (PauseInterval interval : intervals)
	    		{
	    			// Enter a pause if it starts within the current slot and lasts past its end
    				enterPause = ( ( interval.getPauseTime() >= array[ i ].startTimeUtcS
    						&& interval.getPauseTime()	< array[ i ].startTimeUtcS	+ binWidth
    						&& interval.getResumeTime() >= array[ i ].startTimeUtcS + binWidth ) );

	    			if ( enterPause )
	    			{
	    				currentInterval = interval;
	    				break;
	    			}
	    		}
	    		
	    		// Exclude the slot if an interval was picked up without entering a pause
	    		if ( currentInterval != null && enterPause == false )
	    		{
	    			includeThisSlot = false;
	    		}
	    	}
	    	else // Currently paused
	    	{
	    		// Check to see if we should exit a pause
	    		boolean exitPause = ( currentInterval.getResumeTime() >= array[ i ].startTimeUtcS
	    				&& currentInterval.getResumeTime() 	< array[ i ].startTimeUtcS	+ binWidth );
	    		
	    		// If we should exit the pause, look for the next one
	    		if( exitPause ) 
	    		{
	    			currentInterval = null;
	    			
	    			// The bin that ends a pause can also start the next one; it is kept either
	    			// way.
	    			for (PauseInterval interval : intervals)
	    			{
	    				// Enter a pause if it starts within the current slot and lasts past its end
	    				boolean enterPause =
	    				( ( interval.getPauseTime() >= array[ i ].startTimeUtcS
	    						&& interval.getPauseTime()	< array[ i ].startTimeUtcS	+ binWidth
	    						&& interval.getResumeTime() >= array[ i ].startTimeUtcS + binWidth ) );
	
	    				// The last matching interval is kept
	    				if ( enterPause )
	    				{
	    					currentInterval = interval;
	    				}
	    			}
	    		}
	    		else
	    		{
	    			// Slots inside the pause are dropped
	    			includeThisSlot = false;
	    		}
	    	}
	    	
	    	// Alas, add in this slot
	    	if ( includeThisSlot )
	    	{
	    		slotList.add( array[ i ] );
	    	}
	    }

	    // Change slot array to "pause free" array
	    array = slotList.toArray(new ActivityRecordingSlot[ slotList.size() ] );

    	return array;
    }

    /**
     * Reads every slot row, converts it with copyFromRecord and passes the array to resampleSlots.
     * A null reader, or one with no first row, gives an empty array. One ActivityStats2 buffer is
     * refilled for each row, and its values are copied into a new slot each time. The reader is
     * closed here.
     */
    private ActivityRecordingSlot[] readSlots( long recordingId, ActivityReader reader, SlotResolution resolution, double distanceFactor )
    {
    	ActivityRecordingSlot[] ret = new ActivityRecordingSlot[ 0 ];
    	ActivityStats2 record = null;
    	if ( reader != null )
    	{
    		int count = reader.getCount();
    		if (reader.moveToFirst() == false)
    		{
    			count = 0;
    		}
    		ret = new ActivityRecordingSlot[ count ];
    		record = new ActivityStats2();
    		
    	}
		for ( int i = 0; i < ret.length; ++i )
		{
			reader.fillActivity( record );
			ActivityRecordingSlot slot = ret[ i ] = new ActivityRecordingSlot();
			copyFromRecord( slot, record, distanceFactor );
			reader.moveToNext();
		}
		if ( reader != null )
		{
			reader.close();
		}
		return resampleSlots( recordingId, ret, resolution );
	}

	/**
	 * A non-positive id or a recording that cannot be loaded gives a factor of 1.0.
	 */
	private double getCalibrationFactorForId( long recordingId )
    {
	    ActivityRecordingImpl rec = null;
	    if ( recordingId > 0 )
	    {
		    rec = getRecording( recordingId );
	    }
	    return (rec != null) ? calculateCalibrationFactor(rec.getSummary()) : 1.0;
    }
	
    /**
     * Only a treadmill summary with a non-zero calibrated distance gets a factor, calibrated
     * distance divided by raw distance; for example, 5200 m over 4000 m gives 1.3. Every other
     * summary, including null, gives 1.0.
     */
    double calculateCalibrationFactor(ActivityRecordingSummary summary) {
    	double result = 1.0;
    	
        if ( (summary != null) && (summary.calibratedDistanceM != 0) && (summary.type == RecordingType.TREADMILL) )
		{
			result = summary.calibratedDistanceM / summary.distanceM;
		}
        
        return result;
    }


	/**
	 * A sample point in one altitude series. value is its altitude reading, weight is the distance
	 * covered since the series' previous sample including this point, and position is its cursor
	 * row index.
	 */
	private static final class Sample
	{
		final double value;
		final double weight;
		final int position;

		public Sample( double value, double weight, int position )
		{
			this.value = value;
			this.weight = weight;
			this.position = position;
		}
	}
}
