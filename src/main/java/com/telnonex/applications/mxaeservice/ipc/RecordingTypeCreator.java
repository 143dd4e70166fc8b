/*
 * Rebuilds a RemoteableRecordingType from a Parcel through its Parcel constructor, which therefore
 * decides the field order, and allocates arrays of that type; newArray and createFromParcel
 * forward to createArray and create.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

final class RecordingTypeCreator implements Parcelable.Creator {

	public RecordingTypeCreator() {
		super();
	}

	public RemoteableRecordingType create(Parcel parcel) {
		return new RemoteableRecordingType(parcel);
	}

	public RemoteableRecordingType[] createArray(int size) {
		return new RemoteableRecordingType[size];
	}

	public Object[] newArray(int size) {
		return this.createArray(size);
	}

	public Object createFromParcel(Parcel parcel) {
		return this.create(parcel);
	}
}
