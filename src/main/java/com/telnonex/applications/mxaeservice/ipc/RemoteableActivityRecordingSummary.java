/*
 * Makes ActivityRecordingSummary parcelable with one fixed field order shared by writeToParcel and
 * the Parcel constructor. Counts and times come first, then the recording type and the record
 * state through their own Remoteable wrappers, then start time, duration, cadence, pace, ascent,
 * descent, calibrated distance and description. Null type, state and description are replaced on
 * write, so the reader always finds a value in each slot.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.mxae.ActivityRecordState;
import com.telnonex.mxae.ActivityRecordingSummary;
import com.telnonex.mxae.RecordingType;
import com.telnonex.support.Logger;

public final class RemoteableActivityRecordingSummary extends ActivityRecordingSummary implements Parcelable {

	private static final Logger LOG = Logger.getLogger (RemoteableActivityRecordingSummary.class);

	public static final Parcelable.Creator<RemoteableActivityRecordingSummary> CREATOR = new ActivityRecordingSummaryCreator ();

	
	public RemoteableActivityRecordingSummary () {
		super ();
		
	}
	
	
	public RemoteableActivityRecordingSummary (ActivityRecordingSummary obj) {
		
		// Copies the fields through the base class copy constructor.
		super (obj);
		
	}
	
	
	public RemoteableActivityRecordingSummary (Parcel in) {
		
		stepCount = in.readInt ();
		distanceM = in.readDouble ();
		calories = in.readInt ();
		activeTimeS = in.readDouble ();
		// The nested type and state readers each consume one value from the parcel at this point
		// in the sequence.
		RemoteableRecordingType rrt = new RemoteableRecordingType (in);
		type = rrt.getRecordingType ();
		
		RemoteableActivityRecordState remoteState = new RemoteableActivityRecordState (in);
		state = remoteState.getState ();
		
		startTimeUtcS = in.readDouble ();
		durationS = in.readDouble ();
		averageCadence = in.readInt ();
		paceSecsPerMeter = in.readDouble ();
		totalAscentM = in.readInt ();
		totalDescentM = in.readInt ();
		calibratedDistanceM = in.readInt ();
		description = in.readString ();
	}
	
	
	@Override
	public int describeContents () {
		return 0;
	}
	
	
	@Override
	public void writeToParcel (Parcel out, int flags) {
		
		out.writeInt (stepCount);
		
		out.writeDouble (distanceM);
		
		out.writeInt (calories);

		out.writeDouble (activeTimeS);
		

		// Substituting NO_TYPE, and NO_STATE below, changes this object's own fields, not just the
		// parcel.
		if (type == null) {
			type = RecordingType.NO_TYPE; 
		}

		RemoteableRecordingType rrt = new RemoteableRecordingType (type);
		rrt.writeToParcel (out, flags);
		
		if (state == null) {
			state = ActivityRecordState.NO_STATE;
		}
		RemoteableActivityRecordState remoteState = new RemoteableActivityRecordState (state);
		remoteState.writeToParcel (out, flags);
		

		out.writeDouble (startTimeUtcS);
		
		out.writeDouble (durationS);
		
		out.writeInt (averageCadence);
		
		out.writeDouble (paceSecsPerMeter);
		
		out.writeInt (totalAscentM);
		
		out.writeInt (totalDescentM);
		
		out.writeInt (calibratedDistanceM);
		
		// A null description is written as "", so after a round trip null comes back as an empty
		// string.
		out.writeString (description == null ? "" : description);
	}

}
