/*
 * Parcelable form of an ActivitySegment. It writes and reads its twelve fields in one fixed order,
 * so that a segment's ids, totals and times arrive intact in another process.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ActivitySegment;

public final class RemoteableSegmentRecord extends ActivitySegment implements Parcelable {
    public static final Parcelable.Creator<RemoteableSegmentRecord> CREATOR;

    static {
        CREATOR = new SegmentRecordCreator();
    }

    public RemoteableSegmentRecord() {
    }

    public RemoteableSegmentRecord(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order and types must match writeToParcel one for one. durationMs, ascentM and descentM are
     * ints here, although the start and stop times before them are longs.
     */
    void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.recordingId = in.readLong();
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
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeLong(this.id);
        out.writeLong(this.recordingId);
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
    }
}
