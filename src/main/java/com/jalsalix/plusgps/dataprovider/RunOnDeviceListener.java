/*
 * Result listener with an extra callback telling whether a run was created on the device.
 */
package com.jalsalix.plusgps.dataprovider;

public interface RunOnDeviceListener extends ResultListener {
    public void runCreatedOnDevice(boolean isOnDevice);
}
