/*
 * Rebuilds a RemoteableActivityRecordingSummary from a Parcel through its Parcel constructor,
 * which therefore decides the field order, and allocates arrays of that type, sized as asked;
 * newArray and createFromParcel forward to createArray and create.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

final class ActivityRecordingSummaryCreator implements Parcelable.Creator {

	public ActivityRecordingSummaryCreator() {
		super();
	}

	public RemoteableActivityRecordingSummary create(Parcel parcel) {
		return new RemoteableActivityRecordingSummary(parcel);
	}

	public RemoteableActivityRecordingSummary[] createArray(int size) {
		return new RemoteableActivityRecordingSummary[size];
	}

	public Object[] newArray(int size) {
		return this.createArray(size);
	}

	public Object createFromParcel(Parcel parcel) {
		return this.create(parcel);
	}
}
