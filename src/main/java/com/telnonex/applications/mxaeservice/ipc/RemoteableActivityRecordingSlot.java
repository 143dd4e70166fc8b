/*
 * Makes ActivityRecordingSlot parcelable. The copy constructor takes the ten fields of an existing
 * slot, writeToParcel writes them, and the Parcel constructor reads them back in the same order.
 * The slot resolution is nested first through RemoteableSlotResolution, and isAerobic travels as a
 * one-element boolean array.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.mxae.ActivityRecordingSlot;
import com.telnonex.mxae.SlotResolution;

public final class RemoteableActivityRecordingSlot extends ActivityRecordingSlot implements Parcelable {
	public static final Parcelable.Creator<RemoteableActivityRecordingSlot> CREATOR = new RecordingSlotCreator ();

    public RemoteableActivityRecordingSlot(ActivityRecordingSlot obj) {
    	super ();
    	slotResolution = obj.slotResolution;
		stepCount = obj.stepCount;
		distanceM = obj.distanceM;
		calories = obj.calories;
		activeTimeS = obj.activeTimeS;
		isAerobic = obj.isAerobic;
		startTimeUtcS = obj.startTimeUtcS;
		offsetFromGmtS = obj.offsetFromGmtS;
		averageCadence = obj.averageCadence;
		speedMetersPerSec = obj.speedMetersPerSec;
    }

	
    RemoteableActivityRecordingSlot (Parcel in) {
    	
    	RemoteableSlotResolution slotResRem;
    	slotResRem = new RemoteableSlotResolution (in);
    	
    	slotResolution = slotResRem.getResolution ();
    	
    	stepCount = in.readInt ();
    	distanceM = in.readDouble ();
    	// Matches the one-element array written in writeToParcel; arr[0] is the only entry.
    	boolean[] arr = in.createBooleanArray ();
    	isAerobic = arr [0];
    	activeTimeS = in.readDouble ();
    	calories = in.readInt ();
    	startTimeUtcS = in.readDouble ();
    	offsetFromGmtS = in.readInt ();
    	averageCadence = in.readInt ();
    	speedMetersPerSec = in.readDouble ();
    }



	@Override
	public int describeContents () {
		return 0;
	}


	@Override
	public void writeToParcel (final Parcel out, int flags) {
		// A null resolution is replaced before writing so that the reader always finds one. This
		// also changes the field on this object.
		if (slotResolution == null){ 
			slotResolution = SlotResolution.NO_RESOLUTION;
		}
		
		// *** NOTE: these have to be packaged in the same order they are unpackaged!

		RemoteableSlotResolution slotResRem = new RemoteableSlotResolution (slotResolution);
		slotResRem.writeToParcel (out, flags);
		
		out.writeInt (stepCount);
		out.writeDouble (distanceM);
		out.writeBooleanArray (new boolean [] { isAerobic });
		out.writeDouble (activeTimeS);
		out.writeInt (calories);
		out.writeDouble (startTimeUtcS);
		out.writeInt (offsetFromGmtS);
		out.writeInt (averageCadence);
		out.writeDouble (speedMetersPerSec);
	}


}
