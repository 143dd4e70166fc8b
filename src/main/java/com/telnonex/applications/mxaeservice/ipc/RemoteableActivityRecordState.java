/*
 * Carries an ActivityRecordState across a Binder as a single int. writeToParcel writes the state's
 * int value, and the Parcel constructor maps it back with getStateFromInt. The recording summary
 * calls these two directly to nest a state inside its own layout.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.mxae.ActivityRecordState;
import com.telnonex.support.Logger;

public final class RemoteableActivityRecordState implements Parcelable {
	
	private static final Logger LOG = Logger.getLogger (RemoteableActivityRecordState.class);

	private final ActivityRecordState state;

	
	public static final Parcelable.Creator<RemoteableActivityRecordState> CREATOR = new ActivityRecordStateCreator ();
	
	
    public RemoteableActivityRecordState (ActivityRecordState state) {
    	this.state = state;
    }

    public RemoteableActivityRecordState (Parcel in) {
    	int ageInt;
    	
    	ageInt = in.readInt ();

    	state = ActivityRecordState.getStateFromInt (ageInt);
    }
    
    
    public ActivityRecordState getState () {
    	return state;
    }


	@Override
	public int describeContents () {
		return 0;
	}

	
	@Override
	public void writeToParcel (final Parcel out, int flags) {
		// Requires a non-null state; the recording summary substitutes NO_STATE before calling.
		out.writeInt (state.getIntValue ());
		
	}
}
