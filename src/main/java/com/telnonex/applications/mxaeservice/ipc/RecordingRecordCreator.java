/*
 * Rebuilds a RemoteableRecordingRecord from a Parcel through its Parcel constructor, which
 * therefore decides the field order, and allocates arrays of that type; newArray and
 * createFromParcel forward to createArray and create.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

final class RecordingRecordCreator implements Parcelable.Creator {

	public RecordingRecordCreator() {
		super();
	}

	public RemoteableRecordingRecord create(Parcel parcel) {
		return new RemoteableRecordingRecord(parcel);
	}

	public RemoteableRecordingRecord[] createArray(int size) {
		return new RemoteableRecordingRecord[size];
	}

	public Object[] newArray(int size) {
		return this.createArray(size);
	}

	public Object createFromParcel(Parcel parcel) {
		return this.create(parcel);
	}
}
