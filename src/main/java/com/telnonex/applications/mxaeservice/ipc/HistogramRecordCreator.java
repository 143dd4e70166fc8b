/*
 * Rebuilds a RemoteableHistogramRecord from a Parcel through its Parcel constructor, which
 * therefore decides the field order, and allocates arrays of that type; newArray and
 * createFromParcel forward to createArray and create.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

final class HistogramRecordCreator implements Parcelable.Creator {

	public HistogramRecordCreator() {
		super();
	}

	public RemoteableHistogramRecord create(Parcel parcel) {
		return new RemoteableHistogramRecord(parcel);
	}

	public RemoteableHistogramRecord[] createArray(int size) {
		return new RemoteableHistogramRecord[size];
	}

	public Object[] newArray(int size) {
		return this.createArray(size);
	}

	public Object createFromParcel(Parcel parcel) {
		return this.create(parcel);
	}
}
