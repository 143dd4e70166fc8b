package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.mxae.ActivityLocation;

/**
 * Copy of an ActivityLocation that can cross IPC. The read order below must match writeToParcel
 * exactly.
 */
public final class RemoteableActivityLocation extends ActivityLocation implements Parcelable {

	public static final Parcelable.Creator<RemoteableActivityLocation> CREATOR = new ActivityLocationCreator ();

	public RemoteableActivityLocation () {
		super ();
	}

	/**
	 * A null location gives a location with no data.
	 */
	public RemoteableActivityLocation (ActivityLocation obj) {
		super (obj != null ? obj : new ActivityLocation ());
	}

	// Arguments are evaluated left to right, so the fields are read in writeToParcel's order.
	RemoteableActivityLocation (Parcel in) {
		super (in.readDouble (), in.readDouble (), in.readDouble (), in.readInt (), in.readDouble (),
				in.readDouble (), in.readDouble (), in.readDouble (), in.readInt (), in.readInt (),
				in.readDouble ());
	}

	@Override
	public int describeContents () {
		return 0;
	}

	@Override
	public void writeToParcel (final Parcel out, int flags) {
		out.writeDouble (locationUpdateTimeUtcSec);
		out.writeDouble (latitudeDegrees);
		out.writeDouble (longitudeDegrees);
		out.writeInt (altitudeMeters);
		out.writeDouble (pressureAltitudeMeters);
		out.writeDouble (speedMetersPerSec);
		out.writeDouble (distanceMeters);
		out.writeDouble (calories);
		out.writeInt (statusFlags);
		out.writeInt (extendedStatusFlags);
		out.writeDouble (gpsSignalStrength);
	}
}
