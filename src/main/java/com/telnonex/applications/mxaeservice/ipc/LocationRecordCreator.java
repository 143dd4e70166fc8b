/*
 * Rebuilds a RemoteableLocationRecord from a Parcel through its Parcel constructor, which
 * therefore decides the field order, and allocates arrays of that type; newArray and
 * createFromParcel forward to createArray and create.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

final class LocationRecordCreator implements Parcelable.Creator {

	public LocationRecordCreator() {
		super();
	}

	public RemoteableLocationRecord create(Parcel parcel) {
		return new RemoteableLocationRecord(parcel);
	}

	public RemoteableLocationRecord[] createArray(int size) {
		return new RemoteableLocationRecord[size];
	}

	public Object[] newArray(int size) {
		return this.createArray(size);
	}

	public Object createFromParcel(Parcel parcel) {
		return this.create(parcel);
	}
}
