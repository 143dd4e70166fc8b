/*
 * Stand-in for com.samsung.android.sdk.shealth.Shealth of the Samsung S Health SDK (a device
 * platform). There is no S Health here, so initialize always reports it missing.
 */
package com.samsung.android.sdk.shealth;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Shealth {

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("S Health is not installed", SsdkUnsupportedException.LIBRARY_NOT_INSTALLED);
    }
}
