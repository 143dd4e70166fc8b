/*
 * Declares no members of its own and only extends Android's IInterface.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.IInterface;

public interface ActivityEngineRemote extends IInterface {
}
