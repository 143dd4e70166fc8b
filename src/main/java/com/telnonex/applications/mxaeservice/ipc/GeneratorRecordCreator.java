/*
 * Rebuilds a RemoteableGeneratorRecord from a Parcel through its Parcel constructor, which
 * therefore decides the field order, and allocates arrays of that type; newArray and
 * createFromParcel forward to createArray and create.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

final class GeneratorRecordCreator implements Parcelable.Creator {

	public GeneratorRecordCreator() {
		super();
	}

	public RemoteableGeneratorRecord create(Parcel parcel) {
		return new RemoteableGeneratorRecord(parcel);
	}

	public RemoteableGeneratorRecord[] createArray(int size) {
		return new RemoteableGeneratorRecord[size];
	}

	public Object[] newArray(int size) {
		return this.createArray(size);
	}

	public Object createFromParcel(Parcel parcel) {
		return this.create(parcel);
	}
}
