/*
 * Builds RemoteableUserConfigRecord objects during Parcelable unmarshalling. The untyped
 * createFromParcel and newArray delegate to typed helpers, which read one record from a parcel or
 * allocate an array of the given length with null elements.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

final class RemoteableUserConfigRecordCreator
        implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) { return this.fromParcel(parcel); }
    @Override
    public Object[] newArray(int length)          { return this.createArray(length); }

    public RemoteableUserConfigRecord fromParcel(Parcel parcel) {
        return new RemoteableUserConfigRecord(parcel);
    }

    public RemoteableUserConfigRecord[] createArray(int length) {
        return new RemoteableUserConfigRecord[length];
    }

}
