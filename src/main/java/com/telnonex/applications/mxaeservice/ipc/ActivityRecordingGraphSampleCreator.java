/*
 * Rebuilds a RemoteableActivityRecordingGraphSample from a Parcel through its Parcel constructor,
 * which therefore decides the field order, and allocates arrays of that type sized exactly as
 * requested; newArray and createFromParcel forward to createArray and create.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

final class ActivityRecordingGraphSampleCreator implements Parcelable.Creator {

	public ActivityRecordingGraphSampleCreator() {
		super();
	}

	public RemoteableActivityRecordingGraphSample[] createArray(int size) {
		return new RemoteableActivityRecordingGraphSample[size];
	}

	public RemoteableActivityRecordingGraphSample create(Parcel parcel) {
		return new RemoteableActivityRecordingGraphSample(parcel);
	}

	public Object[] newArray(int size) {
		return this.createArray(size);
	}

	public Object createFromParcel(Parcel parcel) {
		return this.create(parcel);
	}
}
