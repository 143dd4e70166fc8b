/*
 * Rebuilds a RemoteableActivityLocation from a Parcel through its Parcel constructor, which
 * therefore decides the field order, and allocates arrays of that type; newArray and
 * createFromParcel forward to createArray and create.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

final class ActivityLocationCreator implements Parcelable.Creator {

	public ActivityLocationCreator() {
		super();
	}

	public RemoteableActivityLocation create(Parcel parcel) {
		return new RemoteableActivityLocation(parcel);
	}

	public RemoteableActivityLocation[] createArray(int size) {
		return new RemoteableActivityLocation[size];
	}

	public Object[] newArray(int size) {
		return this.createArray(size);
	}

	public Object createFromParcel(Parcel parcel) {
		return this.create(parcel);
	}
}
