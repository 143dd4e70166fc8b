/*
 * Copies a Slot into a Parcelable subclass and moves its eight values through a Parcel. The
 * resolution goes first, as seconds via RemoteableSlotResolution; the rest go as plain numbers and
 * one one-element boolean array. The copy constructor turns a plain Slot into something that can
 * be written, and the Parcel constructor rebuilds one on the receiving side.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.mxae.Slot;
import com.telnonex.mxae.SlotResolution;

public final class RemoteableSlot extends Slot implements Parcelable {
    public static final Parcelable.Creator<RemoteableSlot> CREATOR;

    static {
        CREATOR = new SlotCreator();
    }

    public RemoteableSlot(Slot from) {
        this.slotResolution = from.slotResolution;
        this.stepCount = from.stepCount;
        this.distanceM = from.distanceM;
        this.calories = from.calories;
        this.activeTimeS = from.activeTimeS;
        this.isAerobic = from.isAerobic;
        this.startTimeUtcS = from.startTimeUtcS;
        this.offsetFromGmtS = from.offsetFromGmtS;
    }

    /**
     * Package-private, so only code in this package rebuilds slots from parcels. writeToParcel
     * follows this read order, not the copy constructor's order.
     */
    RemoteableSlot(Parcel in) {
        this.slotResolution = new RemoteableSlotResolution(in).getResolution();
        this.stepCount = in.readInt();
        this.distanceM = in.readDouble();
        this.isAerobic = in.createBooleanArray()[0];
        this.activeTimeS = in.readDouble();
        this.calories = in.readInt();
        this.startTimeUtcS = in.readDouble();
        this.offsetFromGmtS = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // RemoteableSlotResolution.writeToParcel calls getSeconds on the resolution, so a null
        // would throw. NO_RESOLUTION is stored into this slot itself, so the change remains after
        // writing.
        if (this.slotResolution == null) {
            this.slotResolution = SlotResolution.NO_RESOLUTION;
        }
        new RemoteableSlotResolution(this.slotResolution).writeToParcel(out, flag);
        out.writeInt(this.stepCount);
        out.writeDouble(this.distanceM);
        out.writeBooleanArray(new boolean[]{this.isAerobic});
        out.writeDouble(this.activeTimeS);
        out.writeInt(this.calories);
        out.writeDouble(this.startTimeUtcS);
        out.writeInt(this.offsetFromGmtS);
    }
}
