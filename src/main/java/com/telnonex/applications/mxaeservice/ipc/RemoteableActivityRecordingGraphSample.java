/*
 * Flattens an ActivityRecordingGraphSample into six fixed fields so it can cross a parcel, and
 * rebuilds it from them.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.mxae.ActivityRecordingGraphSample;

/**
 * Copy of an ActivityRecordingGraphSample that can cross IPC. The read order below must match
 * writeToParcel exactly.
 */
public final class RemoteableActivityRecordingGraphSample extends ActivityRecordingGraphSample implements Parcelable {

	public static final Parcelable.Creator<RemoteableActivityRecordingGraphSample> CREATOR = new ActivityRecordingGraphSampleCreator ();

	/**
	 * obj must be non-null.
	 */
	public RemoteableActivityRecordingGraphSample (ActivityRecordingGraphSample obj) {
		super (obj);
	}

	RemoteableActivityRecordingGraphSample (Parcel in) {
		// Java evaluates arguments left to right, so the reads follow writeToParcel: two ints,
		// three floats, then an int. A new field must go in the same position in both places.
		super (in.readInt (), in.readInt (), in.readFloat (), in.readFloat (), in.readFloat (), in.readInt ());
	}

	@Override
	public int describeContents () {
		return 0;
	}

	@Override
	public void writeToParcel (final Parcel out, int flags) {
		out.writeInt (timeSince1970Seconds);
		out.writeInt (durationSeconds);
		out.writeFloat (altitudeMeters);
		out.writeFloat (distanceMeters);
		out.writeFloat (speedMetersPerSecond);
		out.writeInt (statusFlags);
	}
}
