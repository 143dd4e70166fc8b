/*
 * Parcels a DeviceInfo as two strings followed by a long, in the order readFromParcel expects.
 * Instances are built only from a Parcel, since no other constructor is declared.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.DeviceInfo;

public final class RemoteableGeneratorRecord extends DeviceInfo implements Parcelable {

	public static final Parcelable.Creator<RemoteableGeneratorRecord> CREATOR = new GeneratorRecordCreator ();

	RemoteableGeneratorRecord (Parcel in) {
		
		readFromParcel (in);
	}
	
	
	@Override public int describeContents () {
		return 0;
	}

	
	void readFromParcel (Parcel in) {
		
		deviceIdentifier = in.readString ();
		userName = in.readString ();
		lastUniqueRecordId = in.readLong ();
	}
	

	@Override
	public void writeToParcel (Parcel out, int flags) {
		
		// Parcel.writeString accepts null and readString returns it as null, so null strings
		// survive the round trip.
		out.writeString (deviceIdentifier);
		out.writeString (userName);
		out.writeLong (lastUniqueRecordId);
	}

}
