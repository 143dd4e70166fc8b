/*
 * Builds RemoteableSlotResolution objects during Parcelable unmarshalling. The untyped interface
 * methods delegate to typed helpers, which read one instance from a parcel or allocate an array of
 * the given length with null elements.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

final class RemoteableSlotResolutionCreator
        implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) { return this.fromParcel(parcel); }
    @Override
    public Object[] newArray(int length)          { return this.createArray(length); }

    public RemoteableSlotResolution fromParcel(Parcel parcel) {
        return new RemoteableSlotResolution(parcel);
    }

    public RemoteableSlotResolution[] createArray(int length) {
        return new RemoteableSlotResolution[length];
    }

}
