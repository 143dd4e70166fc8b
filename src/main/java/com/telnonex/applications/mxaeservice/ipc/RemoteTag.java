/*
 * Declares no members; implementers inherit only IInterface's asBinder requirement.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.IInterface;

public interface RemoteTag extends IInterface {
}
