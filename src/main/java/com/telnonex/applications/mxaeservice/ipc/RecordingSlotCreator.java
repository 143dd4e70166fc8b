package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for RemoteableActivityRecordingSlot. The untyped interface methods delegate to the typed ones.
 */
final class RecordingSlotCreator implements Parcelable.Creator {

	public RecordingSlotCreator() {
		super();
	}

	public RemoteableActivityRecordingSlot create(Parcel parcel) {
		return new RemoteableActivityRecordingSlot(parcel);
	}

	/**
	 * Returns an array of nulls of the given length.
	 */
	public RemoteableActivityRecordingSlot[] createArray(int size) {
		return new RemoteableActivityRecordingSlot[size];
	}

	public Object[] newArray(int size) {
		return this.createArray(size);
	}

	public Object createFromParcel(Parcel parcel) {
		return this.create(parcel);
	}
}
