/*
 * Carries a Gender across a Binder as one int: writeToParcel writes getIntValue, and the Parcel
 * constructor maps it back through getGenderFromInt.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.mxae.Gender;
import com.telnonex.support.Logger;

public final class RemoteableGender implements Parcelable {
	
	private static final Logger LOG = Logger.getLogger (RemoteableGender.class);

	private final Gender gender;
	
	public static final Parcelable.Creator<RemoteableGender> CREATOR = new GenderCreator ();
	
	
    public RemoteableGender (Gender gender) {
    	this.gender = gender;
    }

    RemoteableGender (Parcel in) {
    	int genderInt;
    	
    	genderInt = in.readInt ();

    	gender = Gender.getGenderFromInt (genderInt);
    }
    
    
    public Gender getGender () {
    	return gender;
    }

    
	@Override
	public int describeContents () {
		return 0;
	}

	
	@Override
	public void writeToParcel (final Parcel out, int flags) {
		// Requires a non-null gender; no default is substituted here.
		out.writeInt (gender.getIntValue ());
	}
}
