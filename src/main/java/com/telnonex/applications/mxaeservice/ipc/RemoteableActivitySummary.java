/*
 * Copies the four summary fields (step count, distance, calories and active time) into a
 * parcelable ActivitySummary, and writes and reads them as int, double, int, double in the same
 * order.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.mxae.ActivitySummary;

public final class RemoteableActivitySummary extends ActivitySummary implements Parcelable {
	
	public static final Parcelable.Creator<RemoteableActivitySummary> CREATOR = new ActivitySummaryCreator ();

	/**
	 * The source must be non-null; unlike the snapshot wrapper, no default is built here.
	 */
	public RemoteableActivitySummary (ActivitySummary obj) {
		stepCount = obj.stepCount;
		distanceM = obj.distanceM;
		calories = obj.calories;
		activeTimeS = obj.activeTimeS;
	}

	RemoteableActivitySummary (Parcel in) {
		stepCount = in.readInt ();
		distanceM = in.readDouble ();
		calories = in.readInt ();
		activeTimeS = in.readDouble ();
	}

	@Override
	public int describeContents () {
		return 0;
	}

	@Override
	public void writeToParcel (Parcel out, int flags) {
		out.writeInt (stepCount);
		out.writeDouble (distanceM);
		out.writeInt (calories);
		out.writeDouble (activeTimeS);
	}

}
