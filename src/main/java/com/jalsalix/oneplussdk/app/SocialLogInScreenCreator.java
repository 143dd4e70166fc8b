/*
 * Rebuilds SocialLogInScreen objects from parcels, reading a version number, the path, the UI hint
 * and the parameter map in the order writeToParcel wrote them.
 */
package com.jalsalix.oneplussdk.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a creator for the parcel Object
 */
final class SocialLogInScreenCreator implements Parcelable.Creator<SocialLogInScreen> {
    @Override
    public SocialLogInScreen[] newArray(int size) {
        return new SocialLogInScreen[size];
    }

    @Override
    public SocialLogInScreen createFromParcel(final Parcel source) {
        final int version = source.readInt();
        // Only version 2, matching PARCEL_VERSION, is accepted; any other leading value means a
        // different layout and fails at once.
        if (version != 2) {
            throw new IllegalArgumentException(String.format("Cannot unparcel SocialLoginScreen version %s", version));
        }
        final String pUrlPath = source.readString();
        final String pUiHint = source.readString();
        final Map<String, String> aParameters = new HashMap<String, String>();
        // Reads into a fresh HashMap, using the thread's context class loader to resolve the
        // stored values.
        source.readMap(aParameters, Thread.currentThread().getContextClassLoader());
        return new SocialLogInScreen(pUrlPath, pUiHint, aParameters);
    }
}
