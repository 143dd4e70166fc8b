package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for RemoteableActivityRecordingSnapshot. The untyped interface methods delegate to the typed ones.
 */
final class RecordingSnapshotCreator implements Parcelable.Creator {

	public RecordingSnapshotCreator() {
		super();
	}

	public RemoteableActivityRecordingSnapshot create(Parcel parcel) {
		return new RemoteableActivityRecordingSnapshot(parcel);
	}

	/**
	 * Returns an array of nulls of the given length.
	 */
	public RemoteableActivityRecordingSnapshot[] createArray(int size) {
		return new RemoteableActivityRecordingSnapshot[size];
	}

	public Object[] newArray(int size) {
		return this.createArray(size);
	}

	public Object createFromParcel(Parcel parcel) {
		return this.create(parcel);
	}
}
