package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for RemoteableGender. The untyped interface methods delegate to the typed ones.
 */
final class GenderCreator implements Parcelable.Creator {

	public GenderCreator() {
		super();
	}

	public RemoteableGender create(Parcel parcel) {
		return new RemoteableGender(parcel);
	}

	/**
	 * Returns an array of nulls of the given length.
	 */
	public RemoteableGender[] createArray(int size) {
		return new RemoteableGender[size];
	}

	public Object[] newArray(int size) {
		return this.createArray(size);
	}

	public Object createFromParcel(Parcel parcel) {
		return this.create(parcel);
	}
}
