/*
 * Empty interface that adds no members beyond those of IInterface.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.IInterface;

public interface ActivityRecordingBase extends IInterface{
}
