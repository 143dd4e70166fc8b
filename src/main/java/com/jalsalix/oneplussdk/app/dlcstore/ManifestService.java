/*
 * Supplies the manifest; DefaultDLCStore.updateStore requires its result to be non-null.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

public interface ManifestService {
    ManifestInfo getManifestInfo();
}
