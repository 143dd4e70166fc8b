/*
 * Parcels a TrackPoint2 as twelve values. writeToParcel writes them through the getters, and
 * readFromParcel passes them to setAll in a single call. Heading is not part of the layout, so a
 * record read from a Parcel always has heading 0.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.support.Logger;
import unnamed.TrackPoint2;

public final class RemoteableLocationRecord extends TrackPoint2 implements Parcelable {

	private static final Logger LOG = Logger.getLogger (RemoteableLocationRecord.class);

	public static final Parcelable.Creator<RemoteableLocationRecord> CREATOR = new LocationRecordCreator ();

	
	public RemoteableLocationRecord () {
		
		// Assumes fields are populated by caller, as in:
		//    setAll (...)
	}


	public RemoteableLocationRecord (Parcel in) {
		
		readFromParcel (in);
	}


	@Override
	public int describeContents () {

		return 0;
	}

	
	void readFromParcel (Parcel in) {
		
		// Java evaluates arguments left to right, so the reads happen in the listed order, which
		// must stay aligned with writeToParcel. The literal 0 for heading consumes nothing from
		// the parcel.
		setAll (
			in.readLong (),										// id
			in.readLong (),										// timestampMs
			in.readDouble (),									// latitudeDegrees
			in.readDouble (),									// longitudeDegrees
			in.readInt (),										// altitudeMeters
			in.readDouble (),									// pressureAltitudeMeters
			0,													// headingDegrees
			in.readDouble (),									// speedMPS
			in.readInt (),										// statusFlags
			in.readInt (),										// extendedStatusFlags
			in.readDouble (),									// distanceMeters
			in.readDouble (),									// kiloCalories
			in.readDouble ()									// signalStrength
		);
	}

	
	@Override
	public void writeToParcel (Parcel out, int flags) {

		out.writeLong (getId ());
		out.writeLong (getTimestampMs ());
		out.writeDouble (getLatitudeDegrees ());
		out.writeDouble (getLongitudeDegrees ());
		out.writeInt (getAltitudeMeters ());
		out.writeDouble (getPressureAltitudeMeters ());
		out.writeDouble (getSpeedMPS ());
		out.writeInt (getStatusFlags ());
		// The field is read directly rather than through a getter; it sits between statusFlags and
		// distance in both directions.
		out.writeInt (extendedStatusFlags);
		out.writeDouble (getDistance ());
		out.writeDouble (getKiloCalories ());
		out.writeDouble (getSignalStrength ());
	}

}
