/*
 * Rebuilds a RemoteableSlotRecord from a Parcel through its Parcel constructor, which decides the
 * field order, and allocates arrays of that type; newArray and createFromParcel forward to
 * createArray and create.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

final class SlotRecordCreator implements Parcelable.Creator {

	public SlotRecordCreator() {
		super();
	}

	public RemoteableSlotRecord create(Parcel parcel) {
		return new RemoteableSlotRecord(parcel);
	}

	public RemoteableSlotRecord[] createArray(int size) {
		return new RemoteableSlotRecord[size];
	}

	public Object[] newArray(int size) {
		return this.createArray(size);
	}

	public Object createFromParcel(Parcel parcel) {
		return this.create(parcel);
	}
}
