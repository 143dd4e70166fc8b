/*
 * Carries an ActivitySummary2 recording summary across processes as a Parcelable. writeToParcel
 * and readFromParcel walk the same twenty fields in the same order with the same types, and the
 * Parcel constructor fills a new instance through readFromParcel. Each of the three boolean flags
 * travels as a one-element boolean array.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ActivitySummary2;

public final class RemoteableRecordingRecord extends ActivitySummary2 implements Parcelable {
    public static final Parcelable.Creator<RemoteableRecordingRecord> CREATOR;

    static {
        CREATOR = new RecordingRecordCreator();
    }

    public RemoteableRecordingRecord() {
    }

    public RemoteableRecordingRecord(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Must mirror writeToParcel exactly, because parcel values carry no field names: reading
     * kiloCalories (a double) before steps (an int), for example, would shift every later field.
     */
    void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.generatorId = in.readLong();
        this.uniqueRecordIdFromGenerator = in.readLong();
        this.state = in.readInt();
        this.distanceM = in.readDouble();
        this.steps = in.readInt();
        this.kiloCalories = in.readDouble();
        this.activeTimeMs = in.readInt();
        this.startTimeMs = in.readLong();
        this.stopTimeMs = in.readLong();
        this.durationMs = in.readInt();
        this.ascentM = in.readInt();
        this.descentM = in.readInt();
        this.recordingType = in.readInt();
        this.recordingName = in.readString();
        this.offsetFromGmtMs = in.readInt();
        // Each flag was written as a one-element array, so index 0 holds the value.
        this.canUseToCalibrate = in.createBooleanArray()[0];
        this.calibrationPending = in.createBooleanArray()[0];
        this.calibratedDistanceM = in.readInt();
        this.deleted = in.createBooleanArray()[0];
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeLong(this.id);
        out.writeLong(this.generatorId);
        out.writeLong(this.uniqueRecordIdFromGenerator);
        out.writeInt(this.state);
        out.writeDouble(this.distanceM);
        out.writeInt(this.steps);
        out.writeDouble(this.kiloCalories);
        out.writeInt(this.activeTimeMs);
        out.writeLong(this.startTimeMs);
        out.writeLong(this.stopTimeMs);
        out.writeInt(this.durationMs);
        out.writeInt(this.ascentM);
        out.writeInt(this.descentM);
        out.writeInt(this.recordingType);
        out.writeString(this.recordingName);
        out.writeInt(this.offsetFromGmtMs);
        // One array is reused for all three flags; this works because writeBooleanArray copies the
        // current element into the parcel at the moment of the call.
        boolean[] mArray = {this.canUseToCalibrate};
        out.writeBooleanArray(mArray);
        mArray[0] = this.calibrationPending;
        out.writeBooleanArray(mArray);
        out.writeInt(this.calibratedDistanceM);
        mArray[0] = this.deleted;
        out.writeBooleanArray(mArray);
    }
}
