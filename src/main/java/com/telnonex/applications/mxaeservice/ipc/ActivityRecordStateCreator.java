/*
 * Rebuilds a RemoteableActivityRecordState from a Parcel through its Parcel constructor, which
 * therefore decides the field order, and allocates arrays of that type; newArray and
 * createFromParcel forward to createArray and create.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

final class ActivityRecordStateCreator implements Parcelable.Creator {

	public ActivityRecordStateCreator() {
		super();
	}

	public RemoteableActivityRecordState create(Parcel parcel) {
		return new RemoteableActivityRecordState(parcel);
	}

	public RemoteableActivityRecordState[] createArray(int size) {
		return new RemoteableActivityRecordState[size];
	}

	public Object[] newArray(int size) {
		return this.createArray(size);
	}

	public Object createFromParcel(Parcel parcel) {
		return this.create(parcel);
	}
}
