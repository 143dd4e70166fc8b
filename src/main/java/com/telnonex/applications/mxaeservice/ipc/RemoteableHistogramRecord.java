/*
 * Parcels a RecordingSummary as two longs followed by two ints. The no-argument constructor leaves
 * the fields to the caller, and the Parcel constructor fills them through readFromParcel.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.RecordingSummary;

public final class RemoteableHistogramRecord extends RecordingSummary implements Parcelable {

	public static final Parcelable.Creator<RemoteableHistogramRecord> CREATOR = new HistogramRecordCreator ();

	public RemoteableHistogramRecord () {
		
		// *** Assumes fields are populated by caller
	}

	public RemoteableHistogramRecord (Parcel in) {
		
		readFromParcel (in);
	}
	

	@Override
	public int describeContents () {
		return 0;
	}

	
	void readFromParcel (Parcel in) {

		id = in.readLong ();
		recordingId = in.readLong ();
		cadMs = in.readInt ();
		stepCount = in.readInt ();
	}
	

	@Override
	public void writeToParcel (final Parcel out, int flags) {

		// The write order must stay identical to readFromParcel: id, recordingId, cadMs,
		// stepCount.
		out.writeLong (id);
		out.writeLong (recordingId);
		out.writeInt (cadMs);
		out.writeInt (stepCount);
	}

}
