/*
 * Carries an MXError across a Binder as its int code: writeToParcel writes getCode, and the Parcel
 * constructor maps it back with getErrorFromCode. ActivityEngineShim receives one from the remote
 * getError call and unwraps it with getError.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.mxae.MXError;
import com.telnonex.support.Logger;

public final class RemoteableMXError implements Parcelable {

	@SuppressWarnings ("unused")
	private static final Logger LOG = Logger.getLogger (RemoteableMXError.class);

	private final MXError error;

	public static final Parcelable.Creator<RemoteableMXError> CREATOR = new MXErrorCreator ();

	
    public RemoteableMXError (MXError err) {
    	error = err;
    }

    RemoteableMXError (Parcel in) {
    	
    	int code;
    	
    	code = in.readInt ();

    	error = MXError.getErrorFromCode (code);
    }


    public MXError getError () {
    	return error;
    }
    
    
    @Override
    public String toString () {
    	// Dereferences the wrapped error, so a wrapper built around null throws here.
    	return "RemoteableMXError with MXError: " + getError ().toString ();
    }


	@Override
	public int describeContents () {
		return 0;
	}


	@Override
	public void writeToParcel (final Parcel out, int flags) {
		// Requires a non-null error; the code is the only value in the parcel.
		out.writeInt (error.getCode ());
	}
	
	
}
