package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for RemoteableSlot. The untyped interface methods delegate to the typed ones.
 */
final class SlotCreator implements Parcelable.Creator {

	public SlotCreator() {
		super();
	}

	public RemoteableSlot create(Parcel parcel) {
		return new RemoteableSlot(parcel);
	}

	/**
	 * Returns an array of nulls of the given length.
	 */
	public RemoteableSlot[] createArray(int size) {
		return new RemoteableSlot[size];
	}

	public Object[] newArray(int size) {
		return this.createArray(size);
	}

	public Object createFromParcel(Parcel parcel) {
		return this.create(parcel);
	}
}
