/*
 * Empty interface extending IInterface, so any implementer must provide asBinder.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.IInterface;

public interface RemoteMarker extends IInterface {

}
