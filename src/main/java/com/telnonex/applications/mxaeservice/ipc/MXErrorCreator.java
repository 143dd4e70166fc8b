package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for RemoteableMXError. The untyped interface methods delegate to the typed ones.
 */
final class MXErrorCreator implements Parcelable.Creator {

	public MXErrorCreator() {
		super();
	}

	public RemoteableMXError create(Parcel parcel) {
		return new RemoteableMXError(parcel);
	}

	/**
	 * Returns an array of nulls of the given length.
	 */
	public RemoteableMXError[] createArray(int size) {
		return new RemoteableMXError[size];
	}

	public Object[] newArray(int size) {
		return this.createArray(size);
	}

	public Object createFromParcel(Parcel parcel) {
		return this.create(parcel);
	}
}
