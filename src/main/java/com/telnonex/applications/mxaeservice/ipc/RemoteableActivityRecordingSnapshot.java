/*
 * Makes ActivityRecordingSnapshot parcelable, including its nested location and cumulative
 * summary. Six primitive fields are written first, then the location and the summary through their
 * own Remoteable wrappers. readFromParcel consumes the same sequence, and the Parcel constructor
 * delegates to it.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.mxae.ActivityRecordingSnapshot;

public final class RemoteableActivityRecordingSnapshot extends ActivityRecordingSnapshot implements Parcelable {
	
	public static final Parcelable.Creator<RemoteableActivityRecordingSnapshot> CREATOR = new RecordingSnapshotCreator ();

	public RemoteableActivityRecordingSnapshot(ActivityRecordingSnapshot obj) {
		
		// With a null source, the primitive fields keep their defaults, and location and
		// cumulative get empty Remoteable instances, so the write path has objects to wrap.
		if (obj != null) {
			
			gpsSignalStrength = obj.gpsSignalStrength;
			horizontalAccuracyMeters = obj.horizontalAccuracyMeters;
			verticalAccuracyMeters = obj.verticalAccuracyMeters;
			headingDegrees = obj.headingDegrees;
			speedMetersPerSec = obj.speedMetersPerSec;
			cadenceStepsPerMin = obj.cadenceStepsPerMin;
			// The nested values are stored as Remoteable copies, so they can be parcelled on this
			// side too.
			location = new RemoteableActivityLocation (obj.location);
			cumulative = new RemoteableActivityRecordingSummary (obj.cumulative);
			
		} else {
			
			location = new RemoteableActivityLocation ();
			cumulative = new RemoteableActivityRecordingSummary ();		
			
		}

	}
	
    RemoteableActivityRecordingSnapshot (Parcel in) {
    	readFromParcel (in);
    }

	@Override
	public int describeContents () {
		return 0;
	}

    void readFromParcel (Parcel in) {
		gpsSignalStrength = in.readDouble ();
		horizontalAccuracyMeters = in.readDouble ();
		verticalAccuracyMeters = in.readDouble ();
		headingDegrees = in.readInt ();
		speedMetersPerSec = in.readDouble ();
		cadenceStepsPerMin = in.readInt ();
		
		// The nested constructors consume their own fields from the parcel, at exactly the point
		// where writeToParcel wrote them.
		location = new RemoteableActivityLocation (in);
		cumulative = new RemoteableActivityRecordingSummary (in);
	}

	@Override
	public void writeToParcel (final Parcel out, int flags) {
		
		// *** NOTE: these have to be packaged in the same order they are unpackaged!
		
		out.writeDouble (gpsSignalStrength);
		out.writeDouble (horizontalAccuracyMeters);
		out.writeDouble (verticalAccuracyMeters);
		out.writeInt (headingDegrees);
		out.writeDouble (speedMetersPerSec);
		out.writeInt (cadenceStepsPerMin);
		
		// Wrapping in a new Remoteable copy lets the write work whatever concrete type the field
		// holds. The reader rebuilds it with the Parcel constructor.
		RemoteableActivityLocation loc = new RemoteableActivityLocation (location);
		loc.writeToParcel (out, flags);
		
		RemoteableActivityRecordingSummary sum = new RemoteableActivityRecordingSummary (cumulative);
		sum.writeToParcel (out, flags);

	}

}
