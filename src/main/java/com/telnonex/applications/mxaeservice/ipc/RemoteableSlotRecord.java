/*
 * Parcelable form of ActivityStats2 slot records. It sends eleven fields in one fixed order: three
 * long ids, the start time, distance, steps, calories, active time, the aerobic flag and two int
 * type codes.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.support.Logger;

import unnamed.ActivityStats2;

public final class RemoteableSlotRecord extends ActivityStats2 implements Parcelable {
    public static final Parcelable.Creator<RemoteableSlotRecord> CREATOR;
    private static final Logger logger;

    static {
        CREATOR = new SlotRecordCreator();
        logger = Logger.getLogger(RemoteableSlotRecord.class);
    }

    public RemoteableSlotRecord() {
    }

    public RemoteableSlotRecord(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order; a single mismatch shifts
     * every field after it.
     */
    void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.generatorId = in.readLong();
        this.uniqueRecId = in.readLong();
        this.startTimeUtcMs = in.readLong();
        this.distanceMeters = in.readDouble();
        this.steps = in.readInt();
        this.kiloCalories = in.readDouble();
        this.activeTimeMs = in.readInt();
        // The aerobic flag arrives as the one-element boolean array that writeToParcel writes.
        this.isAerobic = in.createBooleanArray()[0];
        this.activityType = in.readInt();
        this.stepRecordType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeLong(this.id);
        out.writeLong(this.generatorId);
        out.writeLong(this.uniqueRecId);
        out.writeLong(this.startTimeUtcMs);
        out.writeDouble(this.distanceMeters);
        out.writeInt(this.steps);
        out.writeDouble(this.kiloCalories);
        out.writeInt(this.activeTimeMs);
        // Wrapped in a fresh one-element array so that readFromParcel can take index 0.
        out.writeBooleanArray(new boolean[]{this.isAerobic});
        out.writeInt(this.activityType);
        out.writeInt(this.stepRecordType);
    }
}
