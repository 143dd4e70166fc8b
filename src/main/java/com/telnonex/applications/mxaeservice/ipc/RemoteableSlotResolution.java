/*
 * Sends a SlotResolution as its number of seconds and restores it with
 * SlotResolution.getResolutionFromSeconds. Both sides agree only if each resolution's seconds
 * value maps back to that same resolution.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.mxae.SlotResolution;

public final class RemoteableSlotResolution implements Parcelable {
    public static final Parcelable.Creator<RemoteableSlotResolution> CREATOR;
    private final SlotResolution resolution;

    static {
        CREATOR = new RemoteableSlotResolutionCreator();
    }

    public RemoteableSlotResolution(SlotResolution resolution) {
        this.resolution = resolution;
    }

    public RemoteableSlotResolution(Parcel in) {
        this.resolution = SlotResolution.getResolutionFromSeconds(in.readInt());
    }

    public SlotResolution getResolution() {
        return this.resolution;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // Throws NullPointerException for a null resolution, which is why RemoteableSlot
        // substitutes NO_RESOLUTION before calling this.
        out.writeInt(this.resolution.getSeconds());
    }
}
