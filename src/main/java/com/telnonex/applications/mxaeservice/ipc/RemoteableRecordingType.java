/*
 * Sends a RecordingType over a Parcel as the single int from getIntValue, and rebuilds it on the
 * reading side with RecordingType.getTypeFromInt.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.mxae.RecordingType;
import com.telnonex.support.Logger;

public final class RemoteableRecordingType implements Parcelable {
    public static final Parcelable.Creator<RemoteableRecordingType> CREATOR;
    private static final Logger logger;
    private final RecordingType recordingType;

    static {
        CREATOR = new RecordingTypeCreator();
        logger = Logger.getLogger(RemoteableRecordingType.class);
    }

    public RemoteableRecordingType(RecordingType type) {
        this.recordingType = type;
    }

    public RemoteableRecordingType(Parcel in) {
        this.recordingType = RecordingType.getTypeFromInt(in.readInt());
    }

    public RecordingType getRecordingType() {
        return this.recordingType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // A null recordingType, which the first constructor accepts, makes this throw
        // NullPointerException.
        out.writeInt(this.recordingType.getIntValue());
    }
}
