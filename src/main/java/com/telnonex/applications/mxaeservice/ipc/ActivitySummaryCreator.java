/*
 * Turns parcels back into RemoteableActivitySummary objects, singly or as arrays, when they cross
 * a process boundary.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for RemoteableActivitySummary. The untyped interface methods delegate to the typed ones.
 */
final class ActivitySummaryCreator implements Parcelable.Creator {

	public ActivitySummaryCreator() {
		super();
	}

	/**
	 * The Parcel constructor must read fields in the same order the summary wrote them.
	 */
	public RemoteableActivitySummary create(Parcel parcel) {
		return new RemoteableActivitySummary(parcel);
	}

	/**
	 * Every element starts as null.
	 */
	public RemoteableActivitySummary[] createArray(int size) {
		return new RemoteableActivitySummary[size];
	}

	public Object[] newArray(int size) {
		return this.createArray(size);
	}

	public Object createFromParcel(Parcel parcel) {
		return this.create(parcel);
	}
}
