/*
 * Marker Binder interface declaring nothing beyond IInterface's asBinder.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.IInterface;

public interface EmptyRemoteInterface extends IInterface {
}
