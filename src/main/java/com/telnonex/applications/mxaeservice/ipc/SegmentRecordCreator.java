/*
 * Rebuilds a RemoteableSegmentRecord from a Parcel through its Parcel constructor, which therefore
 * decides the field order, and allocates arrays of that type; newArray and createFromParcel
 * forward to createArray and create.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

final class SegmentRecordCreator implements Parcelable.Creator {

	public SegmentRecordCreator() {
		super();
	}

	public RemoteableSegmentRecord create(Parcel parcel) {
		return new RemoteableSegmentRecord(parcel);
	}

	public RemoteableSegmentRecord[] createArray(int size) {
		return new RemoteableSegmentRecord[size];
	}

	public Object[] newArray(int size) {
		return this.createArray(size);
	}

	public Object createFromParcel(Parcel parcel) {
		return this.create(parcel);
	}
}
